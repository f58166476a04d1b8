/*
 * Sample changing the counter in the body, ending with continue, and an immediately broken for.
 */
package loop;
public class LoopBad {
	void m() {
		for (int i = 0; i < 9; i++) {
			i++;
			continue;
		}
		for (;;) {
			break;
		}
	}
}
