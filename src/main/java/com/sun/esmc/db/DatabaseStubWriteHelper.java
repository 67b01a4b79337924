package com.sun.esmc.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * Gathers an object's columns and values, then inserts them as one row into the table named
 * after the object's class, the values given as parameters.
 */
public class DatabaseStubWriteHelper {
	private DatabaseObject	_obj;
	private DatabaseDriver	_driver;
	private Vector		_columns = new Vector();
	private Vector		_values = new Vector();

	/**
	 * Only new rows are written, so the helper always inserts.
	 */
	public DatabaseStubWriteHelper(DatabaseObject obj, DatabaseStub stub,
		DatabaseDriver driver, boolean newRow)
	{
		_obj = obj;
		_driver = driver;
	}

	public void append(String column, Object value) {
		_columns.addElement(column);
		_values.addElement(value);
	}

	public void append(String column, int value) {
		append(column, new Integer(value));
	}

	public void append(String column, Date value) {
		append(column, (Object) new Timestamp(value.getTime()));
	}

	public void execute(Connection conn) throws SQLException {
		String name = _obj.getClass().getName();
		StringBuffer sql = new StringBuffer("INSERT INTO ");
		StringBuffer marks = new StringBuffer();
		sql.append(name.substring(name.lastIndexOf('.') + 1)).append(" (");
		for (int i = 0; i < _columns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
				marks.append(", ");
			}
			sql.append(_columns.elementAt(i));
			marks.append('?');
		}
		sql.append(") VALUES (").append(marks).append(')');

		PreparedStatement ps = _driver.prepareStatement(conn, sql.toString());
		try {
			for (int i = 0; i < _values.size(); i++) {
				ps.setObject(i + 1, _values.elementAt(i));
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
