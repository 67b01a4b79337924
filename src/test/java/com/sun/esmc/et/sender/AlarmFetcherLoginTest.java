/*
 * Checks AlarmFetcher.init's two failure paths against a server simulated from the file named by
 * the symon.data property, with settings and log passed through ETSenderEnv's static environment.
 * A wrong password is logged as a security error and never reaches reconnect. A missing data file
 * makes init try three times, logging each failure, and then give up. With INIT_RETRY_PERIOD 1,
 * those attempts take at least 3000 ms.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.esmc.log.SimpleFileLog;

public class AlarmFetcherLoginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void aRefusedLoginIsNotRetriedAnUnreachableServerIsRetriedThenGivenUp() throws Exception {
		File data = new File(tmp.getRoot(), "symon.txt");
		// The data file only accepts "right" as admin's password, so "wrong" is refused.
		Files.write(data.toPath(), "login admin | right\n".getBytes());
		System.setProperty("symon.data", data.getPath());
		Properties props = new Properties();
		props.setProperty("SUNMC_USER", "admin");
		props.setProperty("SUNMC_PASSWORD", "wrong");
		props.setProperty("ALARM_STORE_LOC", tmp.getRoot() + "/alarms");
		props.setProperty("CONXN_RETRY_ATTEMPTS", "3");
		props.setProperty("INIT_RETRY_PERIOD", "1");
		// Nothing listens on this free port.
		props.setProperty("PRIMARY_RECEIVER_NAME", "localhost:" + TestReceiver.freePort());
		ETSenderEnv.setEnvProps(props);
		SimpleFileLog log = new SimpleFileLog(tmp.getRoot().getPath(), "sender.log", 2048000);
		log.setMaxLevel(2);
		ETSenderEnv.setEnvLog(log);
		ETDispatcher dispatcher = new ETDispatcher(tmp.newFolder("store").getPath());
		AlarmFetcher fetcher = new AlarmFetcher(dispatcher);
		try {
			fetcher.init();
			File logFile = new File(tmp.getRoot(), "sender.log");
			String text = Files.readString(logFile.toPath());
			assertTrue(text, text.indexOf("SMAPI Exception handled by init():securityerror") > 0);
			assertTrue(text, text.indexOf("Login refused for user admin") > 0);
			assertEquals(-1, text.indexOf("inside reconnect()"));
			// After the refused login, init leaves no request object.
			assertNull(fetcher.getReqObject());

			// Without its data file the server can't be reached.
			data.delete();
			long start = System.currentTimeMillis();
			fetcher.init();
			text = Files.readString(logFile.toPath());
			assertTrue(System.currentTimeMillis() - start >= 3000);
			assertEquals(3, ETDispatcherTest.count(text, "Failed to connect to SunMC server."));
			assertEquals(3, ETDispatcherTest.count(text, "inside reconnect()"));
			assertTrue(text, text.indexOf("Failed to connect to SunMC for 3 times.") > 0);
		} finally {
			fetcher.exit();
			dispatcher.exit();
		}
	}
}
