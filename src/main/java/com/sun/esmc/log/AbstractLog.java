package com.sun.esmc.log;

/**
 * The AbstractLog class is an abstract class that is implemented by all
 * Log classes in this package.
 */
public abstract class AbstractLog
	implements Log
{
	/**
	 * With the mask at LOG_DEBUG (7), every severity from LOG_EMERG (0) to LOG_DEBUG passes
	 * passThruMask. _mask copies this value once, when the field is initialised; changing
	 * _defaultMask later does not move _mask.
	 */
	protected int     _defaultMask     = LogSeverity.LOG_DEBUG;
	protected int     _mask            = _defaultMask;
	/**
	 * LOG_DEFAULT is -1. That is at or below any non-negative mask, so log(msg) with the default
	 * severity passes unless the mask is set below -1.
	 */
	protected int     _defaultSeverity = LogSeverity.LOG_DEFAULT;
	protected int     _defaultFacility = LogFacility.LOG_DEFAULT;
	protected int     _defaultOptions  = LogOptions.LOG_NDELAY;
	protected String  _ident           = "";


/**
 * Default Constructor
 */
	public AbstractLog()
	{
		//Intentionally left blank
	}

	/**
	 * close the log.
	 */
		public abstract void close();

/**
 * Return the facility the log will use if not set during logging.
 * @return An integer representing the log facility.
 */
	public int getDefaultFacility()
	{
		return _defaultFacility;
	}

/**
 * Return the severity the log will use if not set during logging.
 * @return An integer representing the log severity.
 */
	public int getDefaultSeverity()
	{
		return _defaultSeverity;
	}

/**
 * flush the log.
 */
	public abstract void flush();

	/**
	 * log a message.
	 * @param facility The log facility to use for the message.
	 * @param severity The log severity to use for the message.
	 * @param msg The log message.
	 */
		public abstract void log(int facility, int severity, String msg); 

/**
 * log a message using the default log facility.
 * @param severity The log severity to use for the message.
 * @param msg The log message.
 */
	public void log(int severity, String msg)
	{
		// Subclasses override only the three-argument log; both shorter overloads end up there.
		log(_defaultFacility, severity, msg);
	}

/**
 * log a message using the default log severity and facility.
 * @param msg The log message.
 */
	public void log(String msg)
	{
		log(_defaultSeverity, msg);
	}

/**
 * Returns a boolean showing whether the logging threshold has been reached.
 * @param severity The target severity to test against the threshold mask.
 * @return A boolean showing if the threshold has been reached.
 */
	protected boolean passThruMask(int severity)
	{
		// A lower number means more severe. A mask of 4 (LOG_WARNING) passes severities 0 to 4 and
		// drops 5 to 7.
		if (severity <= _mask)
			return true;
		else
			return false;
	}

/**
 * Change the default facility to log.
 * @param defaultFacility The default facility.
 */
	public void setDefaultFacility(int defaultFacility)
	{
		_defaultFacility = defaultFacility;
	}

/**
 * Change the default log severity.
 * @param defaultSeverity The default severity.
 */
	public void setDefaultSeverity(int defaultSeverity)
	{
		_defaultSeverity = defaultSeverity;
	}

/**
 * Set the log identifier.
 * @param ident The log identifier.
 */
	public void setIdent(String ident)
	{
		// Null is stored as an empty string, so FileLog appends nothing for the ident instead of
		// the text "null".
		if (ident == null)
		  _ident = "";
		else
		  _ident = ident;
	}

/**
 * Set the logging threshold.
 * @param mask The logging threshold
 */
	public void setLogMask(int mask)
	{
		// There is no range check. A negative mask drops every severity from 0 to 7.
		_mask = mask;
	}

}   // AbstractLog class
