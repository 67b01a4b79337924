/*
 * Command-line test that writes one string to a FileLog a given number of times using a given
 * buffer size, then flushes the log; the constructor runs the whole test.
 */
package com.sun.esmc.log.tests;

import java.io.IOException;

public class TestFileLog 
{
	private String _filename;
	private int _bufSize;
	private int _repetitions;
	private com.sun.esmc.log.Log _log;
	private String _logData;

	public TestFileLog(String filename, int bufSize, String logData, int repetitions)
	throws IOException
	{
		_filename = filename;
		_bufSize = bufSize;
		_logData = logData;
		_repetitions = repetitions;
        test1();
	}

	public static void main(String[] args) 
		throws Exception
	{
		// With fewer than four arguments it prints the usage line and exits with status 0.
		if (args.length < 4) {
			System.err.println("usage: java TestFileLog <logfilename> <buffersize> <log data> <repeatition>");
			System.exit(0);
		}
		String fname = args[0];
		int bSize = Integer.parseInt(args[1]);
		String logData = args[2];
		int repetitions = Integer.parseInt(args[3]);

		System.err.println(fname+" : "+bSize+" : "+logData+" : "+repetitions);
		
		new TestFileLog(fname, bSize, logData, repetitions);
	}

	private void test1() 
	throws IOException
	{
		_log = new com.sun.esmc.log.FileLog(_filename, _bufSize); 
		for (int i=0; i<_repetitions; i++) {
			_log.log(_logData);
		}
		// Flush after the loop so that any buffered entries are written out before the program
		// ends.
		_log.flush();
	}
}
