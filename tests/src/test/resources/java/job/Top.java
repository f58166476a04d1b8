/**
 * Sample with if, try/catch and two for loops, the second marked $ANALYSIS-IGNORE.
 */
public class Top {
	int x;

	void m(int a) {
		if (a > 0)
			x = 1;
		try {
			x = 2;
		} catch (Exception e) {
			x = 3;
		}
		for (;;) {
			break;
		}
		// $ANALYSIS-IGNORE
		for (;;) {
			break;
		}
	}
}
