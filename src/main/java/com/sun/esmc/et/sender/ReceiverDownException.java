package com.sun.esmc.et.sender;

/*
* This exception is thrown when a receiver cannot be reached.
*/
public class ReceiverDownException extends Exception 
{
	public ReceiverDownException() 
	{
		 super();
	}
	/**
	 * ReceiverHttpClientImpl builds this message as "receiver : cause".
	 */
	public ReceiverDownException(String message)
	{
		super(message);
	}
}
