package com.sun.esmc.util;

import com.sun.esmc.debug.CppDebug;

/**
 *  A class that interrupts a running thread after a specified period of
 *  time following a call to reset.
 *
 *
 *  Example:
 *  Create an Interrupter to interrupt the current thread if it takes
 *  more than five seconds between calls to reset().
 *	Thread currentThread = Thread.currentThread()
 *	Interrupter intr = new Interrupter (currentThread, 5)
 *
 *	while (moreToDo)
 *	    intr.reset()
 *	    ...
 *		currentThread.interrupt (); // If any long running tasks
 *	    ...
 *
 *
 *  intr.stop()
 */

public class Interrupter
    implements Runnable
{
    private int timeout;

    private boolean alive;

    private Thread threadToInterrupt;

    private Thread interrupter;

    private Runnable action = null;

    private long startTime;

    private long endTime;

    /**
     * Create an interrupter, which will interrupt the passed in thread
     * if the Interrupter.reset() call is not made within <code>timeout</code>
     * seconds since the previous call to Interrupter.reset().
     *
     * @param threadToInterrupt - Thread to interrupt if timeout occurs
     * @param timeout   - time to wait before interrupting the thread in seconds
     *                    since the last Interrupter.reset() call.
     */
    public Interrupter( Thread threadToInterrupt,
			int timeout )
    {
	this.timeout = timeout;

	// Must not be null, since its name is read to name the interrupter thread.
	this.threadToInterrupt = threadToInterrupt;

	/*
	 *  Create a new interrupter thread
	 */
	this.interrupter = new Thread( this,
	    "Interrupter for: " + threadToInterrupt.getName() );

	/*
	 *  Indicate that this is a daemon thread
	 */
	interrupter.setDaemon(true);
    }

    /**
     * Constructor.
     * Create an interrupter, which will run the <code>action</code> passed in
     * and also interrupt the passed in thread if the Interrupter.reset() 
     * call is not made within <code>timeout</code> seconds since the previous
     * call to Interrupter.reset().
     *
     * @param threadToInterrupt  Thread to interrupt if timeout occurs
     * @param timeout  Time in seconds to wait before interrupting
     *			the thread
     * @param action  An action (Runnable) to execute after interrupting
     *			the other thread
     */
    public Interrupter (Thread threadToInterrupt,
			int timeout,
			Runnable action)
    {
	this(threadToInterrupt, timeout);
	this.action = action;
    }    

    /**
     * This method can be called by others to prevent the thread from 
     * being interrupted.
     */
    public void reset ()
    {
	//
	//  Cannot reset if the thread was never started or already stopped
	//
	if (!interrupter.isAlive()) {
	    // Thrown before start() and after the interrupter thread has ended.
	    throw new IllegalArgumentException("Interrupter is not alive.");
	}

	//  Set a net start time 
	synchronized (this) {
	    startTime = System.currentTimeMillis();
	}
    }

    /**
     *  Method to make this runnable run in a thread
     */
    public void run ()
    {
	if (CppDebug.isOn) {
	    CppDebug.out(this, "Interrupter.java", 62, 16,
		"Starting the interrupter thread: " +
		Thread.currentThread().getName());
	}

	// Each pass of the outer loop restarts the clock. After a timeout fires, the thread is
	// interrupted again every timeout seconds until reset() or stop() is called.
	while (alive) {
	    /*
	     * Set the start time when the interrupter 
	     * is initialised or reset or when the timer expires
	     */
	    synchronized (this) {
		startTime = System.currentTimeMillis();
	    }

	    while (alive) {
		synchronized (this) {
		    endTime = System.currentTimeMillis();

		    // Elapsed time is counted in whole seconds, rounded down, and checked about once a
		    // second. The interrupt therefore comes between timeout and roughly timeout + 1
		    // seconds after the last reset().
		    long time = (endTime - startTime)/1000;
		    if (time < timeout) {
			// wait releases this object's lock, which lets reset() update startTime meanwhile.
			// stop() ends the wait early with an InterruptedException that is caught below.
			try {
			    /*
			     * Wait for a second
			     */
			    wait(1000);
			} catch (Exception e) {
			    if (CppDebug.isOn) {
				CppDebug.out(this, "Interrupter.java", 79, 16,
				    "Caught exception :" + e.getMessage());
			    }
			}
		    } else {
			/*
			 * If the thread to be interrupted is dead then there is
			 * no reason for me to stay alive.
			 */
			if (threadToInterrupt.isAlive()) {
			    if (CppDebug.isOn) {
				CppDebug.out(this, "Interrupter.java", 90, 16,
				    "About to interrupt thread: " +
				    threadToInterrupt.getName() +
				    " : " + threadToInterrupt);
			    }
			    threadToInterrupt.interrupt();
			} else {
			    if (CppDebug.isOn) {
				CppDebug.out(this, "Interrupter.java", 96, 16,
			" The thread to interrupt seems to have died, hence killing myself");
			    }
			    alive = false;
			}
			// The action runs on the interrupter thread while holding this object's lock, so
			// reset() blocks until it returns. It also runs once when the target thread has died.
			if (action != null) {
			    action.run();
			}
			break;
		    }
		}
	    }
	}

    }

    /**
     * Call this to actually begin the process.
     */
    public void start()
    {
	// Set before the thread starts so that run() enters its loop.
	alive = true;
	interrupter.start();
    }

    /**
     * Use this when we don't need this interrupter any more
     * This will also kill me if i am currently sleeping
     */
    public void stop()
    {
	alive = false;
	// Wakes run() from its one-second wait so it exits without waiting out the second.
	interrupter.interrupt();
    }
}
