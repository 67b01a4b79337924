// Stand-in for the management server's client API: takes the batches of an asynchronous alarm
// request.
package com.sun.symon.base.client.alarm;

import com.sun.symon.base.client.SMRequestStatus;

import java.util.Vector;

public interface SMAlarmObjectResponse {

    public void getAlarmResponse(SMRequestStatus status, Vector alarms, Object identifier, SMAlarmIteratorAsync iter);

    public void setAlarmResponse(SMRequestStatus status, Object identifier);
}
