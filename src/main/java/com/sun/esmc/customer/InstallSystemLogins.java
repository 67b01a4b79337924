package com.sun.esmc.customer;

import java.util.Vector;

/**
 * The logins of an installed system, for all its applications.
 */
public class InstallSystemLogins {
	private Vector	_logins;

	public InstallSystemLogins(Vector logins) {
		_logins = logins;
	}

	/**
	 * The index'th of the logins with that name, or null.
	 */
	private SystemLogin find(int index, String name) {
		for (int i = 0; i < _logins.size(); i++) {
			SystemLogin login = (SystemLogin) _logins.elementAt(i);
			if (login.getName().equals("/" + name) && index-- == 0) {
				return login;
			}
		}
		return null;
	}

	public String getLogin(int index, String name) {
		SystemLogin login = find(index, name);
		return login == null ? null : login.getLogin();
	}

	public String getPassword(int index, String name) {
		SystemLogin login = find(index, name);
		return login == null ? null : login.getPassword();
	}
}
