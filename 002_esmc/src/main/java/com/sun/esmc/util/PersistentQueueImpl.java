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
import java.util.Random;

public class PersistentQueueImpl implements PersistentQueue {

	private final String SUFFIX = ".Persistent";;
	private List queue;
	private Hashtable fullPathHash;
	private File queueLocation;

	public PersistentQueueImpl(String storagePath) throws PersistentQueueException {
		try {
			queueLocation = new File(storagePath);
		} catch (NullPointerException e) {
			throw new PersistentQueueException("Tried to create with null value for queue location");
		}
		queue = new ArrayList();
		fullPathHash = new Hashtable();
		if (queueLocation.exists()) {
			FilenameFilter filter = new FilenameFilter() {
		         public boolean accept(File dir, String name) {
		             return name.endsWith(SUFFIX);
		         }
		     };
			String[] savedObjects = queueLocation.list(filter);
			List objectList = Arrays.asList(savedObjects);
			// File names begin with the millisecond timestamp from getObjectFullPath, so sorting
			// them restores put order, as long as the timestamps have the same number of digits.
			Collections.sort(objectList);
			Iterator iterator = objectList.iterator();
			while (iterator.hasNext()) {
				Object queueObject = null;
				FileInputStream fin = null;
				ObjectInputStream ois = null;
				String objectFileName = (String)iterator.next();
				String fullPath = queueLocation.getPath() + File.separator + objectFileName;
				try {
					fin = new FileInputStream(fullPath);
					ois = new ObjectInputStream(fin);
					queueObject = ois.readObject();
				} catch (FileNotFoundException e) { 
					// Should never happen, we have already got the object names by a directory listing
					// therefore ignoring 
					continue;
				} catch (SecurityException e) {
					throw new PersistentQueueException("Security error opening stored queued object: " + fullPath);
				} catch (StreamCorruptedException e) {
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
				} catch (IOException e) {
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
				} catch (Exception e) {
					throw new PersistentQueueException(e.getMessage());
				} finally {
					try {
						// Closing the ObjectInputStream also closes the FileInputStream beneath
						// it, so only one of them is closed.
						if (ois != null) {
							ois.close();
						} else if (fin != null) {
							fin.close();
						}
					} catch (IOException e) {
					}
				}
				// Files that were missing, corrupt or unreadable give no object and are skipped,
				// so the constructor goes on with the rest.
				if (queueObject != null) {
					// Keeping the loaded file's path lets remove() delete the same file instead of
					// creating a new name. Lookups depend on the object's equals and hashCode.
					fullPathHash.put(queueObject, fullPath);
					queue.add(queueObject);
				}
			}
		} else {
			boolean result;
			try {
				result = queueLocation.mkdirs();
			} catch (SecurityException e) {
				throw new PersistentQueueException("Couldn't create queue directory: " + queueLocation.getPath());
			}
			// mkdirs returns false without throwing when it fails, so that case is reported here
			// too.
			if (result == false) {
				throw new PersistentQueueException("Couldn't create queue directory: " + queueLocation.getPath());
			}
		}
	}
	
	public synchronized Object get(boolean block) {
		if (block) {
			try {
				// The wait is in a loop so that a wakeup with an empty queue waits again.
				while (queue.isEmpty()) {
					wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// For a blocking get, a null return means the thread was interrupted.
				return null;
			}
			// Taking an object does not delete its file. Only remove() does that, so an object
			// taken but not removed is loaded again by the next constructor.
			Object retval = queue.remove(0);
			if (retval instanceof StringWrapper) {
				retval = ((StringWrapper)retval).toString();
			}
			return retval;
		} else {
			if (queue.isEmpty()) {
				// A non-blocking get returns null when the queue is empty.
				return null;
			}
			Object retval = queue.remove(0);
			if (retval instanceof StringWrapper) {
				retval = ((StringWrapper)retval).toString();
			}
			return retval;
		}
	}
	
	private String getObjectFullPath(Object object) {
		String fullPath = (String)fullPathHash.get(object);
		if (fullPath == null) {
			synchronized(fullPathHash) {
				// Two puts of the same class in the same millisecond would get the same name. This
				// loop retries until the clock gives a name with no file yet.
				while (true) {
					String timeStamp = Long.toString(new Date().getTime());
					String className = object.getClass().getName();
					fullPath = timeStamp + className + SUFFIX;
					fullPath = queueLocation.getPath() + File.separator + fullPath;
					File destFile = new File(fullPath);
					if (destFile.exists() == false) {
						break;
					}
				}
				fullPathHash.put(object, fullPath);
			}
		}
		return fullPath;
	}

	public synchronized void put(Serializable object) throws PersistentQueueException {
		if (queue.contains(object) == true) {
			throw new PersistentQueueException("Object already in queue");
		}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		// The path is keyed by the caller's object before any StringWrapper wrapping.
		String fullPath = getObjectFullPath(object);
		try {
			fos = new FileOutputStream(fullPath);
			oos = new ObjectOutputStream(fos);
			if (StringWrapper.isWrapperRequired(object)) {
				object = new StringWrapper((String)object);
			}
			oos.writeObject(object);
		} catch (FileNotFoundException e) {
			throw new PersistentQueueException(e.getMessage());
		} catch (IOException e) {
			throw new PersistentQueueException(e.getMessage());
		} finally {
			try {
				if (oos != null) {
					oos.close();
				} else if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
		// After wrapping, this may be the StringWrapper. get() turns it back into a String.
		queue.add(object);
		// Each put adds exactly one item, so waking one blocked get() is enough.
		notify();
	}
	
	public static void main(String[] args) {
		try {
			Object closeCookie = new Integer(new Random().nextInt()).toString();
			final PersistentQueue q = new PersistentQueueImpl("/usr/tmp/queue");

			Thread t = new Thread() {
				public void run() {
					for (int i = 0; i < 50; i++) {
						try {
							q.put(Integer.toString(i));
						} catch (PersistentQueueException e) {
							e.printStackTrace();
						}
						Object sync = new Object();
						synchronized (sync) {
							try {
								sync.wait(1000);
							} catch (InterruptedException e) {
								continue;
							}
						}
					}
				}
			};
			t.start();
		
			Thread t1 = new Thread() {
				public void run() {
					while (true) {
						Object dequeObject = q.get(true);
						System.out.println("Got: (1st) " + dequeObject);
						Object sync = new Object();
						synchronized (sync) {
							try {
								sync.wait(1000);
							} catch (InterruptedException e) {
								continue;
							}
						}
					}
				}
			};
			t1.start();
		
			Thread t2 = new Thread() {
				public void run() {
					while (true) {
						Object dequeObject = q.get(true);
						System.out.println("Got: (2nd) " + dequeObject);
						Object sync = new Object();
						synchronized (sync) {
							try {
								sync.wait(1000);
							} catch (InterruptedException e) {
								continue;
							}
						}
					}
				}
			};
			t2.start();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void remove(Object object) {
		queue.remove(object);
		File file = new File(getObjectFullPath(object));
		try {
			file.delete();
		} catch (SecurityException e) {
			// Nothing to do
		}
		synchronized (fullPathHash) {
			fullPathHash.remove(object);
		}
	}

	public synchronized int size() {
		return queue.size();
	}
}
