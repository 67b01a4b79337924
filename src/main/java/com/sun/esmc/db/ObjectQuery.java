package com.sun.esmc.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The objects of a class whose rows, in the table named after the class, match a where clause
 * ("where ..."); the values for its ? marks are given as parameters.
 */
public class ObjectQuery {
	private Class		_class;
	private String		_where;
	private Object[]	_values;

	public ObjectQuery(Class cls, String where) {
		this(cls, where, new Object[0]);
	}

	public ObjectQuery(Class cls, String where, Object[] values) {
		_class = cls;
		_where = where;
		_values = values;
	}

	/**
	 * Each row makes a new object of the class, which reads itself from the row.
	 */
	public Vector get(Connection conn, DatabaseDriver driver)
		throws DatabaseException, SQLException
	{
		String name = _class.getName();
		String sql = "SELECT * FROM " + name.substring(name.lastIndexOf('.') + 1) + " " + _where;
		Vector objects = new Vector();
		PreparedStatement ps = driver.prepareStatement(conn, sql);
		try {
			for (int i = 0; i < _values.length; i++) {
				ps.setObject(i + 1, _values[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				DatabaseObject obj;
				try {
					obj = (DatabaseObject) _class.newInstance();
				} catch (Exception e) {
					throw new DatabaseException("Cannot make " + name + ": " + e);
				}
				obj.dbread(rs, driver);
				objects.addElement(obj);
			}
		} finally {
			ps.close();
		}
		return objects;
	}
}
