package com.amazon.pvtelemetryclientsdkjava.util;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Utility class for telemetry operations
 */
public class TelemetryUtil {
    
    private TelemetryUtil() {
        // Utility class
    }
    
    /**
     * Returns a future that completes after the specified number of milliseconds
     */
    public static ListenableFuture<Void> pause(long ms) {
        SettableFuture<Void> future = SettableFuture.create();
        
        // Each call starts its own Timer thread. The future completes on that thread after ms; a
        // negative ms throws IllegalArgumentException.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                future.set(null);
                timer.cancel();
            }
        }, ms);
        
        return future;
    }
}
