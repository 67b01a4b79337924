package com.sun.esmc.et.sender;

import com.sun.esmc.util.Interrupter;
import com.sun.symon.base.client.SMLogin;
import com.sun.symon.base.client.SMRawDataRequest;
import com.sun.symon.base.client.module.SMModuleData;
import com.sun.symon.base.client.module.SMModuleRequest;
import com.sun.symon.base.client.topology.SMTopologyEntityData;
import com.sun.symon.base.client.topology.SMTopologyEntityInfo;
import com.sun.symon.base.client.topology.SMTopologyRequest;
import com.sun.symon.base.client.topology.SMUserDomainData;
import com.sun.symon.base.client.topology.SMUserDomainRequest;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

/** 
 * TopoInfoThread.java
 *
 * This class is the main thread responsible for fetching topology 
 * information from SunMC console and sending to Common Console.
 */

public class TopoInfoThread extends Thread {
    /*
     *  Topology/Console related global variables.
     */
    // Type of object in topology
    private static final String NODE  = "node";
    private static final String GROUP  = "group";

    private ETDispatcher dispatcher;
    private String serverHost  =
        (String)ETSenderEnv.getProperty("SUNMC_SERVER", "localhost");
    private String serverPort  =
        (String)ETSenderEnv.getProperty("SUNMC_PORTNO", "2099");
    private String userName    =
        (String)ETSenderEnv.getProperty("SUNMC_USER", "sunmcuser");
    private String userPasswd  =
        (String)ETSenderEnv.getProperty("SUNMC_PASSWORD", 
                                    "sunmcpassword");
    private String publicKey   =
        (String)ETSenderEnv.getProperty("SUNMC_KEY", 
                                    "687a8398ad4a85077d33b72a94e16ffde0c4ba023e9c9ba77b247cc25bd3cd0015bc24b7429916751e681fd02e5ad6eb5345eb7c75b39a1c304e0f000846aa470b755b0640af974e7fc70daa6191dff6efa31a09431bb5e9848b7dc4cf4b97e1dbca31792d2860ca5a5990dfb369e1bcf296274a4e4984c8089329679dd304cd");
    private String interruptTime =
        (String)ETSenderEnv.getProperty("CLIENTAPI_TIMEOUT", "15");
    /**
     * Compared ignoring case after trimming; any value other than "true" turns merging off.
     */
    private String aggregateModule =
        (String)ETSenderEnv.getProperty("AGGREGATE_MODULES", "true");

    /**
     * The FAKE_* values are only used when FAKE_NODE_MECHANISM is "true".
     */
    private String fakeFamily =
	(String)ETSenderEnv.getProperty("FAKE_FAMILY", 
					"sun4u-Sun-Ultra-80");
    private String fakeModules =
	(String)ETSenderEnv.getProperty("FAKE_MODULES", 
					"mib2-simple,kernel-reader-simple,agent-stats");
    private String fakeNodeMechanism =
        (String)ETSenderEnv.getProperty("FAKE_NODE_MECHANISM", "true");

    
    private Vector knownGroups =
	ETSenderEnv.SUNMC_GROUPS;

    private String serverIP   = null;

    /*  Timeout object responsible for establishing
     *  timeout interval for any Client API calls to
     *  SunMC Server. After the specified interval if 
     *  there is no response the thread is aborted
     */
    private Interrupter timeOut = null;

    /*
     * SMRawDataRequest object for issuing requests
     * to the Server.
     */
    private SMRawDataRequest req = null;

    /*
     * SMModuleRequest object for fetching module relate 
     * information from the Server.
     */
    private SMModuleRequest modreq = null;
    
    /*
     * SMTopologyRequest object for fetching topological
     * entity related information from the Server.
     */ 
    private SMTopologyRequest  topoReq = null;

    /*
     *  Topology information object which adds topology
     *  provider information.
     */
    private TopologyProvider provider = null;

    /**
     * Filled by getNextLevel while walking the domains and sent as one full update.
     */
    private Vector  groups = null;
    private Vector  nodes  = null;

    private PrintWriter out = null;
    
    /*
     * Constructor.
     */
    public TopoInfoThread (ETDispatcher dispatcher, HttpServletResponse res)
    {
	/*
	 *  Setup the dispatcher.
	 */ 
	this.dispatcher = dispatcher;


        /* Initialize objects */
	groups = new Vector();
	nodes  = new Vector();

    }


