public class Decl {
	String m() {
		int p, q[];
		return "abc";
	}
}
