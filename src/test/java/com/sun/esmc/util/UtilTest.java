/*
 * Unit tests for util classes used in process: IPv4 subnet checks, DateRange stepping, worker pool
 * limits and thread reuse, the search page builder, hand-off through the queue and circular
 * buffers, event dispatch order and shutdown, Interrupter, JarProxy and ExecProxy, the string
 * helpers and Unix zone names. Tests that format dates set the default locale to US and restore
 * it. Several cross-thread waits are bounded by a five-second deadline so a hang fails instead of
 * blocking.
 */
package com.sun.esmc.util;

import static org.junit.Assert.*;

import com.sun.esmc.debug.DebugControl;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Picks the overload from the third argument: null uses the "a.b.c.d/len" form, no dot an
     * integer size, and a dot a netmask. Only an IllegalArgumentException counts as refused.
     */
    private static void refused(IPv4Address a, String subnet, String maskOrSize) {
        try {
            if (maskOrSize == null) a.inSubnet(subnet);
            else if (maskOrSize.indexOf('.') < 0) a.inSubnet(subnet, Integer.parseInt(maskOrSize));
            else a.inSubnet(subnet, maskOrSize);
            fail(subnet + " " + maskOrSize);
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void ipv4SubnetTests() {
        // UtilMainsTest has the /length form inside, the netmask form outside, and the sort
        IPv4Address a = new IPv4Address("200.1.2.3");
        assertFalse(a.inSubnet("200.2.0.0/16"));
        assertTrue(a.inSubnet("200.1.2.0", 256));
        assertFalse(a.inSubnet("200.1.3.0", 256));
        assertTrue(a.inSubnet("200.1.2.2", "255.255.255.254"));
        refused(a, "200.1.0.0/32", null);
        // Refused inputs include a size of 6, which is not a power of two, a base of .1 with size
        // 256, a mask with a gap, an empty octet and an octet of 256.
        refused(a, "200.1.2.0", "6");
        refused(a, "200.1.2.1", "256");
        refused(a, "200.0.0.0", "255.0.255.0");
        refused(a, "1..2.3", "255.0.0.0");
        refused(a, "1.2.3.256", "255.0.0.0");
        try {
            // This value has nine hex digits, above the 32-bit maximum 0xFFFFFFFF, so construction
            // must fail.
            new IPv4Address(0x1C0A80102L);
            fail();
        } catch (IllegalArgumentException e) {
        }
        // Finding a separately built equal address in a HashSet needs equals and hashCode to
        // agree.
        java.util.HashSet set = new java.util.HashSet();
        set.add(new IPv4Address("200.1.2.3"));
        assertTrue(set.contains(a));
    }

    @Test
    public void dateRangeStepsByTheLargestUnitThatFits() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // clear() zeroes the time fields, so both dates fall at midnight GMT.
            c.clear();
            // Calendar months are zero-based: 0 is January and 2 is March.
            c.set(2003, 0, 1);
            java.util.Date start = c.getTime();
            c.set(2003, 2, 15);
            DateRange r = new DateRange(start, c.getTime());
            // Jan 1 to Mar 15 spans months, so the unit is MONTH. The dates are padded to Dec 1
            // before the start, and the last date is Mar 16, the day after the end, not Apr 1.
            assertEquals(java.util.Calendar.MONTH, r.getUnitSize());
            assertArrayEquals(new String[] { "Dec/01/2002 00:00", "Jan/01/2003 00:00", "Feb/01/2003 00:00",
                "Mar/01/2003 00:00", "Mar/16/2003 00:00" }, r.getDatesAsArray());
            try {
                // An end before the start is refused with a ParseException.
                new DateRange("Feb/01/2003", "Jan/01/2003");
                fail();
            } catch (ParseException e) {
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void workerThreadPoolRunsWorkAndRefusesBeyondItsMax() throws Exception {
        WorkerThreadPool pool = new WorkerThreadPool("t", 2, 1, 0, false);
        try {
            WorkerThread first = pool.getWorkerThread();
            pool.getWorkerThread();
            try {
                // The third request while two threads are out fails, so this pool hands out at
                // most two at once.
                pool.getWorkerThread();
                fail();
            } catch (WorkerThreadPoolException e) {
            }
            AbstractWork work = new AbstractWork() {
                public void execute0() {
                    result = Thread.currentThread().getName();
                }
            };
            // The check runs right after doWork, so it relies on doWork returning only once the
            // work has run. A result equal to the worker's name proves the work ran on that
            // thread.
            first.doWork(work);
            assertEquals(first.getName(), work.getResult());
            assertTrue(work.isExecutionOver());
            // The worker returns to the pool on its own schedule, so the pool is polled for up to
            // 5 s.
            long end = System.currentTimeMillis() + 5000;
            WorkerThread again = null;
            while (again == null && System.currentTimeMillis() < end) {
                try {
                    again = pool.getWorkerThread();
                } catch (WorkerThreadPoolException e) {
                    Thread.sleep(20);
                }
            }
            // The same thread object comes back, so finished workers are reused rather than
            // replaced.
            assertSame(first, again);
        } finally {
            pool.destroyAll();
        }
    }

    @Test
    public void sunSolveSearchRefusesEmptySearchAndFillsItsPage() throws Exception {
        try {
            // A string of only whitespace counts as empty; this is the two-argument overload.
            SunSolveSearch.getSearchHTMLFile(" ", "docs");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The search string is empty.", e.getMessage());
        }
        try {
            SunSolveSearch.getSearchHTMLFile("disk", "", "http://127.0.0.1/s");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No collection to search in was given.", e.getMessage());
        }
        String url = SunSolveSearch.getSearchHTMLFile("a<b&\"c\"", "docs,faq", "http://127.0.0.1/s");
        assertTrue(url, url.startsWith("file://"));
        String page = Files.readString(new File(url.substring("file://".length())).toPath());
        assertTrue(page, page.indexOf("http://127.0.0.1/s?searchString=a&lt;b&amp;&quot;c&quot;&collection=docs,faq") > 0);
    }

    @Test
    public void queueAndBuffersHandOverInOrderAcrossThreads() throws Exception {
        final Queue q = new Queue();
        final CircularBufferObjectImpl objects = new CircularBufferObjectImpl(2);
        // Both buffers hold 2 items while the producer sends 5, so the hand-off only works if
        // writes and reads interleave across the two threads.
        final CircularBufferImpl bytes = new CircularBufferImpl(2);
        // A non-blocking dequeue on an empty queue returns null.
        assertNull(q.deQueue(false));
        assertNull(objects.sneakAPeak());
        Thread producer = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 5; i++) {
                        // The short sleep makes the consumer's blocking reads actually wait for
                        // data.
                        sleep(5);
                        q.queue(new Integer(i));
                        objects.write(new Integer(i));
                        bytes.write((byte) i);
                    }
                } catch (Exception e) {
                }
            }
        };
        producer.start();
        for (int i = 0; i < 5; i++) {
            assertEquals(new Integer(i), q.deQueue(true));
            assertEquals(new Integer(i), objects.read());
            // Each value is written as a byte, and the read result is compared with the int i.
            assertEquals(i, bytes.read());
        }
        producer.join(5000);
        assertEquals(0, q.available());
    }

    @Test
    public void eventDispatchThreadDispatchesInOrder() throws Exception {
        final Vector seen = new Vector();
        EventDispatchThread t = new EventDispatchThread() {
            protected void dispatchEvent(EventObject event) {
                // Records the event source and then wakes the waiting test under the lock.
                seen.addElement(event.getSource());
                synchronized (seen) {
                    seen.notifyAll();
                }
            }
        };
        for (int i = 0; i < 3; i++) {
            t.queueEvent(new EventObject(new Integer(i)));
        }
        synchronized (seen) {
            long end = System.currentTimeMillis() + 5000;
            while (seen.size() < 3 && System.currentTimeMillis() < end) seen.wait(100);
        }
        while (t.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
        t.shutdown();
        assertEquals("[0, 1, 2]", seen.toString());
        t.join(5000);
        // After shutdown the dispatcher thread must end within the 5-second join.
        assertFalse(t.isAlive());
    }

    @Test
    public void interrupterInterruptsAThreadPastItsTimeout() throws Exception {
        // A one-element array lets the anonymous thread report back through a final variable.
        final boolean[] interrupted = new boolean[1];
        Thread sleeper = new Thread() {
            public void run() {
                try {
                    sleep(10000);
                } catch (InterruptedException e) {
                    interrupted[0] = true;
                }
            }
        };
        sleeper.start();
        // The timeout of 1 is far shorter than the 10-second sleep, so the interrupt must arrive
        // first.
        Interrupter i = new Interrupter(sleeper, 1);
        i.start();
        sleeper.join(5000);
        i.stop();
        assertTrue(interrupted[0]);
    }

    @Test
    public void jarProxyRunsTheJarToolWithDebuggingOn() throws Exception {
        File dir = tmp.newFolder("in");
        FileWriter w = new FileWriter(new File(dir, "x.txt"));
        w.write("x");
        w.close();
        File jar = new File(tmp.getRoot(), "out.jar");
        File debug = new File(tmp.getRoot(), "debug.out");
        // Turns on method-level debug output to a file and turns it off in finally, so later tests
        // do not write debug output.
        DebugControl.classOn(null, DebugControl.METHOD, debug.getPath());
        try {
            // buildArchive returns the jar tool's exit code; 0 means the archive was written.
            assertEquals(0, JarProxy.buildArchive(System.getProperty("java.home") + "/bin/jar",
                new String[] { "cf", jar.getPath(), "-C", dir.getPath(), "." }));
        } finally {
            DebugControl.classOff(null, DebugControl.LEVEL_ALL);
        }
        JarFile jf = new JarFile(jar);
        assertNotNull(jf.getEntry("x.txt"));
        jf.close();
        // The debug file must hold a line naming JarProxy and buildArchive.
        assertTrue(Files.readString(debug.toPath()).indexOf("com.sun.esmc.util.JarProxy 0x0: buildArchive: ") > 0);
        // The "false" command exits with 1, and exec returns that exit code.
        assertEquals(1, new ExecProxy().exec("false"));
    }

    @Test
    public void stringHelpersReplaceAndSeparate() {
        // Every occurrence of "." is replaced, not just the first.
        assertEquals("a::b::c", StringManipulator.replace("a.b.c", ".", "::"));
        // An empty search string leaves the text unchanged instead of matching everywhere.
        assertEquals("a.b", new StringManipulator("a.b").replace("", "x"));
        CommaSeperatedBuffer b = new CommaSeperatedBuffer();
        b.append(1L);
        b.append("x");
        // Entries are separated by ", ", and a long is appended in its decimal form.
        assertEquals("1, x", b.toString());
        b.clear();
        // Offset 1 and length 2 of "abc" give the single entry "bc".
        b.append(new char[] { 'a', 'b', 'c' }, 1, 2);
        assertEquals("bc", b.toString());
        // Inserting at 0 puts a new entry before the existing ones, with the separator added.
        b.insert(0, 'a');
        b.insert(0, "z");
        assertEquals("z, a, bc", b.toString());
    }

    @Test
    public void zonesGiveChinaAndMoscowTheirOffsets() {
        // PRC maps to an ID with a raw offset of +8 h (28800000 ms), and W-SU to one with +3 h.
        assertEquals(8 * 3600000, TimeZone.getTimeZone(Zones.getJavaTimeZoneIDFromUnix("PRC")).getRawOffset());
        assertEquals(3 * 3600000, TimeZone.getTimeZone(Zones.getJavaTimeZoneIDFromUnix("W-SU")).getRawOffset());
    }
}
