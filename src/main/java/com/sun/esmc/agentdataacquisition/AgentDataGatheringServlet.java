/*
 * Starts a background data-gathering job when the servlet container initializes this servlet, and
 * answers GET requests with a fixed status page. init loads a properties file through
 * setProperties, hands it to the shared ETSenderEnv instance and sets up a SimpleLog from its
 * logging keys. It then reads connection and timing settings back through ETSenderEnv.getProperty,
 * using the defaults declared here. Those settings build a DataGatherer, which a daemon
 * GathererThread runs on a fixed period.
 */
package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.et.sender.ETSenderEnv;
import com.sun.esmc.log.SimpleLog;
import com.sun.esmc.util.StringStackTrace;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is a servlet that launches a timed thread that gathers agent data
 *
 */
public class AgentDataGatheringServlet extends HttpServlet {
    /**
     * Name of the servlet init parameter that holds the path of the properties file; a missing or
     * blank value makes setProperties use a fixed default path.
     */
    private static final String PROPSFILE = "cfgFile";

    // the properties to read from the properties file
    private static final String HOST = "SUNMC_SERVER";
    private static final String DEFAULT_HOST = "localhost";
    private static final String PORTNO = "SUNMC_PORTNO";
    public static final String DEFAULT_PORTNO = "2099";
    private static final String USER = "SUNMC_USER";
    public static final String DEFAULT_USER = "sunmcuser";
    private static final String PASSWORD = "SUNMC_PASSWORD";
    public static final String DEFAULT_PASSWORD = "CHANGE_ME";
    /**
     * Read as a decimal string and multiplied by 1000 before it reaches GathererThread, so the
     * default 86400 becomes 86400000.
     */
    private static final String FREQUENCY = "AGENTDATA_FREQUENCY";
    public static final String DEFAULT_FREQUENCY = "86400";

    private SimpleLog dgLog = null;
    private static final String LOGDIR = "AGENTDATA_LOGDIR";
    private static final String DEFAULT_LOGDIR = "/var/opt/SUNWsrs/logs";
    private static final String LOGFILE = "AGENTDATA_LOGFILE";
    private static final String DEFAULT_LOGFILE = "AgentDataGatheringServlet.log";
    private static final String LOGLEVEL = "AGENTDATA_LOGLEVEL";
    private final String DEFAULT_LOGLEVEL = "DEBUG";

    /**
     * Its default is empty, so without this key DataGatherer receives an empty station name.
     */
    private final String PRIMARY_RECEIVER_STN = "PRIMARY_RECEIVER_NAME";
    private static final String DEFAULT_PRIMARY_RECEIVER_STN = "";

