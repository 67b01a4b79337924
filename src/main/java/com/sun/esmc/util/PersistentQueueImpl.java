package com.sun.esmc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * PersistentQueueImpl "persists" the objects stored in a
 * queue by getting the object(s) to Serialize themselves to
 * disk each time the queue is changed.  Each object is saved
 * to its own file and the file is removed when the object is
 * removed from the queue.  See the main() method for a
 * demonstration.
 */

public class PersistentQueueImpl implements PersistentQueue
{
	// Suffix for persistent files
	private final String SUFFIX = ".Persistent";
	// Holds queued object references
	private List queue;
	// Associates queued objects with their persistent storage location
	private Hashtable fullPathHash;
	// Directory where objects are persistently stored
	private File queueLocation;

	/**
	 * Rebuilds the queue from every *.Persistent file already in storagePath, or creates the
	 * directory if it is absent. A missing directory that cannot be created throws
	 * PersistentQueueException.
	 */
	public PersistentQueueImpl( String storagePath ) throws PersistentQueueException
	{
		try {
			queueLocation = new File(storagePath);
		}
		catch( NullPointerException n ) {
			// new File(null) throws NullPointerException; it is rethrown here as the queue's own
			// exception type.
			throw new PersistentQueueException( "Tried to create with null value for queue location" );
		}
		queue = new ArrayList();
		fullPathHash = new Hashtable();
		if( queueLocation.exists() )
		{
			// Directory exists:  get listing of persistent objects
			String[] savedObjects = queueLocation.list( new FilenameFilter(){
				public boolean accept(File f, String s){
					if( s.endsWith( SUFFIX ) ) {
						return true;
					}
					return false;
				}
			});
			// Sort the list of objects by their file names, which start with a timestamp
			List objectList = Arrays.asList(savedObjects);
			// This is a plain string sort, so it follows creation order only while every
			// millisecond timestamp has the same number of digits.
			Collections.sort(objectList);
			Iterator i = objectList.iterator();
			while( i.hasNext() )
			{
				Object queueObject = null;
				FileInputStream fin = null;
				ObjectInputStream ois = null;

				String objectFileName = (String) i.next();
				String fullPath =
					new StringBuffer(queueLocation.getPath()).append(File.separator).append(objectFileName).toString();

				try {
					fin = new FileInputStream(fullPath);
					ois = new ObjectInputStream(fin);

					// A long String comes back as the StringWrapper it was saved as; get() unwraps
					// it.
					queueObject = ois.readObject();
				}
				catch( FileNotFoundException f ) {
					// ignore it
				}
				catch( SecurityException e ) {
					throw new PersistentQueueException(
						new StringBuffer("Security error opening stored queued object: ").append(fullPath).toString());
				}
				catch( StreamCorruptedException s ) {
					// File corrupt, delete
					try {
						if (ois != null) {
							ois.close();
							ois = null;
						}
						if (fin != null) {
							fin.close();
							fin = null;
							// A corrupt file is deleted so that it is not read again at the next
							// startup.
							File file = new File(fullPath);
							try {
								file.delete();
							} catch (SecurityException f) {
								throw new PersistentQueueException("Security error while deleting file: " + fullPath);
							}
						}
					} catch (Exception f) {
						throw new PersistentQueueException("Stream Corrupted Exception trying to read object from disk: " + fullPath +"\n" + f.getMessage());
					}
					queueObject = null;
				}
				catch( IOException io ) {
					// IO Error, delete
					try {
						if (ois != null) {
							ois.close();	
							ois = null;
						}
						if (fin != null) {
							fin.close();
							fin = null;
							File file = new File(fullPath);
							try {
								file.delete();
							} catch (SecurityException f) {
								throw new PersistentQueueException("Security error while deleting file: " + fullPath);
							}
						}
					} catch (Exception f) {
						throw new PersistentQueueException("IO Exception trying to read object from disk: " + fullPath +"\n" + f.getMessage());
					}
					queueObject = null;
				}
				catch( Exception unknown ) {
					throw new PersistentQueueException(unknown.getMessage());
				}
				finally
				{
					// Closing the ObjectInputStream also closes the FileInputStream. fin is closed
					// directly only when the ObjectInputStream was never built.
					try {
						if( ois != null ) {
							ois.close();
						}
						else if( fin != null ) {
							fin.close();
						}
					}
					catch( IOException io ) {
						// Just ignore if close fails
					}
				}
				// Files that were missing, corrupt or unreadable give no object and are skipped,
				// so the constructor goes on with the rest.
				// Track down the queued object
				// Also, associate object with file
				if( queueObject != null )
				{
					// Keeping the file's own path lets remove() delete this file instead of making
					// up a new name.
					// A long String is keyed as the String that get() hands out and remove() takes.
					fullPathHash.put( queueObject instanceof StringWrapper ? queueObject.toString() : queueObject, fullPath );
					queue.add( queueObject );
				} // end if(queueObject!=null)
			} // end while(i.hasNext())
		}
		else {
			// The directory does not exist, so create it:
			boolean result;
			try {
				// mkdirs() returns false when nothing was created, and that case is treated the
				// same as a SecurityException.
				result = queueLocation.mkdirs();
			} catch( SecurityException se ) {
				throw new PersistentQueueException( new StringBuffer("Couldn't create queue directory: ").append(queueLocation.getPath()).toString());
			}
			if( !result ) {
				throw new PersistentQueueException( new StringBuffer("Couldn't create queue directory: ").append(queueLocation.getPath()).toString());
			}
		}
	}

