package com.sun.esmc.et.sender;

/** Clock Thread: triggers an object after each interval
 */
public class ClockThread extends StateThreadImpl {
	/**
	 * In milliseconds. The constructor always overwrites it.
	 */
	private int interval = 30 * 60 * 1000; 	// Default interval is 30 minutes
	private Object wakeup = null; 		// Object which gets called when an interval is reached.
	private boolean onetime = true; 	// true, one time job/ false periodic timer.

	/** Make a clock thread pass message every period milli seconds to the given object
	 * @param period The period of clock events, in milli seconds
	 * @param target Object where to pass clock event
	 * @param once true for a one time job, false for a periodic timer
	 */

	public ClockThread(int period, Object target, boolean once){
		interval = period;
		wakeup = target;
		onetime = once;
	}

	/** Implementation of execution logic
	 * @see Triggerable
	 */
	public void run(){
		state = ThreadState.RUNNING;
		// The loop ends when state leaves RUNNING, checked only after each sleep and trigger.
		while(state == ThreadState.RUNNING)
		{
			try{
				// Sleeps first, so the first trigger comes one full interval after start.
				Thread.sleep(interval);
				synchronized(this){
					// Runs while holding this thread's lock. The target must implement
					// Triggerable, or the cast fails.
					if(wakeup != null){
						((Triggerable)wakeup).trigger();
					}
				
					if(onetime){
						ETSenderEnv.log(2, "Clock Timer finished.");
						state = ThreadState.DIE;
						return;
					}
				}
			}
			catch(InterruptedException ex){
				// An interrupt ends the thread for good; AlarmTable.exit() stops its timer this
				// way.
				ETSenderEnv.log(0, "Clock Thread was interrupted.", ex);
				state = ThreadState.DIE;
				return;
			}
		}
	}
}
