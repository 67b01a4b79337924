/*
 * Mirrors Test1 under its own class and file names, so that DebugTest can turn debugging on for
 * one class, file or object and check that the other stays silent.
 */
package com.sun.esmc.debug.tests;

import com.sun.esmc.debug.CppDebug;

/**
 * The second test class.
 * <p>Used for testing the various debugging permutations.
 */
public class Test2 implements Test
{
    /**
     * Runs once, at class loading in DebugTest.instantiateTests, before any run call.
     */
    static
    {
	String classname = "com.sun.esmc.debug.tests.Test2";

	        if (CppDebug.isOn)
				CppDebug.out(classname, "Test2.java", 41, 1, "Test2 Static block, level SYSTEM.");
		if (CppDebug.isOn)
			CppDebug.out(classname, "Test2.java", 43, 2, "Test2 Static block, level PACKAGE.");
		if (CppDebug.isOn)
			CppDebug.out(classname, "Test2.java", 45, 4, "Test2 Static block, level CLASS.");
		if (CppDebug.isOn)
			CppDebug.out(classname, "Test2.java", 47, 8, "Test2 Static block, level METHOD.");
    }

    public void run(int cnt)
    {
        for(int i = 0; i < cnt; i++)
        {
            // Each CppDebug.out call is skipped whenever CppDebug.isOn is false, which is the path
            // DebugTest's final debugging-off performance run exercises.
            if (CppDebug.isOn)
				CppDebug.out(this, "Test2.java", 55, 1, "Test2 run(), level SYSTEM.");
            if (CppDebug.isOn)
				CppDebug.out(this, "Test2.java", 57, 2, "Test2 run(), level PACKAGE.");
            if (CppDebug.isOn)
				CppDebug.out(this, "Test2.java", 59, 4, "Test2 run(), level CLASS.");
            if (CppDebug.isOn)
				CppDebug.out(this, "Test2.java", 61, 8, "Test2 run(), level METHOD.");
        }
    }
}
