// Stand-in for the management server's client API: hands the selected alarms to the response
// handler, a batch (the data file's "batch" size) per call, each on its own thread. Once all are
// given, the next call waits for the server's alarms to change: about once a second it reads the
// data file again when it has changed and hands on each alarm that is new or whose state,
// acknowledged flag or times differ from what it last handed out. The file being gone is a lost
// server; the request's connection closed ends the wait with an empty batch.
package com.sun.symon.base.client.alarm;

import com.sun.symon.base.bootstrap.BsRMIBootstrapException;
import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMDataFile;
import com.sun.symon.base.client.SMRequestStatus;

import java.util.Hashtable;
import java.util.Vector;

public class SMAlarmIteratorAsync {

    private SMAlarmObjectRequest request;
    private String[] filters;
    private SMDataFile data;
    private Vector alarms;
    private int next = 0;
    // alarm id -> its change (SMAlarmObjectData.getChange) when last handed out
    private Hashtable given = new Hashtable();
    private SMAlarmObjectResponse handler;
    private Object identifier;

    SMAlarmIteratorAsync(SMAlarmObjectRequest request, String[] filters, SMAlarmObjectResponse handler, Object identifier) {
        this.request = request;
        this.filters = filters;
        this.handler = handler;
        this.identifier = identifier;
        data = SMDataFile.current();
        alarms = request.select(data, filters);
    }

    public void getNextAlarms() throws SMAPIException {
        if (request.isClosed()) {
            throw new SMAPIException("Alarm connection is closed", 3);
        }
        final SMAlarmIteratorAsync iter = this;
        Thread delivery = new Thread() {
            public void run() {
                handler.getAlarmResponse(new SMRequestStatus(0, "OK"), nextBatch(), identifier, iter);
            }
        };
        delivery.start();
    }

    private Vector nextBatch() {
        while (next == alarms.size()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                return new Vector();
            }
            if (request.isClosed()) {
                return new Vector();
            }
            if (!SMDataFile.file().exists()) {
                request.getConnection().serverLost();
            } else if (data.isChanged()) {
                try {
                    data = SMDataFile.reread();
                } catch (BsRMIBootstrapException ex) {
                    continue;
                }
                Vector selected = request.select(data, filters);
                alarms = new Vector();
                next = 0;
                for (int i = 0; i < selected.size(); i++) {
                    SMAlarmObjectData alarm = (SMAlarmObjectData) selected.elementAt(i);
                    if (!alarm.getChange().equals(given.get(alarm.getAlarmId()))) {
                        alarms.addElement(alarm);
                    }
                }
            }
        }
        Vector batch = new Vector();
        while (next < alarms.size() && batch.size() < data.getBatch()) {
            SMAlarmObjectData alarm = (SMAlarmObjectData) alarms.elementAt(next++);
            given.put(alarm.getAlarmId(), alarm.getChange());
            batch.addElement(alarm);
        }
        return batch;
    }
}
