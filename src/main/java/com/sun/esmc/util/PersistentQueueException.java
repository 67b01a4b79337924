package com.sun.esmc.util;

/**
 * Declared by PersistentQueue.put, the only method of that interface that throws a checked
 * exception.
 */
public class PersistentQueueException extends Exception {

	/**
	 * Create a new Persistent Queue Exception with a general message.
	 */
	public PersistentQueueException() {}
	
	/**
	 * Create a new Persistent Queue Exception with the given text
	 * @param msg the text to write to the queue exception.
	 */
	public PersistentQueueException(String msg) {
		super(msg);
	}
}