    /*
     * Adds the node to the given list unless a node with the same
     * name is already known; modules of known nodes are merged.
     */
    private Vector  addNode(TopologyNode node, Vector mynodes, String type){
	boolean nodefound = false;
	// Matches are always looked up in the top-level node list and in every group, whichever list
	// the caller passes in; names compare case-insensitively.
	for(Enumeration enumeration = nodes.elements();enumeration.hasMoreElements();){
	    TopologyNode oldnode = (TopologyNode)enumeration.nextElement();
	    if(oldnode.getName().equalsIgnoreCase(node.getName())){
		ETSenderEnv.log(2,
				"[Topology] node found :" + oldnode.getName());
		String oldmodel = oldnode.getModel();
		String newmodel = node.getModel();
		nodefound = true; 
		// The model only moves from a value without "-platform" to one with it, never back, so a
		// later, less specific report cannot overwrite a platform model.
		if(oldmodel.indexOf("-platform") == -1 && newmodel.indexOf("-platform") != -1){
		    ETSenderEnv.log(2,
				    "[Topology] setting model value :" + 
				    newmodel);
		    oldnode.setModel(newmodel);
		}
		for(Enumeration newmods = node.getModules().elements();newmods.hasMoreElements();){
		    ETSenderEnv.log(2,"[Topology] new node module :" + 
				    node.getModules().toString());
		    TopologyModule newmodule = (TopologyModule)newmods.nextElement();
		    Vector oldmods = oldnode.getModules();
		    boolean found = false;
		    for(Enumeration mods = oldmods.elements();mods.hasMoreElements();){
			TopologyModule oldmodule = (TopologyModule)mods.nextElement();
			// Modules count as the same when their names match ignoring case; only modules not yet
			// present are appended.
			if(newmodule.getName().equalsIgnoreCase(oldmodule.getName())){
			    ETSenderEnv.log(2,
					    "[Topology] module found :" 
					    + newmodule.getName());
			    found = true;
			}	     
		    }
		    if(!found){
			ETSenderEnv.log(2,
					"[Topology] adding module :" + 
					newmodule.getName());
			oldmods.add(newmodule);
		    }
		}
	    }
	}

	for(Enumeration enumeration = groups.elements();enumeration.hasMoreElements();)
	{
	    TopologyGroup group = (TopologyGroup)enumeration.nextElement();
	    for(Enumeration genum = group.getNodes().elements();genum.hasMoreElements();){
		boolean removeNode = false;
		TopologyNode oldnode = (TopologyNode)genum.nextElement();
		if(oldnode.getName().equalsIgnoreCase(node.getName())){
		    ETSenderEnv.log(2,
				    "[Topology] node found :" + 
				    oldnode.getName());
		    // For a top-level node, a same-named node inside a group is taken out of that group
		    // below, so the host is sent only once, as a top-level node; for a group member the
		    // match only marks the node as known so it is not added again.
		    if(type.equals(this.NODE)){
			/* We are checking node list instead of group node list*/
			ETSenderEnv.log(2,
			"[Topology] Remove Node:" + removeNode);
			removeNode= true;
		    }else{
			nodefound = true;
		    }
		    String oldmodel = oldnode.getModel();
		    String newModel = node.getModel();
		    if(oldmodel.indexOf("-platform") == -1 && newModel.indexOf("-platform") != -1 && !removeNode){
			ETSenderEnv.log(2,
					"[Topology] setting model value :" + 
					newModel);
			oldnode.setModel(newModel);
		    }
		    for(Enumeration newmods = node.getModules().elements();newmods.hasMoreElements();){
			ETSenderEnv.log(2,
					"[Topology] new node module :" + 
					node.getModules().toString());
			TopologyModule newmodule = (TopologyModule)newmods.nextElement();
			Vector oldmods = oldnode.getModules();
			boolean found = false;
			for(Enumeration mods = oldmods.elements();mods.hasMoreElements();){
			    TopologyModule oldmodule= (TopologyModule)mods.nextElement();
			    if(newmodule.getName().equalsIgnoreCase(oldmodule.getName())){
				ETSenderEnv.log(2,
						"[Topology] module found :" + 
						newmodule.getName());
				found = true;
			    }
			}
			if(!found){
			    ETSenderEnv.log(2,"[Topology] adding module:" + 
					    newmodule.getName());
			    oldmods.add(newmodule);
			}
		    }	
		    if(removeNode){
		    ETSenderEnv.log(2,
				    "[Topology] Removing node from group listing.");
			Vector oldmods = oldnode.getModules();
			// The old module list already holds the merged modules at this point, so the top-level
			// node keeps everything the group copy had gathered.
			node.setModules(oldmods);
			group.removeNode(oldnode);
			
		    }
		}
	    }	
	}
	// The node is appended to the given list only when no same-named node was found in the
	// top-level list or, for group members, in any group.
	if(!nodefound){
	    ETSenderEnv.log(2,
			    "[Topology] adding node :" + 
			    node.getName());
	    mynodes.add(node);
	}
	return mynodes;
    }

    

