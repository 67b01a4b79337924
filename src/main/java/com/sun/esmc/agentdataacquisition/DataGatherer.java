/*
 * Logs into a SunMC server, walks the topology of every configured domain, and probes each host
 * agent whose event destination is this server's IP. For each such agent it asks for a list of
 * data URLs and streams the output of each URL to the E&T dispatcher. trigger opens the session
 * and loops over the domains. aview entities are walked through the recursive doNextLevel, and
 * ahost entities go to doAgentProbing. One raw data request is shared by every call within a
 * trigger and is disconnected only when trigger finishes, so the helpers depend on the session
 * trigger opened.
 */
package com.sun.esmc.agentdataacquisition;

import com.sun.esmc.et.sender.ETDispatcherWrapper;
import com.sun.esmc.et.sender.Triggerable;
import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMLogin;
import com.sun.symon.base.client.SMRawDataRequest;
import com.sun.symon.base.client.topology.SMTopologyEntityData;
import com.sun.symon.base.client.topology.SMTopologyEntityInfo;
import com.sun.symon.base.client.topology.SMTopologyRequest;
import com.sun.symon.base.client.topology.SMUserDomainData;
import com.sun.symon.base.client.topology.SMUserDomainRequest;
import com.sun.symon.base.utility.UcURL;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * This class will be triggered by the GathererThread Class
 */

public class DataGatherer implements Triggerable {

    /**
     * Connection settings passed to SMLogin.connect in trigger; server_name is also resolved to
     * the IP that decides which agents count as reporting here.
     */
    private String server_name = null;          // Server Name
    private int server_port;                    // Server Port
    private String user = null;                 //SunMC Adm Username
    private String password = null;             //SunMC Adm Password
    private int frequency;             // Frequency of Gathering Data
    /**
     * Written into the header of every non-empty history record sent to the dispatcher.
     */
    private String stationName = null;          // Station Name


