/*
 * Returns the current wall-clock time in milliseconds through an overridable instance method.
 */
package com.amazon.avod.playback.sye;

public class SystemTimeProvider {
    public long getSystemCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
