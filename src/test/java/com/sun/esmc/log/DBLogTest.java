/*
 * Runs against a live MariaDB esmc database and reads LogTable as root to check what was written.
 * One test runs TestDBLog.main and expects the count of its message rows to grow, then resets
 * DebugControl. The other expects DBLog's constructor to throw DatabaseException while
 * com.sun.esmc.dbServerName is unset. With it set, each log call must add one row holding the
 * time, facility, severity and text.
 */
package com.sun.esmc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.esmc.db.DatabaseException;
import com.sun.esmc.debug.DebugControl;
import com.sun.esmc.log.tests.TestDBLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** Needs the schema of src/main/sql/esmc.sql applied to the MariaDB at 127.0.0.1:3306. */
public class DBLogTest {

	/**
	 * Each caller opens its own connection as root with an empty password and must close it.
	 */
	static Connection root() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/esmc", "root", "");
	}

	/**
	 * Counts the rows whose message equals the given text exactly, and closes the connection
	 * before returning.
	 */
	private static int count(String msg) throws Exception {
		Connection c = root();
		PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM LogTable WHERE MSGFLD = ?");
		ps.setString(1, msg);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int n = rs.getInt(1);
		c.close();
		return n;
	}

	@Test
	public void testDBLogMainWritesItsMessage() throws Exception {
		int before = count("blah blah blah ...");
		// The format is saved, so the finally block can restore it after main however main ends.
		int format = DebugControl.getFormat();
		try {
			TestDBLog.main(new String[0]);
		} finally {
			// Turns debug off for both db packages with argument 2 and puts the saved format back,
			// so later tests start from that state.
			DebugControl.packageOff("com.sun.esmc.db", 2);
			DebugControl.packageOff("com.sun.esmc.db.drivers.stub", 2);
			DebugControl.format(format);
		}
		// more than one row only where another run writes at the same time
		assertTrue(count("blah blah blah ...") > before);
	}

	@Test
	public void settingsGiveTheDatabaseAndEachMessageIsOneRow() throws Exception {
		// With no server name set, construction must fail; the empty catch is the passing path.
		System.clearProperty("com.sun.esmc.dbServerName");
		System.setProperty("com.sun.esmc.dbSID", "esmc");
		try {
			new DBLog();
			fail("DBLog() without a database host");
		} catch (DatabaseException expected) {
		}

		System.setProperty("com.sun.esmc.dbServerName", "dbhost.example");
		// The time suffix makes the messages unique to this run, so the LIKE query finds only its
		// rows.
		String tag = "DBLogTest " + System.currentTimeMillis();
		// The lower bound is rounded down to a whole second, so a stored time whose fraction was
		// dropped still passes; for example 1234567 becomes 1234000.
		long start = System.currentTimeMillis() / 1000 * 1000;
		try {
			DBLog log = new DBLog();
			log.log(LogFacility.LOG_ESMC_CLIENT, LogSeverity.LOG_ERR, tag + " a");
			log.log(LogFacility.LOG_ESMC_SERVER, LogSeverity.LOG_INFO, tag + " b");
			log.close();
		} finally {
			System.clearProperty("com.sun.esmc.dbServerName");
			System.clearProperty("com.sun.esmc.dbSID");
		}
		long end = System.currentTimeMillis();

		Connection c = root();
		// Ordering by message puts the " a" row before the " b" row, matching the expected arrays.
		PreparedStatement ps = c.prepareStatement(
			"SELECT DATEFLD, FACILITYFLD, SEVERITYFLD, MSGFLD FROM LogTable WHERE MSGFLD LIKE ? ORDER BY MSGFLD");
		ps.setString(1, tag + "%");
		ResultSet rs = ps.executeQuery();
		int[][] expected = { { LogFacility.LOG_ESMC_CLIENT, LogSeverity.LOG_ERR },
			{ LogFacility.LOG_ESMC_SERVER, LogSeverity.LOG_INFO } };
		String[] texts = { tag + " a", tag + " b" };
		for (int i = 0; i < 2; i++) {
			assertTrue(rs.next());
			long date = rs.getTimestamp(1).getTime();
			assertTrue(date >= start && date <= end);
			assertEquals(expected[i][0], rs.getInt(2));
			assertEquals(expected[i][1], rs.getInt(3));
			assertEquals(texts[i], rs.getString(4));
		}
		// Exactly two rows: each log call wrote one row and nothing more.
		assertFalse(rs.next());
		c.close();
	}
}
