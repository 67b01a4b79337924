package com.sun.esmc.et.sender;

/**
 * Base implementation of the StateThread interface. Definition of usage:
 * 
 * 1. ALIVE means the thread is available. 2. RUNNING means it's not idle. 3.
 * DIE means its running thread should be terminated.
 * 
 * Care should be taken when its run() method takes long time to end. 
 * e.g. sleep, wait, or infinite loop.
 */
public class StateThreadImpl extends Thread implements StateThread {
	protected ThreadState state = ThreadState.ALIVE;

	public StateThreadImpl() {
		super();
	}

	public ThreadState getThreadState() {
		return state;
	}

	/**
	 * The interrupt wakes a sleep or wait so the thread sees DIE promptly.
	 */
	public void kill() {
		state = ThreadState.DIE;
		interrupt();
	}

	/**
	 * RUNNING is set before the thread starts, so it cannot overwrite a state that run() or kill()
	 * sets.
	 */
	public void start() {
		state = ThreadState.RUNNING;
		super.start();
	}

}
