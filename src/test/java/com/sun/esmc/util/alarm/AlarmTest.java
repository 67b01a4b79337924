/*
 * Runs an Alarm with a single listener and waits up to 5 s for its stop event. It checks that the
 * last two ticks count down 1 then 0 before the stop, and that adding a second listener fails with
 * TooManyListenersException.
 */
package com.sun.esmc.util.alarm;

import static org.junit.Assert.*;

import java.util.TooManyListenersException;
import java.util.Vector;

import org.junit.Test;

public class AlarmTest {
    @Test
    public void alarmTicksThenStopsAndTakesOneListener() throws Exception {
        final Vector events = new Vector();
        Alarm alarm = new Alarm(0, 0, 0, 2);
        alarm.addAlarmListener(new AlarmListener() {
            public void alarmTicked(AlarmEvent e) {
                events.addElement("tick " + e.getTimeLeftInSeconds());
            }
            public void alarmStopped(AlarmEvent e) {
                synchronized (events) {
                    events.addElement("stopped");
                    events.notifyAll();
                }
            }
        });
        try {
            // The second add fails even with a null listener, so the limit is one listener,
            // whatever is passed.
            alarm.addAlarmListener(null);
            fail();
        } catch (TooManyListenersException e) {
        }
        alarm.start();
        synchronized (events) {
            // Waits under the same lock the listener notifies on, checking again every 100 ms
            // until the stop arrives or 5 s pass.
            long end = System.currentTimeMillis() + 5000;
            while (!events.contains("stopped") && System.currentTimeMillis() < end) events.wait(100);
        }
        // Only the tail is checked: the last two ticks, then the stop.
        assertTrue(events.toString(), events.toString().endsWith("tick 1, tick 0, stopped]"));
    }
}
