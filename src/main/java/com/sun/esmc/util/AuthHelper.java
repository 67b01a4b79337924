/*
 * Resolves, for one managed target system, its owning customer, the station that reaches it, their
 * addresses and names, and a login and password, and exposes them through getters. Every init
 * method records the application, and all but the Customer-based one first clear the earlier
 * results. The lookup variants find a customer and a target through DBHelper with the shared
 * AuthorizationClient and pass both to setFields, which chooses the station and fills the address
 * fields. Most variants then call getLogin, which asks the same client for logins, while the
 * saved-object variant reads logins stored on the station; lookup failures surface as
 * AuthHelperException with a reason code.
 */
package com.sun.esmc.util;

import com.sun.esmc.authorization.AuthorizationClient;
import com.sun.esmc.authorization.AuthorizationException;
import com.sun.esmc.customer.Customer;
import com.sun.esmc.customer.DBHelper;
import com.sun.esmc.customer.InstallSunSystem;
import com.sun.esmc.customer.InstallSystem;
import com.sun.esmc.customer.InstallSystemLogins;
import com.sun.esmc.customer.SavedCustObj;
import com.sun.esmc.customer.SystemLogin;
import com.sun.esmc.db.DatabaseException;
import com.sun.esmc.db.ObjectQuery;
import com.sun.esmc.debug.CppDebug;
import com.sun.esmc.login.LoginDialog;
import com.sun.esmc.managementSoftware.InstallMgmtSoftware;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 *	<code>AuthHelper</code> Provides a master lookup for attributes 
 *	information gathered from the <code>Customer</code> repository.  Also
 *	provides the authentication entry into <code>AuthorizationClient</code>.
 */
public class AuthHelper {

    /**
     * Passed to DBHelper for customer and system lookups and queried by getLogin for login
     * entries, so every init method depends on it.
     */
    private AuthorizationClient authorizer = null;
    /**
     * Result fields, filled by the init methods and read back through the getters;
     * doResetAccessibleFields nulls all of them except application.
     */
    private String custName = null;
    private String stationNAT  = null;
    private String stationIP   = null;
    private String stationFQDN = null;
    /**
     * Set only by setFields from the station's management software, so it stays null after
     * doInitWithSavedCustObj.
     */
    private Date stationInstall = null;
    private String targetFQDN = null;
    private String targetNAT = null;
    private String targetIP = null;
    private String login = null;
    private String password = null;
    private String application = null;

    public static final String AUTH_LOGIN_FIELD = "login";
    private static final String AUTH_PW_FIELD = "password";
    private static String AUTH_TREE_ROOT = "/customers/";
    /**
     * Name of the login entry that getLogin prefers, compared ignoring case.
     */
    private static String AUTH_FILE_SU = "/login_su";
    private static String AUTH_FILE_ALL = "/login_all";

    private static final String SELECT_CLAUSE1 =  
        "S.NATAddress, I.FQDN, S.FQDN, S.IPAddress, " + 
	"I.IPAddress";

    private static final String SELECT_CLAUSE3 =  
        "S.NATAddress, I.FQDN, S.FQDN, S.IPAddress, " + 
	"I.IPAddress, I.NATAddress";

    private static final String FROM_CLAUSE1 = 
        "InstallSunSystem S, InstallSystem I";
    
    private static final String ALT_FROM_CLAUSE1 = 
        "InstallSunSystem S, InstallSunSystem I";

    private static final String  WHERE_CLAUSE1 = 
        "I.ParentCustomer = S.ParentCustomer and I.NATAddress = "; 

    private static final String  ALT_WHERE_CLAUSE1 = 
        "I.ParentCustomer = S.ParentCustomer and I.FQDN = "; 

    private static final String SELECT_CLAUSE2 =  
        "C.name";

    private static final String FROM_CLAUSE2 = 
        "Customer C, InstallSunSystem I";
    
    private static final String  WHERE_CLAUSE2 = 
        "I.parentcustomer = C.objid AND I.NATAddress = "; 
	
    private static final int SERVER_QUERY = 0; 
    private static final int CUSTOMER_QUERY = 1; 
    private static final int SERVER_QUERY2 = 2; 
    private static final int INSTDATE_QUERY = 3; 

