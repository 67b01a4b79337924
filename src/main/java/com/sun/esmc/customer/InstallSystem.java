package com.sun.esmc.customer;

import com.sun.esmc.db.DatabaseDriver;
import com.sun.esmc.db.DatabaseException;
import com.sun.esmc.db.DatabaseObject;
import com.sun.esmc.db.ObjectQuery;
import com.sun.esmc.managementSoftware.InstallMgmtSoftware;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A system installed at a customer's site, with its logins and its installed management software.
 * A system that reports to a SunMC server names the server's NAT address (a 2.1.x system the
 * station's IP address instead), and one that runs rasagent the NAT address it reports to.
 */
public class InstallSystem extends DatabaseObject {
	private long			_objid;
	private long			_parentCustomer;
	private String			_natAddress;
	private String			_fqdn;
	private String			_ipAddress;
	private String			_sunmcNatAddress;
	private String			_stationIpAddress;
	private String			_rasagentNatAddress;
	private InstallSystemLogins	_logins;
	private Vector			_mgmtSoftware;

	public void dbread(ResultSet resultSet, DatabaseDriver driver)
		throws DatabaseException, SQLException
	{
		_objid = resultSet.getLong("objid");
		_parentCustomer = resultSet.getLong("ParentCustomer");
		_natAddress = resultSet.getString("NATAddress");
		_fqdn = resultSet.getString("FQDN");
		_ipAddress = resultSet.getString("IPAddress");
		_sunmcNatAddress = resultSet.getString("SunmcNatAddress");
		_stationIpAddress = resultSet.getString("StationIpAddress");
		_rasagentNatAddress = resultSet.getString("RasagentNatAddress");

		Connection conn = resultSet.getStatement().getConnection();
		Object[] id = { new Long(_objid) };
		_logins = new InstallSystemLogins(new ObjectQuery(SystemLogin.class,
			"where ParentSystem = ? order by Application, Name", id).get(conn, driver));
		_mgmtSoftware = new ObjectQuery(InstallMgmtSoftware.class,
			"where ParentSystem = ?", id).get(conn, driver);
	}

	public long getParentCustomer() {
		return _parentCustomer;
	}

	public String getNatAddress() {
		return _natAddress;
	}

	public String getFQDN() {
		return _fqdn;
	}

	public String getInetAddress() {
		return _ipAddress;
	}

	public String getSunmcNatAddress() {
		return _sunmcNatAddress;
	}

	public String getStationIpAddress() {
		return _stationIpAddress;
	}

	public String getRasagentNatAddress() {
		return _rasagentNatAddress;
	}

	public InstallSystemLogins getLogins() {
		return _logins;
	}

	public Vector getMgmtSoftware() {
		return _mgmtSoftware;
	}
}
