// Stand-in for the management server's client API: the server could not be reached (here: its
// data file could not be read).
package com.sun.symon.base.bootstrap;

public class BsRMIBootstrapException extends Exception {

    public BsRMIBootstrapException(String message) {
        super(message);
    }
}
