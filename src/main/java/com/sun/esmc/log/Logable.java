package com.sun.esmc.log;

/**
 * The Logable interface is implemented those classes that are able to by
 * identified and who desire to use the log method.
 *
 */
public interface Logable 
{
	/**
	 * Lets a class be given a Log from outside and have it read back.
	 */
	public Log getLog();
	public void setLog(Log log);
}
