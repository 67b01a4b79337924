package com.sun.esmc.et.sender;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestStringManipulatorTest {
    @Test
    public void mainReplacesEveryOccurrence() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TestStringManipulator.main(new String[] { "a-b-aa", "a", "xy" });
        } finally {
            System.setOut(out);
        }
        assertEquals("xy-b-xyxy", buf.toString().trim());
    }
}
