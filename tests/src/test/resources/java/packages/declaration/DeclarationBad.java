/*
 * Sample with final interface field, C-style arrays, multiple declarators and a literal.
 */
package declaration;
public class DeclarationBad {
	interface Consts {
		final int A = 1;
	}
	void m() {
		int c[] = null;
		int x, y;
		int p, q[];
		String s = "abc";
	}
}
