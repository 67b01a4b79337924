// Stand-in for the management server's client API: told when the connection to the server is lost.
package com.sun.symon.base.client;

public interface SMConnectionLostListener {

    public void connectionLost(SMConnectionLostEvent event);
}