	/**
	 * Consume requests remove an object from the queue
	 * according to the FIFO (first in, first out) implementation
	 */
	public synchronized Object get( boolean block ){
		// Waits until put() calls notify(). An interrupt ends the wait and returns null. get()
		// never deletes the file; the caller must call remove() with the returned object.
		if( block ) {
			try {
				while( queue.isEmpty() ) {
					wait();
				}
			} catch( InterruptedException e ) {
				e.printStackTrace();
				return null;
			}
			// The object leaves the list here, but its file and path mapping stay until remove()
			// is called.
			Object retval = queue.remove(0);
			// Consumers get back the String, never the wrapper.
			if( retval instanceof StringWrapper ) {
				retval = ((StringWrapper)retval).toString();
			}
			return retval;
		}
		// Non blocking get of first element in queue
		if( queue.isEmpty() ) {
			return null;
		}
		Object retval = queue.remove(0);
		if( retval instanceof StringWrapper ) {
			retval = ((StringWrapper)retval).toString();
		}
		return retval;
	}

	/**
	 * Manage the mappings between objects and corresponding filenames
	 */
	private String getObjectFullPath(Object object)
	{
		// An object that is already mapped reuses its path, so put() and remove() refer to the
		// same file.
		String fullPath = (String)fullPathHash.get(object);
		if( fullPath == null )
		{
			synchronized( fullPathHash )
			{
				// Builds a name from the current millis, the class name and SUFFIX, for example
				// 1000000000000java.lang.String.Persistent. The loop retries until no file has
				// that name, which may mean waiting for the clock to tick.
				for(;;)
				{	// Fabricate a unique filename for object as
					// %miliseconds-since-Jan-1-1970%package.classname.suffix
					String timeStamp = Long.toString((new java.util.Date()).getTime());
					String className = object.getClass().getName();
					fullPath =
						timeStamp + className + SUFFIX;
					fullPath =
						new StringBuffer(queueLocation.getPath()).
						append(File.separator).append(fullPath).toString();

					File destFile = new File(fullPath);
					// Make sure path is new/unique
					if( !destFile.exists() ) {
						break;
					}
				}
				// Associate path with object
				fullPathHash.put(object,fullPath);
			}
		}
		return fullPath;
	}

