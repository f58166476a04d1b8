/*
 * Sample with one braced if on a plain condition setting a local.
 */
package conditional;
public class ConditionalOk {
	int m(boolean b) {
		int r = 0;
		if (b) {
			r = 1;
		}
		return r;
	}
}
