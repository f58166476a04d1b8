/*
 * Sample returning null as Object and narrowing a long to int.
 */
package casting;
public class CastingBad {
	Object get() {
		return null;
	}
	int m(long l) {
		return (int) l;
	}
}
