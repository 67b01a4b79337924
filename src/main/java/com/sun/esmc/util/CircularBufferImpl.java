package com.sun.esmc.util;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * CircularBuffer implementation.
 */
public class CircularBufferImpl implements CircularBuffer {
    public static final int BUFFER_SIZE = 256;
    
    private byte[] buffer;
    private int bufferSize;
    private int readPtr = 0;
    private int writePtr = 0;
    private int unReadData = 0;
        
    /**
     * Default constructor
     */
    public CircularBufferImpl() {
        this(BUFFER_SIZE);
    }
    /**
     * Size of buffer to use
     * @param bufferSize the size of the buffer to use
     */
    public CircularBufferImpl(int bufferSize) {
        this.buffer = new byte[bufferSize];
        this.bufferSize = bufferSize;
    }
    
    /**
     * Reads the from beginning
     * @throws IOException if an error occured
     */
    public synchronized byte read()
        throws IOException {
        // use while rather than if to avoid unwanted wakeups 
        // andnotify/notifyAll/interrupt - 
        while (unReadData == 0) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                throw new InterruptedIOException(e.getMessage());
            }
        }
        byte retVal = buffer[readPtr];
        readPtr = ++readPtr % bufferSize;
        unReadData--;
        // release the write, if blocking
        notify();
        return retVal;
    }
    
    /**
     * Write to end of buffer
     * @param data The <code>byte</code> to write
     * @throws IOException if an error occured
     */
    public synchronized void write(byte data) 
        throws IOException {
        /** 
         * use while rather than if to avoid same problems as in the 
         * read
         */
        while (unReadData == bufferSize) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                throw new InterruptedIOException(e.getMessage());
            }            
        }
        buffer[writePtr] = data;
        writePtr = ++writePtr % bufferSize;
        unReadData++;
        // release the read, if blocking
        notify();
    }
}
