/*
 * Sample throwing IllegalStateException and catching exactly that type, calling m again.
 */
package exceptions;
public class ExceptionsOk {
	void m() {
		throw new IllegalStateException();
	}
	void n() {
		try {
			m();
		} catch (IllegalStateException e) {
			m();
		}
	}
}