    /**
     * Only stores the settings; no connection is made until trigger runs.
     */
    public DataGatherer(String server_name,
				  int server_port,
				  String user,
				  String password,
				  int frequency,
				  String stationName)
    {
	this.server_name = server_name;
	this.server_port = server_port;
	this.user = user;
	this.password = password;
	this.frequency = frequency;
	this.stationName = stationName;
    }

   
    /*
     * Method to get DataURLs from the agents and send the values of those
     * DataURLs to the E&T Sender
     */
    private void doAgentProbing(SMRawDataRequest req, String eachAgentIP, String eachAgentPort)
    {
	// Fetched once per agent; the null check before send lets probing continue without sending
	// when no dispatcher is returned.
	ETDispatcherWrapper etDispatcher = ETDispatcherWrapper.getInstance();
	
	LocalLog.log(2,"In doAgentProbing with agentIP as , " + eachAgentIP + "  and port, " + eachAgentPort);
	String probeURL;
	String eachLine;
	BufferedReader in;
	// probeConnectWithStderr yields a socket pair read here as element 0 for command output and
	// element 1 for its stderr; declared outside the try so the finally can close both.
	Socket[] probSocket = null;
        
	LocalLog.log(1,"" + "Probing the Agent" + "");
	
	try
        {
	    probeURL = "snmp://";
	    probeURL += eachAgentIP + ":" + eachAgentPort + "/mod/srs-util/srs-utilBase?runadhoccommand.get_data_urls";
	    String[] arg = null;

	    LocalLog.log(1, "The initial probe URL is: " + probeURL);
	    // Runs over the SunMC session behind req, so it relies on the login done in trigger.
	    probSocket = req.probeConnectWithStderr(probeURL, arg);
                
	    LocalLog.log(1, "Status: Connected to: " + probSocket[0].getInetAddress() + ":" +
                             probSocket[0].getPort() + "  From " +
                             probSocket[0].getLocalAddress() + ":" +
                             probSocket[0].getLocalPort());
	    InputStream inStream = probSocket[0].getInputStream();
	    in = new BufferedReader (new InputStreamReader(inStream));
	    eachLine = null;

	    int count = 0;
	    // Each output line of the first probe gets its own probe connection; a failure on one line
	    // is logged by the inner catches and the loop moves on to the next line.
	    while ((eachLine = in.readLine()) != null)
            {
		// Header text put in front of the data stream; it stays empty unless the URL is a history
		// request that returned data.
		String result = new String();
		count++;
		LocalLog.log(2, "Executing for each probe URL  ");
		/* 
                 * Open and connect socket to execute each DataURL
                 * and send it to the E&Tsender
                 */
		
		String dataEachLine = null;
		
		String dataProbeURL = "snmp://" + eachAgentIP + ":" + eachAgentPort + "/" + eachLine;
		LocalLog.log(1, "Probe URL " + count + " is: " + dataProbeURL);
		Socket[] dataProbSocket = null;
		
		try
                {
		    dataProbSocket = req.probeConnectWithStderr(dataProbeURL, arg);
		    
		    LocalLog.log(2,  "Creating InputStream");
		    InputStream dataInStream = dataProbSocket[0].getInputStream();
		    if(dataProbeURL.indexOf("get_history") > 0)
		    {
			PushbackInputStream pis = new PushbackInputStream(dataInStream);
			int b = 0;
			// One byte is read to test for an empty history stream; an empty one is not sent, and
			// the continue still runs the finally that closes this URL's sockets.
			if((b = pis.read()) == -1)
			{
			    LocalLog.log(1,  " Empty history Data ");
			    continue;
			}
			else
			{
			    LocalLog.log(1,  "  History Data has value ");
			    // Pushing the byte back means the stream sent still begins with the first data
			    // byte.
			    pis.unread(b);
			    dataInStream = pis;
			    LocalLog.log(1,  "Setting for History data");				
			    result = result.concat("<info type=\"History\">" + "[!CDATA[" + "\n");
			    result = result.concat("StationName {" + stationName + "}" + '\n');
			    result = result.concat("HostIPAddress {" + eachAgentIP + "}" + '\n');
			}
		    }
		    ByteArrayInputStream bin = new ByteArrayInputStream(result.getBytes());
		    // The dispatcher receives the header bytes and then the probe output as one stream;
		    // for non-history URLs the header part is empty.
		    SequenceInputStream sis = new SequenceInputStream(bin, dataInStream);
		    
		    try 
		    {
			LocalLog.log(1, "\nThe data being sent to E&T sender\n");
			
			// A send failure is caught on its own so the stderr of this URL is still read.
			if(etDispatcher != null)
			    etDispatcher.send(sis);
			
		    } 
		    catch(Exception exc) 
		    {
			LocalLog.log(0, "\nException while sending data.\n" + exc);
		    }
		    // stderr is read only after send returns, and its lines go to the log at level 2.
		    try
		    {
			LocalLog.log(2,  "Reading stderr");
			final InputStream dataErrStream = dataProbSocket[1].getInputStream();
			BufferedReader dataErr = new BufferedReader (new InputStreamReader(dataErrStream));
			
			// The watchdog closes stderr after 300000 ms (5 minutes), which ends a blocked read. The
			// interrupt after the read loop ends its sleep once stderr reaches its end.
			
			// Closes the stderr stream if it is not finished within the timeout
			Thread timeOut = new Thread()
			    {
				public void run() 
				{
				    try 
				    {
					Thread.sleep(300000);
					dataErrStream.close();
				    }
				    catch (Exception e) { }
				}
			    };
			timeOut.start();
			
			String lineStderr;
			while ((lineStderr = dataErr.readLine()) != null)
			    LocalLog.log(2, lineStderr);
			timeOut.interrupt();
			
			LocalLog.log(2,  "Read stderr");
		    }
		    catch (Exception e)
		    {
			LocalLog.log(2,  "Exception reading stderr", e);
		    }
		}
		catch (SMAPIException sma)
		{
		    LocalLog.log(0, "Exception occured :", sma);
		}
		catch (Exception exp)
		{
		    LocalLog.log(0, "Exception in try " + exp);
		}
		finally
		{
		    // Both sockets of this data URL are closed whether the send, the history check or the
		    // stderr read succeeded or threw.
		    close(dataProbSocket);
		}
		// Reads the stderr of the first probe to its end after each data URL, building a new
		// reader over the same stream each time.
		InputStream probeErrStream = probSocket[1].getInputStream();
		BufferedReader probeErr = new BufferedReader (new InputStreamReader(probeErrStream));
		eachLine = null;
		String probeErrLine;
		// Drain the stderr of the initial probe
		while ((probeErrLine = probeErr.readLine()) != null)
		    ;
	    }
	    LocalLog.log(1,  "DONE executing all the probe URL");
	}
	catch (Exception ee)
        {
	    // Any failure of the first probe, including a failed connect, ends probing of this agent;
	    // the finally still closes whatever sockets exist.
	    LocalLog.log(0, "Error encountered while trying to do a initial probe operation on this host:" + eachAgentIP + "\n Exception is: " + ee);
	}
	finally
	{
	    close(probSocket);
	}
    }

    /**
     * Errors on each close are ignored so one failure doesn't stop the rest; a null array is
     * skipped by the loop test and a null element falls into the catch.
     */
    private static void close(Socket[] sockets)
    {
	for (int i = 0; sockets != null && i < sockets.length; i++)
	{
	    try
	    {
		sockets[i].close();
	    }
	    catch (Exception e) { }
	}
    }
 

