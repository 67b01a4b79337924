/*
 * Connects to the SunMC server, publishes the monitored host list, and starts a closed-alarm
 * fetcher that fills a shared alarm table and queue. It then starts an AlarmHandler thread that
 * drains that queue into the dispatcher. Settings are read once into static fields by the static
 * initializer. init() builds the queue and table, calls register(), and on failure either sleeps
 * and calls reconnect() or passes the SMAPIException to init(SMAPIException), which decides
 * whether to retry. reconnect() and connectionLost() tear everything down with exit() and call
 * init() again, so retries nest on the calling thread's stack, each spending one unit of the
 * static retryno budget.
 */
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

/**
 * This class connects to the Sun MC server,
 * fetches the monitored host list, gets the alarm request object and starts the
 * closed alarm fetcher, which puts alarms in the alarm table and the alarm queue,
 * and then declares itself as a conxn listener.
 * It then starts the alarm handler which consumes the queue.
 * When the conxn is lost it exits and initializes again, up to a configured
 * number of attempts.
 */

public class AlarmFetcher implements SMConnectionLostListener {

    /**
     * Built in register() on top of req; closed in exit() and set to null on every failure path,
     * so getAlarmReqObject() returns null whenever no connection is up.
     */
    private SMAlarmObjectRequest alarmreq = null;

    /**
     * Raw data request from the SunMC login; used for the host list, the closed fetcher and
     * listener registration, and disconnected in exit().
     */
    private SMRawDataRequest req = null;

    private final String OPEN = "O";

    private AlarmHandler handler = null;

    private ClosedAlarmFetcher cfetcher = null;

    private ETDispatcher dispatcher = null;

    /**
     * Queue and table are created afresh by each init() and shut down by exit(), so every
     * reconnect works on new instances and restores the table from storage again.
     */
    private AlarmQueue queue = null;

    private AlarmTable table = null;

    private static String alarmreqid = "77";

    /**
     * Replaced by INIT_RETRY_PERIOD, given in seconds: the default "2" yields 2000 ms.
     */
    private static int sleeptime = 2000; /* wait in milliseconds before initializing again */

    /**
     * Replaced by CONXN_RETRY_ATTEMPTS, default "3"; the field default of 10 only survives if
     * parsing fails before that point.
     */
    private static int maxattempts = 10;

    /**
     * Remaining reconnect budget; static, so shared by all instances and decremented in
     * reconnect().
     */
    private static int retryno = 10;

    private static int restartinterval = 24 * 1000 * 3600; /* restart after twenty four hours */

    /**
     * Replaced by FETCHER_CLOCK_PERIOD in minutes: the default "60" gives 60 * 60 * 1000 =
     * 3,600,000 ms.
     */
    private static int clockinterval = 3600 * 1000; /* clock period in milliseconds */

    /**
     * Kept as text and parsed in init(); a non-numeric or null value throws NumberFormatException
     * there, which init() treats as a fatal error without retry.
     */
    private static String qsize;

    private static String server;

    private static String port;

    private static String user;

    private static String pass;

    private static String key;

    private static String scheme;

    private static String enc;

    static {
        // A single NumberFormatException abandons the rest of this block, so later settings keep
        // their field defaults; qsize, which has none, stays null.
        try {
            server = (String) ETSenderEnv.getProperty("SUNMC_SERVER", "localhost");
            port = (String) ETSenderEnv.getProperty("SUNMC_PORTNO", "2099");
            user = (String) ETSenderEnv.getProperty("SUNMC_USER", "sunmcuser");
            pass = (String) ETSenderEnv.getProperty("SUNMC_PASSWORD", "sunmcpassword");
            key = (String) ETSenderEnv
                    .getProperty( "SUNMC_KEY",
                                  "<SUNMC_KEY>");

            scheme = (String) ETSenderEnv.getProperty("SUNMC_SCHEME", "medium");
            enc = (String) ETSenderEnv.getProperty("SUNMC_ENC", "false");

            String attempts = (String) ETSenderEnv
                    .getProperty("CONXN_RETRY_ATTEMPTS", "3");
            maxattempts = (Integer.parseInt(attempts));
            // The budget starts full.
            retryno = maxattempts;

            // retry period is given in seconds
            String sleepinterval = (String) ETSenderEnv
                    .getProperty("INIT_RETRY_PERIOD", "2");
            sleeptime = Integer.parseInt(sleepinterval) * 1000;

            String restarttime = (String) ETSenderEnv.getProperty("FETCHER_RESTART_PERIOD", "24");
            // Hours to milliseconds in int arithmetic: 24 gives 86,400,000. Any value above 596
            // hours exceeds the int range.
            restartinterval = Integer.parseInt(restarttime) * 1000 * 3600;

            String clocktime = (String) ETSenderEnv.getProperty("FETCHER_CLOCK_PERIOD", "60");
            clockinterval = Integer.parseInt(clocktime) * 60 * 1000;

            qsize = (String) ETSenderEnv.getProperty("ALARM_CQUEUE_SIZE", "5120");

            alarmreqid = (String) ETSenderEnv.getProperty( "ALARM_REQ_ID", "77");

        } catch (NumberFormatException ex) {
            System.err.println("Please enter proper value for properties");
            ex.printStackTrace();
        }
    }
    
