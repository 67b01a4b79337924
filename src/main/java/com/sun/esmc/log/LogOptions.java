package com.sun.esmc.log;

/**
 * The following are the codes for standard log options.
 */
public interface LogOptions {
	public final static int LOG_CONSOLE = 0x00;
	/**
	 * This is AbstractLog's _defaultOptions; none of these log classes reads it.
	 */
	public final static int LOG_NDELAY  = 0x01;
	public final static int LOG_ODELAY  = 0x02;
}
