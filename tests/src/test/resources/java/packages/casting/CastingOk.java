/*
 * Sample returning a String and widening an int, plus a constant cast.
 */
package casting;
public class CastingOk {
	String get() {
		return "";
	}
	long m(int i) {
		return (long) i + (int) 3L;
	}
}
