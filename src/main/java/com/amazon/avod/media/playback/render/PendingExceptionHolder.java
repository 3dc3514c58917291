package com.amazon.avod.media.playback.render;

import android.os.SystemClock;

import javax.annotation.Nullable;

/**
 * Holds back a pending exception for a configurable time frame and throws it once that time frame has elapsed,
 * with the exception reported at that moment attached as suppressed exception.
 */
public final class PendingExceptionHolder<T extends Exception> {
    private final long mThrowDelayMs;

    @Nullable private T mPendingException;
    private long mThrowDeadlineMs;

    public PendingExceptionHolder(final long throwDelayMs) {
        mThrowDelayMs = throwDelayMs;
    }

    /**
     * Stores the passed exception as pending exception if none is pending yet and starts the throw delay. Once the
     * throw delay has elapsed, the pending exception is thrown (with the passed exception added as suppressed if it
     * differs) and the holder is cleared. Calls before the deadline throw nothing.
     *
     * @throws T the pending exception once the throw deadline has been reached
     */
    public void throwExceptionIfDeadlineIsReached(T exception) throws T {
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock changes
        // cannot move the deadline.
        final long currentTimeMs = SystemClock.elapsedRealtime();
        // Only the first exception starts the delay. Later calls do not extend the deadline, so
        // repeated failures still throw on time.
        if (mPendingException == null) {
            mPendingException = exception;
            mThrowDeadlineMs = currentTimeMs + mThrowDelayMs;
        }
        // With delay 500 and a first call at 1000, the deadline is 1500. A call at 1499 returns
        // quietly and a call at 1500 throws. A delay of zero or less throws on the first call.
        if (currentTimeMs >= mThrowDeadlineMs) {
            T pendingExceptionToThrow = mPendingException;
            // This is an identity check. Adding an exception as suppressed to itself throws
            // IllegalArgumentException.
            if (pendingExceptionToThrow != exception) {
                pendingExceptionToThrow.addSuppressed(exception);
            }
            // The holder is cleared before throwing, so the next exception starts a fresh delay.
            mPendingException = null;
            throw pendingExceptionToThrow;
        }
    }

    /**
     * Clears data of a previous exception occurrence.
     */
    public void clear() {
        // The stale deadline is harmless because the next stored exception overwrites it.
        mPendingException = null;
    }
}
