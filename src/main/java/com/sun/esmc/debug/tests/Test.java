package com.sun.esmc.debug.tests;

/**
 * The test interface.
 * <p>Used for testing the various debugging permutations.
 * @see DebugTest
 */
public interface Test
{
    /**
     * Emits the test's debug messages cnt times; DebugTest passes 1 for output checks and 1000 for
     * timing.
     */
    public void run(int cnt);
}
