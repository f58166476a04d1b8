/*
 * Sample where leak discards the lock from lock() while ok releases it.
 */
package p;

import java.io.IOException;
import java.nio.channels.FileChannel;

public class Locks {
	void leak(FileChannel c) throws IOException {
		c.lock();
	}

	void ok(FileChannel c) throws IOException {
		c.lock().release();
	}
}
