package com.sun.esmc.et.sender;

/** 
 * This interface defines the methods needed for 
 * receiver checking.
 * This interface will use the receiver pool and will 
 * send out a NA packet as per user instructions 
 */
public interface ReceiverChecker extends StateThread {
    /*
     *Add the receiver url.
     */
    public void add(String receiver);
    
}
