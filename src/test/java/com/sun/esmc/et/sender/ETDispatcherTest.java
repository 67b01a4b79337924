/*
 * Checks that heartbeats the dispatcher cannot deliver survive a restart and go out once a
 * receiver listens. A child JVM runs ETDispatcher.main on a store folder while nothing answers on
 * the chosen port, and is killed after logging three "added msg" lines. ETDispatcher.main then
 * runs in this JVM on the same folder, with a TestReceiver on that port. The test expects six
 * messages numbered 1 to 6, with the kept three first, and waits until the folder empties.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ETDispatcherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void mainKeepsHeartbeatsUntilAReceiverTakesThem() throws Exception {
		File dir = tmp.newFolder("store");
		File out = tmp.newFile("first-run.log");
		// freePort closes its probe socket, so the port is free but not held; nothing listens
		// there until the TestReceiver opens it.
		int port = TestReceiver.freePort();

		// First start, no receiver: the three heartbeats stay in the folder.
		ProcessBuilder pb = new ProcessBuilder(new String[] {
				System.getProperty("java.home") + "/bin/java",
				"-DPRIMARY_RECEIVER_NAME=localhost:" + port,
				"-cp", System.getProperty("java.class.path"),
				"com.sun.esmc.et.sender.ETDispatcher", dir.getPath() });
		// The child's stdout and stderr go to one file, which the loop below polls for progress.
		pb.redirectErrorStream(true);
		pb.redirectOutput(out);
		Process first = pb.start();
		try {
			// The whole log is re-read each pass; the 60 second test timeout bounds the wait if
			// "added msg" never appears three times.
			while (count(new String(Files.readAllBytes(out.toPath())), "added msg") < 3) {
				Thread.sleep(100);
			}
		} finally {
			// The child is stopped and awaited before its files are counted, so no late write
			// changes the count.
			first.destroy();
			first.waitFor();
		}
		assertEquals(3, dir.list().length);

		// Next start on the folder, receiver up: the kept three go out, then the new three.
		TestReceiver receiver = new TestReceiver(port);
		// main now runs in this JVM, so the receiver address comes from this JVM's system property
		// rather than a -D flag.
		System.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + port);
		ETDispatcher.main(new String[] { dir.getPath() });
		// waitFor returns after six messages or 20 seconds, whichever comes first, so a shortfall
		// shows up in the size check.
		Vector messages = receiver.waitFor(6, 20000);
		assertEquals(6, messages.size());
		String[] periods = { "5", "8", "9", "5", "8", "9" };
		for (int i = 0; i < 6; i++) {
			String msg = (String) messages.elementAt(i);
			assertTrue(msg, msg.startsWith("<srs_station_message version=\"1.0\" seq_no=\"" + (i + 1) + "\""));
			assertTrue(msg, msg.endsWith("<heartbeat period=\"" + periods[i]
					+ "\"> ETSENDER IS ALIVE </heartbeat></srs_station_message> "));
		}
		// Sent messages are taken out of the folder after delivery; if they never are, the test
		// timeout ends the loop.
		while (dir.list().length > 0) {
			Thread.sleep(100);
		}
	}

	static int count(String text, String part) {
		int n = 0;
		// Each search restarts one character past the last match start, so overlapping matches
		// count: "aa" in "aaa" gives 2.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
