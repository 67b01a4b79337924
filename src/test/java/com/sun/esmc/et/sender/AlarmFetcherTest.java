/*
 * Runs AlarmFetcher against a SunMC server simulated from the file named by the symon.data
 * property, with a TestReceiver acting as the receiving station. The fetcher keeps a per-host
 * table of sent alarms in the file at ALARM_STORE_LOC. The first test follows that table through
 * open alarms, a restart, a close, a delete and an FSCAN alarm, and reads it back empty at the
 * end. The second test removes the data file and restores it three times, expecting a new request
 * object after each return.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.symon.base.client.SMLogin;
import com.sun.symon.base.client.alarm.SMAlarmObjectRequest;

public class AlarmFetcherTest {

	/**
	 * Sets up a login, a topology and one monitored host at 127.0.0.1. That host's entries give
	 * the clear message its src and module.
	 */
	private static final String HOSTS = "login admin | pw\nbatch 2\ntopology snmp://127.0.0.1:164/\n"
			+ "value sym/base.mibman.modules.serverSupport.moduleTable.moduleEntry.modspec | {topology+view-1 trap-handler}\n"
			+ "value mod/topology+view-1/entityInfoTable.entityInfoEntry.entityTargetUrl | {snmp://127.0.0.1:1161/}\n"
			+ "value mod/topology+view-1/entityInfoTable.entityInfoEntry.entityPollType | {ahost}\n"
			+ "value mod/topology+view-1/entityInfoTable.entityInfoEntry.entityArch | {sparc}\n"
			+ "value mod/topology+view-1/entityInfoTable.entityInfoEntry.entityFamily | {sun4u}\n";
	/**
	 * Fields after the alarm id, host, state and flag of a data line. The time 1054540800 is in
	 * seconds and is sent as at="20030602.080000+00".
	 */
	private static final String CPU = " | ERR | 1054540800 | | | | | kernel-reader | | localhost | cpu | cpu0 | kstat | load1 | sun4u | | | CPU load high\n";
	private static final String VAR = " | WRN | 1054541400 | | | | | dirmon | var | localhost | fs | var | size | pct | sun4u | rule4 | | /var full & <growing>\n";
	// the alarms 11 to 13 of the data file; the clear messages have id 0
	private static final String ALARMS = "<alarm id=\"1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 40000)
	public void opensAreSentOnceLaterClosesAndDeletesAsClosesFscanAcknowledged() throws Exception {
		File data = new File(tmp.getRoot(), "symon.txt");
		Files.write(data.toPath(), (HOSTS + "alarm 11 | localhost | O | F" + CPU + "alarm 12 | localhost | O | F" + VAR).getBytes());
		System.setProperty("symon.data", data.getPath());
		TestReceiver receiver = new TestReceiver(0);
		File table = new File(tmp.getRoot(), "alarms");
		Properties props = new Properties();
		props.setProperty("SUNMC_USER", "admin");
		props.setProperty("SUNMC_PASSWORD", "pw");
		props.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + receiver.getPort());
		props.setProperty("ALARM_STORE_LOC", table.getPath());
		props.setProperty("ALARM_MSG_FORMAT", "<alarm id=\"%ALARM_ID%\" state=\"%STATE%\" sev=\"%SEVERITY%\" src=\"%SOURCE%\""
				+ " by=\"%PROVIDER%\" mod=\"%MODULE%\" at=\"%TIMESTAMP%\" mo=\"%MESSAGE_ID%\" type=\"%TYPE%\">%MESSAGE%</alarm>");
		// Maps severity names to numbers, so the ERR alarm 11 goes out as sev="3" and the clear
		// message as sev="1".
		props.setProperty("INF", "1");
		props.setProperty("WRN", "2");
		props.setProperty("ERR", "3");
		ETSenderEnv.setEnvProps(props);
		ETDispatcher dispatcher = new ETDispatcher(tmp.newFolder("store").getPath());
		AlarmFetcher fetcher = new AlarmFetcher(dispatcher);
		try {
			// no table yet: a clear message for the one monitored host first
			fetcher.init();
			Vector got = receiver.waitFor(3, 10000);
			Thread.sleep(1000);
			// After three messages arrive and a further second passes, all received messages are
			// taken, to show that no fourth one came.
			got = receiver.waitFor(0, 0);
			assertEquals(got.toString(), 3, got.size());
			assertTrue(got.elementAt(0).toString().indexOf("<alarm id=\"0\" state=\"O\" sev=\"1\" src=\"127.0.0.1\" by=\"SUNMC\" mod=\"topology+view\"") > 0);
			assertTrue(got.elementAt(1).toString().indexOf("<alarm id=\"11\" state=\"O\" sev=\"3\" src=\"127.0.0.1\" by=\"SUNMC\" mod=\"kernel-reader\""
					+ " at=\"20030602.080000+00\" mo=\"localhost:kernel-reader::cpu:cpu0:kstat:load1:sun4u\" type=\"NONE\">CPU load high</alarm>") > 0);
			assertTrue(got.elementAt(2).toString().indexOf("<alarm id=\"12\" state=\"O\" sev=\"2\"") > 0);
			// VAR has "var" in the column after dirmon, which turns the module into "dirmon+var".
			// The text is escaped, so "&" and "<growing>" become entities.
			assertTrue(got.elementAt(2).toString().indexOf("mod=\"dirmon+var\"") > 0);
			assertTrue(got.elementAt(2).toString().indexOf(">/var full &amp; &lt;growing&gt;</alarm>") > 0);

			// a restart on the saved table sends none of them again
			fetcher.exit();
			fetcher = new AlarmFetcher(dispatcher);
			fetcher.init();
			Thread.sleep(1500);
			// The prefix matches ids 11 to 13 but not the clear message's 0, so only the two
			// earlier alarm messages are counted.
			assertEquals(2, receiver.waitFor(ALARMS, 0, 0).size());

			// the server's alarms change while the fetcher runs
			write(data, HOSTS + "alarm 11 | localhost | C | F | ERR | 1054540800 | | 1054550000 | | | kernel-reader | | localhost | cpu | cpu0 | kstat | load1 | sun4u | | | CPU load normal\n"
					+ "alarm 12 | localhost | D | F | WRN | 1054541400 | | | 1054552000 | | dirmon | var | localhost | fs | var | size | pct | sun4u | rule4 | | /var full\n"
					+ "alarm 13 | localhost | O | F | WRN | 1054543000 | | | | | fscan | | localhost | file | m | scan | match | sun4u | | | FSCAN: panic\n");
			got = receiver.waitFor(ALARMS, 4, 10000);
			String text = got.subList(2, got.size()).toString();
			assertTrue(text, text.indexOf("<alarm id=\"11\" state=\"C\" sev=\"3\"") > 0);
			assertTrue(text, text.indexOf("at=\"20030602.103320+00\"") > 0);
			assertTrue(text, text.indexOf("<alarm id=\"12\" state=\"C\" sev=\"2\"") > 0);
			assertTrue(text, text.indexOf("type=\"rule4\">/var full") > 0);
			Thread.sleep(1000);
			// Still four alarm messages a second later, so alarm 13 was never sent to the
			// receiver.
			assertEquals(text, 4, receiver.waitFor(ALARMS, 0, 0).size());
			SMLogin login = new SMLogin();
			login.connect("127.0.0.1", 2099, "admin", "pw", null);
			// On the server, a request for alarm 13 with the "{T}" argument returns exactly one
			// alarm.
			assertEquals(1, new SMAlarmObjectRequest(login.getRawDataRequest(), null)
					.getAlarms("1", null, null, null, "{T}", "{13}", null, null, null).getData().size());
		} finally {
			fetcher.exit();
			dispatcher.exit();
			receiver.stop();
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(table));
		Map stored = (Map) in.readObject();
		in.close();
		// The saved table lists no alarms for localhost once 11 and 12 have closed and 13 was not
		// kept.
		assertEquals(0, ((Map) stored.get("localhost")).size());
	}

	@Test(timeout = 30000)
	public void aLostServerIsLoggedInToAgainOnceItIsBack() throws Exception {
		File data = new File(tmp.getRoot(), "symon.txt");
		Files.write(data.toPath(), HOSTS.getBytes());
		System.setProperty("symon.data", data.getPath());
		Properties props = new Properties();
		props.setProperty("SUNMC_USER", "admin");
		props.setProperty("SUNMC_PASSWORD", "pw");
		props.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + TestReceiver.freePort());
		props.setProperty("ALARM_STORE_LOC", tmp.getRoot() + "/alarms");
		ETSenderEnv.setEnvProps(props);
		ETDispatcher dispatcher = new ETDispatcher(tmp.newFolder("store").getPath());
		AlarmFetcher fetcher = new AlarmFetcher(dispatcher);
		try {
			fetcher.init();
			// each loss is retried afresh, however many came before
			for (int i = 0; i < 3; i++) {
				Object first = fetcher.getReqObject();
				File away = new File(tmp.getRoot(), "away.txt");
				Files.move(data.toPath(), away.toPath());
				// The fetcher notices the loss and drops its request object.
				while (fetcher.getReqObject() == first) {
					Thread.sleep(100);
				}
				// told of the loss, the fetcher has let go of the connection; the server comes back
				Files.move(away.toPath(), data.toPath());
				while (fetcher.getReqObject() == null) {
					Thread.sleep(100);
				}
				// After the file returns, a new request object appears, so the fetcher has logged
				// in again.
				assertTrue(fetcher.getReqObject() != first);
			}
		} finally {
			fetcher.exit();
			dispatcher.exit();
		}
	}

	/** Replaces the file at once, as a server's state changes. */
	private void write(File data, String text) throws Exception {
		File next = new File(tmp.getRoot(), "next.txt");
		Files.write(next.toPath(), text.getBytes());
		// The atomic move means the server never reads a half-written file.
		Files.move(next.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}
}
