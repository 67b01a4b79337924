// Stand-in for the management server's client API: a refused or failed request, with its reason
// code (1 security, 2 invalid URL, 3 data request, 7 no such object).
package com.sun.symon.base.client;

public class SMAPIException extends Exception {

    private int reasonCode;

    public SMAPIException(String message, int reasonCode) {
        super(message);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
