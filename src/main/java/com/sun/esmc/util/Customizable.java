package com.sun.esmc.util;

import java.util.Properties;

/**
 * Predefined values or stored values
 */
public interface Customizable {

    /** retrieves the list of properties. */
    public Properties getProperties();

    /** retrieves the current stored settings. */
    public Settings getSettings();

    /** sets the list of properties. */
    public void setProperties(Properties props);
}
