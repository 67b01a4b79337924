package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.log.SimpleLog;
import com.sun.esmc.util.PersistentQueue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <h1><B>StationInfoMessageHandler - Parses the XML delivered by an agent
 * for processing based on its type.
 *
 *
**/

public class StationInfoMessageHandler extends DefaultHandler {
	private static final String INFOTAG = "info";
	private static final String TYPETAG = "type";
	private static final String TEMP_STOR = "/var/opt/SUNWsrs/agentData";
	private static final String PREFIX = "Handler-";
	private static final String SUFFIX = "";
       
        private OutputStreamWriter osw = null;
        private File outFile = null;

	private String dataType = null;	// type for the current element
        
    private SimpleLog simpleLog = null;
        
	/**
	 * LocalLog.getOrSetLog must have run first; otherwise getLog returns null and the log call
	 * below throws.
	 */
	public StationInfoMessageHandler() {
	    simpleLog = LocalLog.getLog();

	    simpleLog.log(1, "StationInfoMessageHandler constructed");
	}
	
  	/**
  	 * SAX may split one element's text across several calls. All chunks are appended to the same
  	 * temp file, which is created on the first chunk.
  	 */
  	public void characters(char[] ch, int start, int length) throws SAXException {
	    LocalLog.log(1, "Characters, start: " + 
			Integer.toString(start) + " Length: " + 
			Integer.toString(length));
	    // dataType is set by an "info" start tag and cleared by its end tag and by any other start
	    // tag, so only info text before its first child element is written.
	    if ( dataType != null ) {	// Only insert for known types
		String tempStr = new String(ch, start, length);
		LocalLog.log(1, tempStr);

            try{
                    if (osw == null) {
                        outFile = File.createTempFile(PREFIX, SUFFIX, new File(TEMP_STOR));
                        osw = new FileWriter(outFile);
                    }

                osw.write(ch, start, length);

            } catch(Exception e) {
                throw new SAXException(e);
            }
		
	    }
	}
	
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException {

            if (localName.equals(INFOTAG)) {
                // If an info element had no text, osw is still null here and the failure is
                // rethrown as a SAXException.
                try {
                    //close the file
                    osw.close();
		    
                    //create an AgentData with the output file
                simpleLog.log(1, "Construct Agent Data filename is:  " + outFile.toString());
                AgentData agentData = new AgentData(outFile, dataType);
                    
		// getQueue returns null for rejected types or creation errors; the put call then fails and
		// is reported as a SAXException.
		PersistentQueue pq = QueueFactory.getQueue(agentData.getType());
			simpleLog.log(1, "Putting object in the queue");
                        pq.put(agentData);
                        simpleLog.log(1, "Added object to "+dataType+" queue size is now: " + Integer.toString(pq.size()));
                        // Clearing the fields makes the next info element start a fresh temp
                        // file, and keeps the text after this one out of it.
                        outFile = null;
                        osw = null;
                        dataType = null;
                } catch(Exception e) {
                    simpleLog.log(0, "Exception:", e);
                    throw new SAXException(e);
                }
            }
	}
	
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
            if (localName.equals(INFOTAG)) {
		// This is null when the attribute is absent, and then no text is captured.
		dataType = attributes.getValue(TYPETAG);
		simpleLog.log(1, "DataType is: " +  dataType);
            } else {
		dataType = null; // Not an info element
	    }
	}
}
