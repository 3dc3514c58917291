package com.amazon.avod.playback;

/**
 * LiveTimeWindowEventListener is a listener for listening to LiveTimeWindow events
 * that are triggered by changes in the time window of a currently playing live event.
 */
public interface LiveTimeWindowEventListener {

    /**
     * Called when the time window has changed.
     *
     * @param windowStartTimeInMillis The new start of the time window in UTC Millis.
     */
    void onTimeWindowRestricted(long windowStartTimeInMillis);
}
