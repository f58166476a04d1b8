/**
 * Sample with two empty if blocks, the second marked $ANALYSIS-IGNORE.
 */
public class A {
	void m(int x) {
		if (x > 0) {
		}
		// $ANALYSIS-IGNORE
		if (x < 0) {
		}
	}
}
