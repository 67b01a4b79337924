package com.sun.esmc.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The driver that a database URL names, e.g. "stub" in esmcdb:stub://host:port/SID; it lives in
 * com.sun.esmc.db.drivers.&lt;name&gt; as the class Driver.
 */
public interface DatabaseDriver {

	public Connection connect(String host, String port, String sid,
		String user, String password) throws SQLException;

	public PreparedStatement prepareStatement(Connection conn, String sql)
		throws SQLException;
}
