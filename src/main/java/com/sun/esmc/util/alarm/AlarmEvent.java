/*
 * Event passed to AlarmListener carrying the milliseconds left on the source alarm, which can be
 * zero or negative for a stopped event.
 */
package com.sun.esmc.util.alarm;

import java.util.EventObject;

public class AlarmEvent extends EventObject {

    protected long timeLeft;

    public AlarmEvent(Object source, long timeLeftMillis) {
        super(source);
        timeLeft = timeLeftMillis;
    }

    /**
     * return time in millis left
     */
    public long getTimeLeft() {
        return timeLeft;
    }

    public int getTimeLeftInSeconds() {
        return (int) timeLeft / 1000;
    }
}
