/*
 * Sample with a public non-final clone delegating to super.clone.
 */
package xsecurity;
public class SecurityBad implements Cloneable {
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
