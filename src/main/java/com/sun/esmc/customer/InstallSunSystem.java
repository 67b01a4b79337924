package com.sun.esmc.customer;

import com.sun.esmc.db.DatabaseDriver;
import com.sun.esmc.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A Sun system installed at a customer's site; mode 1 is the customer's station.
 */
public class InstallSunSystem extends InstallSystem {
	private int	_mode;

	public void dbread(ResultSet resultSet, DatabaseDriver driver)
		throws DatabaseException, SQLException
	{
		super.dbread(resultSet, driver);
		_mode = resultSet.getInt("Mode");
	}

	public int getMode() {
		return _mode;
	}
}
