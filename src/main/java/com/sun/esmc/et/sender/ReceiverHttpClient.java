/*
 * Declares posting a message to a named receiver, plus an exit() call; every method may throw any
 * Exception.
 */
package com.sun.esmc.et.sender;

import java.io.InputStream;

/*
* Sends messages to a receiver over HTTP.
*/
public interface ReceiverHttpClient {
	/**
	 * The overloads differ only in how the body is given (a stream, bytes or a string) and in
	 * whether a content type is named.
	 */
	public void send (String receiver, InputStream message)  
                            throws Exception;		
	public void send (String receiver, InputStream message, String contentType) 
							throws Exception;		
	public void send (String receiver, byte[] message) 
							throws Exception;		
	public void send (String receiver, byte[] message, String contentType) 
							throws Exception;		
	
	public void send (String receiver, String message) 
							throws Exception;		
	public void send (String receiver, String message, String contentType) 
							throws Exception;
	
	public void exit() throws Exception;
}