    /**
     * Only stores the dispatcher; nothing connects until init() is called.
     */
    public AlarmFetcher(ETDispatcher dispatcher) {
        ETSenderEnv.log(2, "inside alarm fetcher()");
        this.dispatcher = dispatcher;
    }

    /**
     * The SunMC client invokes this once register() has added the listener. Every loss spends one
     * attempt from the shared retry budget. Detaches from the dead request first, so the old
     * request stops calling back.
     */
    public void connectionLost(SMConnectionLostEvent event) {
        ETSenderEnv.log(2, "conxn lost event arrived.");
        try {
            ETSenderEnv.log(2, "Removing Connection Listener ");
            // A failure here, including a null req after a concurrent exit(), is only logged, so
            // the reconnect below still happens.
            req.removeSMConnectionLostListener(this);
        }catch (Exception ex) {
            ETSenderEnv.log(0, "ERROR Removing Connection Listener", ex);
        }

        // Runs on the thread that delivered the event and holds it for the whole exit/init cycle,
        // including retry sleeps.
        reconnect();
    }

    /**
     * Stops the consumer first, then the queue, the closed fetcher and the table, then the SunMC
     * connections. An SMAPIException from closeConnection skips disconnect(). The finally block
     * nulls req and alarmreq even when a step throws; the other fields keep their references, so a
     * second exit() calls their exit() methods again.
     */
    public synchronized void exit() {
        ETSenderEnv.log(2, "inside exit() ");
        try {
            ETSenderEnv.log(2, "calling handler.exit");
            if (handler != null)
                handler.exit();
            ETSenderEnv.log(2, "calling queue.exit");
            if (queue != null)
                queue.exit();
            try {
                ETSenderEnv.log(2, "exiting alarm fetcher." );
                if (cfetcher != null)
                    cfetcher.exit();

                ETSenderEnv.log(2, "exiting alarm table.");
                if (table != null)
                    table.exit();

                ETSenderEnv.log(2, "closing sunmc conxn");
                if (alarmreq != null)
                    alarmreq.closeConnection();

                if (req != null)
                    req.disconnect();

            } catch (SMAPIException ex) {
                ETSenderEnv.log(0, "Failed to disconnect to SunMC server.", ex);
            }
        } catch (Exception nex) {
            ETSenderEnv.log(0, "Failed to perform exit method.", nex);
        } finally {
            req = null;
            alarmreq = null;
        }
    }

    protected SMAlarmObjectRequest getAlarmReqObject() {
        ETSenderEnv.log(2, "inside getAlarmReqObject()");
        return alarmreq;
    }

