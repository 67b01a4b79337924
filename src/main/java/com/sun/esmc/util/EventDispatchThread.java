package com.sun.esmc.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * Executes events for the event dispatch thread.
 *
 */
public abstract class EventDispatchThread extends Thread {
    private volatile boolean alive = true;
    protected List fifo;

    public EventDispatchThread() {
        this("Event Dispatch Thread");
    }

    public EventDispatchThread(String threadName) {
        super(threadName);
        setDaemon(true);
        /*
         ** Use a synchronized as we will be adding( by multiple threads)
         ** and removing from the list at the same time.
         */
        fifo = Collections.synchronizedList(new ArrayList());
        start();
    }

    /**
     * Override in subclass to handle specific events.
     * @param event
     */
    protected abstract void dispatchEvent(EventObject event);

    /**
     * Events are dispatched one at a time in the order received.
     * @param evt Event object to be queued and dispatched
     */
    public void queueEvent(EventObject evt) {
        fifo.add(evt);
        synchronized(this) {
            /*
             ** notify the event dispatch thread that a new event
             ** has been put into the FIFO
             */
            notify();
        }
    }

    public void run() {
        EventObject evt ;
        for (;;) {
            if (!alive) break;
            synchronized (this) {
                while (fifo.isEmpty()) {
                    if (!alive) return;
                    try {
                        /*
                         ** wait for something to go into the FIFO
                         ** The timeout is just insurance to
                         ** make sure we don't get "hung".
                         */
                        wait(10000);
                    } catch (InterruptedException ie) {
                        /*
                         ** NOP
                         */
                    }
                }
            }

            evt = (EventObject) fifo.remove(0);
            try {
                dispatchEvent(evt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shutdown() {
        this.alive = false;
        synchronized(this) {
            notify();
        }
    }

}
