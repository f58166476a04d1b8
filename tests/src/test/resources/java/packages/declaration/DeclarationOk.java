/*
 * Sample with a Java-style array and one initialized declarator per line.
 */
package declaration;
public class DeclarationOk {
	void m() {
		int[] c = null;
		int x = 0;
		int y = x;
	}
}
