package com.sun.esmc.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The CircularFileLog class.
 *
 * This class extends the FileLog class and limits the size of the file to
 * be written to. When the file reaches its maximum size, it is renamed
 * with an  &quot;.old&quot; extension and subsequent logging goes to a new
 * file.
 *
 */
public class CircularFileLog
	extends FileLog
{
    /**
     * the maximum allowable file size of a log file
     */
	private final static long   MAX_FILE_SIZE  = 1024000000L;
	/**
	 * The rotated file keeps the full original path with this suffix, e.g. app.log becomes
	 * app.log.old.
	 */
	private static final String OLD_FILE_SUFFIX = ".old";

    /**
     * Internal File representation of this log.
     */
	private File file;
    
     /**
     * Hidden constructor.
     * 
     * @param bufStream  BufferedOutputStream to log to
     */
	private CircularFileLog(BufferedOutputStream bufStream)
	{
	    super(bufStream);
	}

	/**
	 * Only the public constructors set this. The private ones leave it at 0 until the caller
	 * assigns it.
	 */
	private long maxFileSize;

/**
 * CircularFileLog constructor.
 *
 * @param file The file to be written to.
 */
	public CircularFileLog(File file) 
	    throws IOException
	{
	    this(file, MAX_FILE_SIZE);
	}

/**
 * CircularFileLog constructor.
 *
 * @param file The file to be written to.
 * @param filesize The file size in bytes at which this logger
 * will rotate to a new file.
 */
	public CircularFileLog(File file, long filesize) 
	    throws IOException
	{
	    // The file is opened in append mode, so existing content is kept and counts toward the
	    // size limit.
	    this(new FileOutputStream(file.getAbsolutePath(), true));
	    
		this.file = file;
		this.maxFileSize = filesize;
	}
    
    /**
     * Hidden constructor.
     * 
     * @param fos  FileOutputStream to log to
     */
	private CircularFileLog(FileOutputStream fos) 
	    throws IOException
	{
	    this(new BufferedOutputStream(fos));
	}

/**
 * CircularFileLog constructor.
 *
 * @param filename The name of the file being written to
 */
	public CircularFileLog(String filename) 
	    throws IOException
	{
	    this(new File(filename));
	}

/**
 * CircularFileLog.
 *
 * @param filename The name of the file being written to
 * @param filesize The file size in bytes at which this logger
 * will rotate to a new file.
 */
	public CircularFileLog(String filename, long filesize) 
	    throws IOException
	{
	    this(new File(filename), filesize);
	}

/**
 * CircularFileLog constructor.
 * @param dirname Path to the log file.
 * @param filename The log file.
 */
	public CircularFileLog(String dirname, String filename)
	    throws IOException
	{
	    this(new File(dirname, filename));
	}

/**
 * CircularFileLog constructor.
 * @param dirname Path to the log file.
 * @param filename The log file.
 */
	public CircularFileLog(String dirname, String filename, long filesize)
	    throws IOException
	{
	    this(new File(dirname, filename), filesize);
	}

	/**
	 * write a message to the log.
	 * @param facility The log facility for the message.
	 * @param severity The severity of the message.
	 * @param msg The message to be logged.
	 */
		public synchronized void log(int facility, int severity, String msg)
	{
		// This is synchronized so the rotation and the write cannot interleave. Any exception is
		// printed, and the message may be lost.
		try {
			//if the file exceeds filesize, rename it and open
			//a new (empty) log file stream of the same name
			long fSize = file.length();

			// The size is checked before the write and compared with a strict >. With a limit of
			// 1000 and a file at 990, a 50-byte record makes 1040; the rotation happens on the
			// next call.
			if (fSize > maxFileSize) {
				//Rename the old file
				File tmpFile = file;
				File oldFile = new File(file.getAbsolutePath() + OLD_FILE_SUFFIX);
				// file still names the original path after the rename, so the new stream opens at
				// that same name.
				file.renameTo(oldFile);
			    
				//Create a new log file
				file = tmpFile;
			    	// A temporary instance is built only to open a fresh appending stream. Its
			    	// stream and File are adopted here, and it is handed the old stream to close,
			    	// so neither its close nor its finalizer touches the stream now in use.
			    	CircularFileLog clf = new CircularFileLog(tmpFile, maxFileSize);
			    	OutputStream old = _logStream;
			    	_logStream = clf._logStream;
			    	file       = clf.file;
			    	clf._logStream = old;
			    	clf.close();
			    	
			}
			super.log(facility, severity, msg);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}   // CircularFileLog class
