/*
 * Sample overriding equals with hashCode and calling equals on the literal.
 */
package comparison;
public class ComparisonOk {
	public boolean equals(Object o) {
		return o instanceof ComparisonOk;
	}
	public int hashCode() {
		return 1;
	}
	boolean m(String s) {
		return "abc".equals(s);
	}
}
