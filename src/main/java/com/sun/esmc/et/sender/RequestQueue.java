/*
 * Thread-safe first-in first-out queue whose retrieve() blocks until an element is inserted.
 */
package com.sun.esmc.et.sender;

import java.util.Vector;

/*
* Blocking first-in first-out queue of requests.
*/
public class RequestQueue {
	private Vector queue = new Vector();

	public synchronized void insert(Object obj) {
		queue.addElement(obj);
		notify();
	}

	public synchronized Object retrieve() {
		// Interrupts are ignored and waiting resumes.
		while (queue.size() == 0)
			try {
				wait();
			} catch (InterruptedException ie) {
			}
		return queue.remove(0);
	}
}
