/*
 * Parses a database URL into host, port, SID and fragment parameters, and loads the named driver
 * by reflection. It keeps one connection from open() to close(). Calls go open(), then any number
 * of save() or get() calls, then close(); save() and get() both use the connection that open()
 * stored.
 */
package com.sun.esmc.db;

import com.sun.esmc.debug.CppDebug;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A database given by a URL of the form
 * esmcdb:driver://host:port/SID#app=name;user=name;password=word
 * (or esmcpooleddb:...). open() connects through the driver, save() writes an object and commits,
 * get() reads the objects a query matches.
 */
public class Database {
	private String		_host;
	private String		_port;
	private String		_sid;
	private Properties	_params = new Properties();
	private DatabaseDriver	_driver;
	private Connection	_conn;

	public Database(String url)
		throws DatabaseException, MalformedURLException
	{
		int hash = url.indexOf('#');
		StringTokenizer st =
			new StringTokenizer(hash < 0 ? url : url.substring(0, hash), ":/");
		if (st.countTokens() != 5) {
			throw new MalformedURLException("Bad database URL: " + url);
		}
		String scheme = st.nextToken();
		if (!scheme.equals("esmcdb") && !scheme.equals("esmcpooleddb")) {
			throw new MalformedURLException("Bad database URL: " + url);
		}
		String driverName = st.nextToken();
		_host = st.nextToken();
		_port = st.nextToken();
		_sid = st.nextToken();

		if (hash >= 0) {
			StringTokenizer pt = new StringTokenizer(url.substring(hash + 1), ";");
			while (pt.hasMoreTokens()) {
				String param = pt.nextToken();
				int eq = param.indexOf('=');
				// A parameter with no '=', or with '=' as its first character, is dropped. A
				// repeated name keeps its last value.
				if (eq > 0) {
					_params.setProperty(param.substring(0, eq), param.substring(eq + 1));
				}
			}
		}

		// Any failure becomes a DatabaseException that names the driver, whether the class is
		// missing or is not a DatabaseDriver.
		try {
			_driver = (DatabaseDriver) Class.forName(
				"com.sun.esmc.db.drivers." + driverName + ".Driver").newInstance();
		} catch (Exception e) {
			throw new DatabaseException("No database driver " + driverName + ": " + e);
		}
	}

	public void open() throws DatabaseException {
		if (CppDebug.isOn) {
			CppDebug.out(this, "Database.java", 63, 2,
				new StringBuffer("open: ").append(_params.getProperty("app")).append(" ")
				.append(_host).append(":").append(_port).append("/").append(_sid).toString());
		}
		try {
			_conn = _driver.connect(_host, _port, _sid,
				_params.getProperty("user"), _params.getProperty("password"));
			// With auto-commit off, save() commits explicitly after each write.
			_conn.setAutoCommit(false);
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage());
		}
	}

	public void close() throws DatabaseException {
		if (CppDebug.isOn) {
			CppDebug.out(this, "Database.java", 78, 2, "close");
		}
		try {
			_conn.close();
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage());
		}
	}

	/**
	 * Synchronized with get(), so only one of them uses the shared connection at a time.
	 */
	public synchronized void save(DatabaseStub stub) throws DatabaseException {
		if (CppDebug.isOn) {
			CppDebug.out(this, "Database.java", 89, 2,
				new StringBuffer("save: ").append(stub.getClass().getName()).toString());
		}
		try {
			stub.dbwrite(_conn, _driver);
			_conn.commit();
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage());
		}
	}

	public synchronized Vector get(ObjectQuery query) throws DatabaseException {
		if (CppDebug.isOn) {
			CppDebug.out(this, "Database.java", 104, 2, "get");
		}
		try {
			return query.get(_conn, _driver);
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage());
		}
	}
}