	/**
	 * Small test harness for PersistentQueueImpl, shows how to queue/consume objects.
	 * 
	 * Objects queued will be persistently stored temporarily in /usr/tmp/queue
	 * directory.
	 * 
	 * The producer writes 50 strings to the queue and then one string longer
	 * than 64KBytes, which gets wrapped before it is serialized.  Two consumers
	 * remove the strings from the queue.  Note how the producer produces faster
	 * than the consumers consume.
	 *
	 * Note how the threads are defined as anonymous inner classes.
	 */
	public static void main( String args[] )
	{
		try {
			// All queued files live under this directory and are reloaded on the next run.
			final PersistentQueue q = new PersistentQueueImpl( "/usr/tmp/queue" );

			// Generate producer thread and start it
			Thread producer = new Thread(){
				public void run(){
					// Put 50 strings into the queue
					for( int count = 0; count < 50; count++ ){
						String temp = new Integer( count ).toString();
						try {
							q.put( temp );
							System.out.println( new StringBuffer("Produced: ").append(temp).toString() );
							Thread.sleep( 500 );
						} // end try
						catch( Exception e ) {
							e.printStackTrace();
						}
					} // end for(count)
					// Put BUFFERSIZE long string into queue
					final int BUFFERSIZE = 65536 + 1024;
					byte[] byteArray = new byte[BUFFERSIZE];
					for( int i=0;i<BUFFERSIZE;i++ ) {
						byteArray[i] = (byte)'a';
					}
					// Large String
					try {
						String bigString = new String(byteArray);
						q.put( bigString );
						System.out.println( new StringBuffer("Produced: big String length=").append(bigString.length()).toString());
					} // end try
					catch( Exception e ) {
						e.printStackTrace();
					}
				} // end run
			}; // end thread definition
			producer.start();
	
			// Generate one consumer thread and start it
			Thread consumer = new Thread(){
				public void run(){
					for(;;)
					{
						// The cast holds because get() unwraps StringWrapper back to String.
						String temp = (String)q.get( true );
						// Deletes the file for the item just taken; without this it would be
						// reloaded on the next start.
						q.remove( temp );
						if( temp.length() > 80 ) {
							System.out.println( new StringBuffer("Consumed1: got String of length=").append(temp.length()).toString());
						}
						else {
							System.out.println( new StringBuffer("Consumed1: ").append(temp).toString());
						}
						try {
							Thread.sleep( 3000 );
						} // end try
						catch( Exception e ) {
							e.printStackTrace();
						}
					}
				} // end run
			}; // end anonymous class definition
			consumer.start();
	
			// Generate a second consumer thread and start it
			Thread consumer2 = new Thread(){
				public void run(){
					for(;;)
					{
						String temp = (String)q.get(true);
						q.remove( temp );
						if( temp.length() > 80 ) {
							System.out.println( new StringBuffer("Consumed2: got String of length=").append(temp.length()).toString());
						}
						else {
							System.out.println( new StringBuffer("Consumed2: ").append(temp).toString());
						}
						try {
							Thread.sleep( 3000 );
						} // end try
						catch( Exception e ) {
							e.printStackTrace();
						}
					}
				} // end run
			}; // end anonymous class definition
			consumer2.start();
		} // end try
		catch( Exception e ) {
			e.printStackTrace();
		}
	} // end main

	/**
	 * Save objects to queue and notify consumer(s)
	 */
	public synchronized void put( Serializable object ) throws PersistentQueueException {
		// Duplicates are judged with equals(), so two equal Strings cannot be queued at the same
		// time.
		if( queue.contains(object) ) {
			throw new PersistentQueueException("Object already in queue");
		}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
	
		// The path is taken from the original object, before any wrapping, so the mapping key
		// equals what get() later returns.
		String fullPath = this.getObjectFullPath(object);
		try {
			fos = new FileOutputStream(fullPath);
			oos = new ObjectOutputStream(fos);
			// Write object (String) to disk
			if( StringWrapper.isWrapperRequired(object) ) {
				object =
					new StringWrapper( (String)object );
			}
			oos.writeObject( object );
		}
		catch( FileNotFoundException f ) {
			throw new PersistentQueueException(f.getMessage());
		}
		catch( IOException i ) {
			// Nothing of a failed write is left for the next constructor to load.
			fullPathHash.values().remove( fullPath );
			new File( fullPath ).delete();
			throw new PersistentQueueException(i.getMessage());
		}
		finally
		{
			try {
				if( oos != null ) {
					oos.close();
				}
				else if( fos != null ) {
					fos.close();
				}
			}
			catch( IOException e ){
				// Just ignore if close fails
			}
		}
		// The object is added only after its file was written; a write failure throws before this
		// line runs.
		queue.add( object );
		// Wakes one thread waiting in get(); each put adds a single item.
		notify();
	}

	/**
	 * Removes the identified queued object if it can.
	 * 
	 * @param object the object to be removed from the queue
	 */
	public synchronized void remove(Object object) {
		// If the object has no mapping, getObjectFullPath gives a new name that does not exist
		// yet, so nothing is deleted. If delete fails, the file is reloaded by the next
		// constructor.
		queue.remove(object);
		File file = new File(this.getObjectFullPath(object));
		try {
			// Remove the queue file
			file.delete();
		} catch( SecurityException e ){
			// Just ignore if delete fails
		}
		synchronized( fullPathHash ) {
			fullPathHash.remove( object );
		}
	}

	public synchronized int size() {
		return queue.size();
	}
} // end PersistentQueueImpl
