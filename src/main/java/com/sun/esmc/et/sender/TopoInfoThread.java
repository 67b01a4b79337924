/*
 * Builds one full topology snapshot from a management server and hands it to an ETDispatcher as a
 * TopologyMessage, running once on its own thread. fetchTopologyInfo logs in and walks each
 * configured domain through getNextLevel. getNextLevel recurses through views, records composite
 * groups and standalone hosts, and gets each agent's loaded modules through getLoadedModulesInfo.
 * Entries are indexed per host in nodeMap, so entryExists can reject repeats and mergeModules can
 * fold several entries for one host into one node. After the walk, groups and nodes are built from
 * groupModuleList and nodeModuleList, a substitute server node may be added, and the message is
 * sent. Each remote call is bracketed by startTimeOut and stopTimeOut, which share one Interrupter
 * field.
 */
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

public class TopoInfoThread extends Thread{
    /**
     * Type tags passed to entryExists; only NODE triggers the copying of a stored group member
     * into the standalone list.
     */
    private static final String NODE 		= "node";
    private static final String GROUP 		= "group";
    private ETDispatcher dispatcher;
    /**
     * Connection settings are read from ETSenderEnv when the instance is created, falling back to
     * the given defaults. serverPort is parsed with Integer.parseInt at connect time, so a
     * non-numeric value ends the fetch in its outer catch before anything is sent.
     */
    private String serverHost = (String)ETSenderEnv.getProperty("SUNMC_SERVER", "localhost");
    private String serverPort = (String)ETSenderEnv.getProperty("SUNMC_PORTNO", "2099");
    private String userName = (String)ETSenderEnv.getProperty("SUNMC_USER", "sunmcuser");
    private String userPasswd = (String)ETSenderEnv.getProperty("SUNMC_PASSWORD", "sunmcpassword");
    /**
     * Passed as the last argument of SMLogin.connect; it can be replaced through the SUNMC_KEY
     * property.
     */
    private String publicKey =
		(String)ETSenderEnv.getProperty("SUNMC_KEY", "687a8398ad4a85077d33b72a94e16ffde0c4ba023e9c9ba77b247cc25bd3cd0015bc24b7429916751e681fd02e5ad6eb5345eb7c75b39a1c304e0f000846aa470b755b0640af974e7fc70daa6191dff6efa31a09431bb5e9848b7dc4cf4b97e1dbca31792d2860ca5a5990dfb369e1bcf296274a4e4984c8089329679dd304cd");
/**
 * Parsed on each startTimeOut call and given to the Interrupter; a non-numeric value makes
 * startTimeOut log and leave no timer running.
 */
private String interruptTime = (String)ETSenderEnv.getProperty("CLIENTAPI_TIMEOUT", "15");
/**
 * Compared as a trimmed, case-insensitive "true"; any other value makes getNode build one node per
 * entry instead of merging entries per host.
 */
private String aggregateModule=(String)ETSenderEnv.getProperty("AGGREGATE_MODULES", "true");
/**
 * Settings for the substitute server node built by checkForProviderNode: its family, a
 * comma-separated module name list (the default yields three modules), and whether the check runs
 * at all (trimmed, case-insensitive "true").
 */
private String fakeFamily = (String)ETSenderEnv.getProperty("FAKE_FAMILY", "sun4u-Sun-Ultra-80");
private String fakeModules = (String)ETSenderEnv.getProperty("FAKE_MODULES", "mib2-simple,kernel-reader-simple,agent-stats");
private String fakeNodeMechanism = (String)ETSenderEnv.getProperty("FAKE_NODE_MECHANISM", "true");
/**
 * Family names that mark a view entity as a composite group in getNextLevel; each is matched
 * trimmed and case-insensitively against the entity's family.
 */
private Vector knownGroups =  ETSenderEnv.SUNMC_GROUPS;
/**
 * Resolved in fetchTopologyInfo and compared as text with the strings returned by getServerContext
 * and getViewServerContext, so it must be set before getNextLevel runs.
 */
private String serverIP;
    /**
     * At most one Interrupter runs at a time: startTimeOut stops any existing one before starting
     * a new one, and stopTimeOut clears the field.
     */
    private Interrupter timeOut;
    private SMRawDataRequest req;
    private SMModuleRequest modreq;
    private SMTopologyRequest topoReq;
    /**
     * Counts of entries that passed or failed entryExists, reset at the start of each fetch and
     * used only in log lines. An entry counts as unique even when it is later dropped for
     * reporting to another server.
     */
    private int uniqNodes = 0;
    private int dupNodes =0;
    private TopologyProvider provider;
    /**
     * Final TopologyGroup and TopologyNode objects that toTopologyMessage puts into the message;
     * groups are filtered there, nodes are not.
     */
    private Vector groups;
    private Vector nodes;
    /**
     * Start of the current fetch; getTimeDiff reports elapsed minutes from it.
     */
    private long beginTime = new Date().getTime();
    /**
     * nodeModuleList holds NodeModuleInfo entries for standalone hosts (parent null).
     * groupModuleList holds one Vector of member NodeModuleInfo for each kept composite group.
     */
    private ArrayList nodeModuleList = new ArrayList();
    private ArrayList groupModuleList= new ArrayList();
    /**
     * Keyed by trimmed, lower-cased host name. Each value is an ArrayList of every NodeModuleInfo
     * recorded for that host, group members and standalone entries alike, so "Web1 " and "web1"
     * share one list.
     */
    private HashMap nodeMap =  new HashMap(300);
    private PrintWriter out = null;

    /**
     * Only the dispatcher is stored and empty result vectors are created; nothing is fetched until
     * the thread runs.
     */
    public TopoInfoThread(ETDispatcher dispatcher,HttpServletResponse res) {
        this.dispatcher = dispatcher;
        this.groups = new Vector();
        this.nodes = new Vector();
    }

