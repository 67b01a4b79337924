/*
 * Tests ETDispatcherWrapper and DGMessageSenderImpl against TestReceivers on two free ports, set
 * as the primary and secondary receiver before any test runs. One test checks that the wrapper's
 * main posts five numbered messages before it returns, and that a later send throws
 * ReceiverDownException once the receiver stops. The other makes the primary answer 500 and checks
 * that a stream the primary already read still reaches the secondary in full.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ETDispatcherWrapperTest {

	private static int primary;
	private static int secondary;

	/**
	 * The receiver properties are set once for the class, before any class under test can read
	 * them.
	 */
	@BeforeClass
	public static void settings() throws Exception {
		primary = TestReceiver.freePort();
		secondary = TestReceiver.freePort();
		System.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + primary);
		System.setProperty("SECONDARY_RECEIVER_NAMES", "localhost:" + secondary);
	}

	@Test(timeout = 30000)
	public void mainPostsFiveMessagesStraightAwayThenReceiverDown() throws Exception {
		TestReceiver receiver = new TestReceiver(primary);
		ETDispatcherWrapper.main(new String[0]);

		// A zero count and wait return at once with what has already arrived, so all five posts
		// must be done when main returns.
		Vector messages = receiver.waitFor(0, 0);
		assertEquals(5, messages.size());
		for (int i = 0; i < 5; i++) {
			String msg = (String) messages.elementAt(i);
			assertTrue(msg, msg.startsWith("<srs_station_message version=\"1.0\" seq_no=\"" + (i + 1) + "\""));
			assertTrue(msg, msg.endsWith("> asdjadlkasjdlasjdlkasjldkasldjalsdj</srs_station_message> "));
		}

		// With the only listening receiver gone, the send must fail with ReceiverDownException;
		// the empty catch is the passing path.
		receiver.stop();
		try {
			ETDispatcherWrapper.getInstance().send("late".getBytes());
			fail("no receiver answers");
		} catch (ReceiverDownException ex) {
		}
	}

	@Test(timeout = 30000)
	public void aStreamThePrimaryReadAndFailedGoesWholeToTheSecondary() throws Exception {
		TestReceiver first = new TestReceiver(primary);
		TestReceiver second = new TestReceiver(secondary);
		// The handler reads code on each request, so every post to the primary now gets a 500
		// answer.
		first.code = 500;
		DGMessageSenderImpl sender = new DGMessageSenderImpl();
		try {
			sender.send(new SequenceInputStream(new ByteArrayInputStream("StationName {s}\n".getBytes()),
					new ByteArrayInputStream("history data".getBytes())));
			// The trailing "<" requires both joined streams to appear together and immediately
			// before markup, which shows the body was sent whole.
			assertEquals(1, first.waitFor("StationName {s}\nhistory data<", 1, 0).size());
			assertEquals(1, second.waitFor("StationName {s}\nhistory data<", 1, 0).size());
		} finally {
			// kill and the receiver stops sit in finally, so the sender thread and both servers
			// end even when an assertion fails.
			sender.kill();
			first.stop();
			second.stop();
		}
	}
}
