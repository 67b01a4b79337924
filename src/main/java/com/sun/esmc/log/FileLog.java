package com.sun.esmc.log;

import com.sun.esmc.EnvProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * The FileLog class.
 *
 * Constructors take a file, stream or filename and an optional bufferSize.
 * Writes are buffered by wrapping the target in a
 * java.io.BufferedOutputStream.
 *
 */
public class FileLog
	extends AbstractLog 
{
	// Constants:
	public static final int DEFAULT_BUFFER_SIZE = 8192;
	public static final String FIELD_SEPARATOR = " | ";
	/**
	 * This line terminator ends every record.
	 */
	public static final String CRLF = EnvProperties.LINE_SEPARATOR;

	// file stream:
	protected OutputStream _logStream;
	/**
	 * Only setBufferSize updates this; the bufSize constructor argument is not stored here.
	 */
	protected int _bufferSize = DEFAULT_BUFFER_SIZE;

	/**
	 * FileLog constructor.
	 * @param bufStream The stream being written to
	 */
	public FileLog(BufferedOutputStream bufStream) {
		super();
		_logStream = bufStream;
	} // FileLog


	public FileLog(File file)
	    throws IOException
	{
	    this(file, DEFAULT_BUFFER_SIZE);
	}


	public FileLog(File file, int bufSize)
	    throws IOException
	{
	    // make sure that logging directory exists:
	    String parent = file.getParent();
	    // Missing parent directories are created. If mkdirs fails, the FileOutputStream below
	    // raises the IOException.
	    if (parent != null) {
		File logParentDir = new File(parent);
		if (!logParentDir.exists()) {
		    logParentDir.mkdirs();
		}
	    }
	    // Append mode keeps earlier content.
	    _logStream = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath(), true), bufSize);
	} // FileLog


	public FileLog(FileDescriptor fd)
	{
	    this(fd, DEFAULT_BUFFER_SIZE);
	}


	public FileLog(FileDescriptor fd, int bufSize)
	{
	    this(new FileOutputStream(fd), bufSize);
	}


	public FileLog(FileOutputStream fileStream)
	{
	    this(fileStream, DEFAULT_BUFFER_SIZE);
	}


	public FileLog(FileOutputStream fileStream, int bufSize)
	{
	    this(new BufferedOutputStream(fileStream, bufSize));
	}


	public FileLog(OutputStream outStream)
	{
	    this(outStream, DEFAULT_BUFFER_SIZE);
	}


	public FileLog(OutputStream outStream, int bufSize)
	{
	    this(new BufferedOutputStream(outStream, bufSize));
	}


	public FileLog(String filename)
	    throws IOException
	{
	    this(filename, DEFAULT_BUFFER_SIZE);
	}


	public FileLog(String filename, int bufSize)
	    throws IOException
	{
	    this(new File(filename), bufSize);
	}


	/**
	 * close the log
	 */
	public void close()
	{
		try {
			_logStream.close();
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}


	/** 
	 *  used to automatically close the stream if this class is
	 *  garbage collected without the stream being closed first.
	 */
	public void finalize()
	    throws Throwable
	{
		// Buffered bytes are flushed before the stream is closed.
		super.finalize();
		flush();
		close();
	}


	/**
	 * flush the log stream.
	 */
	public void flush() {
		try {
			_logStream.flush();
		} catch (IOException e) {
			System.err.println (e.getMessage());
		}
	}


	public int getBufferSize() {
		return _bufferSize;
	}


	/** 
	 * utility method to get the current date.
	 */
	private static String getCurrentDate() {
		return new Date().toString();
	}


	/**
	 * accessor method which gives access to the underlying outputstream.
	 */
	public OutputStream getOutputStream () {
		return _logStream;
	}


    /**
     * write a message to the log.
     *
     * @param facility   logging facility code
     * @param severity   log severity of message to be logged
     * @param msg        message to be logged
     */
    public void log(int facility, int severity, String msg) {
     	try {
			if (msg == null) {
				return;
			}

			if (!passThruMask(severity))
			    return;

			// Record format: "<date> | <facility> | <severity> | <ident><msg>". The ident and msg
			// have no separator between them.
			StringBuffer buffer = new StringBuffer();
			buffer.append(getCurrentDate());
			buffer.append(FIELD_SEPARATOR);
			buffer.append(facility);
			buffer.append(FIELD_SEPARATOR);
			buffer.append(severity);
			buffer.append(FIELD_SEPARATOR);
			buffer.append(_ident);
			buffer.append(msg);
			buffer.append(CRLF);
			
			// The write and flush share one lock so records from different threads do not
			// interleave. The flush after each message means buffering never delays output.
			synchronized(this) {
				// getBytes() uses the platform default charset.
				_logStream.write(buffer.toString().getBytes());
				_logStream.flush();
			}
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	} // log


	/** 
	 * Set the number of bytes to buffer on each write.
	 */
	public void setBufferSize (int bufSize) {
		_bufferSize = bufSize;
		// The current stream is wrapped again, so each call adds another buffer layer.
		_logStream = new BufferedOutputStream(_logStream, _bufferSize);
	}

} // FileLog class
