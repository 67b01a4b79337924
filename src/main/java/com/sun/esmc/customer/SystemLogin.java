package com.sun.esmc.customer;

import com.sun.esmc.db.DatabaseDriver;
import com.sun.esmc.db.DatabaseObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A login of an installed system for an application. Its name is the login's file under the
 * application in the authorization tree, e.g. /login_su for the row named login_su.
 */
public class SystemLogin extends DatabaseObject {
	private String	_name;
	private String	_login;
	private String	_password;

	public void dbread(ResultSet resultSet, DatabaseDriver driver)
		throws SQLException
	{
		_name = "/" + resultSet.getString("Name");
		_login = resultSet.getString("Login");
		_password = resultSet.getString("Password");
	}

	public String getName() {
		return _name;
	}

	public String getLogin() {
		return _login;
	}

	public String getPassword() {
		return _password;
	}
}