    /**
     * Appends the entry to its host's list in nodeMap, creating the list on first use. Any
     * failure, such as a null host name, is logged with its cause and rethrown as a plain
     * Exception with a fixed message. Inside entryExists that throw lands in its catch, which
     * returns true.
     */
    private void addToNodeMap(NodeModuleInfo newEntry,String type)  throws Exception
     {
       try{
            String key = newEntry.node.getHostName().trim().toLowerCase();
            ETSenderEnv.log(2,
                                "[Topology] adding new val in node map for key "+key);
            ArrayList values = null;

            if(nodeMap.containsKey(key)){
                     values  = (ArrayList)nodeMap.get(key);
                }else{
                    values =  new ArrayList();
                }
            // An existing list is updated in place; the put only matters for a new list.
            values.add(newEntry);
            nodeMap.put(key,values);
          }catch(Exception e){
            ETSenderEnv.log(0,
                    "[Topology] Exception while adding to Node map :",e);
                    throw new Exception("Exception while adding to Node map");
            }
    }

    /**
     * Runs after the node and group lists are built and needs serverIP from fetchTopologyInfo. It
     * looks for a node whose name begins with serverHost, compared case-insensitively, so with
     * serverHost "mgr" a node named "MGR01.lab" counts as found. If nothing matches, it appends a
     * node for the server itself, using serverIP, serverHost and the FAKE_ settings.
     */
    private void checkForProviderNode(){

        boolean foundProviderNode = false;

            // Look at with top-level nodes
            Enumeration enumeration = nodes.elements();
            while (enumeration.hasMoreElements()) {
                TopologyNode node = (TopologyNode)enumeration.nextElement();
                if ((node.getName().toUpperCase()).
                    startsWith(this.serverHost.toUpperCase())) {
                    foundProviderNode = true;
                    break;
                }
            }


        // Group members are scanned only when no top-level node matched.
        if (!foundProviderNode) {
            // Look at with aggregators nodes

            enumeration = groups.elements();
            nextGroup: while (enumeration.hasMoreElements()) {
                TopologyGroup group = (TopologyGroup)enumeration.nextElement();

                Enumeration enum2 = group.getNodes().elements();
                while (enum2.hasMoreElements()) {
                    TopologyNode node = (TopologyNode)enum2.nextElement();
                    if ((node.getName().toUpperCase()).
                        startsWith(this.serverHost.toUpperCase())) {
                        foundProviderNode = true;
                        // Jumps to the next group rather than leaving the outer loop; the flag
                        // stays true, so the remaining groups are scanned without further effect.
                        continue nextGroup;
                    }
                }
            }
        }

        if (!foundProviderNode) {
            ETSenderEnv.log(2,
                            "[Topology] Adding fake SunMC server node !");

            // Each comma-separated name in FAKE_MODULES becomes a module with vendor "sun",
            // version "1.0" and NONE for the other fields. StringTokenizer drops empty tokens, so
            // "a,,b" gives two modules.
            StringTokenizer modules = new StringTokenizer(fakeModules,",");
            Vector mods = new Vector();
            while(modules.hasMoreTokens())
            {
              mods.add(new TopologyModule(modules.nextToken(), "sun", "NONE", "NONE", "1.0", "NONE"));
            }

            // Create the host entity 'SunMC manager'
            nodes.add(new TopologyNode("ADD",this.serverIP,
                                this.serverHost,this.fakeFamily,
                                "NONE",
                                mods));
        }

    }


    /**
     * The host's node with the modules of all its entries merged, or, with AGGREGATE_MODULES
     * off, the node of this entry alone.
     */
    private TopologyNode getNode(SMTopologyEntityData data,Vector moduleInfo){
        // The merged node ignores moduleInfo and is null when every entry for the host was already
        // merged, so the callers' null checks drop later entries of a host that has already been
        // emitted.
        if(aggregateModule.trim().equalsIgnoreCase("true")){
            return mergeModules(data.getHostName());
        }
        ETSenderEnv.log(2,
            "[Topology] Aggregate flag :" +
            aggregateModule + ".");
        return createNode(data,moduleInfo);
    }

    /**
     * Creates topology node from the input entity.
     */
    private TopologyNode createNode(SMTopologyEntityData data,Vector moduleInfo){
        String type             = "ADD";
        // getModuleDataInfo parses the agent port outside its try, so an entry with no port in its
        // target URL throws here and the caller's catch skips it.
        Vector modules  =   getModuleDataInfo(data,moduleInfo);
        String serial = "NONE";
          return new TopologyNode(type,
                                        data.getIpAddr(),
                                        data.getHostName(),
                                        data.getFamily(),
                                        serial,
                                        modules);
    }


    private boolean entryExists(SMTopologyEntityData newEntry,String type)
    {
        boolean found = false;

            try{
                String key = newEntry.getHostName().trim().toLowerCase();

                if(nodeMap.containsKey(key))
                {
                    ETSenderEnv.log(2,
                                    "[Topology] Key is prresent "+key);
                    ArrayList values  = (ArrayList)nodeMap.get(key);
                    // size is read once, so copies that addToNodeMap appends to this same host
                    // list during the loop are not visited in this call.
                    int size = values.size();
                    ETSenderEnv.log(2,
                                    "[Topology] value size is "+size );
                    for(int i=0;i<size;i++){
                        NodeModuleInfo entry  = (NodeModuleInfo)values.get(i);

                        ETSenderEnv.log(2,
                                    "[Topology] value "+i+" of "+size );

                       // When a standalone node arrives for a host first seen as a group member,
                       // that member is copied into nodeModuleList and nodeMap with no parent and
                       // marked isNull, so group building skips it and the node loop merges the
                       // copy. This runs for each such stored entry before the port comparison,
                       // whatever that comparison returns.
                       if( type.equals(NODE) && entry.parentData != null && entry.isNull == false)
                       {
                        ETSenderEnv.log(2,
                                    "[Topology] New entry is Node and old is Group ");
                        NodeModuleInfo tempNode= new NodeModuleInfo(entry.node,entry.moduleInfo,null);
                        this.nodeModuleList.add(tempNode);
                        addToNodeMap(tempNode,NODE);
                        entry.isNull = true;
                       }
                       String[] agentData = new String[2];
                        agentData = getAgentFromTargetUrl(newEntry.getTargetUrl());

                        // A new entry whose URL yields no port is treated as a duplicate at the
                        // first stored entry, without comparing the rest.
                        if (agentData[1] != null && !agentData[1].equals("") )
                        {
                            int newAgentPort=Integer.parseInt(agentData[1]);
                        	agentData = getAgentFromTargetUrl(entry.node.getTargetUrl());
                            if(agentData[1] == null || agentData[1].equals(""))
                            {
                                ETSenderEnv.log(0,
                                "[Topology] Agent data was not gathered properly ");
                                return true;

                            }
                            int oldAgentPort=Integer.parseInt(agentData[1]);
                            ETSenderEnv.log(2,
                                "[Topology] for host "+key+" old port is "+oldAgentPort
                                +" new port is "+newAgentPort);
                            // On a mismatch the loop moves on, so the entry counts as new only if
                            // no stored entry for the host has the same port.
                            if(newAgentPort == oldAgentPort)
                            {
                                ETSenderEnv.log(2,
                                "[Topology] New entry exists ");
                                found = true;
                               return found;
                            }
                        }else{
                          	ETSenderEnv.log(0,
       				"[Topology] Agent data was not gathered properly ");
                      	return true;
                       }
                    }

                }
           }catch(Exception e){
                    ETSenderEnv.log(0,
                    "[Topology] Exception while checking for duplicate Entries :",e);
                    return true;
            }
        return found;
    }

