/*
 * Sample implementing Cloneable with a clone that delegates to super.clone.
 */
package cloneable;
public class CloneableOk implements Cloneable {
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
