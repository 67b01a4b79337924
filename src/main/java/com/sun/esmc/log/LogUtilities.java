package com.sun.esmc.log;

import com.sun.esmc.EnvProperties;

import java.io.File;
import java.io.IOException;

/**
 * factory class for logs.
 */
public class LogUtilities
{
    
    /**
     * Checks and returns whether a directory has permissions
     * to write to it
     */

    public static boolean checkWritePermissions(String dir) {
	// A null, missing or read-only directory all give false.
	if (dir != null) {
	    File checkFile = new File(dir);
	    if (checkFile.canWrite())
		return true;
	} 
	
	return false;
    }

    
/**
 * Return a reference to a CircularFileLog.
 * If fSize is not positive, the default file size is used.
 *
 * @throws java.io.IOException
 * @throws IllegalArgumentException
 */
	public static CircularFileLog createCircularFileLog(String dirname, String filename, long fSize)
	    throws IOException
	{
		if (filename == null)
		  throw new IllegalArgumentException("Argument \"filename\" to method createCircularFileLog cannot be null");
		
		// A null directory falls back to java.io.tmpdir.
		if (dirname == null)
		  dirname = System.getProperty("java.io.tmpdir");    // reasonable default
		
		//Create the file so we can query size
		File f = new File(dirname, filename);
		// A size of zero or less falls back to CircularFileLog's default of 1024000000 bytes.
		if (fSize <= 0) {
		    // Use default file size
			return new CircularFileLog(f);
		} else {
			return new CircularFileLog(f, fSize);
		}
	}
    
    /**
     * Return a reference to a SimpleFileLog.
     * @throws java.io.IOException
     */
    	public static SimpleFileLog createSimpleFileLog(String dirname, String filename, int filesize)
	    throws IOException	{

	    String logDirectory;

	    // Without a directory, the first writable of the working, home and temp directories is
	    // used. If none is writable, an IOException is thrown.
	    if (dirname == null) {

		logDirectory = EnvProperties.WORKING_DIR;

		if (!checkWritePermissions(logDirectory)) {
		    
		    logDirectory = EnvProperties.USER_HOME_DIRECTORY;
		    
		    if (!checkWritePermissions(logDirectory)) {
			
			logDirectory = EnvProperties.TMP_DIR;
			
			if (!checkWritePermissions(logDirectory))
			    throw new IOException("Unable to create a log file. " +
						  "Write permissions needed .");
		    }
		}
		
	    } else {
		logDirectory = dirname;

		// An explicit directory has no fallback.
		if (!checkWritePermissions(logDirectory)) {
			throw new IOException("Unable to create a log file. " +
					      "Write permissions needed .");
		}
	    }

	    // The checks above already required the directory to exist.
	    File dirFile = new File(logDirectory);
	    dirFile.mkdirs();

	    return new SimpleFileLog(logDirectory, filename, filesize);
	}
}
