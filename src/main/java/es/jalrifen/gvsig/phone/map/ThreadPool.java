/*
 * Serves one shared FIFO queue with worker threads started once, on the first getInstance; later
 * calls ignore their thread count. addTask wakes one waiting worker. A worker takes the head task
 * under the lock but runs it outside the lock, so a running task can queue more tasks. With
 * several workers, tasks start in order but can finish out of order.
 */
package es.jalrifen.gvsig.phone.map;

import java.util.Vector;

/**
 * The shared pool: its workers run the queued tasks in order.
 */
public class ThreadPool implements Runnable {
	private static ThreadPool instance = null;
	private Vector tasks = new Vector();

	/**
	 * Synchronized, so two first calls at once cannot build two pools.
	 */
	public static synchronized ThreadPool getInstance(int threads) {
		if (instance == null) {
			instance = new ThreadPool();
			for (int i = 0; i < threads; i++) {
				new Thread(instance).start();
			}
		}
		return instance;
	}

	public static ThreadPool getInstance() {
		return getInstance(1);
	}

	public final void addTask(Runnable task) {
		synchronized (tasks) {
			tasks.addElement(task);
			tasks.notify();
		}
	}

	public final void clearTasks() {
		synchronized (tasks) {
			tasks.removeAllElements();
		}
	}

	public void run() {
		while (true) {
			Runnable task = null;
			synchronized (tasks) {
				// The loop checks again after each wake, because another worker may already have
				// taken the task; an interrupt is printed and the worker goes back to waiting.
				while (tasks.isEmpty()) {
					try {
						tasks.wait();
					}
					catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				task = (Runnable) tasks.elementAt(0);
				tasks.removeElementAt(0);
			}
			try {
				// Catching here keeps one failing task from ending its worker thread.
				task.run();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
