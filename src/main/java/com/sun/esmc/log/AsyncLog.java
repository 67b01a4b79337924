package com.sun.esmc.log;

import com.sun.esmc.debug.CppDebug;
import com.sun.esmc.util.Queue;

/**
 * The AsyncLog class queues messages and writes them to another Log
 * on a background logger thread.
 *
 */
public class AsyncLog extends AbstractLog implements Runnable
{
	/**
	 * This is volatile so that log() on caller threads sees close() clear it at once.
	 */
	private volatile boolean          open           = true;
	private Log                log;
	private Queue              queue;
	private Thread             loggerThread;

	//Logger thread states.
	private static final int   NOT_STARTED    = 0;
	/**
	 * The states are bit flags tested with &. RUNNING (1) and STOP (2) share no bit, so setting
	 * STOP ends the main loop.
	 */
	private static final int   RUNNING        = 1;
	private static final int   STOP           = 2;
	private static final int   STOPPED        = 4;

        //Current state of this class
        private int                state = NOT_STARTED;


/**
 * AsyncLog constructor.
 * @param logStream The log the queued messages are written to
 */
	public AsyncLog(Log logStream)
	{
		open  = true;
		log = logStream;
		queue = new Queue();
		
		// The thread starts inside the constructor. run() on any other thread returns immediately,
		// so calling run() directly does nothing.
		loggerThread = new Thread(this, "Async-Logger-Thread");
		// The logger thread runs one step below normal priority, so callers are favoured over
		// writing.
		loggerThread.setPriority(Thread.NORM_PRIORITY - 1);
		//
		//Change state to RUNNING
		//
		state = RUNNING;
		loggerThread.start();
	}

/**
 * Closes the log.
 */
	public void close() 
	{
		if (CppDebug.isOn) {
			CppDebug.out(this, "AsyncLog.java", 111, 8, "method: close");
		}

		// open is cleared before stopping, so no message can be queued while the queue drains.
		open = false;
		// This throws IllegalStateException unless state is RUNNING, for example on a second
		// close().
		stopLoggerThread();
		try {
			loggerThread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 * Does nothing; queued messages are written by the logger thread.
 */
	public void flush()
	{

	}

/** 
 * write a message to the log.
 * @param facility The log facility for the message.
 * @param severity The severity of the message.
 * @param msg The message to be logged.
 */
	public void log(int facility, int severity, String msg) 
	{
		if (!open)
		  return;
		
		if (msg == null)
		  return;
		
		// Null messages and masked severities are dropped before queueing. The facility is passed
		// on unchecked.
		if (!passThruMask(severity))
		  return;

		queue.queue(new LogObject(facility, severity, msg));
	}

    
	public void run() 
	{
		if (Thread.currentThread() != loggerThread)
			return;
	    
		while (((state & RUNNING) == RUNNING)) {
			//
			//The thread is running
			//
			LogObject logObject = (LogObject)queue.deQueue(false);
			// On an empty queue the thread waits on the queue's monitor. The interrupt from
			// stopLoggerThread lands here; the loop then rechecks state.
			if (logObject == null) {
				//
				//We need to wait.
				//
				synchronized(queue) { 
					try {
						if (queue.available() == 0)
							queue.wait(); 
					} catch (Exception e) {
						e.printStackTrace();
					}
			    			continue;
				}
			}
		    
			if (logObject != null) {
				// Each message is prefixed with the logger thread's toString, which includes the
				// name "Async-Logger-Thread".
				log.log(logObject.facility, logObject.severity, Thread.currentThread() + " :-: " + logObject.msg);
			}
		}

		//If we get here, then the state is no longer RUNNING. Log the
		//remaining queue entries if any and indicate that the logger 
		//thread is no longer running.
		
		while (((state & STOP) == STOP)) {
			if (CppDebug.isOn) {
				CppDebug.out(this, "AsyncLog.java", 203, 16, "state == STOP: " + state); 
			}
			
			//
			//We are stopping. The thread is running.
			//
			LogObject logObject = (LogObject)queue.deQueue(false);
			
			if (CppDebug.isOn) {
				CppDebug.out(this, "AsyncLog.java", 207, 16, "log object returned from queue: " + logObject); 
			}
			
			// Draining stops at the first empty dequeue.
			if (logObject == null)
			  break;
			
			log.log(logObject.facility, logObject.severity, Thread.currentThread() + " :-: " + logObject.msg);
		}
		
		// The wrapped log is flushed and closed here, on the logger thread, after the queue is
		// drained.
		log.flush();
		log.close();
		state = STOPPED;
	}

/**
 * stop the logger thread
 */
	private void stopLoggerThread()
	{
		if (CppDebug.isOn) {
			CppDebug.out(this, "AsyncLog.java", 142, 8, "stop logger thread");
		}

		if ((state & RUNNING) != RUNNING)
		  throw new IllegalStateException("The logger thread cannot be stopped in the current state \"" + state + "\"");
		state = STOP;
		// The interrupt wakes a thread blocked in queue.wait() so it can see STOP.
		loggerThread.interrupt();
	}

	/**
	 * save an objects facility, severity level and
	 * log message together
	 */
		private static class LogObject
	{
		/**
		 * These fields are final, so a queued message cannot change after log() returns.
		 */
		final int facility;
		final int severity;
		final String msg;

		public LogObject(int f, int s, String m)
		{
			this.facility = f;
			this.severity = s;
			this.msg      = m;
		}
	}    // LogObject class

}    // AsyncLog class
