package com.sun.esmc.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Simple logfile implementation that by default stores 
 * the log file in the /var/opt/SUNWsrs/logs/ directory.
 * 
 * This class writes through a BufferedOutputStream that is flushed
 * after each message. When the file exceeds its maximum size it is
 * renamed with an ".old" suffix and a new file is started.
 * 
 */
public class SimpleFileLog implements SimpleLog
{
// Instance Variables

	// Constants
    private int maxFileSize = 512000;
    /**
     * This directory is used by the one-argument constructor.
     */
    private static final String DEFAULT_LOG_DIR = "/var/opt/SUNWsrs/logs/";
    /**
     * This array is indexed by level, so a logged level must be ERROR (0), INFO (1) or DEBUG (2).
     */
    public static final String[] levelMap = {"Error", "Info", "Debug"};

    // Private instance variables.
    private BufferedOutputStream logStream; // Stream object to write to
    /**
     * Rotation uses a single .old generation, which is replaced on each rotation.
     */
    private final String oldSuffix = ".old";
    private File file;
    private String dirName="/";
    private String fileName="simplefilelog.log";

    public static final String lineSeparator = "----------";
    private int maxLevel = INFO;

	// Public Methods

	/**
	 * Constructor.
     * @param filename The file to be written to.
     * @throws IOException
     */
	public SimpleFileLog(String filename) throws IOException
	{
	    this(DEFAULT_LOG_DIR, filename);
	}

	/**
	 * Constructor.
	 *
	 * @param filename	The file to be written to.
	 * @param filesize  Maximum size allowed for this file.
     * @throws IOException
	 */
	public SimpleFileLog(String filename, int filesize) throws IOException
	{
		// The size constructors delegate and then replace the 512000-byte default limit.
		this(filename);
		this.maxFileSize = filesize;
	}

	/**
	 * Constructor.
	 * @param dirname   Directory where the log will be created.
	 * @param filename  The log file.
     * @throws IOException
	 */
	public SimpleFileLog(String dirname, String filename) throws IOException
	{
		file = new File(dirname, filename);
		// Append mode keeps earlier content.
		logStream = new BufferedOutputStream(new FileOutputStream(file.toString(), true));
		this.dirName = dirname;
		this.fileName = filename;
	}

	/**
	 * Constructor.
	 * @param dirname   Directory where the log will be created.
	 * @param filename  The log file.
	 * @param filesize  Maximum size allowed for this file.
     * @throws IOException
	 */
	public SimpleFileLog(String dirname, String filename, int filesize) throws IOException
	{
		this(dirname, filename);
		this.maxFileSize = filesize;
	}

	/** Writes data in the buffer and closes the log */
	public synchronized void close() throws IOException
	{
		if (logStream == null)
			return;
		logStream.flush();
	    logStream.close();
	    // The stream is nulled, so the instance cannot be written after close.
	    logStream = null;
	}

	/** used to automatically close the stream if this class is
	 *  garbage collected without the stream being closed first.
	 */
	protected void finalize() throws IOException
	{
		close();
	}


	/** utility method to get the current date. */
	private static String getCurrentDate() {
		return (new java.util.Date()).toString();
	}

	public int getMaxLevel()
	{
		return this.maxLevel;
	}

