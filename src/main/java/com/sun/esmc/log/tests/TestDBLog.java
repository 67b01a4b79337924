/*
 * Turns on level-2 debug output to stderr for the database packages, then builds a DBLog from a
 * stub-driver database URL and writes one message through it.
 */
package com.sun.esmc.log.tests;

import com.sun.esmc.db.DatabaseException;

import java.io.IOException;

public class TestDBLog
{
	public static void main(String[] args) 
		throws DatabaseException, IOException
	{
		com.sun.esmc.debug.DebugControl.packageOn("com.sun.esmc.db", 2, "stderr");
		com.sun.esmc.debug.DebugControl.packageOn("com.sun.esmc.db.drivers.stub", 2, "stderr");
		com.sun.esmc.debug.DebugControl.format(0);

		String dbURL = "esmcdb:stub://dbhost.example:1521/esmc#app=TestDBLog;"+
		"user=dbuser;password=PASSWORD_PLACEHOLDER";
		com.sun.esmc.log.DBLog log = new com.sun.esmc.log.DBLog(dbURL);
		log.log("blah blah blah ...");
	}
}