    /**
     * Performs one complete fetch in a fixed order: resolve the server address, log in, list the
     * domains, walk each domain, build groups, build nodes, optionally add the server node, then
     * build and send the message. An exception anywhere before the send skips the remaining steps,
     * so nothing is sent. The lists and nodeMap are not cleared here, so a second fetch on the
     * same instance adds to what it already holds.
     */
    private void fetchTopologyInfo() {

        try {
	  // Display timestamp to measure performances
          this.beginTime = new Date().getTime();
	  // The counters are reset here, while the collected lists and map keep their contents.
	  this.uniqNodes = 0;
	  this.dupNodes = 0;
          ETSenderEnv.log(1,
                            "--------- [Topology] START FETCHING TOPOLOGY INFORMATION [Topology] ---------- begin time = "+this.beginTime);

            // Only the exact lower-case string "localhost" uses the local host's address; any
            // other value, including an address literal, goes through name resolution.
            if(this.serverHost.equals("localhost")){
                this.serverIP = InetAddress.getLocalHost().getHostAddress();
                    }
            else{
                this.serverIP = InetAddress.getByName(serverHost).getHostAddress();
            }
            ETSenderEnv.log(2, "[Topology] server ip :"+ serverIP);

            // Create a connection to the SunMC server
            SMLogin login = new SMLogin();
            // A failure to connect, or a non-numeric port, lands in the outer catch and nothing is
            // sent.
            login.connect(this.serverHost,
                    Integer.parseInt(this.serverPort),
                    this.userName,
                    this.userPasswd,
                    this.publicKey);

            ETSenderEnv.log(2, "[Topology] connected to sunmc.");
            this.req = login.getRawDataRequest();
            // create a modules request
            ETSenderEnv.log(2,
                                "[Topology] creating module request object.");

            // modreq is shared with getLoadedModulesInfo and getModuleDataInfo, and topoReq with
            // getNextLevel and getServerContext, so both must exist before the domain walk starts.
            this.modreq = new SMModuleRequest(req);

            // We need to fetch the domains root URL
            ETSenderEnv.log(2,
                                "[Topology] create userdomain request");
            SMUserDomainRequest domReq = new SMUserDomainRequest(req);

            // Time-limit the lookup of the configured domains
            this.startTimeOut(Thread.currentThread());
            // A failed or timed-out lookup ends the whole fetch. With zero domains the walk is
            // skipped, and only the substitute node, if enabled, is sent.
            SMUserDomainData[] domData = domReq.getAllConfiguredDomains();
            this.stopTimeOut();

            // create a topology request
            this.topoReq = new SMTopologyRequest(req);
            // Create a TopologyProvider
            this.provider = new TopologyProvider(this.serverHost,
                    "Sun",
                    req.getServerVersion("overall"),
                    "NONE");

            SMTopologyEntityData[] topoData = null;
            SMTopologyEntityData data = null;
            String type                     = "ADD";
            String serial           = "NONE";


            // Each domain is walked from its root URL; getNextLevel catches its own exceptions, so
            // one failing domain does not stop the others.
            for (int i = 0; i < domData.length; i++) {

		String domaineName = domData[i].getDomainName();
                ETSenderEnv.log(2,
                                "[Topology] domain name :"+domaineName);
                getNextLevel(domaineName, domData[i].getDomainRootUrl(),  topoReq);
            }

            ETSenderEnv.log(2,
                            "[Topology] Node report unique nodes "+this.uniqNodes+" duplicate nodes "+this.dupNodes);

            // Diagnostic pass only: for each host key it logs whether each entry counts as a group
            // member (has a parent and is not marked isNull) or as a node. It also logs the row
            // count of the entry's loaded-module table and changes no state.
            Set keys = this.nodeMap.keySet();
            int i = 0;
                            for (Iterator iter = keys.iterator();iter.hasNext(); ) {
                             String hostName = (String)iter.next();
                             ArrayList values  = (ArrayList)nodeMap.get(hostName);
                             System.out.println("[Topology] node "+i++ +" hostname "+hostName+ " values are "+values.size());
                             for(int j=0;j<values.size();j++){
                                NodeModuleInfo entry  = (NodeModuleInfo)values.get(j);
                                if(entry.parentData != null && entry.isNull != true)
                                {
                                ETSenderEnv.log(2,
                                    "[Topology] ***group Map values are "+entry.node.getHostName());
                                } else{
                                    ETSenderEnv.log(2,
                                    "[Topology] ***Node Map values are "+entry.node.getHostName());
                                    }
                                 if(entry.moduleInfo != null)
                                 {
                                    ETSenderEnv.log(2,
                                    "[Topology] #####ModeInfo size is "+((String[][])entry.moduleInfo.get(0)).length);
                                 }
                                }

                            }


            try{
                int size = this.groupModuleList.size();

                ETSenderEnv.log(2,
                    "[Topology] getNextLevel Done GroupModuleSize :"+size +this.getTimeDiff());

                // Builds one TopologyGroup per kept composite, skipping members marked isNull or
                // already merged. With aggregation on, getNode merges every entry of a member's
                // host, so a host listed in two composites appears only in the first one
                // processed.
                for(int j=0;j<size;j++)
                {
                    try{
                        Vector tempGroup = (Vector)this.groupModuleList.get(j);
                        Vector  groupNodes = new Vector();

                        int size1=tempGroup.size();
                        ETSenderEnv.log(2,
                            "[Topology] group size in : "+j+" is  :"+size1+this.getTimeDiff());

                        // parentData comes from the last member actually processed; if every
                        // member is skipped it stays null and no group is created for this
                        // composite.
                        SMTopologyEntityData  parentData=null;
                        for(int k=0;k<size1;k++)
                        {
                          try{
                            NodeModuleInfo groupModuleInfo = (NodeModuleInfo)tempGroup.get(k);
                            if(groupModuleInfo.isNull != true && groupModuleInfo.isMerged != true)
                            {
                                SMTopologyEntityData groupData = groupModuleInfo.node;
                                Vector moduleInfo = groupModuleInfo.moduleInfo;
                                parentData = groupModuleInfo.parentData;
                                Vector loadedModule = new Vector();
                                ETSenderEnv.log(2,
                                    "[Topology] group name is  :"+k + this.getTimeDiff());
                                ETSenderEnv.log(2,
                                    "[Topology] group host name and famly type is :"+ groupData.getHostName()
                                    +" "+groupData.getFamily() );
                                TopologyNode node = getNode(groupData,moduleInfo);
                                 if(node != null )groupNodes.add(node);
                              }
                            }
                        catch(Exception e){
                                        ETSenderEnv.log(0,
                                        "[Topology] Exception occured n group node processing  :",e);
                              }
                          }
                        // Name and family come from the composite entity. A group whose nodes all
                        // came back null is still added here and is dropped later by
                        // toTopologyMessage.
                        if(parentData != null){
                                           TopologyGroup group = new TopologyGroup(
                                            parentData.getDesc(),
                                            parentData.getFamily(),
                                            groupNodes);
                                          groups.add(group);
                         }
                   }catch (Exception e) {
                       ETSenderEnv.log(0,
                                         "[Topology] Exception occured n group node  :",e);
                    }
                }
            }catch(Exception e){ ETSenderEnv.log(0,
                "[Topology] Exception occured n group node  :",e);}


           try{
            int size = this.nodeModuleList.size();
            ETSenderEnv.log(2,
                                " [Topology] node Module size :"+size+this.getTimeDiff());

            // Standalone entries, including the copies that entryExists makes for hosts first seen
            // in a group. An entry whose module lookup failed has a null moduleInfo and yields no
            // node of its own.
            for(int j=0;j<size;j++){
                try{
                NodeModuleInfo nodeModuleInfo = (NodeModuleInfo)this.nodeModuleList.get(j);
                SMTopologyEntityData nodeData =  nodeModuleInfo.node;
                Vector moduleInfo = nodeModuleInfo.moduleInfo;
                ETSenderEnv.log(2,
                                "[Topology] node "+j+" of "+size+" host name and famly type is :"+ nodeData.getHostName() +" "+nodeData.getFamily()+this.getTimeDiff() );
                TopologyNode node = null;
                Vector loadedModule = new Vector();


                // With aggregation on, a host already merged while groups were built gives null
                // here and is not added twice.
                if( moduleInfo != null){
                    node = getNode(nodeData,moduleInfo);
                    if(node != null) nodes.add(node);
                  }
                ETSenderEnv.log(2,
                                "[Topology] node host name and famly type is :"+ nodeData.getHostName() +" "+nodeData.getFamily()+this.getTimeDiff() );
                }
                catch(Exception e){
                    ETSenderEnv.log(0,"[Topology] Exception in  node processing :",e);
                }
           }
          }
            catch(Exception e){
                ETSenderEnv.log(0,
                            "[Topology] Exception occured in  node  :",e);}


            // Add a fake node for the SunMC manager by default.
          if(this.fakeNodeMechanism.trim().equalsIgnoreCase("true")){
                checkForProviderNode();
            }

            // Create the topology message to be sent
            TopologyMessage msg = toTopologyMessage();
            ETSenderEnv.log(1,
                            " [Topology] Final node size"+nodes.size());

            // send logs dispatcher failures itself, so the "Message sent" line is logged even when
            // dispatching failed.
            send(msg);

            ETSenderEnv.log(1,
                                    " [Topology] Message sent ");


        }
        catch (Exception e) {
            ETSenderEnv.log(0,
                            "[Topology] Exception occured while fetching topology :",e);
        }
        ETSenderEnv.log(2,
                            "[Topology] Node report unique nodes "+this.uniqNodes+" duplicate nodes "+this.dupNodes);
        ETSenderEnv.log(1,
            "--------- [Topology] END FETCHING TOPOLOGY INFORMATION [Topology] ----------"+this.getTimeDiff()+" begin time was "+this.beginTime);
        // Sits after the outer catch, so the connection is also closed after a failed fetch,
        // provided the raw-data request was obtained.
        if(req != null) req.disconnect();

    }

