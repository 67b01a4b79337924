package com.sun.esmc.log.tests;

import java.io.IOException;

public class TestFileLog 
{
	private String _filename;
	private int _bufSize;
	private int _no;
	private com.sun.esmc.log.Log _log;
	private String _logData;

	public TestFileLog(String filename, int bufSize, String logData, int no)
	throws IOException
	{
		_filename = filename;
		_bufSize = bufSize;
		_logData = logData;
		_no = no;
        test1();
	}

	public static void main(String[] args) 
		throws Exception
	{
		if (args.length < 4) {
			System.err.println("usage: java TestFileLog <logfilename> <buffersize> <log data> <repeatition>");
			System.exit(0);
		}
		String fname = args[0];
		int bSize = Integer.parseInt(args[1]);
		String logData = args[2];
		int no = Integer.parseInt(args[3]);

		System.err.println(fname+" : "+bSize+" : "+logData+" : "+no);
		
		new TestFileLog(fname, bSize, logData, no);
	}

	private void test1() 
	throws IOException
	{
		_log = new com.sun.esmc.log.FileLog(_filename, _bufSize); 
		for (int i=0; i<_no; i++) {
			_log.log(_logData);
		}
		_log.flush();
	}
}
