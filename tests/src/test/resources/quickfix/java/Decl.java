/**
 * Sample with a method returning a string literal and an enum method declaring int p, q[].
 */
public class Decl {
	String m() {
		return "abc";
	}
}

enum DeclKind {
	X;
	void n() {
		int p, q[];
	}
}
