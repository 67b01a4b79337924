package com.sun.esmc.util;

import java.util.ArrayList;
import java.util.List;

public class Queue
{
	private List fifo = new ArrayList();

	/**
	 * Return number of object(s) in the queue
	 */
	public synchronized int available() {
		return fifo.size();
	}
	
	/**
	 * Consume requests "block" and will resume only
	 * when an object becomes available or the consumer
	 * is interrupted - aka - "Consumer"
	 */
	private Object blockingDeQueue(){
		// This method has no lock of its own; it depends on deQueue() holding the monitor that
		// wait() needs. An interrupt is printed and ends the wait with null.
		while( fifo.isEmpty() ) {
			try {
				wait();
			} // end try
			catch( Exception e ){
				e.printStackTrace();
				return null;
			}
		} // end while
		return fifo.remove(0);
	}

	public synchronized Object deQueue( boolean block ) {
		if(block) {
			return blockingDeQueue();
		}
		// Non blocking get of first element in queue
		return nonBlockingDeQueue();
	}

	/**
	 * Nonblocking dequeue requests consume an object from the queue
	 * according to the FIFO (first in, first out) implementation
	 */
	private Object nonBlockingDeQueue(){
		// Non blocking get of first element in queue
		if( fifo.isEmpty() ) {
			return null;
		}
		return fifo.remove(0);
	}
	
	/**
	 * Queue up an object for consumption
	 */
	public synchronized void queue( Object o ){
		// notify() wakes a single consumer per queued object.
		fifo.add(o);
		notify();
	}

} // end Queue
