// Stand-in for the management server's client API: logs in by reading the server's data file
// (SMDataFile) anew and checking the user and password it holds.
package com.sun.symon.base.client;

import com.sun.symon.base.bootstrap.BsRMIBootstrapException;

public class SMLogin {

    private SMRawDataRequest request = null;

    public SMLogin() {
    }

    /**
     * Any host and port reach the one stand-in server. A missing data file is a server that can't be
     * reached; a user or password other than the file's is refused.
     */
    public void connect(String host, int port, String user, String password, String publicKey)
        throws SMAPIException, BsRMIBootstrapException {
        SMDataFile data = SMDataFile.read();
        if (!data.getUser().equals(user) || !data.getPassword().equals(password)) {
            throw new SMAPIException("Login refused for user " + user, 1);
        }
        SMDataFile.setCurrent(data);
        request = new SMRawDataRequest();
    }

    public SMRawDataRequest getRawDataRequest() {
        return request;
    }
}