    /**
     *  Check for provider node in response
     *  if there is none found 
     *  create a default node based on env. settings.
     */
    private void checkForProviderNode()
    {
	boolean foundProviderNode = false;
	for(Enumeration enumeration = nodes.elements();enumeration.hasMoreElements();)
	{
	    TopologyNode node = (TopologyNode)enumeration.nextElement();
	    // The server counts as present when a node name starts with serverHost, ignoring case;
	    // e.g. "srv" matches both "SRV" and "srv-b".
	    if(node.getName().toUpperCase().startsWith(serverHost.toUpperCase()))
	    {
		foundProviderNode = true;
		break;
	    }
	}
	
	if(!foundProviderNode)
	{
	    for(Enumeration enumeration = 
		    groups.elements();enumeration.hasMoreElements();)
	    {
		TopologyGroup group = (TopologyGroup)enumeration.nextElement();
		for(Enumeration ienum = group.getNodes().elements();ienum.hasMoreElements();)
		{
		    TopologyNode node = (TopologyNode)ienum.nextElement();
		    if(node.getName().toUpperCase().startsWith(serverHost.toUpperCase()))
		    {
			foundProviderNode = true;
			break;
		    }
		}
	    }
	}

	if(!foundProviderNode)
	{
	    ETSenderEnv.log(2,"[Topology] Adding fake SunMC server node !");
	    StringTokenizer modules = new StringTokenizer(fakeModules,",");
	    Vector mods = new Vector();
	    while(modules.hasMoreTokens())
	    {
		mods.add(new TopologyModule(modules.nextToken(),
					    "sun",
					    "1.0",
					    "NONE",
					    "NONE",
					    "NONE"));
		    
	    }
	    // The substitute node uses serverIP, so it is only built after the server address has been
	    // resolved.
	    nodes.add(new TopologyNode("ADD",
				       serverIP ,
				       serverHost,
				       fakeFamily,
				       "NONE",
				       mods));
	    
	    
	    return;
	    
	}
	
    }

   
    /**
     * Creates topology node from the input entity.
     */
    private TopologyNode createNode(SMTopologyEntityData data)
    {
	String type   = "ADD";
	String serial = "NONE";

	Vector modules =new Vector();
	// Modules are only read for "ahost" entities; others get an empty list.
	if(data.getPollType().equals("ahost")){
	    modules = getModules(data);
	}
	ETSenderEnv.log(2,"[Topology] Node Modules are :" + 
			modules.toString());
	TopologyNode node = new TopologyNode(type,
					     data.getIpAddr(),
					     data.getHostName(),
					     data.getFamily(),
					     serial,
					     modules);
	return node;
    }

