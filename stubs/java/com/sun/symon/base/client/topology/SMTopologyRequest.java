// Stand-in for the management server's client API: topology look-ups in the data file's entities.
package com.sun.symon.base.client.topology;

import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMDataFile;
import com.sun.symon.base.client.SMRawDataRequest;

import java.util.Vector;

public class SMTopologyRequest {

    public SMTopologyRequest(SMRawDataRequest request) {
    }

    /**
     * The entities whose "under" URL is this URL.
     */
    public SMTopologyEntityData[] getTopologyInfo(String url) throws SMAPIException {
        Vector found = under(url);
        SMTopologyEntityData[] data = new SMTopologyEntityData[found.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = new SMTopologyEntityData((String[]) found.elementAt(i));
        }
        return data;
    }

    /**
     * The event destination of the agent at host:port (host as in its target URL, or its host
     * name), in any domain; null if the server knows no such agent.
     */
    public SMTopologyEntityInfo getTopologyEntityInfo(String domain, String host, int port) throws SMAPIException {
        String[] f = SMDataFile.current().findAgent(host, port);
        if (f == null) {
            return null;
        }
        return new SMTopologyEntityInfo(f[6]);
    }

    /**
     * Adds to matches the entities under the URL whose name starts with the host (any case), and to
     * next every branch under the URL, still to be searched.
     */
    public void topologySearchByHost(String url, String host, Vector matches, Vector next) throws SMAPIException {
        Vector found = under(url);
        for (int i = 0; i < found.size(); i++) {
            String[] f = (String[]) found.elementAt(i);
            SMHierarchyViewData view = new SMHierarchyViewData(f, SMDataFile.current().getNavigateSpec(f[3]));
            if (view.getName().toLowerCase().startsWith(host.toLowerCase())) {
                matches.addElement(view);
            }
            if (view.getIsBranch()) {
                next.addElement(view);
            }
        }
    }

    private Vector under(String url) {
        Vector entities = SMDataFile.current().getEntities();
        Vector found = new Vector();
        for (int i = 0; i < entities.size(); i++) {
            String[] f = (String[]) entities.elementAt(i);
            if (f[0].equals(url)) {
                found.addElement(f);
            }
        }
        return found;
    }
}
