package com.sun.esmc.controlconsole;

/**
 * A panel that the control console shows as one of its plug-ins.
 */
public interface BasicPlugin {

    /** the title the console shows for the plug-in. */
    public String getTitle();

    /** a short description of the plug-in. */
    public String getDescription();
}
