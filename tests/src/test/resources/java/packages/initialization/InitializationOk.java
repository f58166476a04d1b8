/*
 * Sample with an initialized static field and a local set from the parameter.
 */
package initialization;
public class InitializationOk {
	static int count = 0;
	void m(int p) {
		int a = p;
		a = 1;
	}
}