  private String[] getAgentFromTargetUrl(String targetUrl)
    {
                  StringTokenizer tokenizer = new StringTokenizer( targetUrl, ":" );
                  String scheme = "";
                  String host   = "";
                  String port   = "";
                  String path   = "";
                String[] data = new String[2];
                data[0]="" ;
                data[1]="";

                  try
                {
                    scheme = tokenizer.nextToken();
                    if (scheme.equals("snmp")) {

                      String next = tokenizer.nextToken("");
                      if(next.substring( 0, 3 ).equals("://") )
                   {
                          tokenizer = new StringTokenizer( next.substring( 3 ), "/" );
                          String hostport = tokenizer.nextToken();

                          int index = 0;

                       // Without a colon the whole token is the host and the port stays "".
                       if( (index = hostport.indexOf( ':' )) < 0 )
                       {
                          data[0] = hostport;
                      }
                       else
                       {
                          data[0] = hostport.substring( 0, index );
                          data[1] = hostport.substring( index + 1 );
                      }
                  }
                }

                  }
                  catch ( Exception exception ){
                    ETSenderEnv.log(0,
                    "[Topology] Exception occured while getting agent from url:",exception);}
                return data;
    }

    /**
     * The port is parsed outside the try, so an empty port throws NumberFormatException to the
     * caller. Returns a one-element Vector holding the String[][] from getLoadedModuleInfo, or
     * null when all three attempts failed.
     */
    private Vector getLoadedModulesInfo(SMTopologyEntityData data)
    {
            String[] agentData = new String[2];
            agentData = getAgentFromTargetUrl(data.getTargetUrl());
            String agent_name	=   agentData[0];
            int agent_port	= Integer.parseInt(agentData[1]);
            Vector retVal = null;
            String[][] loadmodinfo = null;
            ETSenderEnv.log(1,
                            "[Topology] aegnt name is "+agent_name +" agent port is " + agent_port+ this.getTimeDiff() );
            // Up to three attempts, each preceded by a one-second pause and timed separately. A
            // host that never answers therefore costs about three seconds plus the time of three
            // failed calls.
            for(int count =0; count < 3; count++)
            {
                try{
                    // An interrupt during the one-second pause lands in the catch and costs one
                    // attempt.
                    Thread.sleep(1000);
            startTimeOut(Thread.currentThread());
            loadmodinfo = modreq.getLoadedModuleInfo(agent_name, agent_port);
            ETSenderEnv.log(1,
                            "[Topology]  loaded1 Mod length is "+ loadmodinfo.length + this.getTimeDiff());
            retVal = new Vector();
            retVal.add(loadmodinfo);
            // Ends the retry loop after the first success; the finally block still stops this
            // attempt's timer.
            count = 3;

           }
           catch(Exception e)
           {
           			 ETSenderEnv.log(0,
                "[Topology] Exception occured while fetching modules ...:",e);
           }
           finally{   stopTimeOut(); }
                }
                return retVal;
    }

