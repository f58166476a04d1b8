/*
 * Sample with clone without Cloneable, Cloneable without clone, and clone returning this.
 */
package cloneable;
public class CloneableBad {
	static class A {
		public Object clone() { return null; }
	}
	static class B implements Cloneable {
	}
	static class C implements Cloneable {
		public Object clone() { return this; }
	}
}
