package tv.belsario.repackaged;

import android.os.SystemClock;

/**
 * Helper class to encapsulate the retry backoff timings for a client operation.
 * It keeps track of the recent history and adjusts how long to wait before retrying.
 */
public class RetryBackoff {

    //
    // Internal constants
    //

    // Number of milliseconds to wait to after the first failure
    private static final long BASE_DELAY_MS = 1000;
    // Number of milliseconds to add on as random jitter added to backoff delay
    // Jitter will be a random number uniformly distributed between 0 and JITTER_MS
    private static final long JITTER_MS = 5 * 1000;
    // The longest delay in milliseconds
    private static final long MAX_DELAY_MS = 15 * 60 * 1000;
    // The delay used when retries are blocked or no positive delay is given
    private static final long LONG_DELAY_MS = 15 * 60 * 1000;

    // Enumeration for backoff class state
    public static final int STATE_NONE = 0;
    public static final int STATE_BLOCKED = 10;
    public static final int STATE_BACKOFF = 20;
    public static final int STATE_DELAYED = 30;

    //
    // Internal data
    //

    // The number of failures in this backoff cycle
    private int failureCount;
    // The next time to attempt the operation
    private long nextAttemptTime = 0;
    // The current state of the backoff
    private int state = STATE_NONE;


    private long nextBackoffCeiling() {
        // Doubles with each failure: count 0 gives 2000 ms, 1 gives 4000, 8 gives 512000, and 9
        // would give 1024000, which is capped to 900000. The <= 0 test catches a shift that pushes
        // the bit out of range.
        long next = BASE_DELAY_MS << (failureCount + 1);
        if (next <= 0 || next > MAX_DELAY_MS)
            return MAX_DELAY_MS;
        else
            return next;
    }

    private long randomJitter() {
        return (long) (Math.random() * JITTER_MS);
    }

    private long randomBackoff() {
        return (long) (Math.random() * nextBackoffCeiling());
    }

    public RetryBackoff() {
    }

    /**
     * Returns the state of the backoff
     */
    public int getState() {
        return state;
    }

    /**
     * Schedules the next time the operation is allowed to be attempted
     *
     * @param delay The delay in milliseconds before the next attempt is allowed.
     */
    public void scheduleAfter(long delay) {
        // A non-positive delay means the long delay. The result is capped at 15 minutes plus up to
        // 5 s of jitter, and the failure count restarts.
        if (delay <= 0)
            delay = LONG_DELAY_MS;
        failureCount = 0;
        nextAttemptTime = SystemClock.elapsedRealtime() +
                Math.min(delay, LONG_DELAY_MS) +
                randomJitter();
        state = STATE_DELAYED;
    }

    /**
     * @return The number of milliseconds to wait before another attempt at the operation.
     */
    public long getRemainingDelay() {
        // Uses elapsedRealtime, which is monotonic, so wall-clock changes do not shorten or extend
        // the wait.
        return Math.max(0, nextAttemptTime - SystemClock.elapsedRealtime());
    }

    /**
     * Returns true if the operation is ready to be attempted or false if the operation
     * should be delayed because of past failures.
     */
    public boolean isReady() {
        return (getRemainingDelay() == 0);
    }

    /**
     * Adds to the backoff window after a failure.
     */
    public void scheduleBackoff() {
        // The count stops at 9 once the ceiling reaches the maximum, so the shift never grows past
        // the cap.
        if (nextBackoffCeiling() < MAX_DELAY_MS)
            failureCount++;
        // Delay is drawn uniformly between 0 and the ceiling. It can be 0, which makes isReady
        // true at once.
        nextAttemptTime = SystemClock.elapsedRealtime() + randomBackoff();
        state = STATE_BACKOFF;
    }

    /**
     * Blocks any further retry attempts at this time.
     */
    public void blockRetries() {
        failureCount = 0;
        nextAttemptTime = SystemClock.elapsedRealtime() + LONG_DELAY_MS;
        state = STATE_BLOCKED;
    }

}
