// Stand-in for the management server's client API: the data file's alarms. The eight filters of
// getAlarms are lists ("{a b}", null for any) of accepted values of, in order: host, module,
// state, acknowledged (T or F), alarm id, severity, managed object, rule id.
package com.sun.symon.base.client.alarm;

import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMDataFile;
import com.sun.symon.base.client.SMRawDataRequest;
import com.sun.symon.base.utility.UcListUtil;

import java.util.Vector;

public class SMAlarmObjectRequest {

    // the alarm fields (SMAlarmObjectData) the eight filters test
    private static final int[] FILTER_FIELDS = { 1, 10, 2, 3, 0, 4, 12, 18 };
    private volatile boolean closed = false;
    private SMRawDataRequest connection;

    public SMAlarmObjectRequest(SMRawDataRequest request, Object arg) {
        connection = request;
    }

    /**
     * Hands the selected alarms to the handler in batches, the first one now, then their changes.
     */
    public void getAlarms(String reqId, String host, String module, String state, String acked, String id,
                          String severity, String managedObject, String ruleId,
                          SMAlarmObjectResponse handler, Object identifier) throws SMAPIException {
        String[] filters = new String[] { host, module, state, acked, id, severity, managedObject, ruleId };
        new SMAlarmIteratorAsync(this, filters, handler, identifier).getNextAlarms();
    }

    public SMAlarmObjectResult getAlarms(String reqId, String host, String module, String state, String acked,
                                         String id, String severity, String managedObject, String ruleId)
        throws SMAPIException {
        return new SMAlarmObjectResult(select(SMDataFile.current(),
                                              new String[] { host, module, state, acked, id, severity, managedObject, ruleId }));
    }

    /**
     * Marks the alarms acknowledged by the logged-in user; null when all are, else one status per
     * unknown id.
     */
    public Vector ackAlarms(String[] ids, String comment) {
        Vector failed = null;
        for (int i = 0; i < ids.length; i++) {
            if (!SMDataFile.current().ack(ids[i])) {
                if (failed == null) {
                    failed = new Vector();
                }
                failed.addElement(new SMAlarmOperationStatus("No such alarm: " + ids[i]));
            }
        }
        return failed;
    }

    public void closeSyncConnection() {
    }

    public void closeConnection() throws SMAPIException {
        closed = true;
    }

    boolean isClosed() {
        return closed || !connection.isConnected();
    }

    SMRawDataRequest getConnection() {
        return connection;
    }

    Vector select(SMDataFile data, String[] filters) {
        Vector alarms = data.getAlarms();
        Vector selected = new Vector();
        for (int i = 0; i < alarms.size(); i++) {
            String[] f = (String[]) alarms.elementAt(i);
            boolean keep = true;
            for (int j = 0; j < filters.length; j++) {
                if (filters[j] != null && !filters[j].trim().equals("")) {
                    Vector accepted = new Vector();
                    UcListUtil.decomposeList(filters[j], accepted);
                    if (!accepted.contains(f[FILTER_FIELDS[j]])) {
                        keep = false;
                    }
                }
            }
            if (keep) {
                selected.addElement(new SMAlarmObjectData(f));
            }
        }
        return selected;
    }
}
