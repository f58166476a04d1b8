/*
 * Sample with a public final clone delegating to super.clone.
 */
package xsecurity;
public class SecurityOk implements Cloneable {
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
