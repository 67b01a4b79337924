/*
 * Writes a history file with a station header and five records, and runs HistoryProcessor over it
 * twice: once with its usual settings, and once pointed at a settings file that doesn't exist. It
 * then reads that station's rows from symonhistorylog through JDBC, along with the local log.
 * Exactly three rows must exist after both runs, so the second run added nothing. The checks cover
 * which records become rows, how their tokens map to columns, and how empty or malformed fields
 * become nulls.
 */
package com.sun.esmc.agentdataacquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs the schema of src/main/sql/esmc.sql applied to the MariaDB at 127.0.0.1:3306
 * and src/main/cfg/agentdataprocessing.properties in /opt/SUNWsrs/cfg.
 */
public class HistoryProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachRecordOfAHistoryFileIsOneRow() throws Exception {
		File dir = tmp.newFolder();
		// The station name carries the current time, so the query below sees only rows written by
		// this run.
		String station = "station" + System.currentTimeMillis();
		File data = new File(dir, "history");
		FileOutputStream out = new FileOutputStream(data);
		// Records a, b and d become rows. The two-token record is rejected and logged, and record
		// c, whose time token is "17x", yields no row. In d the unbraced "d3}" ends up as null.
		out.write(("[!CDATA[\nStationName {" + station + "}\nHostIPAddress {127.0.0.5}\n"
			+ "TimeZone {GMT}\n"
			+ "{a0} {a1} {1700000000} {a3} {a4} {a5} {a6} {1.5} {a8}\n"
			+ "{bad} {record}\n"
			+ "{b0} {b1} {} {b3} {b4} {} {b6} {2.5} {b8}\n"
			+ "{c0} {c1} {17x} {c3} {c4} {c5} {c6} {9.5} {c8}\n"
			+ "{d0} {d1} {} d3} {d4} {} {d6} {3.5} {d8}\n").getBytes());
		out.close();

		LocalLog.getOrSetLog(dir.getPath(), "local.log");
		HistoryProcessor hp = new HistoryProcessor();
		hp.processData(new AgentData(data, "History"));
		// Once the file is done, the processor has closed its database connection.
		assertTrue(hp.dbConnection.isClosed());
		// without its settings the database can't be reached: the file is skipped
		hp = new HistoryProcessor();
		// The settings path names a file that is never created.
		hp.DEFAULT_PROPS = new File(dir, "none").getPath();
		hp.processData(new AgentData(data, "History"));

		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/esmc", "root", "");
		PreparedStatement ps = c.prepareStatement(
			"SELECT * FROM symonhistorylog WHERE STATIONNAME = ? ORDER BY OBJID");
		ps.setString(1, station);
		ResultSet rs = ps.executeQuery();
		// Holds the expected columns per row, where index k reads column 10+k for k below 4 and
		// column 15 for k = 4. For row a that gives a0 in 10, a4 in 11, a3 in 12, a5 in 13 and a8
		// in 15. The empty sixth token of b becomes null in column 13.
		String[][] fields = { { "a0", "a4", "a3", "a5", "a8" }, { "b0", "b4", "b3", null, "b8" },
			{ "d0", "d4", null, null, "d8" } };
		long lastId = 0;
		for (int i = 0; i < 3; i++) {
			assertTrue(rs.next());
			assertTrue(rs.getLong(1) > lastId);
			lastId = rs.getLong(1);
			assertEquals("GMT", rs.getString(5));
			assertEquals("127.0.0.5", rs.getString(19));
			for (int k = 0; k < 5; k++) {
				assertEquals(fields[i][k], rs.getString(k < 4 ? 10 + k : 15));
			}
			// Column 14 holds the eighth token as a float: 1.5, 2.5 and 3.5 for rows a, b and d,
			// so 1.5f + i matches once c is gone.
			assertEquals(1.5f + i, rs.getFloat(14), 0f);
			if (i == 0) {
				// Row a's third token, 1700000000 seconds, is stored as a date in column 7 and as
				// the raw number in column 18. The empty third token of b and d leaves both
				// columns null.
				assertEquals(new java.sql.Date(1700000000000L).toString(), rs.getDate(7).toString());
				assertEquals(1700000000, rs.getInt(18));
			} else {
				assertNull(rs.getDate(7));
				assertNull(rs.getObject(18));
			}
		}
		assertFalse(rs.next());
		c.close();

		String logged = new String(Files.readAllBytes(new File(dir, "local.log").toPath()));
		// The two-token record is named in the log. The header's StationName was read, so no
		// missing-name message appears.
		assertTrue(logged.indexOf("Incorrect no of tokens, data format corrupted 2 : {bad} {record}") >= 0);
		assertTrue(logged.indexOf("Station Name is missing") < 0);
	}
}
