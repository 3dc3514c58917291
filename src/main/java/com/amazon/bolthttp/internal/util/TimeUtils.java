/*
 * Reads the monotonic elapsed-realtime clock and sleeps the current thread, skipping the sleep for
 * zero or negative durations.
 */
package com.amazon.bolthttp.internal.util;

import android.os.SystemClock;

/**
 * Wrapper for Android time methods.
 */
public final class TimeUtils {

    public static long getTimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    public static void sleep(long millis) throws InterruptedException {
        if (millis > 0) {
            Thread.sleep(millis);
        }
    }

}