    /*
     * Walks the topology objects below an aview recursively and calls
     * doAgentProbing for the hosts reporting to this server
     */
    private void doNextLevel(String domainName, String topoName, SMTopologyRequest topoReq, 
			     SMRawDataRequest req, String serverIP)
    {
	LocalLog.log(2, "doNextLevel Called with " + topoName);

	SMTopologyEntityData[] topoData = null;
	SMTopologyEntityData data = null;

	try
	{
	    // Lists the entities directly below this topology URL; topoUrl, the same URL with a
	    // trailing slash, is how the view's own entry is recognised so it isn't walked again.
	    topoData = topoReq.getTopologyInfo(topoName);
	    String topoUrl = topoName + '/';

	    // The catch sits outside this loop, so one failing entity, such as a non-numeric port,
	    // ends the walk of the rest of this level.
	    for (int j = 0; j < topoData.length; j++)
	    {
		data = topoData[j];

		String family = data.getFamily();
		String polltype = data.getPollType();
		String eachAgentIP = data.getIpAddr();
		String eachAgentUrl = data.getTargetUrl();
		String eachAgentHost = data.getHostName();
		UcURL url = new UcURL(eachAgentUrl);
		String eachAgentPort = url.getPort();
		LocalLog.log(1,  "\n   Host is: " + eachAgentHost +
				   "  Port is: " + eachAgentPort + "  Family is: " + family + "  Polltype is: " + polltype);
		
		// Entities polled as snmp, ping, amod, dummy or aprox are not probed, only logged in the
		// else branch.
		if(polltype.compareTo("snmp") != 0 &&  polltype.compareTo("ping")!= 0 && polltype.compareTo("amod") != 0 && polltype.compareTo("dummy") != 0 && polltype.compareTo("aprox") != 0)
		{
		    // Nested domain entities are skipped; domains are visited only from the list trigger
		    // fetches.
		    if(family.compareTo("domain") == 0)
		    {
			LocalLog.log(2, "Skipping domain");
			continue;
		    }
		    else if((polltype.compareTo("aview") == 0) && (!data.getTargetUrl().equals(topoUrl)))
		    {
			// calling doNextLevel recursively
			doNextLevel(domainName, data.getTargetUrl(), topoReq, req, serverIP);
		    }
		    else if(polltype.compareTo("ahost") == 0)
		    {
			// The port taken from the target URL is parsed as an int to look up the entity's event
			// destination in this domain.
			SMTopologyEntityInfo topoInfo = topoReq.getTopologyEntityInfo(domainName, eachAgentHost, Integer.parseInt(eachAgentPort));
			String repUrl = topoInfo.getEventDest();
			String repServer = repUrl.substring(0, repUrl.lastIndexOf(":"));
			LocalLog.log(1, "Reporting server is: " + repServer + "    ServerIP is: " + serverIP);
			if(repServer.compareTo(serverIP) == 0)
			{
			    LocalLog.log(2, "Calling doAgentProbing");
			    doAgentProbing(req, eachAgentIP, eachAgentPort);
			}
		    }
		}
		else
		    LocalLog.log(2, "Status: object is a *" + polltype + "  Ignoring it");
	    }
	}
	catch(Exception e)
 	{
 	    LocalLog.log(0, "Exception in Method doNextLevel: " + e.getMessage());
	    e.printStackTrace();
	}
    }

