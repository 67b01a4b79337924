/*
 * Checks the lookup order of ESMCProperties: the given default when no layer has the key, then the
 * site value, the user value over the site value, and the system property over both. The finally
 * block clears the system property and loads empty user and site sets, so the key does not reach
 * other tests.
 */
package com.sun.esmc.properties;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class ESMCPropertiesTest {
    @Test
    public void systemBeatsUserBeatsSite() {
        String key = "com.sun.esmc.test.key";
        try {
            assertEquals("none", ESMCProperties.getProperty(key, "none"));
            ESMCProperties.setSiteProperty(key, "site");
            assertEquals("site", ESMCProperties.getProperty(key));
            ESMCProperties.setUserProperty(key, "user");
            assertEquals("user", ESMCProperties.getProperty(key));
            System.setProperty(key, "system");
            assertEquals("system", ESMCProperties.getProperty(key));
        } finally {
            System.clearProperty(key);
            ESMCProperties.loadUserProperties(new Properties());
            ESMCProperties.loadSiteProperties(new Properties());
        }
    }
}
