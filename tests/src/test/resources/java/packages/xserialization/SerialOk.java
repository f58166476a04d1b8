/*
 * Externalizable sample with a public no-argument constructor and empty read and write methods.
 */
package xserialization;
import java.io.*;
public class SerialOk implements Externalizable {
	public SerialOk() {
	}
	public void writeExternal(ObjectOutput out) {
	}
	public void readExternal(ObjectInput in) {
	}
}
