/*
 * Sample that throws and declares plain Exception, tests the caught type with instanceof, leaves a
 * catch empty, and declares Exception for sleep.
 */
package exceptions;
public class ExceptionsBad {
	void m() throws Exception {
		throw new Exception("x");
	}
	void n() {
		try {
			m();
		} catch (Exception e) {
			if (e instanceof RuntimeException) {
			}
		}
	}
	void g() {
		try {
			Thread.sleep(1);
		} catch (Exception e) {
		}
	}
	void s() throws Exception {
		Thread.sleep(1);
	}
}
