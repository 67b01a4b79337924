package com.sun.esmc.log;

/**
 * the following are the codes for standard log facility codes.
 */
public interface LogFacility {
	public static final int LOG_ESMC_CLIENT = 1;
	public static final int LOG_ESMC_SERVER = 2;
	/**
	 * This is the facility AbstractLog uses when none is given.
	 */
	public static final int LOG_DEFAULT = 3;
}
