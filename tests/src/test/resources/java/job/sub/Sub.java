/*
 * Sample in package sub with a single unbraced while loop decrementing a.
 */
package sub;

public class Sub {
	void n(int a) {
		while (a > 0)
			a--;
	}
}