    /**
     * Fetch topology information.
     */
    private void fetchTopologyInfo()
    {
        try
        {


	    ETSenderEnv.log(1,
			    "--------- [Topology] START FETCHING TOPOLOGY INFORMATION [Topology] ----------");

	    /*
	     * Resolve the ip address of the sunmc server.
	     */
	    
	    if(serverHost.equals("localhost"))
		serverIP = InetAddress.getLocalHost().getHostAddress();
	    else
		serverIP = InetAddress.getByName(serverHost).getHostAddress();
	    
	    ETSenderEnv.log(2,"[Topology] server ip :" + serverIP);

	    /* Try to connect to SunMC server */
	    SMLogin login = new SMLogin();
	    // A non-numeric port throws here; the catch below logs it and no message is sent.
	    login.connect(serverHost,new Integer(serverPort).intValue(),
			  userName,userPasswd,publicKey);

	    ETSenderEnv.log(2,"[Topology] connected to sunmc.");
	    
	    /* Get Raw Data Request and use it to make any
	     * subsequent calls. 
	     */
	    
	    req = login.getRawDataRequest();
	    
	    /*
	     * Instantiate SMModuleRequest.
	     */
	    ETSenderEnv.log(2,"[Topology] creating module request object.");
	    modreq =  new SMModuleRequest(req);
	    
	    /*
	     * Get all configured user domains.
	     */
	    ETSenderEnv.log(2,"[Topology] create userdomain request");
	    SMUserDomainRequest domReq =  new SMUserDomainRequest(req);
	    // Every client API call is bracketed by start and stop of the timer, so a call that hangs
	    // is interrupted after CLIENTAPI_TIMEOUT.
	    startTimeOut(Thread.currentThread());
	    SMUserDomainData[] domData =
		domReq.getAllConfiguredDomains();
	    stopTimeOut();

	    /*
	     * SMTopologyRequest instance used for all user domains.
	     */
	    topoReq = 
		new SMTopologyRequest(req);


	    provider = 
		new TopologyProvider(serverHost,
				     "Sun",
				     req.getServerVersion("overall"),
				     "NONE");
	    SMTopologyEntityData[] topoData = null;
	    SMTopologyEntityData   data     = null;
	    
            /* 
	     * For each domain recursively find all ahost & aview entities.
	     */

	    for(int i=0; i<domData.length; i++)
	    {
		String domaineName = domData[i].getDomainName();

		ETSenderEnv.log(2,"[Topology] domain name :" + 
				domaineName);

		getNextLevel(domaineName,
			     domData[i].getDomainRootUrl(),
			     topoReq);
	    }

	    /* This is to create a fake node in case the 
	       provider node is not found in the 
	       fetched topology 
	    */

	    if(fakeNodeMechanism.trim().equalsIgnoreCase("true")){
		checkForProviderNode();
	    }

	    /*
	     *  Generate the message for full update.
	     *  Note topology group can't have any empty nodes.
	     *  The groups which have empty nodes list are skipped.
	     */
	    
	    TopologyMessage msg = toTopologyMessage();
		
	    
	    /*
	     * Send the message to Common Console.
	     */
	    send(msg);
        }
        catch(Exception e)
        {
	    
	    ETSenderEnv.log(0,
			    "[Topology] Exception occured while fetching topology :",e);
        }

	ETSenderEnv.log(1,"--------- [Topology] END FETCHING TOPOLOGY INFORMATION [Topology] ----------");

	// The catch above swallows all errors, so the disconnect runs on every path once a request
	// object exists.
	if(req != null){
	    req.disconnect();
	}
    }

    /*
     *  Fetch the host and port from url.
     */

    private String[] getAgentFromTargetUrl(String targetUrl){

	/*
	 * Fetch the AgentName and Port
	 */
	StringTokenizer tokenizer = new StringTokenizer(targetUrl,":");
	String scheme = "";
	String host   = "";
	String port   = "";
	String path   = "";
	String[] data = new String[2];
	data[0]       = ""; data[1] = "";
	
	try{
	    scheme = tokenizer.nextToken();
	    if(scheme.equals("snmp"))
		{
		    // With an empty delimiter set the rest of the URL, starting at the colon after the
		    // scheme, comes back as a single token, e.g. "://host:161/x".
		    String next = tokenizer.nextToken("");
		    if(next.substring(0,3).equals("://"))
			{
			    tokenizer = 
				new StringTokenizer(next.substring(3),
						    "/");
			    String hostport = tokenizer.nextToken();
			    int index = hostport.indexOf(':');
			    if(index < 0)
				data[0] = hostport;
			    else 
				{
				    data[0] = hostport.substring(0,index);
				    data[1] = hostport.substring(index+1);
				}
			   
			    
			}
		}
	}
	catch(Exception exception){
	    ETSenderEnv.log(0,
			    "[Topology] Exception occured while getting agent from url:",
			    exception);
	    
	}
	return data;


    }

    /**
     *  Fetch the modules loaded on the node.
     */

