package com.sun.esmc.util.alarm;

import java.util.EventListener;

public interface AlarmListener extends EventListener {

    /**
     * fire when alarm stopped
     */
    public void alarmStopped(AlarmEvent event);

    /**
     * fire on each tick of the alarm
     */
    public void alarmTicked(AlarmEvent event);
}
