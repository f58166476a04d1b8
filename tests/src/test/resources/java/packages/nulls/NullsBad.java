/*
 * Sample returning null for an array, an Enumeration and an Iterator.
 */
package nulls;
import java.util.Enumeration;
import java.util.Iterator;
public class NullsBad {
	int[] a() {
		return null;
	}
	Enumeration e() {
		return null;
	}
	Iterator i() {
		return null;
	}
}
