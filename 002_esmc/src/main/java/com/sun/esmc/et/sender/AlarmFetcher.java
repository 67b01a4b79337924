package com.sun.esmc.et.sender;

import com.sun.symon.base.bootstrap.BsRMIBootstrapException;
import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMConnectionLostEvent;
import com.sun.symon.base.client.SMConnectionLostListener;
import com.sun.symon.base.client.SMLogin;
import com.sun.symon.base.client.SMRawDataRequest;
import com.sun.symon.base.client.alarm.SMAlarmObjectRequest;
import com.sun.symon.base.server.types.StObject;
import com.sun.symon.base.utility.UcListUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AlarmFetcher implements SMConnectionLostListener {

    private SMAlarmObjectRequest alarmreq = null;
    private SMRawDataRequest req = null;
    /**
     * Marker for an open alarm; it is not read inside this class.
     */
    private final String OPEN = "O";
    private AlarmHandler handler = null;
    private ClosedAlarmFetcher cfetcher = null;
    private ETDispatcher dispatcher = null;
    private AlarmQueue queue = null;
    private AlarmTable table = null;

    /**
     * Each default below holds only until the static block runs, and the block replaces them from
     * ETSenderEnv properties.
     */
    private static String alarmreqid = "77";
    private static int sleeptime = 2000; //milliseconds before reconnect, default 2 secs.
    private static int maxattempts = 10; //max connect attempts.
    private static int retryno = 10; //# of times retried before giving up. 
     
    //a. alarm cqueue size = default to 5k
    private static String qsize;

    //b. properties.
    private static String server;
    private static String port;
    private static String user;
    private static String pass;
    private static String key;
    private static String scheme;
    private static String enc;

    //c. fetcher restart period in milliseconds.
    private static int restartinterval = 24 * 60 * 60 * 1000;
  
    //d. fetcher clock period in milliseconds. 
    private static int clockinterval = 60 * 60 * 1000;
   
   
    static {

        try {
            // A NumberFormatException from any parse below ends the whole block, so every later
            // field keeps its earlier value.
            server = (String) ETSenderEnv.getProperty("SUNMC_SERVER", "localhost");
            port = (String) ETSenderEnv.getProperty("SUNMC_PORTNO", "2099");
            user = (String) ETSenderEnv.getProperty("SUNMC_USER", "sunmcuser");
            pass = (String) ETSenderEnv.getProperty("SUNMC_PASSWORD", "sunmcpassword");
            key = (String) ETSenderEnv.getProperty("SUNMC_KEY", "YOUR_SUNMC_KEY");
            scheme = (String) ETSenderEnv.getProperty("SUNMC_SCHEME", "medium");
            enc = (String) ETSenderEnv.getProperty("SUNMC_ENC", "false");
         
            String attempts = (String) ETSenderEnv.getProperty("CONXN_RETRY_ATTEMPTS", "3");
            maxattempts = Integer.parseInt(attempts);
            // The budget used by reconnect() is reset to this value, so "3" gives two retries
            // before quitting.
            retryno = maxattempts;

            //property is given in seconds.
            String sleepinterval = (String) ETSenderEnv.getProperty("INIT_RETRY_PERIOD", "2");
            // For example, "2" becomes 2000 ms.
            sleeptime = Integer.parseInt(sleepinterval) * 1000;
          
            String restarttime = (String) ETSenderEnv.getProperty("FETCHER_RESTART_PERIOD", "24");
            // Hours to milliseconds, so "24" becomes 86,400,000. Values above 596 overflow int.
            restartinterval = Integer.parseInt(restarttime) * 1000 * 60 * 60; 
   
            String clocktime = (String) ETSenderEnv.getProperty("FETCHER_CLOCK_PERIOD", "60");
            // Minutes to milliseconds, so "60" becomes 3,600,000.
            clockinterval = Integer.parseInt(clocktime) * 60 * 1000;
 
            qsize = (String) ETSenderEnv.getProperty("ALARM_CQUEUE_SIZE", "5120");
            
            alarmreqid = (String) ETSenderEnv.getProperty("ALARM_REQ_ID", "77");
   
        }catch (NumberFormatException ex) {
            System.err.println("Please enter proper value for properties");
            ex.printStackTrace();
        }
    }


    /**
     * Construction only stores the dispatcher. No connection exists until init() runs.
     */
    public  AlarmFetcher(ETDispatcher dispatcher) {
        ETSenderEnv.log(2, "inside alarm fetcher()");

        this.dispatcher  = dispatcher;
    }

    /**
     * Detaches from the dead request first, so the old request stops calling back. reconnect()
     * then calls exit() and init(), and register() attaches a fresh listener.
     */
    public void connectionLost(SMConnectionLostEvent event) {
        ETSenderEnv.log(2, "conxn lost event arrived.");
        try {
            ETSenderEnv.log(2, "Removing Connection Listener ");
            req.removeSMConnectionLostListener(this);
        }catch (Exception ex) {
            ETSenderEnv.log(0, "ERROR Removing Connection Listener", ex);
        }
 
        reconnect();
    }


    /**
     * Shuts down in dependency order. The handler stops reading the queue before the queue goes,
     * and the alarm connection closes before the raw request disconnects.
     */
    public synchronized void exit(){
        ETSenderEnv.log(2, "inside exit() ");
    
        try {
            //1. first invoke handler.exit(), 2. queue.exit(), 3. cfetcher.exit(),
            //4. table.exit(), 5. closeConnection, disconnect
            ETSenderEnv.log(2, "calling handler.exit");
            if(handler != null) {
                handler.exit();
            }

            ETSenderEnv.log(2, "calling queue.exit");
            if(queue != null){
                queue.exit();
            }

            // An SMAPIException here skips the remaining steps of this block. The finally block
            // still clears both requests.
            try {
                ETSenderEnv.log(2, "exiting alarm fetcher.");
                if(cfetcher != null) {
                    cfetcher.exit();
                }

                ETSenderEnv.log(2, "exiting alarm table.");
                if(table != null) {
                    table.exit();
                }

                ETSenderEnv.log(2, "closing sunmc conxn");
                if(alarmreq != null) {
                    alarmreq.closeConnection();
                }
 
                if(req != null) {
                    req.disconnect();
                }

            }catch (SMAPIException ex) {
                ETSenderEnv.log(0, "Failed to disconnect to SunMC server.", ex);
            }

        } catch (Exception nex) {
            ETSenderEnv.log(0, "Failed to perform exit method.", nex);
        }finally{
            req = null;
            alarmreq = null;
        }

    }

    /**
     * Null before register() succeeds and after exit() or a failed connect.
     */
    protected SMAlarmObjectRequest getAlarmReqObject() {
        ETSenderEnv.log(2, "inside getAlarmReqObject()");
        return alarmreq;
    }



    //lists the monitored hosts, keyed by short host name.
    private HashMap getMonitoredHostList(SMRawDataRequest request) {

	// Returns an empty map if any server query fails, so partial results are thrown away.
	String[] requestURL;
	StObject[][] returnData = null;
	HashMap monitoredHostNames = new HashMap();
	Vector topologyViews = new Vector();
	Vector targetURLs = new Vector();
	Vector pollType = new Vector();
	Vector arch = new Vector();
	Vector families = new Vector();

	String topologyBase = request.getTopologyBaseURL();
	boolean first = true;

	requestURL = new String[] {topologyBase + "sym/base." +
									"mibman.modules.serverSupport." +
									"moduleTable.moduleEntry." +
									"modspec"};

		try {
			returnData = request.getURLValue(requestURL);
		} catch (SMAPIException ex) {
                    ETSenderEnv.log(0, "Exception occured while requesting moduleEntry data.", ex);
			return new HashMap();
		}

		UcListUtil.decomposeList(returnData[0][0].toString(), topologyViews);
		for (int count = 0; count < topologyViews.size(); count++) {
			// Keeps only module specs containing "topology". The index steps back after a removal
			// so the next element is not skipped.
			if (((String)topologyViews.elementAt(count)).indexOf("topology") == -1) {
				topologyViews.remove(count);
				count--;
			}
		}

		for (int count = 0; count < topologyViews.size(); count++) {
			requestURL = new String[] {	topologyBase + "mod/" + topologyViews.elementAt(count) + "/" +
										"entityInfoTable.entityInfoEntry." +
										"entityTargetUrl",
										topologyBase + "mod/" + topologyViews.elementAt(count) + "/" +
										"entityInfoTable.entityInfoEntry." +
										"entityPollType",
										topologyBase + "mod/" + topologyViews.elementAt(count) + "/" +
										"entityInfoTable.entityInfoEntry." +
										"entityArch",
										topologyBase + "mod/" + topologyViews.elementAt(count) + "/" +
										"entityInfoTable.entityInfoEntry." +
										"entityFamily"};
			try {
				returnData = request.getURLValue(requestURL);
			} catch (SMAPIException ex) {
                            ETSenderEnv.log(0, "Exception occured while requesting topology data.", ex);
				return new HashMap();
			}

			targetURLs = new Vector();
			pollType = new Vector();
			arch = new Vector();
			families = new Vector();

			// The four lists are read in step by index, so entry count2 of each describes the same
			// entity.
			UcListUtil.decomposeList(returnData[0][0].toString(), targetURLs);
			UcListUtil.decomposeList(returnData[1][0].toString(), pollType);
			UcListUtil.decomposeList(returnData[2][0].toString(), arch);
			UcListUtil.decomposeList(returnData[3][0].toString(), families);

			for (int count2 = 0; count2 < targetURLs.size(); count2++) {
				if(((String)pollType.elementAt(count2)).indexOf("ahost") != -1) {
					String temp = (String)targetURLs.elementAt(count2);
					int i = temp.indexOf(':');
					String hostAddress = ((String)targetURLs.elementAt(count2)).substring(i + 3,
																					  temp.indexOf(':',i + 1));
					try {
						// If the reverse lookup fails, getHostName returns the literal address, so
						// the key is that address string. An UnknownHostException skips the
						// entity.
						monitoredHostNames.put(InetAddress.getByName(hostAddress).getHostName(),hostAddress);
					}catch (UnknownHostException ex) {
                                                ETSenderEnv.log(0, "Host is not resolvable.Could not find hostname from ipaddress.", ex);
					}
				}
			}
		}

		Iterator keys = monitoredHostNames.keySet().iterator();
		HashMap newmap = new HashMap();
		while ( keys.hasNext() ) {
			String name = (String)keys.next();
			String ip = (String)monitoredHostNames.get(name);
			// Keys are cut to the part before the first '.', so "db1.example.com" becomes "db1".
			// Hosts sharing a short name overwrite each other.
			StringTokenizer st = new StringTokenizer(name,".");
			String str = st.nextToken();
			newmap.put(str,ip);
		}
		monitoredHostNames = null;
		return newmap;
    }


    /**
     * Null before register() succeeds and after exit() or a failed connect.
     */
    protected SMRawDataRequest getReqObject() {
        ETSenderEnv.log(2, "inside getReqObject()");
        return req;
    }

    /**
     * The queue and table must exist before register(), because register() hands both to
     * ClosedAlarmFetcher. The handler starts only after a successful register().
     */
    public void init() {
        ETSenderEnv.log(2, "inside init()");

        try {
            //1. connect
            //2. get raw data request obj.
            //3. create an instance of AlarmHandler and start it.

            //Get queue object.
            queue = new AlarmQueue(Integer.parseInt(qsize));
            ETSenderEnv.log(2, "queue created.");

            ETSenderEnv.log(2, "Get table object.");
            table = new AlarmTable();

            try {
                // A failed restore is logged and startup continues.
                table.restore();
            }catch (Exception ex) {
                ETSenderEnv.log(0, "Reading of alarms from storage file failed.", ex);
            }
            ETSenderEnv.log(2, "Table created.");

            //Connect to sunmc server ...
            register();
            ETSenderEnv.log(2, "register over.");

            //Get instance of alarm handler.
            handler = new AlarmHandler(queue, dispatcher);
            ETSenderEnv.log(2, "handler obj created.");
    
            //Start handler.
            handler.start();
            ETSenderEnv.log(2, "handler started.");

        }catch (BsRMIBootstrapException ex) {
            ETSenderEnv.log(0, "Failed to connect to SunMC server.", ex);
                     
            alarmreq = null;
            req = null;
      
            //Sleep for sleeptime and retry connecting.
            try {
                ETSenderEnv.log(2, "Sleeping before reconnecting ...");
                Thread.sleep(sleeptime);
            }catch (Exception e) {
                ETSenderEnv.log(0, "sleep between init failed.", ex); 
            }
            
            reconnect();
        } catch (SMAPIException ex) {
            ETSenderEnv.log(0, "Conxn to SunMC failed/lost.", ex);
            alarmreq = null;
            req = null;

            // Whether an SMAPIException retries depends on its reason code.
            init(ex);
        } catch(Exception ex) {
            // Any other failure is not retried.
            ETSenderEnv.log(0, "initialization of alarm fetcher failed.", ex);
            alarmreq = null;
            req = null;
        }               
    }
    

    /**
     * Codes 1, 2, 5, 6 and 7 are treated as permanent and end retrying. Codes 3, 4 and unknown
     * codes sleep and then reconnect.
     */
    public void init(SMAPIException ex) {
        
        ETSenderEnv.log(2, "inside init(ex)");

        boolean status = false;
        String msgKey;
        int code = ex.getReasonCode();
        ETSenderEnv.log(2, "error code :" + code);

        switch(code) {
            case 1:
                msgKey = "securityerror ";
                status = true;
                break;
            case 2:
                msgKey = "invalidurl";
                status = true;
                break;
            case 3:
                msgKey = "datarequest ";
                status = false;
                break;
            case 4:
                msgKey = "timeout";
                status = false;
                break;
            case 5:
                msgKey = "wrongtype";
                status = true;
                break;
            case 6:
                msgKey = "notwritable";
                status = true;
                break;
            case 7:
                msgKey = "nosuchobject";
                status = true;
                break;
            default:
                msgKey = "UNKNOWN <" + code + ">";
                status = false;
                break;
        }
        ETSenderEnv.log(0, "SMAPI Exception handled by init():" + msgKey, ex);

        //sleep before init() is retried.
        if(!status) {
            try {
                ETSenderEnv.log(2, "sleep between init");
                Thread.sleep(sleeptime);
            }catch (Exception sex) {
                ETSenderEnv.log(0, "sleeping between init method failed", sex);
                // An interrupted sleep abandons the retry.
                return;
            }
            reconnect();
        }
    }


    /**
     * Each call spends one unit of retryno, and init() may call back here recursively. The nesting
     * depth is therefore bounded by maxattempts.
     */
    public synchronized void reconnect() {
        ETSenderEnv.log(2, "inside reconnect()");
        retryno--;
        ETSenderEnv.log(2, "retryno :" + retryno);
   
        // The counter is refilled on giving up, so a later connection loss starts with a full
        // budget.
        if(retryno < 1) {
            //Quit.
            ETSenderEnv.log(0, "Failed to connect to SunMC for " + maxattempts + " times." );
            ETSenderEnv.log(0, "Hence Quitting.");
            req = null;
            alarmreq = null;
            retryno = maxattempts;
            return;
        }

     
        //Call exit method.
        ETSenderEnv.log(1, "Calling exit()...");
        // exit() is synchronized on this same object. Java monitors are reentrant, so calling it
        // here does not block.
        exit();
     
        //Call init method.
        ETSenderEnv.log(1, "Calling init() ...");
        init();
    }



    /**
     * Any failure is rethrown unchanged so that init() can pick a branch by exception type.
     */
    private void register() throws Exception {
        try {
            boolean encryption = false;
            if(enc.equalsIgnoreCase("true")) {
                encryption = true;
            }

            //Connect to sunmc server.
            ETSenderEnv.log(2, "Connecting to sunmc server ...");
            SMLogin obj = new SMLogin();
            obj.connect( server, Integer.parseInt(port), user, pass, key);

            //Create a new instance of raw data request.
            ETSenderEnv.log(2, "Creating a request object ...");
            req = obj.getRawDataRequest();


            ETSenderEnv.log(2, "Fetching monitored host list...");
            HashMap hostlist = getMonitoredHostList(req);
            ETSenderEnv.log(2, "Monitored host list :" + hostlist.toString());
            ETSenderEnv.setMonitoredHostList(hostlist);
         

            ETSenderEnv.log(2, "Requesting alarm request object ...");
            alarmreq = new SMAlarmObjectRequest(req, null);

            cfetcher = new ClosedAlarmFetcher(table, queue);
            cfetcher.init(req);

            //Add us as a conxn listener.
            ETSenderEnv.log(2, "Adding ourself as a conxn listener ...");
            // The listener is added last, so a connection-lost event only arrives after setup has
            // finished.
            req.addSMConnectionLostListener(this);

        } catch (Exception ex) {
            ETSenderEnv.log(0, "Exception occured.",ex);
            throw ex;
        }
    }

}
