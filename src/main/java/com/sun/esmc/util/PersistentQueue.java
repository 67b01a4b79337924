package com.sun.esmc.util;

import java.io.Serializable;

/**
 *  Defines a generalized queue that supports the same method calls regardless
 *  of its implementation.  Thus, when a different type of queue is needed, it
 *  can be implemented and used.
 */

public interface PersistentQueue
{
    /**
     *  Returns the next object on the queue in FIFO order.
     *
     *  @param  block  If true, then block until an object is ready on the
     *			queue.
     *  @return	The next object in the queue
     */
    public Object get (boolean block);

    /**
     *  Add an element to the queue.
     *
     *  @param	o	The object to add
     */
    public void put (Serializable o)
		throws PersistentQueueException;

	/**
	 * Removes a particular object from a queue.
	 *
	 * @param o The object to remove
	 */
	public void remove (Object o);

	/**
     *  Get the number of entries on this queue.
     *
     *  @return  The number of objects on this queue
     */
    public int size ();
}
