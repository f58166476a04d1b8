/*
 * Sample switch where every case returns, including a default.
 */
package switches;
public class SwitchesOk {
	int m(int k) {
		switch (k) {
		case 1:
			return 1;
		case 2:
			return 2;
		default:
			return 0;
		}
	}
}
