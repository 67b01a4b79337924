package com.sun.esmc.util;

import java.io.IOException;

/**
 * CircularBuffer.
 */
public interface CircularBuffer {
    /**
     * Reads the from beginning
     * @throws IOException if an error occured
     */
    public byte read()
        throws IOException;
    
    /**
     * Write to end of buffer
     * @param data The <code>byte</code> to write
     * @throws IOException if an error occured
     */
    public void write(byte data)
        throws IOException;
}
