// Stand-in for the management server's client API: one alarm, from an "alarm" line of the data
// file (fields in the order the README gives).
package com.sun.symon.base.client.alarm;

public class SMAlarmObjectData {

    private String[] f;

    SMAlarmObjectData(String[] fields) {
        f = fields;
    }

    public String getAlarmId() {
        return f[0];
    }

    public String getHost() {
        return f[1];
    }

    public String getAlarmState() {
        return f[2];
    }

    public boolean isAcked() {
        return f[3].equals("T");
    }

    public String getSeverity() {
        return f[4];
    }

    public long getOpenTimestamp() {
        return seconds(f[5]);
    }

    public long getAckTimestamp() {
        return seconds(f[6]);
    }

    public long getCloseTimestamp() {
        return seconds(f[7]);
    }

    public long getDeleteTimestamp() {
        return seconds(f[8]);
    }

    public String getAckOperator() {
        return f[9];
    }

    public String getModule() {
        return f[10];
    }

    public String getModuleInstance() {
        return f[11];
    }

    public String getManagedObject() {
        return f[12];
    }

    public String getProperty() {
        return f[13];
    }

    public String getPropertyInstance() {
        return f[14];
    }

    public String getPropertyType() {
        return f[15];
    }

    public String getAttribute() {
        return f[16];
    }

    public String getMachineType() {
        return f[17];
    }

    public String getAlarmRuleId() {
        return f[18];
    }

    public String getRuleGroup() {
        return f[19];
    }

    public String getAlarmShortText() {
        return f[20];
    }

    /**
     * What a change of the alarm changes: its state, acknowledged flag and times.
     */
    String getChange() {
        return f[2] + "|" + f[3] + "|" + f[5] + "|" + f[6] + "|" + f[7] + "|" + f[8];
    }

    private static long seconds(String text) {
        return text.equals("") ? 0 : Long.parseLong(text);
    }
}
