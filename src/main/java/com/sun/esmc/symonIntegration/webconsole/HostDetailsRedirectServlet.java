/*
 * Finds a host across all configured management domains and answers with its host-details page.
 * doGet clears the shared result vectors and logs in silently if the HTTP session holds no
 * SMWebSession. It then calls getSMHierarchyViewData, which walks each domain breadth-first with
 * topologySearchByHost. In that walk, doFindMatch filters the entries found and constructLink
 * turns each hit into a /hostdetails URL. The hits collect in the parallel vectors allUrls and
 * holdNames, whose size picks the reply.
 */
package com.sun.esmc.symonIntegration.webconsole;

import com.sun.esmc.log.SimpleFileLog;
import com.sun.esmc.log.SimpleLog;
import com.sun.esmc.util.Encode;
import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.topology.SMHierarchyViewData;
import com.sun.symon.base.client.topology.SMTopologyRequest;
import com.sun.symon.base.client.topology.SMUserDomainData;
import com.sun.symon.base.client.topology.SMUserDomainRequest;
import com.sun.symon.base.utility.UcBeanIntrospector;
import com.sun.symon.base.utility.UcURL;
import com.sun.symon.base.web.common.SMWebServlet;
import com.sun.symon.base.web.common.SMWebSession;
import com.sun.symon.base.web.common.SMWebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* The HostDetailsRedirectServlet class redirects a request for a host
* to the SunMC HostDetails page.
* If no web session exists yet, the user name and encoded passwd from
* the request parameters are used to perform a silent login.
* hostname names the host to look up in all configured domains. 
* A single match is redirected to directly, several matches are
* listed as links, otherwise a "No Match found" page is displayed.
* <p> 
*/


public class HostDetailsRedirectServlet extends HttpServlet
{

    /**
     * Handed to SMWebSession.connect on each silent login; nothing else in this class reads it.
     */
    static String publicKey = "687a8398ad4a85077d33b72a94e16ffde0c4ba023e9c9ba77b247cc25bd3cd0015bc24b7429916751e681fd02e5ad6eb5345eb7c75b39a1c304e0f000846aa470b755b0640af974e7fc70daa6191dff6efa31a09431bb5e9848b7dc4cf4b97e1dbca31792d2860ca5a5990dfb369e1bcf296274a4e4984c8089329679dd304cd";
    /**
     * Default RMI port for logging in to the local server; it is static, so setRmiPort changes it
     * for every instance.
     */
    static int serverRmiPort = 2099;

    /**
     * Created in init and used for debug output by doGet and the search methods.
     */
    SimpleLog HostDetailsRedirectServletLog = null;
    /**
     * URL of the node being searched; getSMHierarchyViewData sets it before each search and
     * doFindMatch passes it on as the sunmcURL of each link.
     */
    String searchUrl = "";
    /**
     * Kept parallel to allUrls, so entry i names the link at index i; both are instance state, so
     * doGet is synchronized and clears them first.
     */
    private Vector holdNames = new Vector();
    private Vector allUrls = new Vector();
    private static String LINK_PREFIX = "<A HREF=\"";
    private static String LINK_CEN = "\">";
    private static String LINK_SUFFIX = "</A>";

    private static String MESSAGE_HEADER = "<html> <head> " +
    "<title>SunMC Host Details</title>" +
	    "</head> <body bgcolor=\"#FFFFFF\" link=\"#0000FF\"" +
	    "vlink=\"#000088\" alink=\"#FFFFFF\"> &nbsp; <br>&nbsp;" +
	    " <table BGCOLOR=\"#666699\" BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\"> " +
	    "<tr><td NOWRAP>&nbsp;</td></tr> <tr> <td><b> " +
	    "<font face=\"helvetica,lucida sans\"> <font color=\"#FFFFFF\">  <font " +
	    "size=+2>&nbsp;&nbsp;Tigris > Station Proxy Servlet > HostDetails Servlet" +
	    " > SRS/SunMC HostDetails</font></font></font></b> </td> </tr> <tr><td NOWRAP>&nbsp;</td></tr></table> <br> " +
	    "<br><br><br> <table BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\"> <tr> <td VALIGN=BOTTOM> ";

    private static String MESSAGE_FOOTER = "</tr>  </td></table> <br>&nbsp; <br>&nbsp;</td><br><i>" +
	    "<font face=\"helvetica, lucida sans\"><font size=-1>&nbsp;[ Feedback to " +
	    "feedback@mail.example ]</font></font> </i> </body> </html>";



