/**
 * Enum sample whose method tests !c, with both branches returning.
 */
public enum A {
	X;
	int f(boolean c) {
		if (!c) {
			return 1;
		} else {
			return 2;
		}
	}
}
