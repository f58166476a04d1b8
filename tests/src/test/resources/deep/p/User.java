/*
 * Sample where leak creates a Res and never closes it; ok closes it.
 */
package p;

public class User {
	public void leak() {
		Res r = new Res();
		System.out.println(r);
	}

	public void ok() {
		Res r = new Res();
		r.close();
	}
}
