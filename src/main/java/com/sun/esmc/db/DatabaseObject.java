package com.sun.esmc.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Parent of the objects kept in the database; an object's rows go to the table named after its
 * class, and an object reads itself from its row.
 */
public abstract class DatabaseObject {

	public abstract void dbread(ResultSet resultSet, DatabaseDriver driver)
		throws DatabaseException, SQLException;
}
