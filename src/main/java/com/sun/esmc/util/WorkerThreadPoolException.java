/*
 * Checked exception the pool throws when a non-blocking request finds no worker free.
 */
package com.sun.esmc.util;

public class WorkerThreadPoolException extends Exception {
    public WorkerThreadPoolException(String msg) {
        super(msg);
    }
}
