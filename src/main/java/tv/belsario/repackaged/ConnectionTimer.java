/*
 * Keeps two start marks taken from SystemClock.elapsedRealtime, which keeps counting during sleep
 * and is not moved by wall-clock changes.
 */
package tv.belsario.repackaged;

import android.os.SystemClock;

/**
 * Times the stages of a flow for the stage metrics. start() begins the whole run and reset()
 * begins the next stage. getLapElapsedTime() is the time spent in the current stage and getTotalElapsedTime()
 * the time since start(), both in ms, matching the previous-stage and total-stage times that
 * MetricsLogger.logStageEvent takes.
 */
public class ConnectionTimer {

    private long runStart;
    private long stageStart;

    public ConnectionTimer() {
        // Timing begins at construction, so start() is only needed to begin a fresh run.
        start();
    }

    public void start() {
        runStart = SystemClock.elapsedRealtime();
        // Both marks start equal, so lap and total times are the same until the first reset. For
        // example, a reset after 300 ms, read 200 ms later, gives a lap of 200 and a total of 500.
        stageStart = runStart;
    }

    public void reset() {
        stageStart = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since the current stage began (the last reset, or start).
     */
    public long getLapElapsedTime() {
        return SystemClock.elapsedRealtime() - stageStart;
    }

    /**
     * Milliseconds since start().
     */
    public long getTotalElapsedTime() {
        return SystemClock.elapsedRealtime() - runStart;
    }
}
