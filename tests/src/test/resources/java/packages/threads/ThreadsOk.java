/*
 * Sample waiting on a private lock object inside a loop, then calling notifyAll.
 */
package threads;
public class ThreadsOk {
	private final Object lock = new Object();
	void a() throws InterruptedException {
		synchronized (lock) {
			while (lock.hashCode() == 0) {
				lock.wait();
			}
			lock.notifyAll();
		}
	}
}