    private Vector getModules(SMTopologyEntityData data){

	Vector modules = new Vector();

	String agent_name = null;
	int agent_port = 161;
	String[] agentData = new String[2];
	agentData = getAgentFromTargetUrl(data.getTargetUrl());
	agent_name = agentData[0];
	agent_port = new Integer(agentData[1]).intValue();

	// Up to three passes over all modules; a pass that ends without an exception reaches the break
	// below.
	for(int ccount = 0; ccount < 3; ccount++){
	    try{
		String[][] loadmodinfo = null;
		Vector modV = null;
		SMModuleData param = null;
		String vendor = "sun";
		String version = "1.0";
		String name;
		String instance = "";
		String module = "";
		String model = "NONE"; 
		String serial = "NONE";
		String params = "";
		String description = "NONE";
		
		startTimeOut(Thread.currentThread());
		loadmodinfo = modreq.getLoadedModuleInfo(agent_name,
							 agent_port);
		stopTimeOut();
		
		for(int i = 0; i< loadmodinfo.length; i++){
		    startTimeOut(Thread.currentThread());
		    String[] moduleInfo = null;
		    try{
			moduleInfo = modreq.getModuleFromURL(loadmodinfo[i][1]);
		    }catch(Exception iex){
			ETSenderEnv.log(0,
					"[Topology] Exception occured while getting module from URL :",
					iex);
			moduleInfo = null;
			continue;
		    }finally{
			stopTimeOut();
		    }
		    name   = moduleInfo[0];
		    module = moduleInfo[0];
		    instance = moduleInfo[1];
		    // A module with an instance is named "module+instance", e.g. "mib2" with instance "a"
		    // gives "mib2+a".
		    if(!instance.equals(""))
			name   = name +"+"+instance; 
		    modV = null;
		    // Trying to get module data 
		    
		    for(int icount = 0; icount < 3; icount++){
			ETSenderEnv.log(2,
					"[Topology] Fetching data for module :" + 
					name + " on " +agent_name);
			startTimeOut(Thread.currentThread());
			try{
			    modV = modreq.getModuleData(agent_name, 
							agent_port,
							module);
			    // Setting the counter to 3 ends the retries after a successful call.
			    icount = 3;
			}catch(Exception iex){
			    ETSenderEnv.log(0,
					    "[Topology] Exception occured while fetching module data :",
					    iex);
			    modV = null;
			}
			stopTimeOut();
		    }
		    if(modV == null){
			ETSenderEnv.log(0,
					"[Topology] No module data for "
					+ module+ " on " +agent_name);
			continue;
		    }
		    for(int k = 0; k < modV.size(); k++){
			param = (SMModuleData)(modV.elementAt(k));
			// For an instanced module only the data entries of that same instance are turned into
			// modules.
			if(!instance.equals("")){
			    if(!instance.equals(param.getModuleInstance()))
			    continue;
			}

			for(int icount = 0
				; icount < 3
				; icount++){
			    try{
				startTimeOut(Thread.currentThread());
				params = 
				    modreq.getModuleParams(agent_name,
							   agent_port,
							   param.getModule(),
							   param.getModuleInstance() );
				icount = 3;
				stopTimeOut();
				vendor = getParamValue(params,"enterprise");
				version = getParamValue(params,"version");
			    }catch(Exception ex){
				ETSenderEnv.log(0,
						"[Topology] Exception occured while fetching module parameters",
						ex);
				vendor = "sun";
				version = "1.0";
			    }
			}
		    
			description = param.getModuleDescription();
			if(description == null)
			    description = "NONE";
		
			TopologyModule mod = 
			    new TopologyModule(name,
					       vendor,
					       model,
					       serial,
					       version,
					       description);
		    
			modules.add(mod);
		    }
		}
	    }catch(Exception e){
		    ETSenderEnv.log(0,
				    "[Topology] Exception occured while fetching modules ...:",
				    e);
		    continue;
	    }
	    finally{
		stopTimeOut();
	    }
	    break;
	}

	return modules;

    }



