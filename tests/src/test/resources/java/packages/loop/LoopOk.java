/*
 * Sample summing the counter in a counted for loop without changing it.
 */
package loop;
public class LoopOk {
	int m() {
		int s = 0;
		for (int i = 0; i < 9; i++) {
			s += i;
		}
		return s;
	}
}
