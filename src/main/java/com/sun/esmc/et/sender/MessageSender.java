package com.sun.esmc.et.sender;

/*
 *
 * This interface defines the inreface for the 
 * MessageSender interface.
 * The start() method will go thru the PQ and process all message packets.
 * Also it'll use the RD to get the list of id`s of active receivers and send
 * out the message to the active receivers.
 */
public interface MessageSender extends StateThread {
    
}
