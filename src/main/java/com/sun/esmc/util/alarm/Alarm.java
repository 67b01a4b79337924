/*
 * Counts down a fixed duration on a background daemon thread and notifies at most one registered
 * listener. It sends a tick event at whole seconds that are multiples of the tick interval, and a
 * stopped event when the time runs out. start sets the stop time to now plus the duration and
 * launches run on a new thread. restart only moves the stop time, and a running loop picks that up
 * on its next poll. The stop time is read and written under the instance lock.
 */
package com.sun.esmc.util.alarm;

import java.util.Date;
import java.util.TooManyListenersException;

public class Alarm implements Runnable {

    /**
     * Absolute wall-clock time in milliseconds at which the countdown ends; it stays zero until
     * start or restart sets it.
     */
    private long stopTime;
    private long alarmDuration;
    private int tickInterval = 1;
    private AlarmListener listener;
    private Thread t;

    public Alarm(int days, int hours, int mins, int secs) {
        // Sums the total seconds first and converts them to milliseconds below; for example, 0
        // days, 1 hour, 2 minutes and 3 seconds gives 3723 seconds, then 3,723,000 ms.
        alarmDuration = (days * 24 * 60 * 60) + (hours * 60 * 60) + (mins * 60) + (secs);
        alarmDuration = alarmDuration * 1000L;
    }

    public void addAlarmListener(AlarmListener alarmListener) throws TooManyListenersException {
        if (listener != null) {
            throw new TooManyListenersException("Already registered  listener: " + listener);
        }

        listener = alarmListener;
    }

    protected void fireStoppedEvent() {
        AlarmListener l = listener;
        if (l == null) {
            return;
        }
        AlarmEvent event = null;
        synchronized (this) {
            event = new AlarmEvent(this, stopTime - new Date().getTime());
        }
        l.alarmStopped(event);
    }

    protected void fireTickEvent() {
        AlarmListener l = listener;
        if (l == null) {
            return;
        }

        AlarmEvent event = null;
        synchronized (this) {
            event = new AlarmEvent(this, stopTime - new Date().getTime());
        }
        l.alarmTicked(event);
    }

    public void removeAlarmListener(AlarmListener alarmListener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener currently not set");
        }

        if (listener != alarmListener) {
            throw new IllegalArgumentException(alarmListener + " not set.");
        }

        listener = null;
    }

    public void restart() {
        synchronized (this) {
            stopTime = alarmDuration + (new Date().getTime());
        }
    }

    public void run() {
        int lastTickTime = 0;
        long currentTime = new Date().getTime();
        long timeLeft = 0;
        synchronized (this) {
            timeLeft = stopTime - currentTime;
        }

        while (timeLeft > 0) {
            int timeLeftInSeconds = (int) timeLeft / 1000;
            // The loop polls every 100 ms, so it lands in the same second several times;
            // lastTickTime allows one tick per qualifying second. With interval 5, both 10.9 s and
            // 10.1 s left give 10, and only the first fires. Because lastTickTime starts at 0, the
            // last second never ticks.
            if ((timeLeftInSeconds % tickInterval) == 0 && lastTickTime != timeLeftInSeconds) {
                fireTickEvent();
                lastTickTime = timeLeftInSeconds;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            currentTime = new Date().getTime();
            synchronized (this) {
                timeLeft = stopTime - currentTime;
            }
        }

        fireStoppedEvent();
    }

    public void setTickInterval(int seconds) throws IllegalArgumentException {
        if (seconds < 1) {
            throw new IllegalArgumentException("Minimum tick interval 1 sec");
        }

        tickInterval = seconds;
    }

    public void start() {
        synchronized (this) {
            stopTime = alarmDuration + (new Date().getTime());
        }
        t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }
}
