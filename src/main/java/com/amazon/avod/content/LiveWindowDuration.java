/*
 * Holds a restriction on the live window's length, written by one caller and read by others. The
 * value starts at Long.MAX_VALUE, which stands for no restriction.
 */
package com.amazon.avod.content;

/**
 * The length of the live window that playback may use. The player restricts it on request; until then it is
 * unrestricted and the window the manifest gives is used whole.
 */
public class LiveWindowDuration {

    /**
     * Volatile, so a restriction written on one thread is seen by readers on other threads without
     * locking; no range check is made.
     */
    private volatile long mRestrictedDurationMillis = Long.MAX_VALUE;

    /**
     * @param durationMillis The length the live window is restricted to, in milliseconds.
     */
    public void restrictWindowDurationMillis(final long durationMillis) {
        mRestrictedDurationMillis = durationMillis;
    }

    /**
     * @return The length the live window is restricted to, in milliseconds; {@link Long#MAX_VALUE} when unrestricted.
     */
    public long getRestrictedDurationMillis() {
        return mRestrictedDurationMillis;
    }
}