    private int currentQuery = SERVER_QUERY;
    private boolean prevQueryFailed = false;

    /**
     *	Creates a new <code>AuthHelper</code> using the <code>AuthorizationClient</code>
     *	provided.
     */
    public AuthHelper(AuthorizationClient auth) {
        authorizer = auth;
    }

    /**
     * <code>doHandleError</code> reports an exception or an error message.
     */
    private void doHandleError(Object msg) {
        if (msg instanceof Exception) {
            ((Exception)msg).printStackTrace();
        }
        else {
            System.err.println(msg.toString());
        }
    }

    /**
     *	Initializes all fields given a string identifying the application
     *	that will access this object, and an previously convienently
     *	populated <code>Customer</code> object.
     */
    public void doInit(String app, Customer cust) {
        // No reset happens here, so target fields and any values from an earlier call survive; if
        // no station has mode 1, the station fields also keep their prior values.
        application = app;
        custName = cust.getName();
        InstallSunSystem[] stations = cust.getStations();
        for (int i = 0; i < stations.length; i++) {
            if (stations[i].getMode() == 1) {
                stationNAT = stations[i].getNatAddress();
                stationFQDN = stations[i].getFQDN();
	        break;
            }
        }
        // Must follow the station loop because getLogin reads custName and stationFQDN.
        getLogin();
    }

    /**
     *	Initializes all fields given a string identifying the application
     *	that will access this object, and an identifing NAT address.  The
     *	NAT address is expected to point to an valid installed system.
     */
    public void doInit(String app, String natAddress) 
    throws DatabaseException, AuthHelperException {
        application = app;
        if (CppDebug.isOn) {
            CppDebug.out(this, "AuthHelper.java", 203, 8,
                new StringBuffer("doInit: ").append(app).append(", ").append(natAddress).toString());
        }

        // Clears earlier results first, so a failed lookup below leaves nulls rather than another
        // system's values.
        doResetAccessibleFields();
       
        // A DatabaseException from this lookup propagates unchanged, whereas the host-based
        // variants wrap it as E_DB_ERROR.
        Customer cust  = DBHelper.lookupCustomer(authorizer, natAddress);

	if (cust == null) {
            throw new AuthHelperException(AuthHelperException.E_NO_CUST);
	}

	// The same NAT address then selects the target among that customer's systems.
	InstallSystem target = cust.getSystem(natAddress);
	if (target == null) {
            throw new AuthHelperException(AuthHelperException.E_NO_TARGET);
	}

        setFields(target, cust);
        // Reached only when both lookups succeed, because each failure throws before this point.
        getLogin();
    }

    /**
     *  Initialize with
     *  <ul>
     *  <li>application/service</li>
     *  <li>host name</li>
     *  </ul>
     */
    public void doInitWithHost(String app, String hostname) 
    throws AuthHelperException {
        application = app;
        doResetAccessibleFields();
        try {
            // Resolves the target by host name first, then its customer from the target's
            // parent-customer reference.
            InstallSystem target =
                DBHelper.lookupSystemByName(authorizer, hostname);
            if (target == null) {
                throw new AuthHelperException(AuthHelperException.E_NO_TARGET);
            }

            Customer cust = DBHelper.lookupCustomer(authorizer, 
                target.getParentCustomer());
            if (cust == null) {
                throw new AuthHelperException(AuthHelperException.E_NO_CUST);
            }

            setFields(target, cust);
        }
        catch (DatabaseException e) {
            // Database failures become E_DB_ERROR; the exception carries only the reason code, not
            // the original cause.
            throw new AuthHelperException(AuthHelperException.E_DB_ERROR);
        }
        getLogin();
    }

    /**
     *  Initialize with a complete set of values
     *  <ul>
     *  <li>customer name</li>
     *  <li>host name</li>
     *  <li>application/service</li>

     *  </ul>
     */
    public void doInitWithHostAndCustomer(String app, String hostname,
        String customer) throws AuthHelperException {
        application = app;
        doResetAccessibleFields();
        try {
            // Here the customer is found by name first and the host is searched only within that
            // customer, so a host belonging to another customer yields E_NO_TARGET.
            Customer cust = DBHelper.lookupCustomerByName(
                authorizer, customer);
            if (cust == null) {
                throw new AuthHelperException(AuthHelperException.E_NO_CUST);
            }
            InstallSystem target = cust.getSystemByName(
                hostname);
            if (target == null) {
                throw new AuthHelperException(AuthHelperException.E_NO_TARGET);
            }
            setFields(target, cust);
       }
        catch (DatabaseException e) {
            throw new AuthHelperException(AuthHelperException.E_DB_ERROR);
        }
        getLogin();
    }

