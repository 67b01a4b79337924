/*
 * Gives DebugTest a class whose initialization and run(cnt) each send four debug messages through
 * CppDebug, one for each level bit 1, 2, 4 and 8, so the effect of each debug setting on filtering
 * shows in the output.
 */
package com.sun.esmc.debug.tests;

import com.sun.esmc.debug.CppDebug;

/**
 * The first test class.
 * <p>Used for testing the various debugging permutations.
 */
public class Test1 implements Test
{
    /**
     * Runs once, when DebugTest's instantiateTests loads the class through Class.forName, so only
     * the settings active at that point apply.
     */
    static
    {
	String classname = "com.sun.esmc.debug.tests.Test1";

        // No instance exists yet, so the class name string is passed in place of this.
        if (CppDebug.isOn)
            CppDebug.out(classname, "Test1.java", 41, 1, "Test1 Static block, level SYSTEM.");
        if (CppDebug.isOn)
	    CppDebug.out(classname, "Test1.java", 43, 2, "Test1 Static block, level PACKAGE.");
        if (CppDebug.isOn)
            CppDebug.out(classname, "Test1.java", 45, 4, "Test1 Static block, level CLASS.");
        if (CppDebug.isOn)
	    CppDebug.out(classname, "Test1.java", 47, 8, "Test1 Static block, level METHOD.");
    }

    public void run(int cnt)
    {
        for(int i = 0; i < cnt; i++)
        {
            // Passes this, so the call carries the running instance; with cnt at 1000, this loop
            // makes up DebugTest's performance runs.
            if (CppDebug.isOn)
                CppDebug.out(this, "Test1.java", 55, 1, "Test1 run(), level SYSTEM.");
            if (CppDebug.isOn)
                CppDebug.out(this, "Test1.java", 57, 2, "Test1 run(), level PACKAGE.");
            if (CppDebug.isOn)
                CppDebug.out(this, "Test1.java", 59, 4, "Test1 run(), level CLASS.");
            if (CppDebug.isOn)
                CppDebug.out(this, "Test1.java", 61, 8, "Test1 run(), level METHOD.");
        }
    }
}