    /*
     * Main method....to get all the domains, get their topology information
     * and then call doAgentProbing for agents
     */
    public synchronized void trigger()
    {
	// trigger is synchronized, so overlapping calls on one instance run one after another.
	LocalLog.log(1, "Attempting to Connect to SunMC server");
	SMLogin login;
	SMRawDataRequest req = null;

	try
        {
	    String publicKey = "687a8398ad4a85077d33b72a94e16ffde0c4ba023e9c9ba77b247cc25bd3cd0015bc24b7429916751e681fd02e5ad6eb5345eb7c75b39a1c304e0f000846aa470b755b0640af974e7fc70daa6191dff6efa31a09431bb5e9848b7dc4cf4b97e1dbca31792d2860ca5a5990dfb369e1bcf296274a4e4984c8089329679dd304cd";
	    login = new SMLogin();
	    login.connect (server_name, server_port, user, password, publicKey);

	    LocalLog.log(1, "Successfully Connected to the SunMC server ");

	    InetAddress serverAddress = null;
	    String serverIP = null;
	    // The dotted address of server_name is what the event destinations of the agents are
	    // matched against; a name that doesn't resolve throws and ends the whole trigger.
	    serverAddress = InetAddress.getByName(server_name);
	    serverIP = serverAddress.getHostAddress();
	    LocalLog.log(2, "ServerIP = " + serverIP);
	    /*
	     * Get the raw data request of the SunMC connection
	     */
	    req = login.getRawDataRequest();

	    LocalLog.log(2, "Topology Base URL = " + req.getTopologyBaseURL());
	    LocalLog.log(2, "Obtaining all the domains in this server context");

	    SMTopologyRequest topoReq = new SMTopologyRequest(req);
	    SMUserDomainRequest domRequest = new SMUserDomainRequest(req);
	    SMUserDomainData [] allDomains = domRequest.getAllConfiguredDomains();
	    SMUserDomainData eachDomain = null;
	    LocalLog.log(1, "Number of domains is: " + allDomains.length);

	    SMTopologyEntityData [] topEntities = null;
	    SMTopologyEntityData  data = null;

	    LocalLog.log(2, "Traversing each Domain");

	    /*
	     * Iterate through all domains in a sunmc context
	     */
	    for (int i = 0; i < allDomains.length; i++)
	    {
		eachDomain = allDomains[i];
		LocalLog.log(1, "Domain Name is " + eachDomain.getDomainName() + " DomainURL is: " + eachDomain.getDomainRootUrl());
		// The root URL with a trailing slash matches the domain's own aview entry so that entry
		// isn't walked as a child.
		String domainRootUrl = eachDomain.getDomainRootUrl() + '/';
		/*
		 * Get topology information of this domain
		 */
		topEntities  = topoReq.getTopologyInfo(allDomains[i].getDomainRootUrl());
		data = null;

		LocalLog.log(2, "Traversing each Topology object in this Domain " + allDomains[i].getDomainName());

		/*
		 * Get each topology object information and check for aview or ahost
		 */
		for (int j = 0; j < topEntities.length; j++)
		{
		    // Each top-level entity has its own try, so an error on one is logged and the next
		    // entity is still handled; an error fetching a domain's topology falls to the outer
		    // catch and ends the trigger.
		    try
                    {
			data = topEntities[j];

			String eachAgentHost = data.getHostName();
			String eachAgentIP = data.getIpAddr();
			String eachAgentUrl = data.getTargetUrl();
			String family = data.getFamily();
			String polltype = data.getPollType();
			UcURL url = new UcURL(eachAgentUrl);
			String eachAgentPort = url.getPort();
			LocalLog.log(1, "Host is: " + eachAgentHost +
				     "  Port is: " + eachAgentPort + "  Family is: " + family + "  Polltype is: " + polltype);

			if(polltype.compareTo("snmp") != 0 && polltype.compareTo("ping")!= 0 && polltype.compareTo("amod") != 0 && polltype.compareTo("dummy") != 0 && polltype.compareTo("aprox") != 0)
			{
			    if(family.compareTo("domain") == 0)
			    {
				LocalLog.log(2, "Status: Skipping domain");
				continue;
			    }
			    else if((polltype.compareTo("aview") == 0) && (!data.getTargetUrl().equals(domainRootUrl)))
			    {
				LocalLog.log(2, "Status: Object is aview type");
				/*
				 * if the topology object is of type "aview", then
				 * get its children topology information
				 */
				doNextLevel(allDomains[i].getDomainName(), data.getTargetUrl(), topoReq, req, serverIP);
			    }
			    else
				if(polltype.compareTo("ahost") == 0)
				{
				    /*
				     * If the topology object is of type "ahost" and
				     * reports to this server, probe its agent
				     */
				    LocalLog.log(2, "Status: Object is ahost type");
				    // Same lookup as in doNextLevel: the port of the target URL must parse as an
				    // int, and the event destination's host part is compared with serverIP.
				    SMTopologyEntityInfo topoInfo = topoReq.getTopologyEntityInfo(allDomains[i].getDomainName(), eachAgentHost, Integer.parseInt(eachAgentPort));
				    String repUrl = topoInfo.getEventDest();
				    LocalLog.log(1, "Reporting URL is: " + repUrl);
				    String repServer = repUrl.substring(0, repUrl.lastIndexOf(":"));
				    LocalLog.log(1, "Reporting server is: " + repServer + "   serverIP is: " + serverIP);
				    if(repServer.compareTo(serverIP) == 0)
				    {
					LocalLog.log(2, "Calling doAgentProbing");
					doAgentProbing(req, eachAgentIP, eachAgentPort);
				    }
				}
			}
			else
			    LocalLog.log(2, "Status: object is a " + polltype + "  Ignoring it");
		    }
		    catch(Exception e2)
		    {
			LocalLog.log(0, "Exception: " + e2.getMessage());
		    }
		}
	    }
	    LocalLog.log(1, "\nAll the data sent to E&T Sender");
	}
	catch(Exception ex)
	{
	    LocalLog.log(0, "Exception while trying to connect to SunMC server: " + ex.getMessage());
	}
	finally
	{
	    // Disconnects the session after every domain is walked or after a failure; req is still
	    // null if login failed before getRawDataRequest, and then nothing is disconnected.
	    if(req != null)
		req.disconnect();
	}
    }

} // DataGatherer
