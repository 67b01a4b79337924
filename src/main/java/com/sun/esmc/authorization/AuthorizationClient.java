package com.sun.esmc.authorization;

import com.sun.esmc.customer.SystemLogin;
import com.sun.esmc.db.Database;
import com.sun.esmc.db.DatabaseException;
import com.sun.esmc.db.ObjectQuery;
import com.sun.esmc.login.LoginDialog;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Vector;

/**
 * Reads the customer repository with the user name and password given to the login dialog: each
 * request logs in to the repository's database with them, so the database itself refuses a wrong
 * password. Host and SID come from system properties and both are required. The port defaults to
 * 1521.
 */
public class AuthorizationClient {
	private String	_user;
	private String	_password;

	public AuthorizationClient(LoginDialog dialog) {
		_user = dialog.getUserName();
		_password = dialog.getPassword();
	}

	private Database open() throws DatabaseException {
		String dbHost = System.getProperty("com.sun.esmc.dbServerName");
		String dbPort = System.getProperty("com.sun.esmc.dbServerPort", "1521");
		String dbSID = System.getProperty("com.sun.esmc.dbSID");

		if (dbHost == null || dbSID == null) {
			throw new DatabaseException(
					"The database host or SID properties are undefined!");
		}

		Database db;
		try {
			db = new Database("esmcdb:stub://" + dbHost + ":" + dbPort + "/" + dbSID
				+ "#app=AuthorizationClient;user=" + _user + ";password=" + _password);
		} catch (MalformedURLException e) {
			throw new DatabaseException(e.getMessage());
		}
		db.open();
		return db;
	}

	/**
	 * The objects of the query's class whose rows match its where clause.
	 */
	public Vector get(ObjectQuery query) throws DatabaseException {
		Database db = open();
		try {
			return db.get(query);
		} finally {
			db.close();
		}
	}

	/**
	 * The logins (SystemLogin) for the application on the customer's station of that name.
	 */
	public Collection getLogins(String customer, String stationFQDN, String application)
		throws AuthorizationException
	{
		try {
			return get(new ObjectQuery(SystemLogin.class,
				"where Application = ? and ParentSystem in (select S.objid"
				+ " from InstallSunSystem S, Customer C where S.ParentCustomer = C.objid"
				+ " and C.name = ? and S.FQDN = ?) order by Name",
				new Object[] { application, customer, stationFQDN }));
		} catch (DatabaseException e) {
			throw new AuthorizationException(e.getMessage());
		}
	}
}