    /**
     *	Initialize with the host name
     */
    public void doInitWithHostForApp(String app, String hostname) 
    throws AuthHelperException {
        application = app;
        doResetAccessibleFields();
        try {
            // Same lookup order as doInitWithHost: target by host name, then its parent customer.
            InstallSystem target =
                DBHelper.lookupSystemByName(authorizer, hostname);
            if (target == null) {
                throw new AuthHelperException(AuthHelperException.E_NO_TARGET);
            }

            Customer cust = DBHelper.lookupCustomer(authorizer, 
                target.getParentCustomer());
            if (cust == null) {
                throw new AuthHelperException(AuthHelperException.E_NO_CUST);
            }

            setFields(target, cust);
       }
        catch (DatabaseException e) {
            throw new AuthHelperException(AuthHelperException.E_DB_ERROR);
        }
        getLogin();
    }

    /**
	 *	Initializes all fields from an existing <code>SavedCustObj</code>.
	 */
    public void doInitWithSavedCustObj(SavedCustObj sco) {
        if (CppDebug.isOn) {
            CppDebug.out(this, "AuthHelper.java", 266, 8,
                    new StringBuffer("doInitWithSavedCustObj: ").append(sco).toString());
        }
        // Nothing is fetched from the database or the authorizer here; all values come from the
        // saved customer, and the target fields stay null after the reset.
        Customer cust = sco.getCustomer();

        doResetAccessibleFields();

        custName = cust.getName();
        if (CppDebug.isOn) {
            CppDebug.out(this, "AuthHelper.java", 275, 64,
                new StringBuffer("customer name: ").append(custName).toString());
        }

        InstallSunSystem[] stations = cust.getStations();

        // Only the first station with mode 1 is used; the break at the end of the loop body stops
        // there even when that station has no logins.
        for (int i = 0; i < stations.length; i++) {

            if (stations[i].getMode() != 1)
                continue;

            stationNAT = stations[i].getNatAddress();
            stationFQDN = stations[i].getFQDN();
            if (CppDebug.isOn) {
                CppDebug.out(this, "AuthHelper.java", 286, 64,
                    new StringBuffer("SRS Station: ").append(stationNAT).toString());
            }

            InstallSystemLogins logins = 
                stations[i].getLogins();

            if (logins != null) {

                // Takes entry 0 of the login_su logins; if the station has no logins object, login
                // and password remain null from the reset.
                login = logins.getLogin(0, "login_su");
                password = logins.getPassword(0, "login_su");
                if (CppDebug.isOn) {
                    CppDebug.out(this, "AuthHelper.java", 302, 64,
                        new StringBuffer("login: ").append(login).append(" password: ****").toString());
                }
            }
            break;
        }
    }

    /**
     * Callers set application just before calling this, which is why it is not cleared here.
     */
    private void doResetAccessibleFields() {
        custName = null;
        stationNAT  = null;
        stationIP   = null;
        stationFQDN = null;
        stationInstall = null;
        targetFQDN = null;
        targetNAT = null;
        targetIP = null;
        login = null;
        password = null;
    }

    /**
     *	Returns the customer name.
     */
    public String getCustomerName() {
        return custName;
    }

    /**
     * Scans the management software list in order and returns the first non-null install date from
     * an InstallMgmtSoftware entry; other element types and null dates are skipped, and null is
     * returned when none qualifies.
     */
    private Date getInstallDate(InstallSystem sys) {
        Date date = null;
	Vector v1 = sys.getMgmtSoftware();
	for (int i=0; i < v1.size(); i++) {
	    if (v1.elementAt(i) instanceof InstallMgmtSoftware) {
		date = ((InstallMgmtSoftware)v1.elementAt(i)).getInstallDate();
		if (date != null)
		    break;
	    }
	}

	return date;
    }	

