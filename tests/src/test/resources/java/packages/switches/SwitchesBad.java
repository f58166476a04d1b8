/*
 * Sample switch whose first case falls into the second, with no default.
 */
package switches;
public class SwitchesBad {
	int m(int k) {
		int r = 0;
		switch (k) {
		case 1:
			r = 1;
		case 2:
			r = 2;
			break;
		}
		return r;
	}
}
