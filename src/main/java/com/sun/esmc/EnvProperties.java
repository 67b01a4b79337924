package com.sun.esmc;

/**
 * Environment values read once from the JVM's system properties.
 */
public class EnvProperties {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String WORKING_DIR = System.getProperty("user.dir");
    public static final String USER_HOME_DIRECTORY = System.getProperty("user.home");
    public static final String TMP_DIR = System.getProperty("java.io.tmpdir");
}
