/*
 * Sample with a braced if body calling m with false.
 */
package statement;
public class StatementOk {
	void m(boolean b) {
		if (b) {
			m(false);
		}
	}
}
