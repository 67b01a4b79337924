package com.sun.esmc.util;

/**
 * http communication traffic exchange statuses
 */

public class SRShttpResponse
{
	// http status codes
	public static final int OK					= 200;
	/**
	 * 450-452, 550-551 and 581-583 are not standard HTTP statuses; both ends of the exchange must
	 * agree on their meaning.
	 */
	public static final int CLIENT_ERR			= 450;
	public static final int SYNTAX_ERR			= 451;
	public static final int SEMANTIC_ERR		= 452;
	public static final int SERVLET_ERR			= 550;
	public static final int DB_ERR				= 551;

	// custom http status codes
	public static final int CUST_BUSY			= 581;
	public static final int CUST_LOCK_REPLACED	= 582;
	public static final int ACCESS_DENIED		= 583;
}
