/*
 * Sample overriding equals without hashCode, calling equals on a variable, and comparing class
 * names.
 */
package comparison;
public class ComparisonBad {
	public boolean equals(Object o) {
		return o == this;
	}
	boolean m(String s, Object x) {
		return s.equals("abc")
			|| x.getClass().getName().equals(s)
			|| x.getClass().getName() == s;
	}
}
