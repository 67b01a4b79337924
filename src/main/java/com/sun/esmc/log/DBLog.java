/*
 * Writes each log record as a row through a Database. The log method wraps the current date,
 * facility, severity and message in a LogTable and saves it, close closes the database, and flush
 * does nothing. Every constructor opens the database before returning, so log can be called right
 * away. The mask from setLogMask is not consulted here.
 */
package com.sun.esmc.log;

import com.sun.esmc.db.Database;
import com.sun.esmc.db.DatabaseException;

import java.net.MalformedURLException;
import java.util.Date;

public class DBLog extends AbstractLog {
	private Database	_db;

	public DBLog() throws DatabaseException, MalformedURLException {
		super();
		final char[] dbUser = { 'e', 's', 'm', 'c' };
		final char[] dbPass = { 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D' };

		// Host and SID have no default and are checked below; only the port falls back, to 1521.
		String dbHost = System.getProperty("com.sun.esmc.dbServerName");
		String dbPort = System.getProperty("com.sun.esmc.dbServerPort", "1521");
		String dbSID = System.getProperty("com.sun.esmc.dbSID");
		
		if (dbHost == null || dbSID == null) {
			throw new DatabaseException(
					"The database host or SID properties are undefined!");
		}
		
		// Joins host, port and SID with the app tag and the credentials from the two arrays above.
		final String dbURL =
			"esmcpooleddb:stub://" + dbHost + ":" + dbPort + "/" +
				dbSID + "#app=Logger" + ";user=" + new String(dbUser) +
				";password=" + new String(dbPass);
		_db = new Database(dbURL);
		_db.open();
	}


	public DBLog(Database db)
		throws DatabaseException
	{
		super();
		_db = db;
		_db.open();
	}


	public DBLog(String dbURL) 
		throws DatabaseException, MalformedURLException
	{
		this(new Database(dbURL));
	}


	/**
	 * close the log.
	 */
	public void close() {
		try {
			_db.close();
		} catch (DatabaseException e) {
			e.printStackTrace();
		}
	}

	public void flush() {
		// intentionally left empty
	}

	public void log(int facility, int severity, String msg) {
		LogTable logTable = 
			new LogTable(new Date(), facility, severity, msg);
		try {
			// A failed save is printed to standard error and the record is dropped; the caller
			// gets no exception.
			_db.save(logTable);		
		} catch (DatabaseException e) {
			System.err.println(e.getMessage());
		}
	}
}  // DBLog class
