/*
 * Severity codes run from most urgent, 0, to least, 7; AbstractLog passes a message only when its
 * code is at most the mask.
 */
package com.sun.esmc.log;

public interface LogSeverity {
	public final static int LOG_EMERG   = 0x00;
	public final static int LOG_ALERT   = 0x01;
	public final static int LOG_CRIT    = 0x02;
	public final static int LOG_ERR     = 0x03;
	public final static int LOG_WARNING = 0x04;
	public final static int LOG_NOTICE  = 0x05;
	public final static int LOG_INFO    = 0x06;
	public final static int LOG_DEBUG   = 0x07;
	/**
	 * Negative, so it passes any mask of zero or more.
	 */
	public final static int LOG_DEFAULT = -1;
}
