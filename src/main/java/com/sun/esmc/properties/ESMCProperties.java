package com.sun.esmc.properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/** 
 * This class is a wrapper around java.util.Properties whose state is held in static fields,
 * so the same properties are available to every class without re-loading them.
 *
 * ESMCProperties class reads properties from 3 sources: 1. Java System Properties 2. User Properties 
 * 3. Site properties. It gives precedence to system over user over site - if the same
 * key is present in more than 1 source
 *
 * This class is not thread safe.
 **/
public class ESMCProperties
{
    private static Properties system = null;
    private static Properties user = null;
    private static Properties site = null;

    static {
        system = System.getProperties();
        user = new Properties();
        site =  new Properties();
    }

    private ESMCProperties() {}


    /** 
     * Gets the value of a specified property key from the Properties accross sources. It searches in 
     * the order System, User and Site. If the properties key are same across different sources, 
     * value of the system source takes precedence over the other two sources. 
     *
     * @returns the value of the property key. null if key is not found
     * @param key - the properties key for which we are interested in the value
     **/

    public static String getProperty(String key)
    {
        return ESMCProperties.getProperty(key, null);
    }

    /** 
     * Gets the value of a specified property key from the Properties accross sources. It searches in 
     * the order System, User and Site. If the properties key are same across different sources, 
     * value of the system source takes precedence over the other two sources. 
     *
     * @returns the value of the property key. default value if key is not found
     * @param key - the properties key for which we are interested in the value
     * @param defaultValue - if key not found, return default value;
     **/

    public static String getProperty(String key, String defaultValue)
    {
        String val = null;

        if ((val = system.getProperty(key)) != null)
            return val;

        if ((val = user.getProperty(key)) != null)
            return val;

        if ((val = site.getProperty(key)) != null)
            return val;

        return defaultValue;
    }

    /** 
     * list all the properties and its values on the stream
     *
     * @returns void 
     * @param out stream where we want the values of the properties to be printed
     **/


    public static void list(PrintWriter out) 
    {
        // No synchronization support 
        String key = null;

        Enumeration e1 = system.keys();
        while (e1.hasMoreElements()) {
            key = (String) e1.nextElement();
            out.println(key+"="+(String)system.get(key));
        }

        Enumeration e2 = user.keys();
        while (e2.hasMoreElements()) {
            key = (String) e2.nextElement();
            out.println(key+"="+(String)user.get(key));
        }

        Enumeration e3 = site.keys();
        while (e3.hasMoreElements()) {
            key = (String) e3.nextElement();
            out.println(key+"="+(String)site.get(key));
        }
    }

    /** 
     * list all the site properties and its values on the stream
     *
     * @returns void 
     * @param out stream where we want the values of the properties to be printed
     **/

    public static void listSiteProperties(PrintWriter out) 
    {
        // No synchronization support 
        String key = null;

        Enumeration e = site.keys();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            out.println(key+"="+(String)site.get(key));
        }
    }


    /** 
     * list all the user properties and its values on the stream
     *
     * @returns void 
     * @param out stream where we want the values of the properties to be printed
     **/

    public static void listUserProperties(PrintWriter out) 
    {
        // No synchronization support 
        String key = null;

        Enumeration e = user.keys();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            out.println(key+"="+(String)user.get(key));
        }
    }


    /** 
     * Loads default site properties from the file 
     *
     * @returns void
     * @param Name of the file which contains the properties
     * @throws IOException
     **/


    public static void loadSiteProperties(String filename) 
        throws IOException
    {
        FileInputStream f = new FileInputStream(filename);
        try {
            site.load(f);
        } finally {
            f.close();
        }
    }


    /** 
     * Replaces the site properties with your customized properties object 
     *
     * @returns void
     * @param Properties object contains site properties
     **/

    public static void loadSiteProperties(Properties properties)
    {
        site = properties;
    }

    /** 
     * Loads user properties from the file 
     *
     * @returns void
     * @param Name of the file which contains the properties
     * @throws IOException
     **/

    public static void loadUserProperties(String filename) 
        throws IOException
    {
        FileInputStream f = new FileInputStream(filename);
        try {
            user.load(f);
        } finally {
            f.close();
        }
    }

    /** 
     * Replaces the user properties with your customized properties object 
     *
     * @returns void
     * @param Properties object contains user properties
     **/

    public static void loadUserProperties(Properties properties)
    {
        user = properties;
    }

    /** 
     * Returns an enumeration of all the keys
     *
     * @returns Enumeration of all the keys in the properties. No values returned
     **/

    public static Enumeration propertyNames()
    {
        Hashtable h = new Hashtable();
        String key = null;

        // Hashtable does not accept null values, so each key is stored as its own value
        Enumeration e1 = system.keys();
        while (e1.hasMoreElements()) {
            key = (String) e1.nextElement();
            h.put(key, key);
        }
        Enumeration e2 = user.keys();
        while (e2.hasMoreElements()) {
            key = (String) e2.nextElement();
            h.put(key, key);
        }
        Enumeration e3 = site.keys();
        while (e3.hasMoreElements()) {
            key = (String)e3.nextElement();
            h.put(key, key);
        }
        return h.keys();
    }

    /** 
     * Sets the default site property
     *
     * @returns void
     * @param key - the properties key
     * @param value - the propety value
     **/

    public static void setSiteProperty(String key, String value)
    {
        site.setProperty(key, value);
    }


    /** 
     * Sets the user property
     *
     * @returns void
     * @param key - the properties key
     * @param value - the propety value
     **/

    public static void setUserProperty(String key, String value)
    {
        user.setProperty(key, value);
    }


    /** 
     * stores the current site properties to a file
     *
     * @returns void
     * @param filename - the file in which the properties should be stored
     * @throws IOException - if the file cannot be writen, throws this exception
     **/

    public static void storeSiteProperties(String filename) 
        throws IOException
    {
        FileOutputStream f = new FileOutputStream(filename);
        site.store(f, null);
        f.close();
    }

    /** 
     * stores the current user properties to a file
     *
     * @returns void
     * @param filename - the file in which the properties should be stored
     * @throws IOException - if the file cannot be writen, throws this exception
     **/

    public static void storeUserProperties(String filename) 
        throws IOException
    {
        FileOutputStream f = new FileOutputStream(filename);
        user.store(f, null);
        f.close();
    }

}
