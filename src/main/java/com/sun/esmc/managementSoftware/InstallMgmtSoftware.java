/*
 * Holds the install date of a management software row, which dbread fills from the InstallDate
 * column.
 */
package com.sun.esmc.managementSoftware;

import com.sun.esmc.db.DatabaseDriver;
import com.sun.esmc.db.DatabaseObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Management software installed on a system.
 */
public class InstallMgmtSoftware extends DatabaseObject {
	private Date	_installDate;

	public void dbread(ResultSet resultSet, DatabaseDriver driver)
		throws SQLException
	{
		// A SQL NULL in the column leaves the date null.
		_installDate = resultSet.getTimestamp("InstallDate");
	}

	public Date getInstallDate() {
		return _installDate;
	}
}
