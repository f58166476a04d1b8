/*
 * Runnable sample incrementing a field in an unsynchronized run, a synchronized call into another
 * synchronized method, and a constructor starting its thread.
 */
package xthreads;
public class ThreadsXBad implements Runnable {
	int count;
	public void run() {
		count++;
	}
	synchronized void a() {
		b();
	}
	synchronized void b() {
	}
	static class T extends Thread {
		T() {
			start();
		}
	}
	abstract static class R implements Runnable {
	}
}
