/*
 * Sample that imports ComponentPeer, calls dispose on it and returns one.
 */
package awt;
import java.awt.peer.ComponentPeer;
public class AwtBad {
	void m(ComponentPeer p) {
		p.dispose();
	}
	ComponentPeer get() {
		return null;
	}
	void plain() {
	}
}
