/*
 * Sample constructor calling only a private method of its own class.
 */
package constructors;
public class ConstructorsOk {
	ConstructorsOk() {
		setup();
	}
	private void setup() {
	}
}
