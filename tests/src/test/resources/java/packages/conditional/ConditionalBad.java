/*
 * Sample with an if on a negated condition, both branches returning.
 */
package conditional;
public class ConditionalBad {
	int m(boolean b) {
		if (!b) {
			return 1;
		} else {
			return 2;
		}
	}
}
