/*
 * Runs a loop that sleeps for interval milliseconds and then calls trigger on the wakeup object,
 * which must implement Triggerable. The loop repeats while state stays RUNNING, or stops after one
 * call when onetime is set.
 */
package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.et.sender.StateThreadImpl;
import com.sun.esmc.et.sender.ThreadState;
import com.sun.esmc.et.sender.Triggerable;

public class GathererThread extends StateThreadImpl {

    private Object wakeup = null;
    private int interval;
    private boolean onetime = true;
    
    public GathererThread(int interval, Object wakeup, boolean onetime) {
	this.interval = interval;
	this.wakeup = wakeup;
	this.onetime = onetime;
    }
    
    public void run() {
	
	LocalLog.log(2, "In run method");

	state = ThreadState.RUNNING;
	
	while (state == ThreadState.RUNNING) {
	    try {

		LocalLog.log(2, "Sleeping");
		
		// The first trigger comes only after one full interval of sleep.
		Thread.sleep(interval);
		
		LocalLog.log(2, "sleep over");
		
		synchronized (this) 
		{
		    if (wakeup != null) 
		    {
			LocalLog.log(2, "Calling trigger");
			((Triggerable) wakeup).trigger();
			
		    }	 
		    if (onetime) 
		    {
			LocalLog.log(0, "Gatherer Timer finished.");
			state = ThreadState.DIE;
		    }	      
		}	   
		
	    } 
	    catch (InterruptedException ex) 
	    {
		// An interrupt during trigger leaves the flag set. The next sleep then throws at once and
		// the thread ends.
		LocalLog.log(0, "Gatherer Thread was interrupted " + ex);
		state = ThreadState.DIE;
		return;
	    }
	}
    }
    
}