	/**
	 * Write a message to the log.
	 *
	 */
	public synchronized void log(int level, String msg)
	{
	    boolean isFileRW = true;

		// The default maxLevel is INFO, so DEBUG messages are dropped until setMaxLevel(DEBUG) is
		// called.
		if( level > maxLevel )
			return;

		if (msg == null)
			return;

		// An unreadable or unwritable file only prints a warning; the write is still attempted.
		if(!file.canRead() || !file.canWrite() ){
			System.out.println("WARNING : LOG FILE CAN NOT BE READ OR WRITTEN :" + file);
		    isFileRW = false;
		}
		
	    StringBuffer sbuf = new StringBuffer();
		sbuf.append(levelMap[level] + " " + getCurrentDate() + "\n");  // The date
		sbuf.append(msg + "\n"); 		// The message
		sbuf.append(lineSeparator + "\n"); //The line separator 
	    // The size is read before the write and the new message length is added. A file at 511900
	    // plus a 150-char record gives 512050, which is over 512000. The record is written first,
	    // so it ends up in the .old file.
	    int size = (int) file.length();

	    String logmsg = sbuf.toString();
	    byte[] msgBytes = logmsg.getBytes();

		// A failed write drops the message and skips rotation.
		try {
			logStream.write(msgBytes);
			logStream.flush();
		} catch (IOException io) {
			System.out.println("IOException while writing message to log  file in SimpleFileLog::log .");
			io.printStackTrace();
			//Discard the message.
			return;
		}

		// Code to see if file size has exceeded.
		if (size + sbuf.length() > maxFileSize) {
			// Create the new (old) file
			File oldfile = new File(dirName, fileName + oldSuffix);
			// If this file exists, then remove it.
			if( oldfile.exists() ){
			    if( !oldfile.canRead() || !oldfile.canWrite() ){
			    	System.out.println("Old file is not readable/writable :" + oldfile.getName());
			    }
				// Any earlier .old file is removed first, so only one old generation is kept.
				boolean isDeleted = oldfile.delete();
				if( !isDeleted )
					System.out.println("Old file can not be deleted :" + oldfile.getName());
			}
			 // Rename this file
			 file.renameTo(oldfile);
			 // Create new a file
			 File newFile = new File(dirName, fileName);
			 if( newFile.exists() ){
				 newFile.delete();
			}

			 try{
				// Write "End-of-Log" marker at end of this file.
				String endmsg1 = "\n\n " + getCurrentDate() +  " New Log File Directory Name : " + dirName;
				String endmsg2 =   " New Log File Name : " + fileName + "\n\n\t\t*** END ***\n\n";

				// The end marker goes through the stream opened before the rename.
				logStream.write(endmsg1.getBytes());
				logStream.write(endmsg2.getBytes());
				logStream.flush();
				logStream.close();
				// The new stream does not append, so the new file starts empty.
				logStream = new BufferedOutputStream(new FileOutputStream(newFile));
			 } catch (IOException ex){
				 System.out.println("IOException while creating FILEOUTPUTSTREAM in SimpleFileLog::log .");
				 ex.printStackTrace();
				 return;
			 }
		}
	}

	/**
	 * write a message to the log.
	 *
	 */
	public synchronized void log(int level, String msg, Throwable t)
	{
		// If the exception is not provided, then 
		// add nothing to the message. 
		if (t != null){
			StringWriter stackTraceString = new StringWriter();
			PrintWriter printer = new PrintWriter(stackTraceString);
		
			t.printStackTrace(printer);
			printer.close();
		
			log(level, msg + "\n" + stackTraceString.toString());
		} else {
			log(level, msg);
		}
	}

	/** write a message to the log at the INFO level */
	public synchronized void log(String msg)
	{
		log(INFO, msg);
	}

	/**
	 * sets the maximum level that will go into this log.
	 * @param maxLevel valid values include:  ERROR (0), INFO (1) and DEBUG (2)
	 */
	public synchronized void setMaxLevel(int maxLevel)
	{
		// Values above DEBUG are ignored. A negative value is accepted and then blocks every
		// level.
		if(maxLevel>DEBUG) return;
		this.maxLevel = maxLevel;
	}

	public static void main(String[] args)
	{
		try{
			// The 1000-byte limit makes rotation happen after a few messages.
			SimpleLog sl = new SimpleFileLog("/tmp/", "SimpleTesting.log", 1000);
			// You would use it this way.
			sl.log(INFO, "That's no moon");
			sl.log(ERROR, "I am your father", new IOException("ARSES"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}   // SimpleFileLog class
