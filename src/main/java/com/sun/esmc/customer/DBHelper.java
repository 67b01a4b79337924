/*
 * Runs customer and system lookups against the customer repository through
 * AuthorizationClient.get(), which opens and closes its own database connection for each call.
 * Every lookup keeps only the first object its query returns and yields null when nothing matches.
 */
package com.sun.esmc.customer;

import com.sun.esmc.authorization.AuthorizationClient;
import com.sun.esmc.db.DatabaseException;
import com.sun.esmc.db.ObjectQuery;

import java.util.Vector;

/**
 * Looks customers and systems up in the repository through the authorization client.
 */
public class DBHelper {

	/**
	 * Returns element 0, or null for an empty vector; any further matches are dropped.
	 */
	private static Object first(Vector objects) {
		return objects.isEmpty() ? null : objects.elementAt(0);
	}

	/**
	 * The customer of the system, station or other, with that NAT address.
	 */
	public static Customer lookupCustomer(AuthorizationClient auth, String natAddress)
		throws DatabaseException
	{
		// The union searches both system tables, so the NAT address of a station or of another
		// system finds its customer.
		return (Customer) first(auth.get(new ObjectQuery(Customer.class,
			"where objid in (select ParentCustomer from InstallSystem where NATAddress = ?"
			+ " union select ParentCustomer from InstallSunSystem where NATAddress = ?)",
			new Object[] { natAddress, natAddress })));
	}

	public static Customer lookupCustomer(AuthorizationClient auth, long objid)
		throws DatabaseException
	{
		return (Customer) first(auth.get(new ObjectQuery(Customer.class,
			"where objid = ?", new Object[] { new Long(objid) })));
	}

	public static Customer lookupCustomerByName(AuthorizationClient auth, String name)
		throws DatabaseException
	{
		return (Customer) first(auth.get(new ObjectQuery(Customer.class,
			"where name = ?", new Object[] { name })));
	}

	/**
	 * The system, station or other, with that name.
	 */
	public static InstallSystem lookupSystemByName(AuthorizationClient auth, String name)
		throws DatabaseException
	{
		Object[] values = { name };
		Vector systems = auth.get(new ObjectQuery(InstallSunSystem.class, "where FQDN = ?", values));
		if (systems.isEmpty()) {
			// Other systems are searched only when no Sun system has the name, so a name in both
			// tables returns the Sun system; the fallback opens a second connection.
			systems = auth.get(new ObjectQuery(InstallSystem.class, "where FQDN = ?", values));
		}
		return (InstallSystem) first(systems);
	}
}
