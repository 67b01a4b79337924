package com.sun.esmc.db;

/**
 * Thrown when the database cannot be reached or an object cannot be written.
 */
public class DatabaseException extends Exception {

	public DatabaseException(String msg) {
		super(msg);
	}
}
