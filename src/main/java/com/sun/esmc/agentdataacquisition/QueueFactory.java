package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.util.PersistentQueue;
import com.sun.esmc.util.PersistentQueueException;
import com.sun.esmc.util.PersistentQueueImpl;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A Factory for constructing a PersistentQueueImpl for each type of DataProcessor
 * Puts each queue in a hashtable keyed by data type and starts its consuming processor.
 *
**/
class QueueFactory {
    
    private static Hashtable queueHash = new Hashtable();
    private static String queueBaseLocation = "/var/opt/SUNWsrs/agentdataqueue";
    private static DataProcessorFactory dataProcessorFactory = new DataProcessorFactory();
    
    public static PersistentQueue getQueue(String dataType) {
        PersistentQueue pq = null;
        // Lookup, creation and thread start all happen under the table lock, so each dataType gets
        // one queue and one consumer thread.
        synchronized (queueHash) {
	    pq = (PersistentQueue) queueHash.get(dataType);
	    if ( pq == null ) {
	        LocalLog.log(1, "Creating queue for: " + dataType);
	        try {
	            String queueDir = queueBaseLocation + File.separator + dataType + File.separator;
	            try {
	                // This rejects types that would resolve outside the base directory, such as
	                // "..". A type that resolves to the base itself is rejected as well.
	                if ( !isWithinBase(new File(queueBaseLocation + File.separator), new File(queueDir)) ) {
	                    LocalLog.log(0, "Queue location outside of base location for: " + dataType);
	                    return null;
	                }
	            } catch ( IOException ioe ) {
	                LocalLog.log(0, "Error resolving queue location: " + ioe.getMessage(), ioe);
	                return null;
	            }
	            pq = new PersistentQueueImpl(queueDir);
	            
	            // Start the consuming processor
	            DataProcessor dp = dataProcessorFactory.getDataProcessor(dataType);
	            dp.setQueue(pq);
	            Thread t = new Thread(dp);
	            t.start();
	            queueHash.put(dataType, pq);
	        } catch ( PersistentQueueException e ) {
	            LocalLog.log(0, "Error creating queue: " + e.getMessage(), e);
	            return null;
	        }
	    }
	    
	    return pq;
        }
    }

    private static boolean isWithinBase(File base, File dir) throws IOException {
	String basePath = base.getCanonicalPath();
	String dirPath = dir.getCanonicalPath();
	if ( !basePath.endsWith(File.separator) ) {
	    basePath = basePath + File.separator;
	}
	// The trailing separator stops a sibling such as "agentdataqueue2" from matching the prefix.
	// The length test excludes the base directory itself.
	return dirPath.startsWith(basePath) && dirPath.length() > basePath.length();
    }

    /**
     * Returns the base location where the PersistentQueue stuff will be put.
     * Default is /var/opt/SUNWsrs/agentdataqueue
     */
    public static String getQueueBaseLocation() {
	synchronized(queueBaseLocation) {
	    return queueBaseLocation;
	}
    }
    
    /**
     * Sets the base location where all the PersistentQueue work will be done.
     *
     */
    protected static void setQueueBaseLocation(String baseLocation) {
	synchronized(queueBaseLocation) {
	    queueBaseLocation = baseLocation;
	}
    }
}