    /**
     * Turns a host's loaded-module table into TopologyModule objects. For each row it resolves the
     * module URL to a name and instance and reads the module's data records from the agent. For
     * each record matching the instance, or every record when the instance is empty, it fetches
     * the module parameters for vendor and version. Each remote call is timed and retried up to
     * three times, and a row whose URL lookup fails is skipped. Any other exception, including an
     * interrupted pause, ends the scan and returns the modules built so far.
     */
    private Vector getModuleDataInfo(SMTopologyEntityData data,Vector loadedModule)
    {
            String[] agentData = new String[2];
            agentData = getAgentFromTargetUrl(data.getTargetUrl());
            String agent_name	=   agentData[0];
            int agent_port	= Integer.parseInt(agentData[1]);

            ETSenderEnv.log(1,
            "[Topology] Get Mod Data aegnt name is "+agent_name +" agent port is " + agent_port+ this.getTimeDiff() );
            Vector modules 	= 	new Vector();

            String[][] loadmodinfo = null;
            try{
                    if(loadedModule != null && loadedModule.size() >0  )
                    {
                        // Only element 0 is read, matching the one-element Vector that
                        // getLoadedModulesInfo returns.
                        loadmodinfo=(String[][]) loadedModule.get(0);
                        // Defaults for the module fields: vendor and version are replaced for each
                        // record, while model and serial stay NONE.
                        String vendor 		= "sun";
                        String version 		= "1.0";
                        String instance 	= "";
                        String module 		= "";
                        String model 		= "NONE";
                        String serial 		= "NONE";
                        String params 		= "";
                        String description 	= "NONE";

                        ETSenderEnv.log(1,
                            "[Topology] after loadedMod "+ this.getTimeDiff());

                        ETSenderEnv.log(1,
                            "[Topology] after loadedModinfo size "+loadmodinfo.length);
                        for(int i =0; i < loadmodinfo.length; i++)
                           {
                                // The timer covers only the URL lookup; the data and parameter
                                // requests below start their own.
                                startTimeOut(Thread.currentThread());
                                String[] moduleInfo = null;
                                try{
                                    // Column 1 of each loaded-module row is the module URL. The
                                    // returned array gives the module name at index 0 and the
                                    // instance at index 1, where "" means no instance.
                                    moduleInfo = modreq.getModuleFromURL(loadmodinfo[i][1]);}
                                      catch(Exception iex){
                                         ETSenderEnv.log(1,
                                      "[Topology] Exception occured while getting module from URL :",iex);
                                          moduleInfo=null;
                                          // The finally still runs on continue, so the timer is
                                          // stopped before the next row.
                                          continue;
                                                }
                                finally{   stopTimeOut(); }
                            String 	name = moduleInfo[0];
                            module	= moduleInfo[0];
                            instance	= moduleInfo[1];

                           // A module with an instance is reported as "name+instance", so module
                           // "kernel-reader" with instance "2" becomes "kernel-reader+2". module
                           // keeps the bare name for the data request.
                           if(!instance.equals("")) name+="+"+instance;

                            Vector  modV = null;
                            // Up to three attempts; setting icount to 3 after a success leaves the
                            // loop.
                            for(int icount = 0; icount < 3; icount++){
                            ETSenderEnv.log(2,
                                    "[Topology] Fetching data for module :" +
                                    name + " on " +agent_name);
                            startTimeOut(Thread.currentThread());
                            try{
                            modV =  modreq.getModuleData(agent_name, agent_port, module);
                            icount = 3;
                            }catch(Exception iex){
                               ETSenderEnv.log(0,
                                  "[Topology] Exception occured while fetching module data :",
                                  iex);
                                  modV = null;
                                 // A third module-data failure abandons the remaining rows and
                                 // returns what has been built so far.
                                 if(icount == 3-1) return modules;
                              }
                            finally{   stopTimeOut(); }
                            }
                                // modV can only be null here if the call itself returned null,
                                // since a third failure has already returned.
                                if(modV == null)
                                    {
                                        ETSenderEnv.log(0,
                                            "[Topology] No module data for "+module+" on "+ agent_name );
                                        continue;
                                    }

                                for(int  k = 0; k< modV.size(); k++)
                                {
                                    SMModuleData modData  =(SMModuleData) modV.elementAt(k);

                                    // An empty instance accepts every record, so one loaded module
                                    // can yield several TopologyModule entries with the same name.
                                    if(instance.equals("") || instance.equals(modData.getModuleInstance())){

                                    // On success the parameters are parsed and the loop ends. Each
                                    // failure resets vendor and version to "sun" and "1.0", which
                                    // stand after the third failure. The timer is stopped only on
                                    // success; after a failure the next startTimeOut replaces it.
                                    for(int icount = 0
                                    	; icount < 3
                                    	; icount++){
                                    try{
                                    this.startTimeOut(Thread.currentThread());
                                    params = modreq.getModuleParams(agent_name, agent_port, modData.getModule(),  modData.getModuleInstance());
                                    icount = 3;
                                    stopTimeOut();
                                    // getParamValue returns "" for a missing key, so a successful
                                    // fetch without an "enterprise" entry gives an empty vendor
                                    // rather than "sun".
                                    vendor	= getParamValue(params, "enterprise");
                                    version	= getParamValue(params, "version");

                                    }catch(Exception ex)
                                    {
                                    	  ETSenderEnv.log(0,
                                          "[Topology] Exception occured while fetching module parameters",ex);
                                           vendor="sun";
                                           version= "1.0";
                                    }
                                    }

                                    // A two-second pause follows every matching record, so a host
                                    // with ten such records spends at least twenty seconds here.
                                    Thread.sleep(2000);
                                    description 	= modData.getModuleDescription();

                                    if(description == null) description  = "NONE";

                                    TopologyModule mod = new TopologyModule( name,
                                                                 vendor,
                                                                 model,
                                                                 serial,
                                                                 version,
                                                                 description);

                                    modules.add(mod);
                                }
                              }

                          }
                         }

                         else{
                           ETSenderEnv.log(1,
    			"[Topology] getModuleDataInfo() size of loaded module is 0 "+ this.getTimeDiff()  );
                       }

           }catch(Exception e)
           			{   ETSenderEnv.log(0,
    				"[Topology] Exception occured while fetching modules ...:",e);
           			}
               return modules;
    }



/**
 * Reads the entities under one topology URL and handles each by poll type. A view whose family is
 * a known group name is read one level down as a composite. Other views are descended into
 * recursively when their agent host equals serverIP. Host entities are recorded as standalone
 * nodes. An exception outside the inner handlers abandons the rest of this level but not the
 * caller's.
 */
private void getNextLevel(String domaineName, String topoName ,   SMTopologyRequest topoReq)
   {
        ETSenderEnv.log(2,
                    "[Topology] inside getNextLevel()");

           SMTopologyEntityData[] topoData = null;
          SMTopologyEntityData data = null;
           try {
            this.startTimeOut(Thread.currentThread());
            topoData= topoReq.getTopologyInfo(topoName);
		    this.stopTimeOut();
            for (int j = 0; j < topoData.length; j++) {

                ETSenderEnv.log(2,
                    "[Topology] Topo Data length "+topoData.length+ this.getTimeDiff());

                data = topoData[j];

                if(data.getPollType().equals("aview")) {

	                String topoUrl = topoName + '/';
			// Empty topology; the topology name is equal to the URL.
			// In this case we won't add this entry because it's not a real one.
			if (!data.getTargetUrl().equals (topoUrl)) {

				boolean isView = true;

				// Traverse known groups
				int grpSize = this.knownGroups.size();
				// At most one known group is acted on per entity, since the break after a handled
				// match leaves this loop.
				for(int l=0;l<grpSize;l++){
                                      ETSenderEnv.log(2,
                                          "[Topology] familytype :"+data.getFamily()+
                                          " & known group is :"+(this.knownGroups.elementAt(l)).toString()+
                                          " loop elm "+l+" of "+grpSize);
                                    if(data.getFamily().trim().equalsIgnoreCase((this.knownGroups.elementAt(l)).toString().trim()))
                                      {

                                               isView = false;
                                               ETSenderEnv.log(
						   2,
						    "[Topology] Composite Object found.");
                                               SMTopologyEntityData[] groupTopoData = null;
                                               SMTopologyEntityData groupData = null;
                                               boolean discard  = true;
                                               this.startTimeOut(Thread.currentThread());

				               try{
				                   groupTopoData = topoReq.getTopologyInfo(data.getTargetUrl());
                                               }catch(Exception ex){
                                                	ETSenderEnv.log(0,
                                                    "[Topology] Exception occured while getting topology info.",ex);
                                                      // This continue moves on to the next known group
                                                      // name. isView is already false, so the entity is
                                                      // not descended into even if no other name matches.
                                                      continue;
                                                  }
                                               finally {this.stopTimeOut();}

                      		               Vector tempGroup = new Vector();
                      		               ETSenderEnv.log(2,
                                                       "[Topology] Composite group length "+groupTopoData.length+ this.getTimeDiff() );
                                               // Members enter nodeMap only after the whole
                                               // composite is read, so entryExists sees earlier
                                               // composites and standalone hosts here, but not
                                               // earlier members of this same composite.
                                               for (int k = 0; k < groupTopoData.length; k++)
                                               {
                                                  try{
                                                       ETSenderEnv.log(2,
                                                          "[Topology] processing Composite group "+k );
                                                       groupData = groupTopoData[k];
                                                         // Check if the object does not already exist in list
                                                     if(!entryExists(groupData,GROUP))
                                                    {
                                                       this.uniqNodes++;
                                                       // One member reporting to this server is enough to
                                                       // keep the whole composite.
                                                       if (getServerContext(domaineName, groupData).equals(this.serverIP)) discard = false;
                                                       Vector moduleInfo = null;
                                                       // Only host members get a module lookup. Other
                                                       // members, and host members whose lookup failed,
                                                       // keep a null moduleInfo and never enter tempGroup.
                                                       if(groupData.getPollType().equals("ahost"))
                      						{ this.startTimeOut(Thread.currentThread());
		    				               // The startTimeOut calls inside getLoadedModulesInfo
		    				               // replace the timer just started, so the stopTimeOut
		    				               // that follows finds none running.
		    				               moduleInfo = getLoadedModulesInfo(groupData);
                                                                this.stopTimeOut();
                                                       }

                                                     if(moduleInfo != null){
                                                      NodeModuleInfo groupModuleInfo = new NodeModuleInfo(groupData,moduleInfo,data);
                                                       tempGroup.add(groupModuleInfo);
                                                      }
                                                   }
                                               else { dupNodes++;  ETSenderEnv.log(2,
                                                                "[Topology] group node is present ");}
                                              }
				            catch(Exception e) { ETSenderEnv.log(0,
                					"[Topology] Exception occured while doing getLoaded Moduel :",e);
                                           }
                                        }
                                        // Keep the group only if one of its nodes reports to this server
                                        if (discard ==false)
                                        {
                                            // An empty composite is not listed. Members of a
                                            // discarded composite are never indexed, so the same
                                            // hosts can be recorded again by a later entity.
                                            if(tempGroup.size() >0)
                                            {
                                                this.groupModuleList.add(tempGroup);
                                             }
                                            for(int k1=0;k1<tempGroup.size();k1++)
                                            {
                                               addToNodeMap((NodeModuleInfo)tempGroup.get(k1),GROUP);
                                            }
                                        }
					break;
                      }
                                }

                    	// isView stays true only when no known group name matched.
                    	// getViewServerContext returns the URL's host text, so a view is descended
                    	// into only when its URL names the server by the same address string as
                    	// serverIP.
                    	if(isView){
            // Get serverIP of this view and check if it equals the current one
                           if(getViewServerContext(domaineName, data).equals(this.serverIP))
                         {
                        	getNextLevel(domaineName, data.getTargetUrl(), topoReq);
                         }
		         else{
                                     ETSenderEnv.log(2,
                                         "[Topology] Gave up " + data.getTargetUrl() + " in domain "
                                         + domaineName + this.getTimeDiff());
                          }
                                      }
                          } //End Empty topology
                          else {
                                ETSenderEnv.log(1,
                                                  "[Topology] Empty topology object, let's skip it...:"
                                                  + data.getTargetUrl());
                          }

            }
            else if(data.getPollType().equals("ahost"))
            {

                // A host entity that reports elsewhere still counts as unique but is neither
                // indexed nor listed, so a later entity for the same host and port is not seen as
                // a duplicate.
                if(!entryExists(data,NODE))
                     {
                       this.uniqNodes++;
                    //This is mandatory as sometimes we dumped information about nodes that were in view on other servers
                    if (getServerContext(domaineName, data).equals(this.serverIP)  && data.getPollType().equals("ahost"))
                    {
                      // The startTimeOut calls inside getLoadedModulesInfo replace this timer, so
                      // the stopTimeOut after it finds none running.
                      this.startTimeOut(Thread.currentThread());
                           Vector moduleInfo = getLoadedModulesInfo(data);
                           this.stopTimeOut();
                         // moduleInfo is null after three failed lookups. The entry is still
                         // indexed, so it blocks later duplicates, but the node loop in
                         // fetchTopologyInfo builds no node from it alone.
                         NodeModuleInfo nodeModuleInfo = new NodeModuleInfo(data,moduleInfo,null);
                        this.nodeModuleList.add(nodeModuleInfo);
                        addToNodeMap(nodeModuleInfo,NODE);
                           }
                      }

                else { dupNodes++; ETSenderEnv.log(2,
                                                       "[Topology] node is present ");}


          }

      }
    }
    catch (Exception e) {
            ETSenderEnv.log(0, "[Topology] Exception occured while fetching topology :",e);
            }
     ETSenderEnv.log(2,
                                       "[Topology] done getNextLevel()"+this.getTimeDiff());
    }






