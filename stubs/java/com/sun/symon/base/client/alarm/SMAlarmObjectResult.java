// Stand-in for the management server's client API: the answer of a synchronous alarm request.
package com.sun.symon.base.client.alarm;

import java.util.Vector;

public class SMAlarmObjectResult {

    private Vector data;

    SMAlarmObjectResult(Vector data) {
        this.data = data;
    }

    /**
     * SMAlarmObjectData each.
     */
    public Vector getData() {
        return data;
    }
}
