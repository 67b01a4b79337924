/*
 * Runs the event and topology sender as a servlet, whose init loads a properties file and a file
 * log into the shared ETSenderEnv, then builds the dispatcher, the info dispatcher, the alarm
 * fetcher, the heartbeat sender and the topology fetcher in that order. The alarm fetcher,
 * heartbeat sender and topology fetcher each receive the same dispatcher, and the heartbeat sender
 * also gets the alarm fetcher. GET requests are served only after init has finished; handleRequest
 * writes an HTML page whose header, success or failure text and footer come from properties with
 * built-in defaults, and hands the request to the topology fetcher. destroy stops the alarm
 * fetcher, dispatcher and info dispatcher.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.log.SimpleFileLog;
import com.sun.esmc.log.SimpleLog;
import com.sun.esmc.util.StringStackTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Level 3 = Object levels
 * Level 2 = Object flow level
 * Level 1 = Warnings
 * Level 0 = Severe errors
 */

public  class ETSenderServlet extends HttpServlet    implements SingleThreadModel{
    
    /**
     * Appended to the log file name when an existing log is renamed aside at startup.
     */
    private final   String BKUP_SUFFIX ="."+"bkup";
    private  final String CRCL_SUFFIX = "."+"crcl";
    private TopologyFetcher topofetcher = null;
    private AlarmFetcher  alarmfetcher = null;
    private ETDispatcher dispatcher = null;
    private ETDispatcherWrapper infodispatcher = null;     
    private HeartBeatSender heartbeatsender = null;
    /**
     * Set to true only as the last step of a successful init, so doGet refuses requests after any
     * setup failure.
     */
    private boolean servletReady = false;
    
    /**
     * Loads the servlet's properties from the file named by the cfgFile init parameter, falling
     * back to a fixed default path when the parameter is missing or blank. Any failure is rethrown
     * as UnavailableException, so the container treats the servlet as unavailable and init does
     * not go on.
     */
    private Properties configurationinit() throws UnavailableException {
        log("inside configurationinit()");
        Properties props = new Properties();
        FileInputStream inputStream = null;
        //Find configuration file name.
        String cfgfile =  getInitParameter("cfgFile");
        log("cfg file :"+cfgfile);
        // Trimming and then comparing interned strings means a value of only spaces also counts as
        // blank.
        if (cfgfile == null || cfgfile.trim().intern() == "".intern())
        {
            getServletContext().log("Configuration file :/etc/opt/SUNWsrs/cfg/etsenderservlet.properties");
            cfgfile = "/etc/opt/SUNWsrs/cfg/etsenderservlet.properties";
        }
        log("set cfg file :"+cfgfile);
        try
        {
            // A missing or unreadable file throws here and is reported through the catch block
            // below.
            inputStream = new FileInputStream(cfgfile);
            if (inputStream == null)
            {
                getServletContext().log("ERROR : Loading of configuration file failed."+ cfgfile);
                throw new UnavailableException(this,"ERROR : Loading of configuration file failed."+cfgfile);
            }
            //Load properties from the file.
            log("start loading properties.");
            props.load(inputStream);
            return props;
        }
        catch (Exception ex)
        {
            getServletContext().log("ERROR : Loading of configuration file failed."+ cfgfile);
            throw new UnavailableException(this,ex.getMessage());
        }
    }
    