    /**
     * Finds " param =" in the parameter string and returns the text up to the next ";", with
     * double quotes turned into spaces and trimmed. Example: in ' enterprise = "sun"; version =
     * "2.0";' the key "version" gives "2.0". A missing key, or one at the very start with no
     * leading space, returns "". A key with no following ";" makes substring throw, which the
     * caller treats as a failed fetch.
     */
    private String getParamValue(String parameters,String param)
    	     {
    	    String value = "";
            String pattern = " " + param + " =";
    	        int start = parameters.indexOf(pattern);
            int end = -1;

    	    if( start == -1 ) {
     	       return "";
    	    }
            start += pattern.length();
    	        end = parameters.indexOf(";",start);
    	        value = parameters.substring(start,end);
    	        value = value.replace('"',' ');
    	        value = value.trim();
    	        return value;
    	    }

/**
 * Reads an entity's event destination from the server and returns it without its last ":" part,
 * for comparison with serverIP; a destination "X:162" yields "X". The result is "" for an empty
 * host or port in the target URL, a null info object, or a destination with no colon after
 * position 0. It is also "" after three failed attempts. Only exceptions are retried; a null or a
 * destination returns at once.
 */
private String getServerContext(String domaineName, SMTopologyEntityData data){

        String[] agentData = new String[2];
         agentData = getAgentFromTargetUrl(data.getTargetUrl());
         ETSenderEnv.log(1,
                                   "[Topology] In server contxt "+this.getTimeDiff());
       if((agentData[0] != null) && !(agentData[0].equals("")) && (agentData[1] != null) &&
            !(agentData[1].equals("")) ){
                String agentName = agentData[0];
                int agentPort = Integer.parseInt(agentData[1]);
                for(int icount = 0; icount < 3; icount++){
                ETSenderEnv.log(1, "[Topology] Fetching information about host :" + agentName + this.getTimeDiff());
                try {
                    this.startTimeOut(Thread.currentThread());
                    SMTopologyEntityInfo topoInfo = topoReq.getTopologyEntityInfo(domaineName, agentName, agentPort);
                    ETSenderEnv.log(1,
				"[Topology] In server context one "+agentPort+"domain name "+domaineName);
		    this.stopTimeOut();
                    if(topoInfo == null) { ETSenderEnv.log(1,
                            "[Topology] topoInfo returned null ");
                                return "";
                           }
                    this.startTimeOut(Thread.currentThread());
                    String repUrl = topoInfo.getEventDest();
		    this.stopTimeOut();
	          if (repUrl.lastIndexOf(":")>0) {
                        return repUrl.substring(0,repUrl.lastIndexOf(":"));
                        }else{
                             return "";
                    	    }
	    }
            catch (Exception e) {
		    ETSenderEnv.log(0,
                    		"[Topology] getTopologyEntity failed.", e);
	     }
                }
                return "";

      }else{
             return "";
            }
    }

