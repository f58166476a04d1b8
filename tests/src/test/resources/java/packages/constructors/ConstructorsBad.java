/*
 * Sample constructor calling an abstract method and then an overridable one.
 */
package constructors;
public abstract class ConstructorsBad {
	ConstructorsBad() {
		init();
		setup();
	}
	abstract void init();
	void setup() {
	}
}
