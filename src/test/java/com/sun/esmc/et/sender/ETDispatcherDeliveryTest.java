/*
 * Tests ETDispatcher's delivery to a primary and a secondary receiver, and its queue limits. Both
 * receivers are on free ports set through system properties, with one-second retry intervals. The
 * first test starts with only the secondary listening, then starts the primary and waits for the
 * sender's pool to mark it alive. The second test leaves both receivers down, so the sender holds
 * the first message and later ones pile up in the persistent queue, which is read back after exit.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.esmc.util.PersistentQueue;
import com.sun.esmc.util.PersistentQueueImpl;

public class ETDispatcherDeliveryTest {

	private static int primary;
	private static int secondary;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void settings() throws Exception {
		primary = TestReceiver.freePort();
		secondary = TestReceiver.freePort();
		System.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + primary);
		System.setProperty("SECONDARY_RECEIVER_NAMES", "localhost:" + secondary);
		System.setProperty("HTTP_P_RETRY_INTERVAL", "1");
		System.setProperty("HTTP_S_RETRY_INTERVAL", "1");
		// Under these limits, the second test's queue keeps b to f: the severity-1 alarm is
		// dropped and the oldest alarm, a, is removed.
		System.setProperty("INF_LIMIT", "3");
		System.setProperty("INF_LIMIT_SEV", "2");
		System.setProperty("CLR_LIMIT", "5");
	}

	@Test(timeout = 30000)
	public void downPrimaryGivesWayToSecondaryUntilItsCheckerBringsItBack() throws Exception {
		TestReceiver second = new TestReceiver(secondary);
		ETDispatcher dispatcher = new ETDispatcher(tmp.newFolder("store").getPath());
		try {
			dispatcher.send(new HeartBeatMessage(1));
			assertTrue(last(second.waitFor(1, 10000)).indexOf("period=\"1\"") > 0);

			TestReceiver first = new TestReceiver(primary);
			// the checker's own heartbeat, answered 200, puts the primary back
			first.waitFor(1, 10000);
			// Waits until the sender's pool counts the primary as alive again.
			while (!sender().pool.isPrimaryAlive()) {
				Thread.sleep(50);
			}
			dispatcher.send(new HeartBeatMessage(2));
			assertTrue(last(first.waitFor(2, 10000)).indexOf("period=\"2\"") > 0);
			// The secondary still holds only the first heartbeat.
			assertEquals(1, second.waitFor(0, 0).size());
			first.stop();
		} finally {
			dispatcher.exit();
			second.stop();
		}
	}

	@Test(timeout = 30000)
	public void pastTheLimitsLowAlarmsAreDroppedAndTheOldestRemoved() throws Exception {
		File dir = tmp.newFolder("store");
		ETDispatcher dispatcher = new ETDispatcher(dir.getPath());
		try {
			// the sender holds this one while no receiver answers
			dispatcher.send(new HeartBeatMessage(1));
			// While the sender waits in getActiveReceiver, every later message stays queued.
			awaitSenderWaitingForReceiver();
			dispatcher.send(alarm("a", 3));
			dispatcher.send(alarm("b", 3));
			dispatcher.send(alarm("c", 3));
			dispatcher.send(alarm("low", 1));
			dispatcher.send(alarm("d", 2));
			dispatcher.send(alarm("e", 3));
			dispatcher.send(alarm("f", 3));
		} finally {
			dispatcher.exit();
		}
		// Reopening the queue directory after exit yields the held heartbeat, then b to f in
		// order, then null.
		PersistentQueue kept = new PersistentQueueImpl(dir.getPath());
		assertTrue(kept.get(false) instanceof HeartBeatMessage);
		String[] left = { "b", "c", "d", "e", "f" };
		for (int i = 0; i < left.length; i++) {
			assertEquals(left[i], ((AlarmMessage) kept.get(false)).getMessage());
		}
		assertEquals(null, kept.get(false));
	}

	private static AlarmMessage alarm(String text, int severity) {
		AlarmMessage msg = new AlarmMessage();
		msg.setSourceIP("127.0.0.1");
		msg.setProvider("SUNMC");
		msg.setModule("kernel-reader");
		msg.setAlarmID(text);
		msg.setTimestamp(ETSenderEnv.getSRSTimestamp());
		msg.setState("O");
		msg.setMessageID("mo");
		msg.setType("NONE");
		msg.setSeverity(severity);
		msg.setMessage(text);
		return msg;
	}

	private static String last(Vector messages) {
		return (String) messages.lastElement();
	}

	/**
	 * The running dispatcher's sender thread.
	 */
	private static MessageSenderImpl sender() {
		// Picks the sender thread out of all live threads by its type and RUNNING state, or
		// returns null if there is none.
		Iterator it = Thread.getAllStackTraces().keySet().iterator();
		while (it.hasNext()) {
			Object t = it.next();
			if (t instanceof MessageSenderImpl && ((MessageSenderImpl) t).getThreadState() == ThreadState.RUNNING) {
				return (MessageSenderImpl) t;
			}
		}
		return null;
	}

	private static void awaitSenderWaitingForReceiver() throws InterruptedException {
		for (int n = 0; n < 200; n++) {
			// Detects the wait by the method name in the sender's stack trace, polling 200 times
			// at 50 ms, which is up to 10 s.
			if (Arrays.asList(sender().getStackTrace()).toString().indexOf("getActiveReceiver") > 0) {
				return;
			}
			Thread.sleep(50);
		}
		fail("sender never waited for a receiver");
	}
}