    /**
     * Elapsed minutes since beginTime as a float, so 90,000 ms gives " TD=1.5". The leading space
     * lets it be appended directly to log text.
     */
    private String getTimeDiff(){

      long currentTime = new Date().getTime();
      float timeDiff = (currentTime - this.beginTime) / 60000.0F;
   return " TD="+timeDiff ;

    }




/**
 * Makes no remote call, unlike getServerContext. It returns the host part of the view's own target
 * URL when both host and port are present, and "" otherwise.
 */
private String getViewServerContext(String domaineName, SMTopologyEntityData data)
	{
       		String[] agentData = new String[2];
         	agentData = getAgentFromTargetUrl(data.getTargetUrl());
                if ((agentData[0] != null) && !(agentData[0].equals("")) && (agentData[1] != null) && !(agentData[1].equals("")))	
                return agentData[0];
		else return "";
	}


    /**
     * Folds every entry recorded for the host in nodeMap into one TopologyNode, skipping entries
     * marked isNull or already merged and marking each processed one isMerged. The first processed
     * entry becomes the result. Each later one contributes its model if only it has "-platform",
     * plus every module whose name is not yet present. For example, [mib2, agent] and [MIB2, disk]
     * give [mib2, agent, disk]. Returns null for an unknown host or when no entry is left; a
     * failing entry is logged and skipped.
     */
    private TopologyNode mergeModules(String hostName){

          TopologyNode firstNode         =  null;
          TopologyNode newNode           =  null;
          Vector modules                 =  null;
          String type                    =  "ADD";
          String serial                  =  "NONE";
          try{
             String key = hostName.trim().toLowerCase();
             modules  =   new Vector();
             ETSenderEnv.log(2,
                    "[Topology] Merge Module for host "+key);
             ArrayList values  = null;
             if(nodeMap.containsKey(key))
              {
                 values  = (ArrayList)nodeMap.get(key);
                 int size = values.size();
                 ETSenderEnv.log(2,
                      "[Topology] Merge Module for size is "+size);
                for(int i=0;i<size;i++)
                 {
                  try{
                     NodeModuleInfo entry  = (NodeModuleInfo)values.get(i);
                     if(entry.isNull != true && entry.isMerged != true)
                     {
                     entry.isMerged = true;
                    ETSenderEnv.log(2,
                            "[Topology] Merge Module "+i+" of  "+size);
                     SMTopologyEntityData nodeData =  entry.node;
                     Vector moduleInfo = entry.moduleInfo;
                     // An entry without moduleInfo reuses the modules Vector built for the
                     // previous entry, which starts empty.
                     if( moduleInfo != null){
                        modules  =  getModuleDataInfo(nodeData,moduleInfo);
                       }
                     newNode = new TopologyNode(type,
                                            nodeData.getIpAddr(),
                                            nodeData.getHostName(),
                                            nodeData.getFamily(),
                                            serial,
                                            modules);
                // The null check covers a skipped entry 0, so the first entry actually processed
                // becomes the base.
                if( i  == 0 || firstNode == null){
                    firstNode = newNode;
                                 }
                      else
                      {
                         String firstModel = firstNode.getModel();
                         String newModel = newNode.getModel();
                            //update Model if required
                          if(firstModel.indexOf("-platform")==-1 && newModel.indexOf("-platform")!=-1)
                          {
                           ETSenderEnv.log(2,
                                       "[Topology] setting model value :"+newModel);
                            firstNode.setModel(newModel);
                            }

                         Enumeration newMods = newNode.getModules().elements();
                          while (newMods.hasMoreElements())
                          {
                                TopologyModule newModule = (TopologyModule)newMods.nextElement();
                               Vector firstMods = firstNode.getModules();
                               boolean isNewModule = true;
                         Enumeration firstEnumMods = firstNode.getModules().elements();
                            while (firstEnumMods.hasMoreElements())
                            {
                              TopologyModule firstModule = (TopologyModule)firstEnumMods.nextElement();
                              // Names are compared ignoring case, and a module already present is
                              // not added again.
                              if(newModule.getName().equalsIgnoreCase(firstModule.getName()))
                              {
                                 ETSenderEnv.log(2,
                                                 "[Topology] module found :"+newModule.getName());

                                isNewModule = false;
                                 }
                              }
                              if (isNewModule)
                              {
                                ETSenderEnv.log(2,
                                                 "[Topology] adding module :"+newModule.getName());
                                firstMods.add(newModule);
                              }

                            }
                     }

                     }
                    }catch(Exception e){
                    ETSenderEnv.log(0,
                                   "[Topology] Exception occured while merging Modules1 :",e);
                    }
                 }
               }
               }catch(Exception e){
               ETSenderEnv.log(0,
                    "[Topology] Exception occured while merging Modules :",e);
               }
          return firstNode;

    }

