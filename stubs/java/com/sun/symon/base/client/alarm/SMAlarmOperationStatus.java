// Stand-in for the management server's client API: why an operation on one alarm failed.
package com.sun.symon.base.client.alarm;

public class SMAlarmOperationStatus {

    private String errorText;

    SMAlarmOperationStatus(String errorText) {
        this.errorText = errorText;
    }

    public String getErrorText() {
        return errorText;
    }
}
