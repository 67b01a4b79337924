package com.sun.esmc.et.sender;

/**
 * This is an interface for threads that carry a state.
 */
public interface StateThread {
	public ThreadState getThreadState();
	/**
	 * Sets the state to DIE and asks the thread to stop.
	 */
	public void kill();
	public void start();
}