    /**
     * Appends '/hostdetails?' plus a query of the URL-encoded search URL, object id, optional
     * tabIndex and familyType to allUrls; a null hViewData adds nothing.
     */
    private void constructLink(SMHierarchyViewData hViewData, String sUrl) {
	HostDetailsRedirectServletLog.log(1, "In Construct link");
	if (hViewData != null) {
	    String url = "sunmcURL="+URLEncoder.encode(sUrl)+ "&oid="+ hViewData.getObjectId();
	    HostDetailsRedirectServletLog.log(1, "oid=="+ hViewData.getObjectId());
	    HostDetailsRedirectServletLog.log(1, "name=="+ hViewData.getName());

	    // set familyType from the navigate spec
	    // 1 is nonagent
	    // 2 is Agent
	    // 3 is ServerAgent
	    // 4 is default
	    String navSpec = hViewData.getFamilyCommands().getNavigateSpec();
	    String familyType = null;
	    // A null spec gives type 1. A spec naming neither basedetail nor nonagent-details also
	    // gets tabIndex=1; e.g. one containing '.templates.consoles.agent-details' yields
	    // '&tabIndex=1&familyType=2', one containing basedetail just '&familyType=1'.
	    if (navSpec != null) {
		if (navSpec.indexOf(".templates.consoles.basedetail") == -1 &&
			navSpec.indexOf(".templates.consoles.nonagent-details") == -1) {
		    url += "&tabIndex="+"1";
		    if (navSpec.indexOf(".templates.consoles.agent-details") != -1) 
			familyType = "2";
		    else if (navSpec.indexOf(".templates.consoles.server-agent-details") != -1)
			familyType = "3";
		    else 
			familyType = "4";
		} else {
			familyType = "1";
		}
	    } else {
		familyType = "1";
	    }

	    url += "&familyType="+familyType;

	    url = "/hostdetails?"+ url;
	    HostDetailsRedirectServletLog.log(1, "url: "+url);
	    allUrls.addElement(url);
	}
    }




    // Adds a link for every non-branch entry whose name, host name or
    // address matches the target. Always returns null.