    /**
     * Uses the first InstallSunSystem row with this NAT address; an empty or null result yields
     * null, and any exception is printed to stderr and also yields null.
     */
    private Date getInstallDate(String nat) {
	try {
	    ObjectQuery q = new ObjectQuery(
		InstallSunSystem.class, 
		"where nataddress = '" + quoteLiteral(nat) + "'");
	    Vector v = authorizer.get(q);
	    if (v== null || v.isEmpty()) {
		return null;
	    } else {
		InstallSystem sys = (InstallSystem)v.elementAt(0);
		return getInstallDate(sys);
	    }
	} catch (Exception ex) {
	    System.err.println("AuthHelper.getInstallDate("+nat+") - unexpected error: ");
	    ex.printStackTrace();
	}
	return null;
    }

    /**
     *	Doubles single quotes so the value stays inside a quoted literal.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return null;
        }
        // Example: O'Hara becomes O''Hara, since each quote is written twice; the buffer starts at
        // the input length and grows as quotes are added.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     *	Looks up the station login and password.
     */
    private void getLogin() {
      	
	   if (CppDebug.isOn) {
           CppDebug.out(this, "AuthHelper.java", 497, 16,
             "In getLogin");
	   }
	   if (CppDebug.isOn) {
           CppDebug.out(this, "AuthHelper.java", 498, 16,
             new StringBuffer("Det: ").append(custName).append(", ").append(stationFQDN).append(", ").append(application).toString());
	   }

	try {
           // Asks the authorizer for the logins of this customer's station for the application, so
           // custName, stationFQDN and application must already be set by an init method.
           Collection syslogins = authorizer.getLogins(custName, stationFQDN, application);
	   SystemLogin sysLogin = null;
	   // i only numbers the entries in the debug output.
	   int i = 0;

	   // Stops at the first entry named /login_su ignoring case; without one the loop ends with
	   // sysLogin holding the last entry, whose credentials are then used. Example: entries
	   // /login_all then /login_su give the second, while /login_all alone gives that one.
	   Iterator it = syslogins.iterator();
	   while (it.hasNext()) {
	        sysLogin = (SystemLogin)it.next();
	        if (CppDebug.isOn) {
                    CppDebug.out(this, "AuthHelper.java", 513, 16, 
                    new StringBuffer("i: ").append(i).append("login: ").append(
                    sysLogin.getLogin()).append(" password: ****").toString());    
	        }
   	   	if (sysLogin.getName().equalsIgnoreCase(AUTH_FILE_SU)) {
		   if (CppDebug.isOn) 
 	           CppDebug.out(this, "AuthHelper.java", 517, 16,
 		     "Found auth_file_su");
		     break;
		}
		i++;
		}
	
	        // An empty collection leaves sysLogin null, so login and password keep whatever values
	        // they already had.
	        if (sysLogin != null) {
		    login = sysLogin.getLogin();
		    password = sysLogin.getPassword();
		}
	        if (CppDebug.isOn && sysLogin != null) {
                CppDebug.out(this, "AuthHelper.java", 528, 16,
                    new StringBuffer("FINlogin: ").append(sysLogin.getLogin()).append(" FINpassword: ****").toString());
	        }
	} catch (AuthorizationException ex) {
	     // Authorization failures are only traced when debugging is on; the caller receives no
	     // error and the credentials keep their prior values.
	     if (CppDebug.isOn) {
                CppDebug.out(this, "AuthHelper.java", 533, 16,
                    new StringBuffer("Auth Lookup caught exception: ").append(ex).toString());
	     }
	}

		
    }

    /**
     *	Returns the station IP address.
     */
    public String getStationIPAddress() {
        return stationIP;
    }

    /**
     *	Returns the station install date.
     */
    public Date getStationInstallDate() {
        return stationInstall;
    }

    /**
     *	Returns the station login.
     */
    public String getStationLogin() {
        return login;
    }

    /**
     *	Returns the station NAT address.
     */
    public String getStationNATAddress() {
        return stationNAT;
    }

    /**
     *	Returns the station name.
     */
    public String getStationName() {
        return stationFQDN;
    }

    /**
     *	Returns the station password.
     */
    public String getStationPassword() {
        return password;
    }

