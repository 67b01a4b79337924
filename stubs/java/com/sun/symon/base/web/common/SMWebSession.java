// Stand-in for the management server's client API: a web console's login, made as SMLogin makes
// it.
package com.sun.symon.base.web.common;

import com.sun.symon.base.bootstrap.BsRMIBootstrapException;
import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMLogin;
import com.sun.symon.base.client.SMRawDataRequest;
import com.sun.symon.base.client.topology.SMTopologyRequest;

import java.util.Locale;

public class SMWebSession {

    private SMRawDataRequest rawRequest = null;
    private SMTopologyRequest topoRequest = null;

    public SMWebSession(Locale locale) {
    }

    public void connect(String host, int port, String user, String password, String publicKey)
        throws SMAPIException, BsRMIBootstrapException {
        SMLogin login = new SMLogin();
        login.connect(host, port, user, password, publicKey);
        rawRequest = login.getRawDataRequest();
        topoRequest = new SMTopologyRequest(rawRequest);
    }

    public SMRawDataRequest getRawRequest() {
        return rawRequest;
    }

    public SMTopologyRequest getTopoRequest() {
        return topoRequest;
    }
}
