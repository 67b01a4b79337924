package com.sun.esmc.et.sender;

import com.sun.esmc.log.SimpleLog;
import com.sun.esmc.util.SRSTimestamp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Settings and log shared by the sender classes. Until setEnvProps is called the
 * system properties are the settings, and until setEnvLog is called the log is
 * standard error.
 */
public class ETSenderEnv
{
	/**
	 * Topology family names that count as composite groups, from the SUNMC_GROUPS
	 * setting (comma separated).
	 */
	public static Vector SUNMC_GROUPS = new Vector();

	private static ETSenderEnv env = null;
	private static Properties props = null;
	private static SimpleLog envlog = null;
	private static HashMap hostlist = new HashMap();
	private static boolean clrflag = false;

	private ETSenderEnv()
	{
	}

	public static synchronized ETSenderEnv getInstance()
	{
		if(env == null)
			env = new ETSenderEnv();
		return env;
	}

	public static synchronized void setEnvProps(Properties properties)
	{
		props = properties;
		SUNMC_GROUPS.removeAllElements();
		StringTokenizer st = new StringTokenizer((String)getProperty("SUNMC_GROUPS", ""), ",");
		while(st.hasMoreTokens())
		{
			SUNMC_GROUPS.addElement(st.nextToken().trim());
		}
	}

	public static Properties getProperties()
	{
		if(props == null)
			return System.getProperties();
		return props;
	}

	public static Object getProperty(String key, String def)
	{
		String value = getProperties().getProperty(key);
		if(value == null)
			return def;
		return value.trim();
	}

	public static void setEnvLog(SimpleLog log)
	{
		envlog = log;
	}

	/**
	 * level 0 severe, 1 warning, 2 flow.
	 */
	public static void log(int level, String msg)
	{
		if(envlog == null)
		{
			System.err.println(msg);
			return;
		}
		envlog.log(level, msg);
	}

	public static void log(int level, String msg, Throwable t)
	{
		if(envlog == null)
		{
			System.err.println(msg);
			if(t != null)
				t.printStackTrace();
			return;
		}
		envlog.log(level, msg, t);
	}

	public static String getSRSTimestamp()
	{
		return new SRSTimestamp().toString();
	}

	public static void setMonitoredHostList(HashMap list)
	{
		hostlist = list;
	}

	public static HashMap getMonitoredHostList()
	{
		return hostlist;
	}

	public static String getIPAddress(String host) throws UnknownHostException
	{
		String ip = (String)hostlist.get(host);
		if(ip != null)
			return ip;
		return InetAddress.getByName(host).getHostAddress();
	}

	public static void setCLRFlag(boolean flag)
	{
		clrflag = flag;
	}

	public static boolean getCLRFlag()
	{
		return clrflag;
	}

	/**
	 * The number the settings give the severity code (key INF, WRN, ERR, ...).
	 * NumberFormatException when it is unset or not a number.
	 */
	public static int getSeverity(String code)
	{
		return Integer.parseInt((String)getProperty(code, null));
	}
}
