package com.sun.esmc.et.sender;

import com.sun.esmc.util.CircularBufferObjectImpl;

/** Queue for storing alarm messages. */
public class AlarmQueue {
	private CircularBufferObjectImpl cBuffer;
	private boolean moveToNext = true;
	private Object currentObj = null;

	/** Constructing AlarmQueue with default queue size.
	 */
	public AlarmQueue(){
		cBuffer = new CircularBufferObjectImpl();
	}

	/** Constructing AlarmQueue with given queue size.
	 * @param bufSize size of the queue
	 */
	public AlarmQueue(int bufSize){
		cBuffer = new CircularBufferObjectImpl(bufSize);
	}

	/** Gets an object which is enqueued first
	 * @return available Returns the available object from the queue if present else null.
	 */
	public Object available() {
		return cBuffer.sneakAPeak();
	}

	/** Stops queue service
	 */
	protected synchronized void exit() {
		cBuffer=null;
	}


	/** Gets an object which is enqueued first. Once this method is executed, then moveNext()
	 * should be called to proceed to next alarm object for forwarding.
	 * @return the object
	 */
	public synchronized Object get()
		throws Exception {

		// The buffer is read only after moveNext(). Until then every call returns the same object,
		// so a caller can retry forwarding it.
		if (moveToNext) {
			currentObj=cBuffer.read();
			moveToNext=false;
		}
		return currentObj;
	}

	/** Gets ready to process next object to be forwarded.
	 */
	public synchronized void moveNext (){
		// Repeated calls are harmless; one flag flip allows one new read.
		if(moveToNext == false){
			moveToNext = true;
		}
	}

	/** Adds object to the queue in a circular fashion.
	 * @param obj Object to be added in queue
	 */
	public void put (Object obj)
		throws Exception{
		cBuffer.write(obj);
	}
}
