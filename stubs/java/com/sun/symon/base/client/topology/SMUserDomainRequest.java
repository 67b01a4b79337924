// Stand-in for the management server's client API: the domains the data file configures.
package com.sun.symon.base.client.topology;

import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMDataFile;
import com.sun.symon.base.client.SMRawDataRequest;

import java.util.Vector;

public class SMUserDomainRequest {

    public SMUserDomainRequest(SMRawDataRequest request) {
    }

    public SMUserDomainData[] getAllConfiguredDomains() throws SMAPIException {
        Vector domains = SMDataFile.current().getDomains();
        SMUserDomainData[] data = new SMUserDomainData[domains.size()];
        for (int i = 0; i < data.length; i++) {
            String[] f = (String[]) domains.elementAt(i);
            data[i] = new SMUserDomainData(f[0], f[1]);
        }
        return data;
    }
}
