package templates;
public class TemplatesOk {
	int m(int a) {
		return a + 1;
	}
}
