/*
 * Sample with an unbraced if body and a while with an empty statement.
 */
package statement;
public class StatementBad {
	void m(boolean b) {
		if (b)
			m(false);
		while (b);
	}
}
