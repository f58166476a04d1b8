/*
 * Sample with an uninitialized static field, parameter assignment and chained assignment.
 */
package initialization;
public class InitializationBad {
	static int count;
	void m(int p) {
		int a, b;
		p = 2;
		a = b = 1;
	}
}
