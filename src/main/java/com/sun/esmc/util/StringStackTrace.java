/*
 * Turns a throwable's stack trace into a String by printing it into an in-memory StringWriter;
 * main prints one for a freshly thrown exception.
 */
package com.sun.esmc.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StringStackTrace {

	public StringStackTrace() {
	}
	
	public static final String getStackTrace(Throwable e) {
	
		StringWriter stackTraceString = new StringWriter();
        PrintWriter printer = new PrintWriter(stackTraceString);
        e.printStackTrace(printer);
        // Closing the writer flushes the printed trace into the StringWriter before its text is
        // read.
        printer.close();
        return stackTraceString.toString();
    }
	
	public static final void main(String[] args) {
		Exception e = null;
		String trace = null;
		
		try {
			throw new Exception("This is a test.");
			
		} catch (Exception ex) {
			e = ex;
			trace = StringStackTrace.getStackTrace(e);
		}

		System.out.println(trace);
	}
}
