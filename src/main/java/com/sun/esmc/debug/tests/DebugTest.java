package com.sun.esmc.debug.tests;

import com.sun.esmc.debug.DebugControl;

public class DebugTest
{
    private static final int FIRST_TEST = 1;
    private static final int LAST_TEST = 2;
    /**
     * Sized LAST_TEST+1 so that list[i] holds Test<i>; slot 0 stays empty.
     */
    private static Test list[] = new Test[LAST_TEST+1];
    
    public static void instantiateTests()
    {
	System.out.print(DebugControl.dump());
	System.out.flush();
	
	// Instantiate all the tests.
	for(int i = FIRST_TEST; i <= LAST_TEST; i++)
	{
	    try
	    {
		// Loading TestN here runs its static block, so its static messages appear only if
		// debugging is already on. A new test needs a class TestN and a higher LAST_TEST. Any
		// failure ends the program with -1.
		list[i] = (Test)Class.forName("com.sun.esmc.debug.tests.Test" + i).newInstance();
	    }
	    catch(Exception ex)
	    {
		System.out.println(ex.toString());
		ex.printStackTrace();
		System.exit(-1);  
	    }
	}
    }

    public static void main(String [] args)
    {
        // 114 is 0x40 | 0x20 | 0x10 | 0x2, which in FormatPanel's layout means class, line, file
        // and thread ID.
        DebugControl.format(114);

        // Test before any debug is on.
        System.out.println("--->All static block debugging messages<---");

        // Debug the static block.
        DebugControl.classOn(null, 127, "stdout");

        // Now instantiate all the tests.
        instantiateTests();

        // Next, run the tests with everything on.
        System.out.println("--->All debugging messages<---");
        runTests(true, 1);
        DebugControl.classOff(null, 127);

        // SYSTEM debug only.
        System.out.println("--->SYSTEM level debugging on<---");
        // Levels 1, 2, 4 and 8 are the System, Package, Class and Method bits, the same levels the
        // tests emit at.
        DebugControl.classOn("com.sun.esmc.debug.tests.Test1", 1, "stdout");
        DebugControl.classOn("com.sun.esmc.debug.tests.Test2", 1, "stdout");
        runTests(true, 1);

        DebugControl.classOff(null, 127);

        // PACKAGE debug only.
        System.out.println("--->PACKAGE level debugging on<---");
        DebugControl.packageOn("com.sun.esmc.debug.tests", 2, "stdout");
        runTests(true, 1);
        DebugControl.packageOff("com.sun.esmc.debug.tests", 127);

        // CLASS debug only.
        System.out.println("--->CLASS level debugging on<---");
        DebugControl.packageOn("com.sun.esmc.debug.tests", 4, "stdout");
        runTests(true, 1);
        DebugControl.packageOff(null, 127);

        // METHOD debug only.
        System.out.println("--->METHOD level debugging on<---");
        DebugControl.classOn(null, 8, "stdout");
        runTests(true, 1);

        DebugControl.classOff(null, 127);

        // All debugging for main thread.
        System.err.println("--->All debugging on<---");
        DebugControl.threadOn("main", 127, "stdout");

        runTests(true, 1);

        DebugControl.threadOff(null, 127);

        // None of these settings match the tests, so no debugging output is expected.
        System.err.println("--->All debugging off<---");
        DebugControl.classOn("com.sun.esmc.debug.Debug", 127, "stdout");
        DebugControl.packageOn("com.sun.debug", 127, "stdout");
        DebugControl.objectOn(new Integer(0), 127, "stdout");
        DebugControl.threadOn("anotherThread", 127, "stdout");

        runTests(false, 1);
        DebugControl.classOff(null, 127);

        // First class debugging in a method.
        System.err.println("--->Test1 debugging on<---");
        DebugControl.classOn("com.sun.esmc.debug.tests.Test1", 127, "stdout");

        // Saves the settings made just above (Test1, all levels); readFromFile reads them back
        // later in this run.
        DebugControl.writeToFile("DebugTest.defs");
        runTests(true, 1);
        DebugControl.classOff(null, 127);

        // Now second tests debugging on.
        System.err.println("--->Test2 debugging on<---");
        DebugControl.classOn("com.sun.esmc.debug.tests.Test2", 127, "stdout");

        runTests(true, 1);
        DebugControl.classOff(null, 127);

        // Both tests for entire package.  Output to console.
        System.err.println("--->All debugging on to console<---");
        DebugControl.packageOn("com.sun.esmc.debug.tests", 127, "/dev/console");
        runTests(true, 1);
        DebugControl.classOff(null, 127);

        // First test object debugging.
        System.err.println("--->Test1 debugging on<---");
        // Object debugging needs the instances made by instantiateTests, so that call must come
        // first.
        DebugControl.objectOn(list[1], 127, "stdout");

        runTests(false, 1);
        DebugControl.classOff(null, 127);

        // Now second test object debugging.
        System.err.println("--->Test2 debugging on<---");
        DebugControl.objectOn(list[2], 127, "stdout");

        runTests(false, 1);
        DebugControl.classOff(null, 127);

        // Test for debugging on for single file.
        System.err.println("--->Test1 debugging on<---");
        DebugControl.fileOn("Test1.java", -1, -1, 127, "stdout");

        runTests(true, 1);
        DebugControl.fileOff(null, 127);

        System.err.println("--->Test2 debugging on<---");
        DebugControl.fileOn("Test2.java", 0, 100, 127, "stdout");

        runTests(true, 1);
        DebugControl.fileOff(null, 127);

        // Now test debugging saved to a file.
        System.err.println("--->Test1 debugging on, from a file<---");
        // Restores the Test1 settings saved by writeToFile; the file name is relative to the
        // working directory.
        DebugControl.readFromFile("DebugTest.defs");
        runTests(true, 1);
        DebugControl.fileOff(null, 127);

        // Test command line args.
        System.err.println("--->Test2 debugging on<---");
        DebugControl.args("class=com.sun.esmc.debug.tests.Test2,dest=stdout");

        runTests(true, 1);
        DebugControl.fileOff(null, 127);

        // Test command line args, with package.
        System.err.println("--->All debugging on<---");
        DebugControl.args("package=com.sun.esmc,level=all,dest=stdout");

        runTests(true, 1);
        DebugControl.fileOff(null, 127);

        // The three timed runs compare full output, settings that match nothing, and debugging
        // off, each with 1000 passes per test.
        int cnt = 1000;
        // Run all tests with debugging on.
        System.err.println("--->Performance Test: All debugging on<---");
        DebugControl.classOn(null, 127, "stdout");

        runTests(true, cnt);
        DebugControl.classOff(null, 127);

        // Run all tests with debugging on, but with settings that match none of them,
        // so that only the conditional checks are exercised.
        System.err.println("--->Performance Test: Debugging on, but no output<---");
        DebugControl.threadOn("anotherThread", 127, "stdout");
        DebugControl.packageOn("com.sun.esmc.rmi", 127, "stdout");

        runTests(true, cnt);
        DebugControl.classOff(null, 127);

        System.err.println("--->Performance Test: Debugging off<---");
        runTests(true, cnt);
    }

    /**
     * When dump is true, the current settings are printed before the run. cnt goes to every test's
     * run, and a test that throws ends the program with -1.
     */
    public static void runTests(boolean dump, int cnt)
    {
	if(dump)
	{
	    System.out.print(DebugControl.dump());
	    System.out.flush();
	}

	// Now run all the tests.
	for(int i = FIRST_TEST; i <= LAST_TEST; i++)
	{
	    try
	    {
		list[i].run(cnt);
	    }
	    catch(Exception ex)
	    {
		System.out.println(ex.toString());
		ex.printStackTrace();
		System.exit(-1);  
	    }
	}
    }
}
