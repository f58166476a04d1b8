/*
 * Sample that uses only java.awt.Component, calling repaint on it.
 */
package awt;
public class AwtOk {
	void m(java.awt.Component c) {
		c.repaint();
	}
}
