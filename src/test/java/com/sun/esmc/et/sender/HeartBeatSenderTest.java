/*
 * Builds an ETDispatcher and AlarmFetcher directly, from properties given to
 * ETSenderEnv.setEnvProps, with a TestReceiver as primary receiver, and calls
 * HeartBeatSender.trigger as the timers would. While the fetcher is connected, two triggers give
 * two heartbeats carrying the period from HEARTBEAT_INTERVAL. After fetcher.exit clears its
 * request object, a trigger sends no heartbeat, and the fetcher gets a request object again within
 * ten seconds.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HeartBeatSenderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void eachTimerTickSendsAHeartbeatAndAFailedCheckReconnects() throws Exception {
		File data = new File(tmp.getRoot(), "symon.txt");
		// The fixture holds only a login line, matching the SUNMC_USER and SUNMC_PASSWORD set
		// below.
		Files.write(data.toPath(), "login admin | pw\n".getBytes());
		System.setProperty("symon.data", data.getPath());
		TestReceiver receiver = new TestReceiver(0);
		Properties props = new Properties();
		props.setProperty("SUNMC_USER", "admin");
		props.setProperty("SUNMC_PASSWORD", "pw");
		props.setProperty("HEARTBEAT_INTERVAL", "7");
		props.setProperty("ALARM_STORE_LOC", tmp.getRoot() + "/alarms");
		props.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + receiver.getPort());
		// setEnvProps comes before the dispatcher and fetcher are built, so both see these
		// settings.
		ETSenderEnv.setEnvProps(props);
		ETDispatcher dispatcher = new ETDispatcher(tmp.newFolder("store").getPath());
		AlarmFetcher fetcher = new AlarmFetcher(dispatcher);
		try {
			// init runs before any trigger, so the first heartbeat has a connection to check.
			fetcher.init();
			// what the timers call: the first tick checks the server, a later one within the
			// interval sends at once
			HeartBeatSender sender = new HeartBeatSender(dispatcher, fetcher);
			sender.trigger();
			Vector got = receiver.waitFor(1, 10000);
			// The period attribute "7" is the HEARTBEAT_INTERVAL value set above.
			assertTrue(got.toString(), got.elementAt(0).toString().indexOf("<heartbeat period=\"7\"> ETSENDER IS ALIVE </heartbeat>") > 0);
			sender.trigger();
			assertEquals(2, receiver.waitFor(2, 10000).size());

			// no connection to check on: no heartbeat, the fetcher logs in again
			fetcher.exit();
			// A null request object is the no-connection state the next trigger meets.
			assertNull(fetcher.getReqObject());
			new HeartBeatSender(dispatcher, fetcher).trigger();
			long end = System.currentTimeMillis() + 10000;
			// Polls for up to ten seconds for the fetcher to log in again; the assertion below
			// fails if it has not.
			while (fetcher.getReqObject() == null && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertNotNull(fetcher.getReqObject());
			// The extra half second leaves room for a late heartbeat; the count must stay at two.
			Thread.sleep(500);
			assertEquals(2, receiver.waitFor(0, 0).size());
		} finally {
			// Cleanup runs in finally, so the fetcher, dispatcher and receiver stop even when an
			// assertion fails.
			fetcher.exit();
			dispatcher.exit();
			receiver.stop();
		}
	}
}
