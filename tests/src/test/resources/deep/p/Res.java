/*
 * Sample resource class with a public no-argument constructor and an empty close.
 */
package p;

public class Res {
	public Res() {
	}

	public void close() {
	}
}
