package com.amazon.avod.threading;

import android.os.SystemClock;

import com.google.common.base.Ticker;

import java.util.concurrent.TimeUnit;

/**
 * A "Ticker" is a Guava construct which allows classes such as {@code Stopwatch} to be
 * more readily tested. The normal production code should not reference this object unless it has
 * very unique behaviors. For example, if one needed to measure the runtime of the system outside of
 * the measured time on Android in order to compare and contrast with the CPU time, the
 * {@link #androidTicker()} would provide that metric. Under normal circumstances, one should reflect
 * the normal system time using {@link #systemTicker()}.
 */
public class Tickers {
    /**
     * elapsedRealtime counts milliseconds, including deep sleep, so reads advance in steps of
     * 1,000,000 ns. For example, 1500 ms reads as 1,500,000,000.
     */
    private static final Ticker ANDROID_TICKER = new Ticker() {
        @Override
        public long read() {
            return TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
        }
    };

    private Tickers()  { }

    /**
     * Similar to {@link Ticker#systemTicker}, but measures the time elapsed since boot
     * ({@link SystemClock#elapsedRealtime()}).
     */
    public static Ticker androidTicker() {
        return ANDROID_TICKER;
    }

    /**
     * A construct for the standard Guava "Ticker" implementation. This is just a convenience method
     * to allow for static imports.
     */
    public static Ticker systemTicker() {
        // Guava's system ticker reads System.nanoTime.
        return Ticker.systemTicker();
    }
}
