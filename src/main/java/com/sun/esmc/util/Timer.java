package com.sun.esmc.util;

/**
 * Simple elapsed time timer based on System.currentTimeMillis().
 */

public class Timer
{
    private long start = 0;
    private long end = 0;

    public Timer()
    {
        restart();
    }


    /** 
     * Get the time in seconds from the moment the timer was intitated 
     */
    public int getSecondsSinceStart()
    {
        // Whole seconds are truncated: 1999 ms gives 1. This uses the wall clock, so changing the
        // system time shifts the result.
        return (int)((System.currentTimeMillis()-start)/1000);
    }

    /**
     * @return the diffrence between the start and the moment the timer was stoped
     */
    public long getTimeDiffInMillis()
    {
        // Returns 0 until stopTimer() is called after the last restart(), because restart() sets
        // end equal to start.
        return end-start;
    }


    /**
     * Set the start time. Used to reuse the Timer object 
     */
    public void restart()
    {
        start = System.currentTimeMillis();
        end = start;    
    }


    /**
     * Stops the timer
     */
    public void stopTimer()
    {
        end = System.currentTimeMillis();
    }
}