    /**
     *	Returns the target IP Address.
     */
    public String getTargetIPAddress() {
        return targetIP;
    }
    /**
     *	Returns the target NAT Address.
     */
    public String getTargetNATAddress() {
        return targetNAT;
    }

    /**
     *	Returns the target name.
     */
    public String getTargetName() {
        return targetFQDN;
    }

    /**
     *	Main entry for test.
     */
    public static void main(String argv[]) {

        // Test entry: expects an application and a NAT address, shows a login dialog for the
        // authorizer, runs doInit and prints the resolved fields; exits with status 1 on a wrong
        // argument count or any init failure.
        if (argv.length != 2) {
            System.err.println("usage: authHelper [application] [NATaddress]");
            System.exit(1);
        }

        LoginDialog ld = new LoginDialog();
	ld.setVisible(true);
        AuthorizationClient auth = new AuthorizationClient(ld);
        AuthHelper helper = new AuthHelper(auth);
        try {
            helper.doInit(argv[0], argv[1]);
        }
        catch (Exception ex) {
            System.err.println("Caught Exception: " + ex.getMessage());
            System.exit(1);
        }

        System.out.println("Customer Name:\t" + helper.getCustomerName());
        System.out.println("Station NAT:\t" + helper.getStationNATAddress());
        System.out.println("Target Name:\t" + helper.getTargetName());
        System.out.println("Target NAT:\t" + helper.getTargetNATAddress());
        System.out.println("Station Login:\t" + helper.getStationLogin());
        System.out.println("Station Pass:\t" + helper.getStationPassword());
        System.exit(0);
    }

    /**
     * <code>setFields</code> the common fields.
     */    
    private void setFields(InstallSystem target, Customer cust) {
	InstallSystem station = null;
        if (CppDebug.isOn) {
            CppDebug.out(this, "AuthHelper.java", 435, 16,
              "In setFields");
        }
	// A target that is itself an InstallSunSystem serves as its own station; any other target
	// needs its station found through an IP chosen by application.
	if (!(target instanceof InstallSunSystem)) {
            // For symon the SunMC NAT address is tried first, with the station IP address as the
            // fallback; for rasagent the rasagent NAT address is used; for other applications
            // stationIP stays null from the reset every caller performs first.
            if (application.equals("symon")) {
		stationIP = target.getSunmcNatAddress();
                if (CppDebug.isOn) {
                    CppDebug.out(this, "AuthHelper.java", 443, 16,
                      new StringBuffer("stationIP 1: ").append(stationIP).toString());
                }
		if (stationIP == null) {
                    if (CppDebug.isOn) {
                        CppDebug.out(this, "AuthHelper.java", 447, 16,
                        "This is 2.1.x system");
                    }
		    stationIP = target.getStationIpAddress();
                }
                if (CppDebug.isOn) {
                    CppDebug.out(this, "AuthHelper.java", 450, 16,
                      new StringBuffer("stationIP 3: ").append(stationIP).toString());
                }
            } else
		if (application.equals("rasagent")) {
		    stationIP = target.getRasagentNatAddress();
                    if (CppDebug.isOn) {
                        CppDebug.out(this, "AuthHelper.java", 455, 16,
                          new StringBuffer("stationIP 2: ").append(stationIP).toString());
                    }
		}

	    // With an IP, three customer lookups are tried in turn until one returns a station;
	    // without one, cust.getStation() supplies it.
	    if (stationIP != null) {
	 	station = cust.getSystemForIp(stationIP);
             	if (station == null) {
		    station = cust.getSystem(stationIP); 	          
	 	}
             	if (station == null) {
                    station = cust.getStationForIp(stationIP);
	 	}
	    }
	    else {
		station = cust.getStation(); 	          	
	    }
	} else {
	    station = target;
	}         

        custName = cust.getName();
        targetIP = target.getInetAddress();
        targetNAT  = target.getNatAddress();
        targetFQDN = target.getFQDN();
        // stationIP is overwritten with the chosen station's own address, so the
        // application-specific value above only served to find the station.
        stationIP = station.getInetAddress();
        stationNAT  = station.getNatAddress();
        stationFQDN = station.getFQDN(); 
	// The install date comes from the station's management software, not from the target's.
	stationInstall = getInstallDate(station);

    }
}
