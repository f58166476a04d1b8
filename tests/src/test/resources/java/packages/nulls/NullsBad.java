package nulls;
import java.util.Enumeration;
import java.util.Iterator;
public class NullsBad {
	int[] a() {
		return null;
	}
	Enumeration<String> e() {
		return null;
	}
	Iterator<String> i() {
		return null;
	}
}
