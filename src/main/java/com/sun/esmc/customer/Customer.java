package com.sun.esmc.customer;

import com.sun.esmc.db.DatabaseDriver;
import com.sun.esmc.db.DatabaseException;
import com.sun.esmc.db.DatabaseObject;
import com.sun.esmc.db.ObjectQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A customer with its installed systems: the Sun systems (stations) and the others.
 */
public class Customer extends DatabaseObject {
	private String			_name;
	private Vector			_systems;
	private InstallSunSystem[]	_stations;

	public void dbread(ResultSet resultSet, DatabaseDriver driver)
		throws DatabaseException, SQLException
	{
		_name = resultSet.getString("name");

		Connection conn = resultSet.getStatement().getConnection();
		Object[] id = { new Long(resultSet.getLong("objid")) };
		_systems = new ObjectQuery(InstallSystem.class,
			"where ParentCustomer = ? order by objid", id).get(conn, driver);
		Vector stations = new ObjectQuery(InstallSunSystem.class,
			"where ParentCustomer = ? order by objid", id).get(conn, driver);
		_stations = new InstallSunSystem[stations.size()];
		stations.copyInto(_stations);
	}

	public String getName() {
		return _name;
	}

	public InstallSunSystem[] getStations() {
		return _stations;
	}

	/**
	 * The customer's station: its Sun system of mode 1.
	 */
	public InstallSunSystem getStation() {
		for (int i = 0; i < _stations.length; i++) {
			if (_stations[i].getMode() == 1) {
				return _stations[i];
			}
		}
		return null;
	}

	/**
	 * The system, station or other, with that NAT address.
	 */
	public InstallSystem getSystem(String natAddress) {
		for (int i = 0; i < _stations.length; i++) {
			if (natAddress.equals(_stations[i].getNatAddress())) {
				return _stations[i];
			}
		}
		for (int i = 0; i < _systems.size(); i++) {
			InstallSystem sys = (InstallSystem) _systems.elementAt(i);
			if (natAddress.equals(sys.getNatAddress())) {
				return sys;
			}
		}
		return null;
	}

	/**
	 * The system, station or other, with that name.
	 */
	public InstallSystem getSystemByName(String name) {
		for (int i = 0; i < _stations.length; i++) {
			if (name.equals(_stations[i].getFQDN())) {
				return _stations[i];
			}
		}
		for (int i = 0; i < _systems.size(); i++) {
			InstallSystem sys = (InstallSystem) _systems.elementAt(i);
			if (name.equals(sys.getFQDN())) {
				return sys;
			}
		}
		return null;
	}

	/**
	 * The system, not a station, with that IP address.
	 */
	public InstallSystem getSystemForIp(String ip) {
		for (int i = 0; i < _systems.size(); i++) {
			InstallSystem sys = (InstallSystem) _systems.elementAt(i);
			if (ip.equals(sys.getInetAddress())) {
				return sys;
			}
		}
		return null;
	}

	/**
	 * The station with that IP address.
	 */
	public InstallSunSystem getStationForIp(String ip) {
		for (int i = 0; i < _stations.length; i++) {
			if (ip.equals(_stations[i].getInetAddress())) {
				return _stations[i];
			}
		}
		return null;
	}
}
