package com.sun.esmc.et.sender;

/*
* Keeps track of which receivers are up and which are down.
*/
public interface ReceiverPool {
	/**
	 * With block true, waits for a receiver to come up instead of returning null.
	 */
	public String getActiveReceiver(boolean block);
	public void setReceiverDown(String rname);
	public void setReceiverUp(String rname);
	public boolean isPrimary(String rname);
	public boolean isPrimaryAlive();
	public void exit() throws Exception;
}
