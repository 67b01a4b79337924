package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

public class ETDispatcherWrapperTest {

	@Test(timeout = 30000)
	public void mainPostsFiveMessagesStraightAwayThenReceiverDown() throws Exception {
		TestReceiver receiver = new TestReceiver(0);
		System.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + receiver.getPort());
		ETDispatcherWrapper.main(new String[0]);

		Vector messages = receiver.waitFor(0, 0);
		assertEquals(5, messages.size());
		for (int i = 0; i < 5; i++) {
			String msg = (String) messages.elementAt(i);
			assertTrue(msg, msg.startsWith("<srs_station_message version=\"1.0\" seq_no=\"" + (i + 1) + "\""));
			assertTrue(msg, msg.endsWith("> asdjadlkasjdlasjdlkasjldkasldjalsdj</srs_station_message> "));
		}

		receiver.stop();
		try {
			ETDispatcherWrapper.getInstance().send("late".getBytes());
			fail("no receiver answers");
		} catch (ReceiverDownException ex) {
		}
	}
}
