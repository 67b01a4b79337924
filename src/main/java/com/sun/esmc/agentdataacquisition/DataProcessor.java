package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.util.PersistentQueue;

/** The abstract parent class of all Runnable classes which process agent
 *  data.
 *
 */

public abstract class DataProcessor implements Runnable  {

    /**
     * Must be set through setQueue before run. Otherwise run logs the problem and returns at once.
     */
    private PersistentQueue agentDataQueue;
    
    /** The subclasses must override method to process the specific agent data they 
     *  are responsible for.
     */
    abstract protected void processData(AgentData ad);
    
    /**The run method, will retrieve AgentData objects of a specific type from the queue and
     * process them.
     */
    public void run() {
	
	LocalLog.log(1, "Running Data Processor");
	
	if (agentDataQueue == null) 
        {
	     LocalLog.log(0, "No queue set for this processor!");
	     return;
	}
	while (true) 
	{
	     AgentData ad = (AgentData) agentDataQueue.get(true);
	     LocalLog.log(1, "Processing AgentData object from queue");
	     processData(ad);
	     // An item is removed only after processData returns. If processData throws, run ends and
	     // the item stays in the queue.
	     agentDataQueue.remove(ad);
	     LocalLog.log(1, "Removed AgentData object from queue");
	     ad.destroy();
	}
    }
    
    /**Gives a newly constructed processor the queue it is to process data from.
     * @param agentDataQueue The queue for which this processor will process data
     */
    public void setQueue(PersistentQueue agentDataQueue) {
        this.agentDataQueue = agentDataQueue;
    }



}// DataProcessor
