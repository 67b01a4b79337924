/*
 * Exercises the debug rules: CppDebug.args parses rule text into DebugControl's static rule list,
 * CppDebug.out prints a message only when a rule matches it, and DebugControl dumps, saves, reads
 * back and removes rules. All tests share those static rules and that format. For that reason
 * allOff clears every rule and restores the full format after each test. The last three tests run
 * DebugTest in a child JVM and drive CircularPrintWriter and CircularDebugTest, checking that the
 * output rolls over into a ".1" file without losing lines.
 */
package com.sun.esmc.debug;

import static org.junit.Assert.*;

import com.sun.esmc.debug.tests.CircularDebugTest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CppDebugTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void allOff() {
        DebugControl.classOff(null, DebugControl.LEVEL_ALL);
        DebugControl.format(DebugControl.FORMAT_ALL);
    }

    /**
     * Sorting lets a dump be compared with one read back in a different rule order.
     */
    private static String[] sortedLines(String s) {
        String[] lines = s.split("\n");
        Arrays.sort(lines);
        return lines;
    }

    @Test
    public void parsedRulesPickMessagesByPackageClassFileLinesAndFormat() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // An autoflushing stream captures what rules with dest=stdout print.
        System.setOut(new PrintStream(buf, true));
        try {
            CppDebug.args("format=line;package=com.sun.esmc.util,level=step,dest=stdout;"
                + "class=java.lang.Number,level=value,dest=stdout;"
                + "file=A.java,line=10-20,level=loop|method,dest=stdout");
            CppDebug.out("com.sun.esmc.util.Queue", "Q.java", 1, DebugControl.STEP, "pkg");
            // A class under the package that can't be loaded still matches by its package name.
            CppDebug.out("com.sun.esmc.util.NoSuch", "Q.java", 5, DebugControl.STEP, "unloadable");
            CppDebug.out("com.sun.esmc.log.Log", "Q.java", 2, DebugControl.STEP, "other package");
            // An Integer matches the Number rule as a subclass at VALUE, but not at SYSTEM.
            CppDebug.out(new Integer(1), "I.java", 3, DebugControl.VALUE, "subclass");
            CppDebug.out(new Integer(1), "I.java", 4, DebugControl.SYSTEM, "other level");
            CppDebug.out("com.sun.esmc.debug.Debug", "A.java", 20, DebugControl.LOOP, "in range");
            CppDebug.out("com.sun.esmc.debug.Debug", "A.java", 21, DebugControl.LOOP, "out of range");
        } finally {
            System.setOut(old);
        }
        assertEquals("DEBUG 1: pkg\nDEBUG 5: unloadable\nDEBUG 3: subclass\nDEBUG 20: in range\n",
            buf.toString().replaceAll("\r", ""));
    }

    @Test
    public void rulesWrittenToAFileReadBack() throws Exception {
        DebugControl.format(DebugControl.FORMAT_THREAD | DebugControl.FORMAT_LINE);
        DebugControl.packageOn("com.sun.esmc.util", DebugControl.PACKAGE | DebugControl.STEP, "stdout");
        DebugControl.classOn("java.lang.Number", DebugControl.SYSTEM, "stderr");
        DebugControl.fileOn("A.java", 10, 20, DebugControl.LEVEL_ALL, "stdout");
        DebugControl.threadOn("worker", DebugControl.CLASS | DebugControl.METHOD, "stderr");
        String before = DebugControl.dump();
        File defs = new File(tmp.getRoot(), "rules.defs");
        DebugControl.writeToFile(defs.getPath());

        // After clearing the rules and the format the dump is empty, so everything that follows
        // comes only from the file.
        DebugControl.classOff(null, DebugControl.LEVEL_ALL);
        DebugControl.format(0);
        assertEquals("", DebugControl.dump());
        DebugControl.readFromFile(defs.getPath());
        // Level flags are written as names joined by "|", here package|step.
        assertTrue(before, before.indexOf("package=com.sun.esmc.util,level=package|step,dest=stdout;") >= 0);
        assertArrayEquals(sortedLines(before), sortedLines(DebugControl.dump()));
    }

    @Test
    public void refusedDefinitionsAddNoRule() {
        PrintStream old = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            // Each of these definitions is refused. Parse errors print the text with carets under
            // the offending part, as in "line=08" with "^^" under "08".
            CppDebug.args("package=a.b,class=java.lang.Number");
            CppDebug.args("method=run");
            CppDebug.args("thread=12");
            CppDebug.args("level=bogus");
            CppDebug.args("line=08");
        } finally {
            System.setErr(old);
        }
        // No rule was added, and debugging stays off.
        assertNull(DebugControl.getCurrentDebugEntrys());
        assertFalse(CppDebug.isOn);
        String err = buf.toString();
        assertTrue(err, err.indexOf("Can't specify both package and class names.") >= 0);
        assertTrue(err, err.indexOf("Can't specify a method name in Java.") >= 0);
        assertTrue(err, err.indexOf("Numbered threads are not supported in Java.") >= 0);
        assertTrue(err, err.indexOf("level=bogus\n      ^^^^^") >= 0);
        assertTrue(err, err.indexOf("line=08\n     ^^\n") >= 0);
    }

    @Test
    public void offRemovesOnlyTheGivenLevelsAndRules() {
        DebugControl.packageOn("com.x", DebugControl.STEP | DebugControl.LOOP, "stdout");
        DebugControl.classOn("java.lang.Number", DebugControl.LEVEL_ALL, "stdout");
        DebugControl.fileOn("B.java", -1, -1, DebugControl.LEVEL_ALL, "stdout");
        DebugControl.fileOn("C.java", -1, -1, DebugControl.LEVEL_ALL, "stdout");

        // STEP is stripped from com.x, which keeps LOOP. Removing java.lang.Integer leaves the
        // Number rule untouched, and removing B.java leaves C.java.
        DebugControl.packageOff("com.x", DebugControl.STEP);
        DebugControl.classOff("java.lang.Integer", DebugControl.LEVEL_ALL);
        DebugControl.fileOff("B.java", DebugControl.LEVEL_ALL);
        // The dump follows a "format=all;" line and lists the newest rule first. A file rule shows
        // class=java.lang.Object.
        assertEquals("file=C.java,class=java.lang.Object,level=all,dest=stdout;\n"
            + "class=java.lang.Number,level=all,dest=stdout;\n"
            + "package=com.x,level=loop,dest=stdout;\n",
            DebugControl.dump().substring("format=all;\n".length()));

        // Entry 1 is the Number rule. Removing it, and then com.x's last level, leaves only the
        // C.java rule.
        DebugControl.removeEntry(DebugControl.getDebugEntry(1));
        DebugControl.packageOff("com.x", DebugControl.LOOP);
        assertEquals("file=C.java,class=java.lang.Object,level=all,dest=stdout;\n",
            DebugControl.dump().substring("format=all;\n".length()));
        // Once the last rule is gone, isOn turns false.
        DebugControl.fileOff(null, DebugControl.LEVEL_ALL);
        assertFalse(CppDebug.isOn);
    }

    @Test
    public void debugTestMainReadsItsSavedRulesBack() throws Exception {
        // Runs DebugTest in a child JVM whose working directory is the temp folder. Its error
        // stream is merged into standard output so that a single reader drains both and the child
        // can't stall on a full pipe.
        Process p = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "com.sun.esmc.debug.tests.DebugTest" }).directory(tmp.getRoot()).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        int saved = 0;
        int lines = 0;
        String last = "";
        for (String l = r.readLine(); l != null; l = r.readLine()) {
            lines++;
            last = l;
            // The child must echo its saved class rule twice, exit with 0 and leave DebugTest.defs
            // behind. The last output line serves as the failure message.
            if (l.equals("class=com.sun.esmc.debug.tests.Test1,level=all,dest=stdout;")) saved++;
        }
        assertEquals(last, 0, p.waitFor());
        assertTrue(new File(tmp.getRoot(), "DebugTest.defs").exists());
        assertEquals(2, saved);
        assertTrue("lines: " + lines, lines > 8000);
    }

    @Test
    public void circularWriterKeepsBufferedLinesOnRollOver() throws Exception {
        File f = new File(tmp.getRoot(), "buffered.log");
        CircularPrintWriter w = new CircularPrintWriter(f.getPath(), false, 10);
        int n = 0;
        // Keeps printing until the file first has content, so the next line is written after a
        // flush.
        while (f.length() == 0) {
            w.println("line " + n++);
        }
        w.println("line " + n++);
        w.close();
        // The rolled-over part is in ".1". Together with the live file it must hold all n lines
        // and end with the last one, so no line buffered at roll-over was lost.
        String all = Files.readString(new File(f.getPath() + ".1").toPath()) + Files.readString(f.toPath());
        assertEquals(n, all.split("\n").length);
        assertTrue(all.endsWith("line " + (n - 1) + "\n"));
    }

    @Test
    public void circularDebugTestRollsItsDebugFileOver() throws Exception {
        File f = new File(tmp.getRoot(), "circular.log");
        System.setProperty("com.sun.esmc.debug.circular", "true");
        try {
            // The property and the METHOD rule writing to circular.log hold only for this run;
            // both are removed in the finally block.
            DebugControl.classOn(null, DebugControl.METHOD, f.getPath());
            CircularDebugTest.main(new String[0]);
        } finally {
            System.clearProperty("com.sun.esmc.debug.circular");
            DebugControl.classOff(null, DebugControl.LEVEL_ALL);
        }
        File old = new File(f.getPath() + ".1");
        assertTrue(old.length() > 20000000L);
        assertTrue(f.length() > 0);
        // The ".1" file must exceed 20000000 bytes, so a roll-over happened. Both files together
        // must come to 150000 times 200 bytes, give or take a tenth.
        assertEquals(150000 * 200L, old.length() + f.length(), 150000 * 20L);
    }
}
