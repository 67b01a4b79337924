/*
 * Prints JVM system properties to standard output as name=value lines, either for the names given
 * as arguments or for all of them when there are no arguments.
 */
package com.sun.esmc.util;

import java.util.Enumeration;
import java.util.Properties;

public class SystemProperties
{
    /**
     * With arguments it prints each named property or "not found"; with none it prints every
     * property, defaults included.
     */
    public static void main(String[] args)
    {
        Properties p = System.getProperties();

        if(args.length > 0 )
        {
            String val = null;
            for(int i = 0; i < args.length; ++i)
            {
                // The assignment inside the test reads each value once; a null result means the
                // name has no value in the properties or their defaults.
                if( (val=p.getProperty(args[i])) != null)
                {
                    System.out.println(new StringBuffer(String.valueOf(args[i])).append("=").append(val).toString());
                }
                else
                {
                    System.out.println(new StringBuffer(String.valueOf(args[i])).append(" not found.").toString());
                }
            }
        }
        else
        {

            String key = null;
            // Names come back in hash order, so the printed list has no fixed order.
            Enumeration e = p.propertyNames();
            while(e.hasMoreElements())
            {
                key = (String)e.nextElement();

                System.out.println(new StringBuffer(String.valueOf(key)).append("=").append(p.getProperty(key)).toString());
            }
        }
    }
}
