public class Top {
	int x;

	void m(int a) {
		if (a > 0)
			x = 1;
		try {
			x = 2;
		} catch (Exception e) {
			x = 3;
		}
		// $ANALYSIS-IGNORE
		if (a > 1)
			x = 4;
		for (;;) {
			break;
		}
	}
}
