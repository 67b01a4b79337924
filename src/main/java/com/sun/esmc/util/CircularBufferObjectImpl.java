package com.sun.esmc.util;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * CircularBufferObject implementation.
 */
public class CircularBufferObjectImpl {
    public static final int BUFFER_SIZE = 256;
    
    private Object[] buffer;
    private int bufferSize;
    private int readPtr = 0;
    private int writePtr = 0;
    private int unReadData = 0;
        
    /**
     * Default constructor
     */
    public CircularBufferObjectImpl() {
        this(BUFFER_SIZE);
    }
    /**
     * Size of buffer to use
     * @param bufferSize the size of the buffer to use
     */
    public CircularBufferObjectImpl(int bufferSize) {
        this.buffer = new Object[bufferSize];
        this.bufferSize = bufferSize;
    }
    
    /**
     * Reads the from beginning
     * @throws IOException if an error occured
     */
    public synchronized Object read()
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
        Object retVal = buffer[readPtr];
        readPtr = ++readPtr % bufferSize;
        unReadData--;
        // release the write, if blocking
        notify();
        return retVal;
    }
    
    /**
     * Take a peak at the circular buffer - does not increment the
     * readPtr
     * @return the object that would be read next
     */
    public synchronized Object sneakAPeak() {
        if (unReadData == 0) 
            return null;
        return buffer[readPtr];                
    }
    
    /**
     * Write to end of buffer
     * @param data The <code>Object</code> to write
     * @throws IOException if an error occured
     */
    public synchronized void write(Object data) 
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
