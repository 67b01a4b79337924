// Stand-in for the management server's client API: hands the selected alarms to the response
// handler, a batch (the data file's "batch" size) per call, each on its own thread; once all are
// given, the batches are empty.
package com.sun.symon.base.client.alarm;

import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMDataFile;
import com.sun.symon.base.client.SMRequestStatus;

import java.util.Vector;

public class SMAlarmIteratorAsync {

    private SMAlarmObjectRequest request;
    private Vector alarms;
    private int next = 0;
    private SMAlarmObjectResponse handler;
    private Object identifier;

    SMAlarmIteratorAsync(SMAlarmObjectRequest request, Vector alarms, SMAlarmObjectResponse handler, Object identifier) {
        this.request = request;
        this.alarms = alarms;
        this.handler = handler;
        this.identifier = identifier;
    }

    public void getNextAlarms() throws SMAPIException {
        if (request.isClosed()) {
            throw new SMAPIException("Alarm connection is closed", 3);
        }
        final Vector batch = new Vector();
        int size = SMDataFile.current().getBatch();
        while (next < alarms.size() && batch.size() < size) {
            batch.addElement(alarms.elementAt(next++));
        }
        final SMAlarmIteratorAsync iter = this;
        Thread delivery = new Thread() {
            public void run() {
                handler.getAlarmResponse(new SMRequestStatus(0, "OK"), batch, identifier, iter);
            }
        };
        delivery.start();
    }
}
