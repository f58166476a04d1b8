/*
 * Externalizable sample without a public no-argument constructor, plus a private synchronized
 * readObject.
 */
package xserialization;
import java.io.*;
public class SerialBad implements Externalizable {
	SerialBad(int i) {
	}
	public void writeExternal(ObjectOutput out) {
	}
	public void readExternal(ObjectInput in) {
	}
	private synchronized void readObject(ObjectInputStream in) {
	}
}
