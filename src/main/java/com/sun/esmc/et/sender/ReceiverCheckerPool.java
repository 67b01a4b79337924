package com.sun.esmc.et.sender;

/*
* Tracks receivers that are down until they come up again.
*/
public interface ReceiverCheckerPool {
	/**
	 * Starts checking a receiver that went down, or adds it to a running check.
	 */
	public void track(String receiver);
	public void exit() throws Exception;
}