    // Shows a simple status page
    public void doGet(HttpServletRequest request, HttpServletResponse res)
            throws ServletException, IOException {
        // Any failure while writing the page is printed to standard output and not rethrown.
        try {
            res.setContentType("text/html");
            PrintWriter out = res.getWriter();
            out.println("<HTML>");
            out.println("<HEAD><TITLE>Data Gathering</TITLE></HEAD>");
            out.println("<BODY>");
            out.println("<BIG>Data Gathering service started successfully</BIG>");
            out.println("</BODY></HTML>");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Initializes a timed thread and an object to pull data.
     */
    public void init(ServletConfig config) throws ServletException {
        String server_host = null;
        String user = null;
        String password = null;
        int logLevel = -1;
        String stationName = null;

        // super.init must come first so that getServletContext and getInitParameter work in the
        // rest of this method.
        super.init(config);

        this.getServletContext().log("Initializing AgentDataGatheringServlet ...");

        // A missing properties file or a logging error ends init with its ServletException; any
        // other failure in this block is only written to the servlet context log and init continues.
        try {

            // setProperties throws UnavailableException, which is a ServletException, for a
            // missing or unreadable file, so the catch below rethrows it and init stops here.
            Properties props = setProperties();
            this.getServletContext().log("Done setting properties");

            ETSenderEnv etsenenv = ETSenderEnv.getInstance();
            this.getServletContext().log("ETSenderEnv object created");
            etsenenv.setEnvProps(props);

            String logDir = (String) etsenenv.getProperty(LOGDIR,
                    DEFAULT_LOGDIR);
            String logFile = (String) etsenenv.getProperty(LOGFILE,
                    DEFAULT_LOGFILE);
            String logLevelStr = (String) etsenenv.getProperty(LOGLEVEL,
                    DEFAULT_LOGLEVEL);

            // Level names match the SimpleLog constants case-insensitively, and any other text is
            // parsed as an int, so "2" gives level 2. A value such as "verbose" throws
            // NumberFormatException, which is not an IOException, so it reaches the outer
            // Exception catch instead of failing init.
            try {
                dgLog = LocalLog.getOrSetLog(logDir, logFile);
                if (logLevelStr != null) {
                    if (logLevelStr.equalsIgnoreCase("ERROR")) {
                        logLevel = SimpleLog.ERROR;
                    } else if (logLevelStr.equalsIgnoreCase("INFO")) {
                        logLevel = SimpleLog.INFO;
                    } else if (logLevelStr.equalsIgnoreCase("DEBUG")) {
                        logLevel = SimpleLog.DEBUG;
                    } else { // Assume the level is specified as an integer
                        logLevel = Integer.parseInt(logLevelStr);
                    }
                }
                dgLog.setMaxLevel(logLevel);
            } catch (IOException ioe) {
                this.getServletContext().log(
                        "Error setting up logging");
                // Only an IOException from setting up the log ends init here, wrapped in a
                // ServletException.
                throw new ServletException(ioe);
            }

            etsenenv.setEnvLog(dgLog);
            this.getServletContext().log(
                    "Properties are :" + etsenenv.getProperties().toString());
        } catch (ServletException se) {
            throw se;
        } catch (Exception ex) {
            this.getServletContext().log(
                    "Exception occurred: " + StringStackTrace.getStackTrace(ex));
        }

        // These reads go through the static ETSenderEnv.getProperty after setEnvProps has stored
        // the file's properties, with the constants above as defaults. A non-numeric port or
        // frequency throws NumberFormatException out of init.
        server_host = (String) (ETSenderEnv.getProperty(HOST, DEFAULT_HOST));
        int server_port = Integer.parseInt((String) ETSenderEnv.getProperty(PORTNO, DEFAULT_PORTNO));
        user = (String) (ETSenderEnv.getProperty(USER, DEFAULT_USER));
        password = (String) (ETSenderEnv.getProperty(PASSWORD, DEFAULT_PASSWORD));
        int frequency = Integer.parseInt((String) ETSenderEnv.getProperty(FREQUENCY, DEFAULT_FREQUENCY));
        stationName = (String) ETSenderEnv.getProperty(PRIMARY_RECEIVER_STN, DEFAULT_PRIMARY_RECEIVER_STN);

        // The password is logged as a fixed mask, never as its value.
        dgLog.log(1, "Calling DataGatherer with:\n"
                + "\t\tserver_host: " + server_host + "\n"
                + "\t\tserver_port: " + server_port + "\n"
                + "\t\tuser: " + user + "\n"
                + "\t\tpassword: " + "**********" + "\n"
                + "\t\tfrequency: " + frequency);

        DataGatherer gatherer = new DataGatherer(server_host,
                server_port, user, password, frequency, stationName);
        // Marked as a daemon before start, as Thread requires, so this thread does not keep the
        // JVM running when the container shuts down; init returns without waiting for it.
        GathererThread gatherTimer = new GathererThread(frequency * 1000, gatherer, false);
        gatherTimer.setDaemon(true);
        gatherTimer.start();
    }

    /**
     * Returns the properties to be used by Gatherer servlet
     * @throws javax.servlet.UnavailableException
     * @return The properties to be used by gatherer servlet
     */
    private Properties setProperties() throws UnavailableException {
        // Reads the file named by the cfgFile init parameter into a new Properties object; any
        // exception while opening or loading it is logged and turned into an UnavailableException
        // that carries the exception's message.
        this.getServletContext().log(
                "In setProperties: to set the Properties File");

        Properties theProps = new Properties();
        String propsFile = getInitParameter(PROPSFILE);
        this.getServletContext().log("Properties File is: " + propsFile);

        // The value is trimmed and interned, so the == comparison with the interned empty string
        // detects a blank or whitespace-only parameter; that case or null selects the default
        // path.
        if ((propsFile == null) || (propsFile.trim().intern() == "".intern())) {
            propsFile = "/etc/opt/SUNWsrs/cfg/etsenderservlet.properties";
            this.getServletContext().log(
                    "Properties file finally set to: " + propsFile);
        }

        this.getServletContext().log(
                "Properties file set to: /etc/opt/SUNWsrs/cfg/etsenderservlet.properties");

        try {

            FileInputStream fis = new FileInputStream(propsFile);
            if (fis == null) {
                this.getServletContext().log("ERROR Properties file null " + propsFile);
                throw new UnavailableException(this, "ERROR Properties file is null ");
            }

            theProps.load(fis);
        } catch (Exception ex) {
            this.getServletContext().log(
                    "Exception: ERROR loading Properties file " + propsFile);
            throw new UnavailableException(this, ex.getMessage());
        }
        return theProps;
    }

}
