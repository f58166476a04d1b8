/*
 * Serializable sample declaring serialVersionUID and a protected readResolve returning this.
 */
package serialization;
import java.io.Serializable;
public class SerializationOk implements Serializable {
	private static final long serialVersionUID = 1L;
	String name;
	protected Object readResolve() {
		return this;
	}
}
