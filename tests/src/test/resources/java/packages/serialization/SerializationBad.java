/*
 * Serializable sample without serialVersionUID, with a Thread field, private readResolve,
 * package-private readObject, a transient field in a non-serializable inner class, an enum
 * constant with a body, and an anonymous Serializable.
 */
package serialization;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
public class SerializationBad implements Serializable {
	Thread worker;
	private Object readResolve() {
		return this;
	}
	void readObject(ObjectInputStream in) throws IOException {
	}
	class NotSer {
		transient int t;
	}
	enum E { A { } }
	void m() {
		new Serializable() { };
	}
}
