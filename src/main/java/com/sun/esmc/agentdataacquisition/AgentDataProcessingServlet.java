/*
 * Accepts posted XML and parses it with a validating SAX parser whose events all go to a
 * StationInfoMessageHandler. init must run first: it loads a properties file through setProperties
 * and sets up the SimpleLog that doPost writes to. A parse failure is logged, answered with status
 * 500 and rethrown as a ServletException.
 */
package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.log.SimpleLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.crimson.parser.XMLReaderImpl;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class receives posted station info messages and hands them to a
 * StationInfoMessageHandler.
 *
 */
public class AgentDataProcessingServlet extends HttpServlet {

	// Processing servlet init param name for the location of the properties file
	private static final String PROPSFILE = "cfgFile"; 
	// Default properties file
	private static final String DEFAULT_PROPSFILE = "/opt/SUNWsrs/cfg/dataprocessing.properties";
	
	// Logging related properties names and defaults
    private SimpleLog dpLog = null;
    /**
     * Keys read from the loaded properties file; each one has a default below that is used when
     * the key is absent.
     */
    private static final String LOGDIR = "logDir";
    private static final String DEFAULT_LOGDIR = "/var/opt/SUNWsrs/logs";
    private static final String LOGFILE = "logFile";
    private static final String DEFAULT_LOGFILE = "AgentDataProcessingServlet.log";
    private static final String LOGLEVEL = "logLevel";
    private final String DEFAULT_LOGLEVEL  = "ERROR";

        	
	/**
	 * Parses the posted XML data with a validating parser
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
		
		// 200 is set before parsing and replaced by 500 only if an exception reaches the catch
		// below.
		response.setStatus(HttpServletResponse.SC_OK) ;

		request.getInputStream();

		PrintWriter out=response.getWriter();
		
		dpLog.log(1, "Building XML parser...");
		
		// Get the XML parser ready for receiving agent data
		try {
			
			// Crimson's reader, with the SAX validation feature turned on, checks the document
			// against its DTD while parsing.
			XMLReader xmlReader = new XMLReaderImpl();
			
			xmlReader.setFeature("http://xml.org/sax/features/validation", 
				true);
			
			// Every external entity, including any DTD a document refers to, resolves to empty
			// content, so no referenced file or URL is fetched during parsing.
			xmlReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
            
			// The same handler serves as content handler and error handler, so it receives both
			// the parse events and the validation warnings and errors that the parser reports.
			StationInfoMessageHandler stnInfoHandler = 
				new StationInfoMessageHandler();
				
			xmlReader.setContentHandler(stnInfoHandler);
			xmlReader.setErrorHandler(stnInfoHandler);
			
			InputSource is = new InputSource(request.getInputStream());
			xmlReader.parse(is);
			
		    
		} catch(Exception e) {
			// The ServletException keeps only the message of the cause; the full exception goes to
			// the log at level 0.
			dpLog.log(0, "Exception processing data: ", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR) ;
			throw new ServletException("Exception processing data: " + 
				e.getMessage());
		} finally {
			// Closing the writer in finally runs on success and on failure, after the status has
			// been set.
			out.close();
		}
		
		
		
	} // end doPost()
	
	
	/**
	 * This init takes no ServletConfig, so the container's init(ServletConfig) stores the config
	 * before calling it. A bad properties file stops initialization with UnavailableException.
	 */
	public void init() throws ServletException {
        int loggingLevel = -1;
        
        this.getServletContext().log("Initalizing the AgentDataProcessingServlet....");
                
		Properties props = setProperties();
		this.getServletContext().log("done setting properties file....");
		
        String logDir =  props.getProperty(LOGDIR, DEFAULT_LOGDIR);
        String logFile = props.getProperty(LOGFILE, DEFAULT_LOGFILE);
        String logLevelStr = props.getProperty(LOGLEVEL, DEFAULT_LOGLEVEL);
        
        this.getServletContext().log("log dir: " + logDir + " logfile file: " + logFile + " level: " + logLevelStr);

		// The names ERROR, INFO and DEBUG map case-insensitively to SimpleLog levels, and anything
		// else is parsed as an int, so "1" gives 1. A NumberFormatException is not caught here and
		// escapes init, while an IOException is wrapped in a ServletException.
		try {
            dpLog = LocalLog.getOrSetLog(logDir, logFile);			
			if (logLevelStr != null) {
				if(logLevelStr.equalsIgnoreCase("ERROR")) {
					loggingLevel = SimpleLog.ERROR;
				} else if(logLevelStr.equalsIgnoreCase("INFO")) {
					loggingLevel = SimpleLog.INFO;
				} else if(logLevelStr.equalsIgnoreCase("DEBUG")) {
					loggingLevel = SimpleLog.DEBUG;
				} else { // Assume the level is specified as an integer
					loggingLevel = Integer.parseInt(logLevelStr);
				}
			}            
            dpLog.setMaxLevel(loggingLevel);
		} catch (IOException e) {
            this.getServletContext().log("Error setting up logging!", e);
            throw new ServletException(e);			
		}
	} 
	
	/**
	 * Returns the properties to be used by servlet
	 * The Properties passed to the servlet should contain
	 * cfgFile=path to servlet properties
	 * @throws javax.servlet.UnavailableException 
	 * @return The properties to be used by servlet
	 *
	 */
	private Properties setProperties() throws UnavailableException
	{
		// A null, empty or whitespace-only cfgFile parameter selects DEFAULT_PROPSFILE, and any
		// failure to open or load the file becomes an UnavailableException with that failure's
		// message.
		this.getServletContext().log("In setProperties to set the Properties file");
		Properties theProps = new Properties();
		String propsFile = getInitParameter(PROPSFILE);
		this.getServletContext().log("Properties file is: " + propsFile);

		if((propsFile == null) || (propsFile.trim().intern() == "".intern())) {
			propsFile = DEFAULT_PROPSFILE;
			this.getServletContext().log("Properties file set to : " + propsFile);
		}
		
		this.getServletContext().log("Properties file finally set to : " + propsFile);
		try {
			FileInputStream fis = new FileInputStream(propsFile);
			if(fis == null) {
				this.getServletContext().log("ERROR Properties file is null " + propsFile);
                throw new UnavailableException(this, "ERROR Properties file null");
			}
			theProps.load(fis);	
			
		} catch (Exception ex) {
			this.getServletContext().log("Exception: ERROR loading Properties file " + propsFile);
            throw new UnavailableException(this, ex.getMessage());
		}
			
		return theProps;
	}
	

}
