package com.sun.esmc.log;

/**
 * The Log interface is used by all the Log classes in this 
 * package.
 *
 */
public interface Log {
	/**
	 * Only log(facility, severity, msg) carries behaviour; AbstractLog routes the other overloads
	 * to it.
	 */
	public void close();
	public int getDefaultFacility();
	public int getDefaultSeverity();
	public void flush();
	public void log(int facility, int severity, String msg);
	public void log(int severity, String msg);
	public void log(String msg);
	public void setDefaultFacility(int defaultFacility);
	public void setDefaultSeverity(int defaultSeverity);
	public void setIdent(String ident);
	public void setLogMask(int mask);
}    // Log interface