    private SMHierarchyViewData doFindMatch(Vector v, SMTopologyRequest tReq, 
	    String target) {
	HostDetailsRedirectServletLog.log(1, "In doFindMatch");
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
	    SMHierarchyViewData hView = (SMHierarchyViewData)e.nextElement();
	    HostDetailsRedirectServletLog.log(1, "do_Name: "+hView.getName());
	    HostDetailsRedirectServletLog.log(1, "do_oid: "+hView.getObjectId());
	    if (hView.getIsBranch())
		// A branch. do nothing 
		HostDetailsRedirectServletLog.log(1, "Is a branch");
	    else {                
		HostDetailsRedirectServletLog.log(1, "Checking Match: "+ hView.getName()+
			" against target "+ target);
		// The host part of the entry's target URL, then a reverse lookup of it; if the lookup
		// throws, theHost stays empty and only the name and address tests can match.
		String hostIp = (new UcURL(hView.getTargetUrl())).getHost();
		String theHost = "";
		try {
		    theHost = (InetAddress.getByName(hostIp)).getHostName();
		}catch (Exception uhe){}
		HostDetailsRedirectServletLog.log(1, "theHost: "+ theHost);
		HostDetailsRedirectServletLog.log(1, "oid: "+hView.getObjectId());
		// Matches when the name starts with the target or the target equals the resolved host name
		// or URL host, all ignoring case; target 'web' matches 'WebServer01', and an empty target
		// matches every non-branch entry.
		if ((hView.getName().toLowerCase().startsWith(target.toLowerCase())) || (target.equalsIgnoreCase(theHost)) || (target.equalsIgnoreCase(hostIp))) {
		    HostDetailsRedirectServletLog.log(1, "name: "+ hView.getName());
		    HostDetailsRedirectServletLog.log(1, "surl: "+ searchUrl);
		    // constructLink and holdNames are filled in this order for each hit, which keeps the
		    // two vectors aligned by index.
		    constructLink(hView, searchUrl);
		    holdNames.addElement(hView.getName());
		}
	    }
	}
	HostDetailsRedirectServletLog.log(1, "Returning null from doFindMatch");
	return null;
    }

    public synchronized void doGet(HttpServletRequest req,
	    HttpServletResponse res)
    throws ServletException {                 

	// Drops the previous request's results; without this, old hosts would reappear in the reply.
	if (allUrls.size() > 0)
	    allUrls.clear();
	if (holdNames.size() > 0)
	    holdNames.clear();

	String lang = req.getHeader("Accept-Language");
	String hostname = req.getParameter("hostname");
	String user = req.getParameter("username");
        String passwd = req.getParameter("passwd");
	passwd = Encode.decode(passwd);
	HostDetailsRedirectServletLog.log(1, "hostname: "+ hostname);
	HostDetailsRedirectServletLog.log(1, "User: "+ user);
	// A missing hostname, username or passwd is only logged, and nothing is written to the
	// response.
	if (hostname == null || user == null || passwd == null) {
		HostDetailsRedirectServletLog.log(0, "hostname or username or passwd is null");
	} else {
		// set the ServletContext once per request
		SMWebUtil.setServletContext(getServletContext());	
		HttpSession session = req.getSession(false);
		SMWebSession webSession = null;
		boolean failedFlag = false;
		if (session != null) {
			webSession = (SMWebSession) session.getValue ("SMWebSession"); 
			HostDetailsRedirectServletLog.log(2, "old session is there");
		}
		// Login happens only when no SMWebSession is stored; a stored one is reused whatever
		// credentials this request carries.
		if (session == null || webSession == null) {

			// create a new session.
			try {
				HostDetailsRedirectServletLog.log(2, "create new session");
				session = req.getSession(true);
				Locale locale = SMWebUtil.getLocale(lang);
				webSession = new SMWebSession(locale);
				webSession.connect("localhost", serverRmiPort, user, passwd, publicKey);
				// Stored only after connect succeeds, so a failed login leaves none and the next
				// request tries again.
				session.putValue ("SMWebSession", webSession);
			} catch (Exception e) {
				SMWebUtil.log("Error in logging in", e);
				failedFlag = true;
			}
		}
		try {
			if (failedFlag) {
				// login failed, show an error page
				PrintWriter out = SMWebServlet.initOutput(res);
				out.println(MESSAGE_HEADER);
				out.println("No privilege");
				out.println(MESSAGE_FOOTER);
				out.flush();
				out.close();
			} else {
				getSMHierarchyViewData(webSession,hostname);
				// Exactly one match sends a redirect to its /hostdetails URL with no page body.
				if (allUrls.size() == 1) 
					res.sendRedirect((String)allUrls.firstElement());
				else if (allUrls.size() > 1) {
					String name = "";
					String link  ="";
					String ref_url  ="";
					res.setContentType("text/html");
					PrintWriter out = SMWebServlet.initOutput(res);
					out.println(MESSAGE_HEADER);
					out.println("Please select the links below for HostDetails");
					for (int i=0; i<allUrls.size(); i++) {
						ref_url = (String)allUrls.elementAt(i);
						name = (String)holdNames.elementAt(i);
						HostDetailsRedirectServletLog.log(1, "In for "+i+":"+name+
							ref_url);
						// Both parts are HTML-escaped, so the query's '&' separators appear as
						// '&amp;' in the href and the browser reads them back as '&'.
						link = LINK_PREFIX+escapeHtml(ref_url)+LINK_CEN+escapeHtml(name)+LINK_SUFFIX;
						out.println("<li>"+link);
					}
					out.println(MESSAGE_FOOTER);
					out.flush();
					out.close();
				} else {
					PrintWriter out = SMWebServlet.initOutput(res);
					out.println(MESSAGE_HEADER);
					out.println("No Match found");
					out.println(MESSAGE_FOOTER);
					out.flush();
					out.close();
				}
			} 
		} catch (Exception e) {
			// A failure while searching or writing is logged and printed to stderr; the client
			// gets no error page.
			HostDetailsRedirectServletLog.log(0, "Exception: "+e);
			e.printStackTrace();
		}
	}
    }	   

    /**
     * Replaces the five HTML-special characters with entities and copies the rest, returning null
     * for null; 'a<b & "c"' becomes 'a&lt;b &amp; &quot;c&quot;'.
     */
    private static String escapeHtml(String s) {
	if (s == null)
	    return s;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException {

	doGet(req, res);
    }

    // Searches all configured domains for the target host
    // and collects the links of the matching entries
    private void getSMHierarchyViewData(SMWebSession webSession, String target) {

	SMUserDomainRequest udreq = 
		new SMUserDomainRequest(webSession.getRawRequest());
	SMUserDomainData[] uddata = null;
	Vector nCache = new Vector();
	Vector matches = new Vector();

	SMHierarchyViewData hView = null;

	HostDetailsRedirectServletLog.log(1, "In getSMHierarchyViewData");
	try {
	    // If listing the domains fails, nothing is searched and allUrls stays empty, so doGet
	    // shows the no-match page.
	    uddata = udreq.getAllConfiguredDomains(); 

	} catch (SMAPIException ex) {
	    HostDetailsRedirectServletLog.log(1, "Exception in getSMHierarchyViewData"+
		    ex);
	    ex.printStackTrace();
	    return;
	}

	if (uddata != null) {
	    SMTopologyRequest treq = webSession.getTopoRequest();
	    for (int i = 0; i < uddata.length; i++) {
		HostDetailsRedirectServletLog.log(1, "In uddata for");

		// The first pass searches the domain root and later passes search the head of nCache;
		// nCache is empty whenever a domain's loop ends, so it can be shared across domains.
		boolean first = true;                  

		// If nCache (Node cache) contains any element,
		// or this is the first pass for the domain
		// keep looping  
		while (nCache.size() > 0 || first) {
		    HostDetailsRedirectServletLog.log(1, "In nCache while");
		    if (first)
			searchUrl = uddata[i].getDomainRootUrl();
		    else                    
			searchUrl = ((SMHierarchyViewData)nCache.elementAt(0)).
                        getTargetUrl();
		    HostDetailsRedirectServletLog.log(1, "searchUrl: "+ searchUrl);
		    Vector next = new Vector();
		    try {
			// Entries under searchUrl go into matches and branch nodes still to visit come back in
			// next; an exception ends the whole search but keeps links already built.
			treq.topologySearchByHost(searchUrl, target, matches, next);
		    } catch (SMAPIException ex) {
			HostDetailsRedirectServletLog.log(0, 
				"Exception in topology search by host: "+ex);
			ex.printStackTrace();
			return;
		    }

		    // Appended at the tail, so if the root yields branches A and B, later passes search A,
		    // then B, then A's children.
		    if (next.size() > 0) {
			HostDetailsRedirectServletLog.log(1, "Adding Element to nCache");
			// There are branch nodes to be searched through
			Enumeration e = next.elements();
			while (e.hasMoreElements()) 
			    nCache.addElement(e.nextElement());
		    }

		    HostDetailsRedirectServletLog.log(1, "Calling doFindMatch");

		    // Try to find a host match in the branch 
		    if ((hView = doFindMatch(matches, treq, target)) != null)  
			HostDetailsRedirectServletLog.log(1, "Match found in domain " + searchUrl);
		    else {
			// Reset all vectors -- one element of nCache 
			// was read, other added  
			HostDetailsRedirectServletLog.log(1, "No Matches found in domain " + searchUrl);
			// doFindMatch returns null, so each pass ends here: matches is emptied and the walk
			// advances, either past the root pass or by dropping the node just searched.
			matches.removeAllElements();
			if (first)  
			    first = false;  
			else 
			    nCache.removeElementAt(0);
		    }
		} // end inner while
	    } // end outer for
	} else {
	  HostDetailsRedirectServletLog.log(1, "No Domains found!");
	}
    }

    /**
     * Opens the log named by the logFile init parameter, or HostDetailsRedirectServlet.log, at
     * DEBUG level, then applies javaserver.properties to this servlet through UcBeanIntrospector.
     */
    public void init() {
	String logFile = getInitParameter("logFile");
	if (logFile == null)
	    logFile = "HostDetailsRedirectServlet.log";

	
	try {
	    HostDetailsRedirectServletLog = new SimpleFileLog(logFile);
	    HostDetailsRedirectServletLog.setMaxLevel(SimpleLog.DEBUG);
	} catch (IOException ioe) {
	    getServletContext().log("Error setting the log file", ioe);
	}
        
	try {
	    // Read the config properties into memory 
	    // from javaserver.properties
	    UcBeanIntrospector br = new UcBeanIntrospector();
	    br.readProperties("javaserver.properties");
	    br.apply(this);
	} catch(Exception e) {
	    // A failure reading or applying the properties is only logged, and defaults such as port
	    // 2099 remain.
	    HostDetailsRedirectServletLog.log(0, "Exception in init: "+
		e.getMessage());
	}
        
	log("Done initializing the HostDetailsRedirectServlet");
    }


    // Bean introspection methods
    
    public void setRmiPort(int port) {
	// Writes the static field, so the new port applies to later logins from any instance.
	serverRmiPort = port;
    }

}