    /**
     * Reads the server's module list, keeps modules whose name contains "topology", and reads four
     * parallel entity columns from each. Rows whose poll type contains "ahost" are kept, and the
     * host is taken from the target URL and resolved. An SMAPIException at either stage returns an
     * empty map and discards any hosts already gathered.
     */
    private HashMap getMonitoredHostList(SMRawDataRequest request) {

        StObject[][] returnData = null;
        HashMap monitoredHostNames = new HashMap();

        Vector topologyViews = new Vector();
        Vector pollType = new Vector();
        Vector arch = new Vector();
        Vector families = new Vector();
        boolean first = true;
        String topologyBase = request.getTopologyBaseURL();

        String[] requestURL = { topologyBase + "sym/base.mibman.modules.serverSupport."
                + "moduleTable.moduleEntry.modspec", };

        try {
            returnData = request.getURLValue(requestURL);
        } catch (SMAPIException ex) {
            ETSenderEnv.log(0, "Exception occured while requesting moduleEntry data.", ex);
            return new HashMap();
        }

        UcListUtil.decomposeList(returnData[0][0].toString(), topologyViews);

        // After remove() the next element shifts into the same index, so count-- makes the loop
        // test that slot again.
        for (int count = 0; count < topologyViews.size(); count++) {
            if (((String) topologyViews.elementAt(count)).indexOf("topology") == -1) {
                topologyViews.remove(count);
                count--;
            }
        }

        for (int count = 0; count < topologyViews.size(); count++) {
            requestURL = new String[] { topologyBase + "mod/" + topologyViews.elementAt(count)
                            + "/entityInfoTable.entityInfoEntry.entityTargetUrl",
                            topologyBase + "mod/" + topologyViews.elementAt(count)
                                    + "/entityInfoTable.entityInfoEntry.entityPollType",
                            topologyBase + "mod/" + topologyViews.elementAt(count)
                                    + "/entityInfoTable.entityInfoEntry.entityArch",
                            topologyBase + "mod/" + topologyViews.elementAt(count)
                                    + "/entityInfoTable.entityInfoEntry.entityFamily", };

            try {
                returnData = request.getURLValue(requestURL);
            } catch (SMAPIException ex) {
                ETSenderEnv.log( 0, "Exception occured while requesting topology data.", ex);
                return new HashMap();
            }

            Vector targetURLs1 = new Vector();
            Vector pollType1 = new Vector();
            Vector arch1 = new Vector();
            Vector families1 = new Vector();

            UcListUtil.decomposeList(returnData[0][0].toString(), targetURLs1);
            UcListUtil.decomposeList(returnData[1][0].toString(), pollType1);
            UcListUtil.decomposeList(returnData[2][0].toString(), arch1);
            UcListUtil.decomposeList(returnData[3][0].toString(), families1);

            // The four columns are matched by index, so pollType1 must be at least as long as
            // targetURLs1.
            for (int count2 = 0; count2 < targetURLs1.size(); count2++) {
                if (((String) pollType1.elementAt(count2)).indexOf("ahost") != -1) {
                    String temp = (String) targetURLs1.elementAt(count2);
                    int i = temp.indexOf(':');
                    String hostAddress = ((String) targetURLs1.elementAt(count2)).substring( i + 3,
                                    temp.indexOf(':', i + 1));

                    try {
                        // checking for hostname-ipaddress resolution
                        monitoredHostNames.put( InetAddress.getByName(hostAddress).getHostName(), hostAddress );
                    } catch (UnknownHostException ex) {
                        ETSenderEnv.log( 0, "Host is not resolvable."
                                + "Could not find hostname from ipaddress.", ex);
                    }
                }
            }
        }

        HashMap newmap = new HashMap();
        Iterator keys = monitoredHostNames.keySet().iterator();
        String name = null;
        String ip = null;

        while (keys.hasNext()) {
            // we will get the hostname key could be something like
            // somehost.domain
            name = (String) keys.next();
            ip = (String) monitoredHostNames.get(name);

            StringTokenizer st = new StringTokenizer(name, ".");
            String str = null;
            // get the first one in this mapping
            str = st.nextToken();

            newmap.put(str, ip);
        }

        monitoredHostNames = null;
        return newmap;
    }

    protected SMRawDataRequest getReqObject() {
        ETSenderEnv.log(2, "inside getReqObject()");

        return req;
    }

    /**
     * Must run before the closed fetcher is created, because register() hands it this call's table
     * and queue.
     */
    public void init() {
        ETSenderEnv.log(2, "inside init()");

        try {
            queue = new AlarmQueue(Integer.parseInt(qsize));
            ETSenderEnv.log(2, "queue created.");

            ETSenderEnv.log(2, "Get table object.");
            table = new AlarmTable();

            try {
                table.restore();
            } catch (Exception ex) {
                // A restore failure is only logged, and start-up continues with whatever the table
                // holds.
                ETSenderEnv.log(0, "Reading of alarms from storage file failed.", ex);
            }

            ETSenderEnv.log(2, "Table created.");

            register();
            // A successful registration refills the retry budget.
            retryno = maxattempts;

            ETSenderEnv.log(2, "register over.");

            // Instiate alarm handler object
            handler = new AlarmHandler(queue, dispatcher);

            ETSenderEnv.log(2, "handler obj created.");
            // Started only after register(), so when the handler sends its clear messages in
            // run(), it finds the freshly published host list.
            handler.start();
            ETSenderEnv.log(2, "handler started.");

        } catch (BsRMIBootstrapException ex) {
            ETSenderEnv.log(0, "Failed to connect to SunMC server.", ex);
            alarmreq = null;
            req = null;
            try {
                ETSenderEnv.log(2, "Sleeping before reconnecting ...");
                Thread.sleep(sleeptime);
            } catch (Exception e) {
                ETSenderEnv.log(0, "sleep between init failed.", ex);
            }
            reconnect();

        } catch (SMAPIException ex) {
            ETSenderEnv.log(0, "Conxn to SunMC failed/lost.", ex);
            exit();
            alarmreq = null;
            req = null;
            init(ex);

        } catch (Exception ex) {
            ETSenderEnv.log( 0, "initialization of alarm fetcher failed.", ex);
            exit();
            alarmreq = null;
            req = null;
            return;
        }
    }

