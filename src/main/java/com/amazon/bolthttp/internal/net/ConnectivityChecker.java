package com.amazon.bolthttp.internal.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.ConnectivityTimeoutException;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.util.TimeUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Thread-safe wrapper around Android {@link ConnectivityManager} interface, which encapsulates
 * logic for refreshing connectivity state on a timer.
 */
public final class ConnectivityChecker {

    // Min interval to refresh state (since last call)
    // After several consecutive failed checks, the interval gradually increases up to MAX_REFRESH_MILLIS
    private static final long MIN_REFRESH_MILLIS = 100L;
    /**
     * Each failed check in a row adds 100 ms to the refresh interval, capped at 500 ms: 1 failure
     * gives 200 ms, 3 give 400 ms, and 4 or more give 500 ms.
     */
    private static final long INCREMENT_INTERVAL_MILLIS = 100L;
    private static final long MAX_REFRESH_MILLIS = 500L;

    private final ConnectivityManager mConnectivityManager;
    private final Logger mLogger;

    // Mutable state; refreshes are synchronized on mLock
    private final Object mLock = new Object();
    /**
     * Null means no active network or no check yet. It is volatile so waitUntilConnected can read
     * it outside mLock.
     */
    private volatile NetworkInfo.DetailedState mCurrentState = null;
    private volatile int mNumFailedChecks = 0;
    /**
     * Starting at 0 makes the first check due at once, because elapsedRealtime is never below 0.
     */
    private volatile long mNextCheckTimestamp = 0;

    public ConnectivityChecker(@Nonnull BoltConfig config, @Nonnull Logger logger) {
        mConnectivityManager = Preconditions.checkNotNull(config, "config").getConnectivityManager();
        mLogger = Preconditions.checkNotNull(logger, "logger");
    }

    /**
     * Checks if the device is currently connected to a network, blocking until a connection
     * is established, or the connectivity timeout is reached.
     */
    public void waitUntilConnected(@Nonnegative long timeoutMillis)
            throws InterruptedException, ConnectivityTimeoutException {
        // Without a ConnectivityManager, the method returns at once, whatever the timeout.
        if (mConnectivityManager == null) {
            // ConnectivityManager isn't available; skip this step.
            return;
        }
        long timeStartMillis = TimeUtils.getTimeMillis();
        long timeNowMillis = timeStartMillis;
        long sleepTime = 0L;
        do {
            // If connectivity timeout is reached, stop waiting and report error
            if (timeStartMillis + timeoutMillis < timeNowMillis) {
                // This carries the last observed state, which may be null.
                throw new ConnectivityTimeoutException(mCurrentState);
            }

            // On the first pass sleepTime is 0, so this returns without sleeping.
            TimeUtils.sleep(sleepTime);
            timeNowMillis = TimeUtils.getTimeMillis();
            sleepTime = checkIfRefreshNeeded(timeNowMillis);
        } while (mCurrentState != NetworkInfo.DetailedState.CONNECTED);
    }

    /**
     * If the connectivity state is due for an update, recalculates the state and schedules
     * the next check.
     * Returns the time (in ms, never negative) until the next check is due.
     */
    private long checkIfRefreshNeeded(long timeNowMillis) {
        synchronized (mLock) {
            // All waiting threads share one schedule, so only one refresh runs per due time. The
            // other threads just get the remaining wait.
            if (mNextCheckTimestamp <= timeNowMillis) {
                // This should be the only place where `refreshNetworkState()` is called.
                refreshNetworkState();

                // Adjust backoff tracking
                if (mCurrentState == NetworkInfo.DetailedState.CONNECTED) {
                    mNumFailedChecks = 0;
                } else {
                    mNumFailedChecks += 1;
                }

                long refreshInterval =
                    mNumFailedChecks * INCREMENT_INTERVAL_MILLIS + MIN_REFRESH_MILLIS;
                refreshInterval = Math.min(refreshInterval, MAX_REFRESH_MILLIS);
                mNextCheckTimestamp = timeNowMillis + refreshInterval;
            }

            return Math.max(mNextCheckTimestamp - timeNowMillis, 0L);
        }
    }

    /**
     * This should be the ONLY place where `mConnectivityManager.getActiveNetworkInfo()` is called.
     */
    private void refreshNetworkState() {
        NetworkInfo currentNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        NetworkInfo.DetailedState newDetailedState = (currentNetworkInfo == null)
                ? null
                : currentNetworkInfo.getDetailedState();
        // The state is logged only when it changes, not on every poll.
        if (newDetailedState != mCurrentState) {
            mLogger.log(Logger.Type.INFO, "ConnectivityChecker: Network state changed: %s --> %s",
                mCurrentState, newDetailedState);
        }
        mCurrentState = newDetailedState;
    }

}
