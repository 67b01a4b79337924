// Stand-in for the management server's client API: one configured domain.
package com.sun.symon.base.client.topology;

public class SMUserDomainData {

    private String name;
    private String rootUrl;

    SMUserDomainData(String name, String rootUrl) {
        this.name = name;
        this.rootUrl = rootUrl;
    }

    public String getDomainName() {
        return name;
    }

    public String getDomainRootUrl() {
        return rootUrl;
    }
}
