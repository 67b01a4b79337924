package com.sun.esmc.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An object that writes itself to the database.
 */
public interface DatabaseStub {

	public void dbwrite(Connection conn, DatabaseDriver driver)
		throws DatabaseException, SQLException;
}
