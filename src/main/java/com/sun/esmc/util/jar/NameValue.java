/*
 * Pairs an archive entry name with the filesystem path whose content goes under it.
 */
package com.sun.esmc.util.jar;

public interface NameValue {

    public String getName();

    public String getValue();
}