    public void init(SMAPIException ex) {
        ETSenderEnv.log(2, "inside init(ex)");

        boolean status = false;
        int code = ex.getReasonCode();
        ETSenderEnv.log(2, "error code :" + code);
        String msgKey;

        // Codes 3, 4 and unknown codes set status false and lead to a sleep and a reconnect. Codes
        // 1, 2, 5, 6 and 7 set status true, are only logged, and leave the fetcher stopped.
        switch (code) {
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
        }

        ETSenderEnv.log(0, "SMAPI Exception handled by init():" + msgKey, ex);

        if (status != true) {
            try {
                ETSenderEnv.log(2, "sleep between init");
                Thread.sleep(sleeptime);
            } catch (Exception sex) {
                ETSenderEnv.log(0, "sleeping between init method failed", sex);
                // If the sleep is interrupted, no reconnect is attempted.
                return; // failed sleep
            }
            reconnect();
        }
    }

    /**
     * The counter drops before the check, so with 3 attempts two reconnects run and the third call
     * gives up. It is refilled on giving up and by each successful register() in init().
     */
    public synchronized void reconnect() {
        ETSenderEnv.log(2, "inside reconnect()");
        retryno--;
        ETSenderEnv.log(2, "retryno :" + retryno);
        // On giving up the budget is refilled, so a later connectionLost() starts a fresh count.
        if (retryno < 1) {
            ETSenderEnv.log(
                                  0,
                                  "Failed to connect to SunMC for "
                                          + maxattempts + " times.");

            ETSenderEnv.log(0, "Hence Quitting.");
            req = null;
            alarmreq = null;
            retryno = maxattempts;
            return;
        }
        ETSenderEnv.log(1, "Calling exit()...");
        // exit() runs before init(), so the old handler thread, closed fetcher and connections are
        // shut before new ones exist. Both methods are synchronized, and the lock is reentrant for
        // the nested init() → reconnect() chain on one thread.
        exit();
        ETSenderEnv.log(1, "Calling init() ...");
        init(); // restart
    }

    private void register() throws Exception {
        try {
            boolean encryption = false;
            if (enc.equalsIgnoreCase("true"))
                encryption = true;

            ETSenderEnv.log(2, "Connecting to sunmc server ...");
            SMLogin login = new SMLogin();
            // A non-numeric port throws NumberFormatException here, which reaches init()'s generic
            // branch and ends start-up without retry.
            login.connect(server, Integer.parseInt(port), user, pass, key);

            ETSenderEnv.log(2, "Creating a request object ...");
            req = login.getRawDataRequest();

            // get the monitored host list and set it
            ETSenderEnv.log(2, "Fetching monitored host list...");
            HashMap hostlist = getMonitoredHostList(req);
            ETSenderEnv.log(2, "Monitored host list :" + hostlist.toString());
            // Published before the closed fetcher starts, so later readers of ETSenderEnv, such as
            // AlarmHandler, see this connection's host list.
            ETSenderEnv.setMonitoredHostList(hostlist);

            ETSenderEnv.log(2, "Requesting alarm request object ...");
            alarmreq = new SMAlarmObjectRequest(req, null);

            // Depends on the table and queue created in init(), which is why register() is called
            // only after both exist.
            cfetcher = new ClosedAlarmFetcher(table, queue);
            cfetcher.init(req);

            //Add us as a conxn listener.
            ETSenderEnv.log(2, "Adding ourself as a conxn listener ...");
            // Added last, so a failure in any earlier step leaves no listener on req.
            req.addSMConnectionLostListener(this);

        } catch (Exception ex) {
            ETSenderEnv.log(0, "Exception occured.", ex);

            // Rethrown unchanged, so init() can choose its branch by type: bootstrap failure,
            // SMAPIException, or anything else.
            throw ex;
        }
    }
}
