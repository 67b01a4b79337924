// Stand-in for the management server's client API: one topology entity, from an "entity" line of
// the data file.
package com.sun.symon.base.client.topology;

public class SMTopologyEntityData {

    private String[] f;

    SMTopologyEntityData(String[] fields) {
        f = fields;
    }

    public String getPollType() {
        return f[1];
    }

    public String getTargetUrl() {
        return f[2];
    }

    public String getFamily() {
        return f[3];
    }

    public String getHostName() {
        return f[4];
    }

    public String getIpAddr() {
        return f[5];
    }

    public String getDesc() {
        return f[8];
    }
}
