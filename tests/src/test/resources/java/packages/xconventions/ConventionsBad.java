/*
 * Sample with duplicate, same-package and wildcard imports, a lowercase interface constant, and
 * names differing only in case.
 */
package xconventions;
import java.util.List;
import java.util.List;
import xconventions.ConventionsOk;
import xconventions.*;
public class ConventionsBad {
	interface I {
		int lower = 1;
	}
	int value;
	int Value;
	void m(int a, int A) {
		int x = 0;
		int X = a + A + x;
	}
}
