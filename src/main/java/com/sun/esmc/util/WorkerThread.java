/*
 * Runs a reusable thread that waits for a unit of work, executes it, then hands itself back to the
 * owning pool, repeating until stopped. The pool starts it, doWork hands in work and wakes it, and
 * stopWorker ends the loop. The volatile state field is read by the worker loop and written from
 * other threads.
 */
package com.sun.esmc.util;

import com.sun.esmc.debug.CppDebug;

public class WorkerThread extends Thread {

    // state
    private final int UNDEFINED = 0x00000001;
    private final int STARTING  = 0x00000010;
    private final int RUNNING   = 0x00000100;
    private final int STOPPING  = 0x00001000;
    private final int STOPPED   = 0x00010000;

    // member state
    private volatile int state = UNDEFINED;

    private WorkerThreadPool pool;

    private Work work;

    public WorkerThread(
	    String threadName, ThreadGroup tg, WorkerThreadPool pool) {

	super(tg, threadName);
	this.pool = pool;
    }

    public synchronized void doWork(Work work) {
	this.work = work;
	notifyAll();
    }

    protected boolean isWorking() {

	// The pool checks this on release to decide whether the thread goes back onto the idle list.
	return ((state & RUNNING) == RUNNING) && isAlive();
    }

    public void run() {

	try {
	    run0();
	} finally {
	    // RUNNING is still set here only when run0 left abnormally. Setting STOPPED first makes
	    // the pool drop the thread from the busy list without putting it back on the idle list.
	    if ((state & RUNNING) == RUNNING) {
		// Thread was interrupted, releasing the thread, otherwise
		// it will lie in the idle threads list forever
		state = STOPPED;
		pool.releaseWorkerThread(this);
	    } 
	}
    }

    private void run0() {

	if (CppDebug.isOn) {
	    CppDebug.out(this, "WorkerThread.java", 131, 8, "method:  run");
	}
	
	state = RUNNING;

	// Ends only once stopWorker has replaced RUNNING and its interrupt has broken the wait below.
	while((state & RUNNING) == RUNNING) {

	    try {
		// do wait section
		synchronized(this) {
		    while (work == null) {
			if (CppDebug.isOn) {
			    CppDebug.out(this, "WorkerThread.java", 142, 32, "work : " + work);
			}
			this.wait();
		    }
		}
		
		if (CppDebug.isOn) {
		    CppDebug.out(this, "WorkerThread.java", 148, 16, "work : " + work);
		}
		if (work != null) {
		    try {
			work.execute();
		    } catch (Exception e) {
			if (CppDebug.isOn) {
			    CppDebug.out(this, "WorkerThread.java", 159, 8, "Exception: " + e.getMessage());
			}
			e.printStackTrace();
		    } finally {
			// Cleared before release so the next pass waits for fresh work.
			work = null;

			// Done with the work, return me to the thread pool
			pool.releaseWorkerThread(this);
		    }
		}
	    } catch (Exception e) {
		// print the stack trace, don't throw
		if (CppDebug.isOn) {
		    CppDebug.out(this, "WorkerThread.java", 173, 16, "Exception: " + e.getMessage());
		}
		e.printStackTrace();
	    }
	}
    }

    protected void startWorker() {
	if (CppDebug.isOn) {
	    CppDebug.out(this, "WorkerThread.java", 84, 8, "method:  startWorker");
	}
	state = STARTING;
	start();
    }

    protected synchronized void stopWorker() {

	if (CppDebug.isOn) {
	    CppDebug.out(this, "WorkerThread.java", 187, 8, "method: stopWorker");
	}
	
	state = STOPPING;

	// wake up if we are waiting
	notify();

	if (this.isAlive()) {
	    interrupt();
	}

	try {
	    // sleep is static, so the calling thread pauses 100 ms to give the worker time to leave
	    // its loop.
	    Thread.currentThread().sleep(100);
	} catch(Exception e) { } // ignore        	

        if (isAlive() && CppDebug.isOn) {
	    CppDebug.out(this, "WorkerThread.java", 213, 16, "THE WORKER THREAD IS STILL ALIVE: " + 
			 this.getName());
	}

	state = STOPPED;
    }
}
