/*
 * Sample Thread subclass catching Throwable into an empty block, using Vector, new Thread, new
 * String, gc, sleep, System.exit and sun.misc.Unsafe.
 */
package templates;
import java.util.Iterator;
public class TemplatesBad extends Thread implements Cloneable {
	void m(Iterator it) throws Exception {
		try {
			it.next();
		} catch (Throwable t) {
		}
		java.util.Vector v = null;
		new Thread();
		String s = new String();
		Runtime.getRuntime().gc();
		Thread.sleep(1);
		System.exit(1);
		Object o = sun.misc.Unsafe.class;
		throw new Exception(s + v + o);
	}
}
