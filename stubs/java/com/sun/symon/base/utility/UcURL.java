// Stand-in for the management server's client API: the host and port of a URL such as
// snmp://host:port/path ("" where it has none).
package com.sun.symon.base.utility;

public class UcURL {

    private String host = "";
    private String port = "";

    public UcURL(String url) {
        int start = url.indexOf("://");
        if (start == -1) {
            return;
        }
        String hostport = url.substring(start + 3);
        if (hostport.indexOf('/') != -1) {
            hostport = hostport.substring(0, hostport.indexOf('/'));
        }
        int colon = hostport.indexOf(':');
        if (colon == -1) {
            host = hostport;
        } else {
            host = hostport.substring(0, colon);
            port = hostport.substring(colon + 1);
        }
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
