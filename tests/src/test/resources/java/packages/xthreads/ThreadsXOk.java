/*
 * Runnable sample whose synchronized run increments count.
 */
package xthreads;
public class ThreadsXOk implements Runnable {
	int count;
	public synchronized void run() {
		count++;
	}
}
