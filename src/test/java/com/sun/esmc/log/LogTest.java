/*
 * Tests the file logs through their factories and mains, all in temporary folders except
 * SimpleFileLog.main, which writes under /tmp. The checks cover record layout, filtering by level
 * and by mask, rollover to a ".old" file once a size limit is passed, AsyncLog writing queued
 * records before close, and factory errors on bad arguments.
 */
package com.sun.esmc.log;

import static org.junit.Assert.*;

import com.sun.esmc.log.tests.TestFileLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void simpleFileLogMainLogsBothRecords() throws Exception {
        // main writes these fixed paths, so both are deleted before and after the run, so that no
        // leftover text changes the result.
        File log = new File("/tmp/SimpleTesting.log");
        File old = new File("/tmp/SimpleTesting.log.old");
        log.delete();
        old.delete();
        String text;
        try {
            SimpleFileLog.main(new String[0]);
            // A rollover during main may have moved the first records to the .old file, so its
            // text goes first to keep write order.
            text = (old.exists() ? Files.readString(old.toPath()) : "") + Files.readString(log.toPath());
        } finally {
            log.delete();
            old.delete();
        }
        assertTrue(text, text.startsWith("Info "));
        assertTrue(text, text.indexOf("That's no moon\n----------\nError ") > 0);
        assertTrue(text, text.indexOf("I am your father\njava.io.IOException: ARSES\n") > 0);
    }

    @Test
    public void testFileLogMainWritesEachRecord() throws Exception {
        // The sub folder does not exist beforehand, yet main must write the log inside it.
        File log = new File(tmp.getRoot(), "sub/test.log");
        TestFileLog.main(new String[] { log.getPath(), "16", "hello log", "3" });
        String[] lines = Files.readString(log.toPath()).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[2], lines[2].endsWith(" | 3 | -1 | hello log"));
    }

    @Test
    public void simpleFileLogFiltersLevelsAndRollsOver() throws Exception {
        // A 150-byte limit is small enough that the records below pass it once.
        SimpleFileLog log = LogUtilities.createSimpleFileLog(tmp.getRoot().getPath(), "s.log", 150);
        // Under the default maximum level this DEBUG record is dropped; after setMaxLevel(DEBUG),
        // "second" is kept.
        log.log(SimpleLog.DEBUG, "hidden");
        log.log("first");
        log.setMaxLevel(SimpleLog.DEBUG);
        log.log(SimpleLog.DEBUG, "second");
        log.log(SimpleLog.ERROR, "third");
        log.log("fourth");
        // A null throwable adds nothing after the text, as the pattern for the current file
        // requires.
        log.log(SimpleLog.INFO, "fifth", null);
        log.close();
        // The records through "third" rolled into s.log.old, which ends with the END marker, while
        // "fourth" and "fifth" begin the new s.log.
        String old = Files.readString(new File(tmp.getRoot(), "s.log.old").toPath());
        assertTrue(old, old.startsWith("Info "));
        assertTrue(old, old.indexOf("first\n----------\nDebug ") > 0);
        assertTrue(old, old.indexOf("second\n----------\nError ") > 0);
        assertTrue(old, old.indexOf("third\n----------\n\n\n ") > 0);
        assertTrue(old, old.endsWith("*** END ***\n\n"));
        assertEquals(-1, old.indexOf("hidden"));
        assertTrue(Files.readString(new File(tmp.getRoot(), "s.log").toPath()).matches("Info .*\nfourth\n----------\nInfo .*\nfifth\n----------\n"));
    }

    @Test
    public void circularFileLogRollsOverAndMasks() throws Exception {
        CircularFileLog log = LogUtilities.createCircularFileLog(tmp.getRoot().getPath(), "c.log", 60);
        // With the mask at LOG_WARNING the LOG_INFO record is dropped, while LOG_ERR records pass.
        log.setLogMask(LogSeverity.LOG_WARNING);
        log.setIdent("id: ");
        log.log(LogSeverity.LOG_ERR, "one");
        log.log(LogSeverity.LOG_ERR, "two");
        log.log(LogSeverity.LOG_INFO, "masked");
        // A collection and finalization pass runs between writes, and the log must still take
        // "three" afterwards.
        System.gc();
        System.runFinalization();
        log.log(LogSeverity.LOG_ERR, "three");
        log.close();
        String old = Files.readString(new File(tmp.getRoot(), "c.log.old").toPath());
        // With a 60-byte limit, "one" and "two" end up in c.log.old and "three" starts the new
        // c.log, each prefixed by the ident.
        assertTrue(old, old.indexOf(" | 3 | 3 | id: one\n") > 0 && old.endsWith(" | 3 | 3 | id: two\n"));
        String current = Files.readString(new File(tmp.getRoot(), "c.log").toPath());
        assertTrue(current, current.endsWith(" | 3 | 3 | id: three\n"));
        assertEquals(-1, (old + current).indexOf("masked"));
    }

    @Test
    public void asyncLogWritesQueuedMessagesBeforeClose() throws Exception {
        File f = new File(tmp.getRoot(), "a.log");
        // Ten logs are opened and closed with nothing logged, on a separate file, and each close
        // must return.
        for (int i = 0; i < 10; i++) {
            new AsyncLog(new FileLog(new File(tmp.getRoot(), "b.log"))).close();
        }
        AsyncLog log = new AsyncLog(new FileLog(f));
        for (int i = 0; i < 5; i++) {
            log.log(LogFacility.LOG_ESMC_CLIENT, LogSeverity.LOG_INFO, "msg" + i);
        }
        log.close();
        // A record logged after close must not reach the file, so only the five queued records
        // remain.
        log.log("after close");
        String[] lines = Files.readString(f.toPath()).split("\n");
        assertEquals(5, lines.length);
        // The last record names the Async-Logger-Thread, showing the write was done on the log's
        // own thread.
        assertTrue(lines[4], lines[4].matches(".* \\| 1 \\| 6 \\| Thread\\[.*Async-Logger-Thread,.* :-: msg4"));
    }

    @Test
    public void logFactoriesRefuseBadArguments() throws Exception {
        try {
            // A null file name with size 0 must be refused with IllegalArgumentException.
            LogUtilities.createCircularFileLog(tmp.getRoot().getPath(), null, 0);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            // A folder that does not exist must give an IOException whose message starts with the
            // factory's text.
            LogUtilities.createSimpleFileLog(new File(tmp.getRoot(), "missing").getPath(), "x.log", 100);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Unable to create a log file."));
        }
    }
}
