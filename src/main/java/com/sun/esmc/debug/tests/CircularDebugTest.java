/*
 * Sends one long debug message 150000 times through CppDebug.out, checking CppDebug.isOn before
 * each call, to drive a large volume of output.
 */
package com.sun.esmc.debug.tests;

import com.sun.esmc.debug.CppDebug;

public class CircularDebugTest {

    public static void main(String[] args) {
        String classname = "com.sun.esmc.debug.tests.CircularDebugTest";

        for (int i = 0; i < 150000; i++) {
            // The level argument 8 is the same bit DebugTest uses for METHOD-only debugging.
            if (CppDebug.isOn)
                CppDebug.out(classname, "CircularDebugTest.java", 31, 8, "This is from the main method 123456789012345678901234567890123456789012345678901234567890");
        }
    }
}
