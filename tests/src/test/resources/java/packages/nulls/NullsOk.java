/*
 * Sample returning an empty array and an empty Enumeration and Iterator from Collections instead
 * of null.
 */
package nulls;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
public class NullsOk {
	int[] a() {
		return new int[0];
	}
	Enumeration<String> e() {
		return Collections.emptyEnumeration();
	}
	Iterator<String> i() {
		return Collections.emptyIterator();
	}
}
