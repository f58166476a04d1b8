/*
 * Sample with one used import, an uppercase interface constant and distinct names.
 */
package xconventions;
import java.util.List;
public class ConventionsOk {
	interface I {
		int UPPER = 1;
	}
	int value;
	int size(List<String> list, int a) {
		int x = a;
		return list.size() + x;
	}
}
