package templates;
/** Needs no {@link sun.misc.Unsafe}. */
public class TemplatesOk {
	int m(int a) {
		return a + 1;
	}
	/**
	 * it.next() throws NoSuchElementException when the iterator has no further element.
	 */
	synchronized Object n(java.util.Iterator it) {
		return it.next();
	}
}
