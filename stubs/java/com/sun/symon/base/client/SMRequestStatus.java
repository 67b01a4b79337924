// Stand-in for the management server's client API: the status of an answered request (0 is OK).
package com.sun.symon.base.client;

public class SMRequestStatus {

    private int returnCode;
    private String messageText;

    public SMRequestStatus(int returnCode, String messageText) {
        this.returnCode = returnCode;
        this.messageText = messageText;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getMessageText() {
        return messageText;
    }
}
