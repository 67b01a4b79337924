/*
 * Holds one process-wide SimpleLog: the first getOrSetLog call creates a file log, and log calls
 * forward to it. Messages logged before that first call are dropped.
 */
package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.log.SimpleFileLog;
import com.sun.esmc.log.SimpleLog;

import java.io.IOException;

/**
 *  Singleton for logging data to the SimpleLog facility
 *  @see SimpleLog
**/

class LocalLog {
    /**
     * Shared logger instance.
    **/
    private static SimpleLog simpleLog = null;
    
    protected static synchronized SimpleLog getLog() {
	return simpleLog;
    }
    
    /**
     * Only the first caller's file is used; later calls return the existing log and ignore their
     * argument.
     */
    protected static synchronized SimpleLog getOrSetLog(String logFile)
	throws IOException {
	if ( simpleLog == null ) {
	    simpleLog = new SimpleFileLog(logFile);
	}
	return simpleLog;
    }

    protected static synchronized SimpleLog getOrSetLog(String logDir, String logFile)
	throws IOException {
	if ( simpleLog == null ) {
	    simpleLog = new SimpleFileLog(logDir, logFile);
	}
	return simpleLog;
    }
    
    /**
     * Reads the field without synchronization, so it can miss a log created by another thread at
     * the same moment.
     */
    protected static void log(int level, String msg) {
	if (simpleLog != null) {
	    simpleLog.log(level, msg);
	}
    }

    protected static void log(int level, String msg, Throwable t){
	if ( simpleLog != null ) {
	    simpleLog.log(level, msg, t);
	}
    }
}
