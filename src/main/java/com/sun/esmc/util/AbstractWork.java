package com.sun.esmc.util;

/**
 * Abstract work. Subclass implements execution of the work.
 */
public abstract class AbstractWork implements Work {
    /**
     * Store the result
     */
    protected volatile Object result;
    
    /**
     * The execution is over.
     */
    private volatile boolean executionOver = false;
    
    /**
     * Execute the work (has own try/finally block)
     */
    public final void execute() {
        try {
            execute0();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // ensure this happens otherwise the system is hung;
            executionOver = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }
    
    /**
     * Subclass implements.
     */
    public abstract void execute0();
    
    /**
     * Returns the result
     */
    public Object getResult() {
        synchronized (this) {
            while (!executionOver) {
                try {
                    wait();
                }
                catch (Exception e) {
                }
            }
            
        }        
        return result;
    }
    
    /**
     * Returns true if exection is over.
     */
    public boolean isExecutionOver() {
        return executionOver;
    }
}