    /*
     * Method to get the next level in topology.
     */
    private void getNextLevel(String domaineName, 
                              String topoName,
                              SMTopologyRequest topoReq)
    {
	ETSenderEnv.log(2,"[Topology] inside getNextLevel()");

	SMTopologyEntityData[] topoData = null;
	SMTopologyEntityData   data     = null;
	try
	{
	    startTimeOut(Thread.currentThread());
	    topoData = topoReq.getTopologyInfo(topoName);
	    stopTimeOut();

	    for(int j=0; j<topoData.length; j++)
		{
		    data = topoData[j];
		    if(data.getPollType().equals("aview"))
			{
			    // A view whose target URL is its own URL plus "/" is treated as empty and skipped,
			    // so the walk never recurses into the same level.
			    String topoUrl = topoName + '/' ;
			    if(!data.getTargetUrl().equals(
							   topoUrl))
				{
				    boolean isView = true;
				    for( int l = 0; l < this.knownGroups.size(); l++){

					ETSenderEnv.log(2,"[Topology] familytype :"
							+ data.getFamily() + 
							" & known group is :"
							+ this.knownGroups.elementAt(l).toString() +".");


					// A view whose family matches a configured group name becomes a group. Its
					// members are read one level deep and are not walked further.
					if( data.getFamily().trim().
					    equalsIgnoreCase(this.knownGroups.elementAt(l).toString().trim()))
					    {
						isView = false;
						ETSenderEnv.log(2,"[Topology] Composite Object found.");


						SMTopologyEntityData[] groupTopoData = null;
						SMTopologyEntityData   groupData     = null;
						Vector groupNodes = new Vector();
						boolean discard = true;
						startTimeOut(Thread.currentThread());
						try{
						    groupTopoData = 
							topoReq.getTopologyInfo(data.getTargetUrl());
						}catch(Exception ex){
						    ETSenderEnv.log(0,
								    "[Topology] Exception occured while getting topology info.",
								    ex);
						    // A failed fetch drops this composite object; isView is already false,
						    // so it is not walked as a view either.
						    continue;
						}finally{
						    stopTimeOut();
						}

						for(int k = 0; k < groupTopoData.length; k++){
						    groupData = groupTopoData[k];

						    // The group is kept if at least one member reports to this server, but
						    // every member is still added to it.
						    if(this.getServerContext(domaineName,groupData).equals(serverIP))
						    discard = false;

						    TopologyNode groupNode = createNode(groupData);
						    if(aggregateModule.trim().equalsIgnoreCase("true")){
							groupNodes = addNode(groupNode,groupNodes,this.GROUP);
						    }
						    else
						    {
							ETSenderEnv.log(2,
									" [Topology] Aggregate flag :" + 
									aggregateModule + ".");
							groupNodes.add(groupNode);
						    }
						}
						if(!discard)
						    {
							TopologyGroup group = new TopologyGroup(data.getDesc(),
												data.getFamily(),
												groupNodes);
							groups.add(group);	     
						    }
						break;
					    }
				    }
				    if(isView)
					{
					    // A plain view is only descended into when the host in its own target URL
					    // equals the server IP.
					    if(this.getViewServerContext(domaineName,data).equals(this.serverIP)){
						getNextLevel(domaineName,data.getTargetUrl(),topoReq);  
					    }else{
						/*
						 * Indicate that view is filtered.
						 */ 
						ETSenderEnv.log(2,
								"[Topology] Gave up " + 
								data.getTargetUrl() + " in domain " + 
								domaineName);
					    } 
					}
				}
			    else
				{
				    ETSenderEnv.log(
						    0,
						    "[Topology] Empty topology object, let's skip it...:" 
						    + data.getTargetUrl()); 
				}
			}
		    else if(data.getPollType().equals("ahost"))
			{
			    // Hosts whose events go to another server are left out.
			    if(this.getServerContext(domaineName,data).equals(this.serverIP)){
				TopologyNode node = createNode(data);
				if(aggregateModule.trim().equalsIgnoreCase("true")){
				    nodes = addNode(node,nodes,this.NODE);
				}
				else
				    {
					ETSenderEnv.log(2,
							"[Topology] Aggregate flag :" + 
							aggregateModule + ".");
					nodes.add(node);
				    }
			      
			      
			    }
			}
		}
	}
	catch(Exception e)
	{
	    ETSenderEnv.log(0,
			    "[Topology] Exception occured while fetching "
			    +"topology :",e);
	}
    }