    /**
     * Each exit call is guarded by a null check because init may have failed before that component
     * was built. An exception from one exit skips the remaining ones and is only written to the
     * container log.
     */
    public void destroy()
    {
        log("inside destroy method.");
        try
        {
            log("calling alarmfetcher.exit");
            if (alarmfetcher != null)
            {
               alarmfetcher.exit();
            }
            log("Calling dispatcher.exit");
            if (dispatcher != null)
            {
                dispatcher.exit();
            }
            log("Calling info dispatcher.exit");
            if (infodispatcher != null)
            {
                infodispatcher.exit();
            }
            log("Exiting destroy method.");
        }
        catch (Exception ex)
        {
            getServletContext().log("Failed to destroy the servlet.");
            getServletContext().log(StringStackTrace.getStackTrace(ex));
        }
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException
    {
        log("inside doGet method");
        // servletReady is false until init completes, so in that case nothing is written to the
        // response.
        if (servletReady)
        {
            handleRequest(req,res);
        }
        else
        {
            log("servlet can not serve any requests.");
        }
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException
    {
        log("inside doPost method");
        handleRequest(req,res);
    }
    
    /**
     * Each text block is looked up in ETSenderEnv under its own key (header, success, failure,
     * footer), so a deployment can replace the page without code changes. The success text only
     * means that the request was passed to the topology fetcher.
     */
    public void handleRequest(HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException {
        
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        
        out.println((String)ETSenderEnv.getProperty("HTTP_REQ_MESSAGE_HEADER",
        "<html> "+
        "<head> "+
        "<title>Tigris Event and Topology Sender </title> "+
        "</head>"+
        "<body bgcolor=\"#FFFFFF\" link=\"#0000FF\" vlink=\"#000088\" alink=\"#FFFFFF\">"+
        "&nbsp; "+
        "<br>"+
        "&nbsp; "+
        "<table BGCOLOR=\"#666699\" BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\" > "+
        "<tr><td NOWRAP>&nbsp;</td></tr> "+
        "<tr> "+
        "<td> "+
        "<b> "+
        "<font face=\"helvetica, lucida sans\"><font color=\"#FFFFFF\"> "+
        "<font size=+2>&nbsp;&nbsp;Tigris > Event and Topology Sender Servlet > Topology Information Fetching</font>"+
        "</font></font></b> "+
        "</td> "+
        "</tr> "+
        "<tr><td NOWRAP>&nbsp;</td></tr> "+
        "</table> "+
        "<br><br>"+
        " <br><br> "+
        "<table BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\" > "+
        "<tr> "+
        "<td VALIGN=BOTTOM> "));
        // Success only means the request was handed over, and updates follow later.
        if (topofetcher != null)
        {
            topofetcher.handleUserRequest(req,res);
            out.println((String)ETSenderEnv.getProperty("HTTP_REQ_SUCCESS_MESSAGE",
            "<font color=\"#ff0000\">SUCCESS&nbsp;: - </font>Request for latest SunMC&nbsp;Topology Information has been sent to Event and Topology Sender."+
            "<br><br><br><br><i>Note : It may take few minutes for updates to be sent depending on reachability of hosts." +
            "Please check servlet and webserver log files for errors if if there is huge delay in sending information.</i>"));
        }
        else
        {
            out.println((String)ETSenderEnv.getProperty("HTTP_REQ_FAILURE_MESSAGE",
            "<font color=\"#ff0000\">FAILURE&nbsp;: - </font> "+
            "There was a problem fetching SunMC&nbsp;Topology Information."+
            "Please check log files for errors."));
        }
        out.println((String)ETSenderEnv.getProperty("HTTP_REQ_MESSAGE_FOOTER",
        "</tr>  "+
        "</td></table> "+
        "<br>&nbsp; "+
        "<br>&nbsp;</td>"+
        " <br>"+
        "<i><font face=\"helvetica, lucida sans\"><font size=-1>&nbsp; [ Feedback to feedback@mail.example ]</font></font> "+
        "</i> "+
        "</body> "+
        "</html> "));                     
        
        // The writer is closed here, so nothing can be added to the response after this method
        // returns.
        out.flush();
        out.close();
        
    }
    
    
   
    
    /**
     * Called by the servlet engine at startup before the first
     * request handling.
     */
    
  
    
    
    public void init() throws ServletException {
        // The order is required: properties must be in ETSenderEnv before loginit reads the
        // LOGFILE_* keys through it, and the log must be installed before the components that log
        // through ETSenderEnv.log are built.
        log("Initializing ET Sender Servlet...");
        
        try {
            log("inside init() of servlet");
            Properties props = configurationinit();
            log("configuration init over.");
            log("ETSenderEnv obj created.");
            ETSenderEnv.setEnvProps(props);
            
            log("Debug and Log will be initialized.");
            SimpleLog log = loginit();
            ETSenderEnv.setEnvLog(log);
            
            log("Starting dispatcher...");
            dispatcher = new ETDispatcher();
            
            log("Starting info dispatcher..");
            infodispatcher = ETDispatcherWrapper.getInstance();
            
            log("Starting alarm fetcher...");
            // The alarm fetcher needs the dispatcher, and the heartbeat sender below needs both,
            // so these constructions cannot be reordered.
            alarmfetcher = new AlarmFetcher(dispatcher);
            alarmfetcher.init();
            
            //Heartbeat implementation
            log("Starting heartbeat ...");
            // The HeartBeatSender constructor starts its own daemon timer threads, so no start
            // call follows.
            heartbeatsender = new   com.sun.esmc.et.sender.HeartBeatSender(dispatcher,alarmfetcher);
            
            log("Starting topology fetcher ...");
            topofetcher = new TopologyFetcher(dispatcher);
            topofetcher.start();
            log("ETSenderEnv Properties are :"+ETSenderEnv.getProperties().toString());
        }catch(Exception ex)
        {
            // Any setup failure ends here with servletReady still false, and the
            // UnavailableException marks the servlet as unavailable.
            log("Exception occured :"+StringStackTrace.getStackTrace(ex));
            throw new UnavailableException(ex.getMessage());
        }
        servletReady = true;
        log("Exiting init...");
        
    }
    
    /**
     * Builds the size-limited file log from LOGFILE_DIR, LOGFILE_NAME, LOGFILE_LEVEL (default 2)
     * and LOGFILE_SIZE (default 2048000). A non-numeric size or level makes parseInt throw, which
     * surfaces as UnavailableException.
     */
    private SimpleLog loginit()throws UnavailableException
    {
        SimpleLog SlogFile = null;
        log("inside loginit()");
        try
        {
            String filename =  (String)ETSenderEnv.getProperty("LOGFILE_NAME","etsenderservlet.log");
            String filedir = (String)ETSenderEnv.getProperty("LOGFILE_DIR","/var/opt/SUNWsrs/logs/");
            String level = (String)ETSenderEnv.getProperty("LOGFILE_LEVEL","2");
            log("log filedir :"+filedir);
            log("log filename :"+filename);
            String filesize =  (String)ETSenderEnv.getProperty("LOGFILE_SIZE","2048000");
            log("filesize :"+filesize);
            
            File logfile = new File(filedir,filename);
            boolean bkupOk = false;
            // A log left by an earlier run is renamed to name plus ".bkup", so each start writes a
            // fresh file. A failed rename is only reported and does not stop startup.
            if (logfile.exists())
            {
                log("log file exists.");
                File oldLog = new File(filedir,filename+BKUP_SUFFIX);
                
                bkupOk =logfile.renameTo(oldLog);
                if (!bkupOk)
                {
                    getServletContext().log("ERROR: Back up of logfile failed."+ oldLog.getName());
                }
                log("bkup flag :"+bkupOk);
            }
            
            File f = new File(filedir,filename);
            SlogFile = new SimpleFileLog(f.getParent(),
            f.getName(),Integer.parseInt(filesize));
            // With the default level 2, messages at levels 0 to 2 (severe, warnings, object flow)
            // are written and level 3 object detail is not.
            SlogFile.setMaxLevel(Integer.parseInt(level));
            log("Log file created.");
            SlogFile.log(1,"-------------------START-----------------");
            
            return SlogFile;
        } catch (Exception ex){
            getServletContext().log("loginit() failed.");
            getServletContext().log(ex.getMessage(), ex);
            getServletContext().log(StringStackTrace.getStackTrace(ex));
            throw new UnavailableException(this, ex.getMessage());
        }
    }
}
