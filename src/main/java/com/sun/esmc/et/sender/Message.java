package com.sun.esmc.et.sender;

import java.io.Serializable;

/**
 *  Every message must implement this interface.
 */
public interface Message extends Serializable {
    
    /**
     * String rep of the message.
     */
    public String toString();
    
    /**
     *Serialized xml format of the message
     */
    public String toXML() throws Exception;  
}
