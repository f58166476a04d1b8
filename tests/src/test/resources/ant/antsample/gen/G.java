/*
 * Sample in package gen with an empty if block and an unbraced while loop.
 */
package gen;

public class G {
	void m(int a) {
		if (a > 0) {
		}
		while (a > 0)
			a--;
	}
}
