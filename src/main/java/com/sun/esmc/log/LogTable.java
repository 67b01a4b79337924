/*
 * Maps one log record to a database row with date, facility, severity and message columns. The
 * values are fixed in the constructor and written through a DatabaseStubWriteHelper, and dbread
 * does nothing.
 */
package com.sun.esmc.log;

import com.sun.esmc.db.DatabaseDriver;
import com.sun.esmc.db.DatabaseException;
import com.sun.esmc.db.DatabaseObject;
import com.sun.esmc.db.DatabaseStub;
import com.sun.esmc.db.DatabaseStubWriteHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/* log table row.
 *
 * format:
 * Date	DATEFLD
 * int	FACILITYFLD
 * int	SEVERITYFLD
 * String	MSGFLD
 */
 public class LogTable
 extends DatabaseObject
 implements DatabaseStub
 {
 	private Date	_date;
 	private int	_facility;
 	private int	_severity;
 	private String	_msg; 

  	/*  constructor
  	 */
 	public LogTable(Date date, int facility, int severity, String msg)
 	{
 		_date     = date;
 		_facility = facility;
 		_severity = severity;
 		_msg      = msg;
 	}
 
	 /*  read method.
	  */
		public void dbread(ResultSet resultSet, DatabaseDriver driver)
	{} 

	/*  write method.
	 */
	public void dbwrite(Connection conn, DatabaseDriver driver)
		throws DatabaseException, SQLException
	{
		// This row goes in as both of the helper's first two arguments. The helper is executed
		// only after the overload below has appended all four fields.
		DatabaseStubWriteHelper help =
 		new DatabaseStubWriteHelper(this, this, driver, true);
		dbwrite(conn, driver, help);
		help.execute(conn);
	}

	/*  write method with pre-existing helper.
	 */
	public synchronized void dbwrite(Connection conn,
				 DatabaseDriver driver,
				 DatabaseStubWriteHelper help)
	{
		// Each field is appended under its column name; with no setters, these are the values
		// given to the constructor.
		help.append("DATEFLD", _date);			
		help.append("FACILITYFLD", _facility);	
		help.append("SEVERITYFLD", _severity);	
		help.append("MSGFLD", _msg);   			
	}

}  // LogTable class
