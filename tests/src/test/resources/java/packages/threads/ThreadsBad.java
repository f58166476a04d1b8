/*
 * Sample calling notify then wait with no loop, sleeping forever inside synchronized(this), and
 * overriding a without synchronized.
 */
package threads;
public class ThreadsBad {
	synchronized void a() throws InterruptedException {
		notify();
		wait();
	}
	void b() throws InterruptedException {
		synchronized (this) {
			while (true) {
				Thread.sleep(1);
			}
		}
	}
	static class Sub extends ThreadsBad {
		void a() {
		}
	}
}
