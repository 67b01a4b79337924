// Stand-in for the management server's client API: what the server knows of an agent, its event
// destination ("ip:port").
package com.sun.symon.base.client.topology;

public class SMTopologyEntityInfo {

    private String eventDest;

    SMTopologyEntityInfo(String eventDest) {
        this.eventDest = eventDest;
    }

    public String getEventDest() {
        return eventDest;
    }
}
