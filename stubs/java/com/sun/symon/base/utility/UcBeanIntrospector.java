// Stand-in for the management server's client API: reads a properties file and sets each property
// on a bean through its setter (rmiPort=2099 calls setRmiPort(2099)); int and String setters.
package com.sun.symon.base.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

public class UcBeanIntrospector {

    private Properties properties = new Properties();

    public UcBeanIntrospector() {
    }

    public void readProperties(String file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public void apply(Object bean) throws Exception {
        Method[] methods = bean.getClass().getMethods();
        Enumeration names = properties.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            String value = properties.getProperty(name).trim();
            for (int i = 0; i < methods.length; i++) {
                Class[] types = methods[i].getParameterTypes();
                if (methods[i].getName().equals(setter) && types.length == 1) {
                    Object arg = value;
                    if (types[0] == Integer.TYPE) {
                        arg = Integer.valueOf(value);
                    }
                    methods[i].invoke(bean, new Object[] { arg });
                    break;
                }
            }
        }
    }
}
