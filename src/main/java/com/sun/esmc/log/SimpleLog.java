package com.sun.esmc.log;

/**
 * The SimpleLog interface could potentially be implemented any class with a simple logging mechanism (Log, File, etc..)
 */

public interface SimpleLog{

	/**
	 *  Log level that will indicate Informational message.
	 */
	public static final int INFO = 1;

	/**
	 *  Log level that will indicate Debug message.
	 */
	public static final int DEBUG = 2;

	/**
	 *  Log level that will indicated Error message.
	 */
	public static final int ERROR = 0;
	
	/**
	 * Method that returns the Max Level of this Log Class.
	 * 
	 * 
	 * @return  an int indicating maximumm level.
	 */
	public int getMaxLevel();
	
	/**
	 * write a message to the log.
	 * Levels are ERROR, INFO and DEBUG.
	 *
	 */
		public void log(int level, String msg);
	
	/**
	 * write a message to the log.
	 * @param msg  The message to be logged.
	 */
		public void log(int level, String msg, Throwable t);
	
	
	/**
	 * write a message to the log with level=INFO
	 * 
	 * @param msg  The message to be logged.
	 */
		public void log(String msg);
	
	/**
	 * Sets the maximum level which gets added to 
	 * the logs.
	 * 
	 * <br>
	 * The Levels are arranged from most severe, ERROR=0, through INFO
	 * to DEBUG. By setting the maximum level to a less severe one, the
	 * user turns on logging of all more severe levels as well, whereas
	 * if 'ERROR' is passed, then just ERRORS will be logged, other
	 * logging messages will be ignored.
	 * 
	 * 
	 * @param level The maximum level to be logged.
	 */
		public void setMaxLevel(int level);
}
