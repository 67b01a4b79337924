package com.sun.esmc.util;

/**
 * Interface for workers to fill in
 */

public interface Work
{
	/**
	 * Called to perform the actual work
	 * specific to the Work
	 */
	public void execute();



	/**
	 * Returns a result for the 
	 * execution of the work. must be called 
	 * AFTER isExecutionOver() returns true
	 * @return result of the execution
	 */
	public Object getResult();

	/**
	 * If the execution of the work is over.
	 * If the work has more steps the manager
	 * will resubmit the work to the execution queue
	 * else the manager will remove the work from the ready
	 * queue
     *
     * !!!!!!!
     * The implementor of this method has some 
     * responsability to avoid overuse of CPU cycles
     * for instance by sleeping once in a while
     * in the case when it returns false 
	 */

	public boolean isExecutionOver();
}
