/*
 * Runs TestStringManipulator's main with a text, a target and a replacement, and checks the
 * captured output.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.*;

import com.sun.esmc.util.UtilMainsTest;

import org.junit.Test;

public class TestStringManipulatorTest {
    @Test
    public void mainReplacesEveryOccurrence() throws Exception {
        // Every "a" in "a-b-aa" becomes "xy", giving "xy-b-xyxy", and main ends its output with a
        // newline.
        assertEquals("xy-b-xyxy\n",
            UtilMainsTest.run("com.sun.esmc.et.sender.TestStringManipulator", new String[] { "a-b-aa", "a", "xy" }));
    }
}
