/*
 * Opens Oracle thin-driver connections from host, port and SID, and prepares statements on them.
 * It logs each step when debug output is on.
 */
package com.sun.esmc.db.drivers.stub;

import com.sun.esmc.db.DatabaseDriver;
import com.sun.esmc.debug.CppDebug;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The "stub" database driver: connects through Oracle's thin JDBC driver.
 */
public class Driver implements DatabaseDriver {

	public Connection connect(String host, String port, String sid,
		String user, String password) throws SQLException
	{
		try {
			// Loading the Oracle driver class registers it with DriverManager. A missing class
			// becomes an SQLException, which Database.open() turns into a DatabaseException.
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e) {
			throw new SQLException("Driver class not found: " + e.getMessage());
		}
		// Host db1, port 1521 and SID ORCL give jdbc:oracle:thin:@db1:1521:ORCL.
		String url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
		if (CppDebug.isOn) {
			CppDebug.out(this, "Driver.java", 26, 2,
				new StringBuffer("connect: ").append(url).append(" user ").append(user).toString());
		}
		return DriverManager.getConnection(url, user, password);
	}

	public PreparedStatement prepareStatement(Connection conn, String sql)
		throws SQLException
	{
		if (CppDebug.isOn) {
			CppDebug.out(this, "Driver.java", 36, 2,
				new StringBuffer("prepare: ").append(sql).toString());
		}
		return conn.prepareStatement(sql);
	}
}