    /*
     *  Fetch the parameter value from the parameter string.
     */
    private String getParamValue(String parameters, String param)
    {
	String value = "";
	
	// The parameter is found as " name =" and its value runs up to the next ";", with quotes
	// blanked and trimmed. For example, ' version = "2.0";' gives "2.0". A missing parameter gives
	// "".
	String pattern = " "+param+" =";
	int index = parameters.indexOf(pattern);
	if(index == -1)
	    return "";
	int start = index + pattern.length();
	int end = parameters.indexOf(";",start);
	value = parameters.substring(start,end);
	value = value.replace('"',' ');
	value = value.trim();
	return value;
    }
    
  
    private String getServerContext(String domaineName, SMTopologyEntityData data){
	
	String[] agentData = new String[2];
	String repUrl      = "";
	
	agentData = getAgentFromTargetUrl(data.getTargetUrl());
	// Without a host or a port no lookup is made and "" is returned, so the entity never matches
	// serverIP and is filtered out.
	if(agentData[0] == null || "".equals(agentData[0]) ||
	   agentData[1] == null || "".equals(agentData[1]))
	    return "";
	
	/*
	 * Fetch the AgentName and Port
	 */
	String agentName = agentData[0];
	int  agentPort   = Integer.parseInt(agentData[1]);
	
	for(int icount = 0; icount < 3; icount++){
	    
	    ETSenderEnv.log(1,
			    "[Topology] Fetching information about host :" 
			    + agentName);
	    
	    
	    try{
		
		startTimeOut(Thread.currentThread());
		SMTopologyEntityInfo topoInfo = 
		    topoReq.getTopologyEntityInfo(domaineName,
						  agentName,
						  agentPort);
		stopTimeOut();
		
		startTimeOut(Thread.currentThread());
		repUrl = topoInfo.getEventDest();
		icount = 3;
		stopTimeOut();
		// The event destination is cut at its last colon, e.g. "a.b.c.d:162" gives "a.b.c.d";
		// without a colon after position 0 the result is "" and never matches serverIP.
		if(repUrl.lastIndexOf(":") > 0)
		    return repUrl.substring(0,repUrl.lastIndexOf(":"));
		else
		    return "";
		
	    }catch(Exception e){
		
		ETSenderEnv.log(0,
				"[Topology] getTopologyEntity failed.",
				e);
		// Up to three attempts; a failure on the third returns "".
		if(icount == 3-1)
		    return "";
	    }
	    
	}
	return "";
	
    }

    private String getViewServerContext(String domaineName,
					SMTopologyEntityData data)
    {
	String[] agentData = new String[2];
	
	agentData = getAgentFromTargetUrl(data.getTargetUrl());
	if(agentData[0] == null || "".equals(agentData[0]) ||
	   agentData[1] == null || "".equals(agentData[1]))
	    return "";
		      
	return agentData[0];
    }


    public void run()
    {
	fetchTopologyInfo();
    }


    /*
     * Send the message using dispatcher.
     */
    private void send(Message msg)
    {
	try
	{	    
	    dispatcher.send(msg);
	}
	catch(Exception ex)
	{
	    
	    ETSenderEnv.log(0,
			    "[Topology] Exception occured while sending topo " +
			    "infomessage.",ex);
	}
    }


    
    /*
     * Start the timeout thread of specified
     * interval.
     */
    private void startTimeOut(Thread currThread)
    {
	try
	{
	    // Any running timer is stopped first, so at most one Interrupter watches this thread.
	    if(timeOut != null)
	    {
		stopTimeOut();
	    }
	    timeOut = new Interrupter(currThread,
				      new Integer(interruptTime).intValue());
	    timeOut.start();
	}
	catch(Exception ex)
	{
	    ETSenderEnv.log(0,
			    "[Topology] Exception occured while starting "+
			    "timeout thread :",ex);
	}
    }

    /*
     * Stop the timeout thread of specified
     * interval.
     */
    private void stopTimeOut()
    {
	try
	{
	    if(timeOut != null)
	    {
		timeOut.stop();
	    }
	}
	catch(Exception ex)
	{
	    ETSenderEnv.log(0,
			    "[Topology] Exception occured while stopping "+
			    "timeout thread :",ex);
	}
	// Cleared even when stopping fails, so the next start does not stop it again.
	timeOut = null;
    }
    
    private TopologyMessage toTopologyMessage()
    {
	Vector validGroups = new Vector();
	for(Enumeration enumeration = groups.elements();enumeration.hasMoreElements();)
	{
	    TopologyGroup group = (TopologyGroup)enumeration.nextElement();
	    // Groups without nodes are left out of the message; the top-level node list is sent as
	    // collected.
	    if(group.getNodes() == null || group.getNodes().size() <= 0)
	    {
		ETSenderEnv.log(1,
				"--------- [Topology] Group "+
				group.getName()+
				" is Empty [Topology] ----------");
		continue;
	    }
	    validGroups.add(group);
	}
	return new TopologyMessage("FULL"
				    ,provider,validGroups,nodes);
    }
}
