/*
 * Runs a task repeatedly at a fixed rate on a java.util.Timer thread, with start, stop and restart
 * controls and a volatile flag that other threads can read. start always tears down any earlier
 * Timer first, then schedules the task with no initial delay. stop cancels both the Timer and its
 * task, and each transition logs to standard output.
 */
package com.amazon.pvtelemetryclientsdkjava.util;

import java.util.Timer;
import java.util.TimerTask;

import lombok.Getter;

/**
 * A timer that executes a given function at a fixed period
 */
public class FixedPeriodTimer {
    private long period;
    
    private final Runnable timerFunc;
    
    private Timer timer;
    private TimerTask timerTask;
    
    private String timerName = "Timer";
    @Getter
    private volatile boolean isStopped = true;
    
    private long lastUpdatedAt;
    
    public FixedPeriodTimer(Runnable timerFunc, long period, boolean runImmediately, String name) {
        this.timerFunc = timerFunc;
        this.period = period;
        this.timerName = name != null ? name : "Unknown";
        this.lastUpdatedAt = System.currentTimeMillis();
        
        if (runImmediately) {
            this.start();
        }
    }
    
    public FixedPeriodTimer(Runnable timerFunc, long period, boolean runImmediately) {
        this(timerFunc, period, runImmediately, "Timer");
    }
    
    public void start() {
        // Cancelling first keeps a repeated start from leaving an earlier Timer thread still
        // running the task.
        this.stop();
        this.lastUpdatedAt = System.currentTimeMillis();
        
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                timerFunc.run();
                // Timer automatically continues to run at the specified period
            }
        };
        
        // A delay of 0 runs the task at once. At fixed rate, late runs are followed by quick
        // catch-up runs.
        this.timer.scheduleAtFixedRate(timerTask, 0, period);
        this.isStopped = false;
        System.out.println("[" + timerName + "] Started with period: " + period + "ms");
    }
    
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        this.isStopped = true;
        System.out.println("[" + timerName + "] Stopped");
    }
    
    public void restart() {
        this.stop();
        this.start();
    }
    
    /**
     * A running schedule keeps its old period until start or restart is called.
     */
    public void setPeriod(long newPeriod) {
        this.period = newPeriod;
    }
    
    private long getTimeRemainingInPeriod() {
        // With a period of 1000 and 300 ms elapsed, this returns 700; an overrun clamps to 0.
        return Math.max(0, period - (System.currentTimeMillis() - lastUpdatedAt));
    }
    
    private void touchLastUpdatedAt() {
        this.lastUpdatedAt = System.currentTimeMillis();
    }
}