    /**
     * A Thread can be started only once, so each further fetch needs a new instance.
     */
    public void run () {
         fetchTopologyInfo();
    }


    /**
     * Dispatcher failures are logged and not rethrown, so fetchTopologyInfo goes on to its closing
     * log and disconnect.
     */
    private void send(Message msg) {
        try {
            dispatcher.send(msg);
            }catch(Exception ex) {
             ETSenderEnv.log(0,
            "[Topology] Exception occured while sending topo infomessage.", ex);
           }
    }

    /**
     * Stops any running Interrupter, then starts a new one for the given thread with the
     * CLIENTAPI_TIMEOUT value, so only the latest call's timer is active. A failure to parse or
     * start is only logged, and the following request runs with no timer.
     */
    private void startTimeOut(Thread currThread) {
        try {
            if (this.timeOut != null)
	        stopTimeOut();

    	    this.timeOut = new Interrupter(currThread, Integer.parseInt(this.interruptTime));
            this.timeOut.start();
        } catch (Exception ex) {
        	ETSenderEnv.log(0, "[Topology] Exception occured while starting timeout thread :", ex);
	    }
    }

     /**
      * The field is cleared even when stop throws, so a later startTimeOut never stops the same
      * Interrupter a second time.
      */
     private void stopTimeOut() {
        try {
            if (this.timeOut != null)
                this.timeOut.stop();
            } catch (Exception ex) {
                 ETSenderEnv.log(0, "[Topology] Exception occured while stopping timeout thread :", ex);
            }
        this.timeOut = null;
    }

    /**
     * Builds the "FULL" message from the provider, the groups that have at least one node, and
     * every node; empty groups are logged and left out.
     */
    private TopologyMessage toTopologyMessage() {
        // Ensure that there is no empty groups
        Vector validGroups = new Vector();
        Enumeration enumeration = this.groups.elements();
        while (enumeration.hasMoreElements()) {
            TopologyGroup group = (TopologyGroup)enumeration.nextElement();

            if ((group.getNodes() != null) && (group.getNodes().size() > 0)) {
                validGroups.add(group);
            } else {
                ETSenderEnv.log(1,
                                "--------- [Topology] Group " +
                                group.getName() + " is Empty " +
                                "[Topology] ----------");
            }
                }

        return new TopologyMessage("FULL",
                                   this.provider,
                                   validGroups,
                                   this.nodes);
    }
}
