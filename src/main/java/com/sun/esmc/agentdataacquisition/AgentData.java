package com.sun.esmc.agentdataacquisition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * This class represents AgentData objects being handled in the server
 */
public class AgentData implements Serializable {

	/**
	 * Temporary data files are named with this prefix, e.g. "AgentData-" followed by digits chosen
	 * by File.createTempFile.
	 */
	private static final String PREFIX = "AgentData-" ;
	/**
	 * An empty suffix is used as given, so temp files get no extension; a null suffix would make
	 * createTempFile append ".tmp".
	 */
	private static final String SUFFIX = "" ;
	private static String agentDataLocation = null;
	private static String DEFAULT_AGENTDATALOCATION = "/var/opt/SUNWsrs/agentData";
	
	
	static {
		try {
			Properties agentDataProperties = new Properties();
			InputStream in = null;
			if (in == null) {
				System.out.println("Can't load properties for AgentData, using defaults");
			} else {
				agentDataProperties.load(in);
			}
			// getProperty returns DEFAULT_AGENTDATALOCATION whenever the key is absent from the
			// loaded properties.
			agentDataLocation = agentDataProperties.getProperty("agentDataLocation",DEFAULT_AGENTDATALOCATION) ;
			LocalLog.log(1, "agentDataLocation set to: " + agentDataLocation);
			File adlFile = new File(agentDataLocation);
			if (!adlFile.exists() ) {
				// A failed mkdirs is only logged; the byte[] constructor then fails with an
				// IOException from createTempFile.
				if (!adlFile.mkdirs()) {
					LocalLog.log(1, "Not able to create the agentData dir") ;
				}
			}
		} catch (Exception e) {
			LocalLog.log(0, "Exception loading properties") ;
		}
	}
	
	private String dataType = null ;
	private File dataFile = null ;
	
	
	/**
	 * Constructs a AgentData object backed by an existing file.
	 *
	 * @param dataFile  The file holding the data this object represents.
	 * @param dataType The type of data provided as input
	 *
	 */
	public AgentData(File dataFile, String dataType)
		throws java.io.IOException
	{
		super() ;
		
		// Both arguments are required; the file is not checked for existence here, so a missing
		// file surfaces only when it is read.
		if ( (dataType == null) ||(dataFile == null) ) {
			throw new NullPointerException() ;
		}

		LocalLog.log(1,
		    "dataFile is: " + dataFile.toString());

		LocalLog.log(1,
		    "Constructed Agent Data object of type: " + dataType);

		LocalLog.log(1,
		    "agentDataLocation is: " + agentDataLocation);

		this.dataType = dataType ;
		this.dataFile = dataFile ;
		
		LocalLog.log(1,
		    "Act. dataFile is: " + this.dataFile.toString());
	}
	
	
	/**
	 * Constructs a AgentData object from a byte array. The data is written
	 * to a temporary file in the agent data location.
	 *
	 * @param data  The data this object represents.
	 * @param dataType The type of data provided as input
	 *
	 */
	public AgentData(byte[] data, String dataType)
		throws java.io.IOException
	{
		super() ;
		
		if ((dataType == null) || (data == null)) {
			throw new NullPointerException() ;
		}

		LocalLog.log(1,
		    "Constructed Agent Data object of type: " + dataType);
		
		this.dataType = dataType ;

		// The data goes into a fresh, uniquely named file in agentDataLocation; only destroy()
		// removes it.
		this.dataFile = File.createTempFile(PREFIX,SUFFIX, new File(agentDataLocation)) ;
		
		FileOutputStream fos = new FileOutputStream(this.dataFile) ;
		
		fos.write(data);
		fos.close() ;
	}
	
	/**
	 * Deletes the backing file for both constructors, including a caller-supplied file passed to
	 * the File constructor.
	 */
	public void destroy() {
		try {
			LocalLog.log(1,
			    "Remove file: " + this.dataFile.toString());
			// A false return from delete (missing or undeletable file) is not reported; only a
			// SecurityException is logged.
			this.dataFile.delete() ;
			
		} catch ( SecurityException se ) {
			LocalLog.log(0,
			    "Couldn't remove file: " + this.dataFile.toString(), se);
		}		
	}

	/**
	 * Reads the whole content of the underlying data file
	 * @return The data corresponding to this AgentData object
	 *
	 */
	public byte[] getByteData() throws java.io.IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		FileInputStream fin = new FileInputStream(this.dataFile) ;
		try {
			byte[] buffer = new byte[4096] ;
			int dataRead = 0 ;
			// Reads in 4096-byte chunks until read returns -1; an empty file yields a zero-length
			// array.
			while (dataRead != -1 ) {
				dataRead = fin.read(buffer) ;
				if (dataRead != -1) {
					baos.write(buffer,0,dataRead) ;
				}
			}
		} finally {
			fin.close() ;
		}
		
		return baos.toByteArray() ;
	}
	
	/**
	 * Each call opens a new stream on the file; the caller must close it.
	 */
	public InputStream getDataInputStream() throws java.io.IOException {
		return new FileInputStream(this.dataFile) ;
	}
	
	public File getFile() {
		return this.dataFile ;
	}
	
	/**
	 * Gets the type of data corresponding to this AgentData object
	 * @return The type of data corresponding to this AgentData object
	 *
	 */
	public String getType() {
		return this.dataType ;
	}
	
}
