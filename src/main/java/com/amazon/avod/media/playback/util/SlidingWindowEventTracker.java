package com.amazon.avod.media.playback.util;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Deque;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Tracker which lets us keep count of events in a predefined window. A particular sliding window is
 * defined by the length of the window, the threshold determines the maximum number of events
 * acceptable in that window.
 * For instance: if threshold is 10 and sliding window length is 2 minutes, then
 * if more than 10 events happen within the last 2 minutes, isEventCountGreaterThanThreshold returns true.
 */
public class SlidingWindowEventTracker {
    /**
     * Timestamps are kept in insertion order and never sorted, so a purge scans the whole deque
     * instead of stopping at the first recent entry.
     */
    private final Deque<TimeSpan> mEventTimeStamps = Lists.newLinkedList();
    private final TimeSpan mWindowLength;
    private final int mWindowThreshold;

    /**
     * Constructor
     * @param windowLength - the sliding window length.
     * @param threshold - the maximum number of events acceptable in the sliding window.
     */
    public SlidingWindowEventTracker(@Nonnull final TimeSpan windowLength,
                                      final int threshold) {
        // threshold must be at least 1. The window length is only null-checked, not range-checked.
        mWindowLength = Preconditions.checkNotNull(windowLength, "windowLength");
        Preconditions.checkArgument(threshold > 0, "Threshold for a sliding window should be greater than zero");
        mWindowThreshold = threshold;
    }

    public SlidingWindowEventTracker(@Nonnull SlidingWindowConfig slidingWindowConfig) {
        Preconditions.checkNotNull(slidingWindowConfig, "slidingWindowConfig");
        mWindowLength = Preconditions.checkNotNull(slidingWindowConfig.getSlidingWindowLength(), "windowLength");
        int windowThreshold = slidingWindowConfig.getSlidingWindowThreshold();
        Preconditions.checkArgument(windowThreshold > 0, "Threshold for a sliding window should be greater than zero");
        mWindowThreshold = windowThreshold;
    }

    /**
     * Events are only stored here. Expired ones are dropped lazily by the query methods, so the
     * deque grows until one of those or purgeAllRecords is called.
     */
    public void recordEvent(@Nonnull final TimeSpan timeStamp) {
        Preconditions.checkNotNull(timeStamp, "eventTimestamp");
        mEventTimeStamps.add(timeStamp);
    }

    /**
     * Check whether event count (including the event just recorded) has violated threshold or not.
     * @return recorded event count is greater than or equal to threshold value or not
     */
    public boolean isEventCountGreaterThanOrEqualToThreshold() {
        purgeRecordsOutsideWindow();
        // With threshold 10 and exactly 10 events in the window, this returns true, while
        // isEventCountGreaterThanThreshold returns false.
        return mEventTimeStamps.size() >= mWindowThreshold;
    }

    /**
     * Check whether event count (including the event just recorded) has violated threshold or not.
     * @return recorded event count is greater than threshold value or not
     */
    public boolean isEventCountGreaterThanThreshold() {
        purgeRecordsOutsideWindow();
        return mEventTimeStamps.size() > mWindowThreshold;
    }

    /**
     * Returns current number of recorded events in current window.
     */
    public int getEventCount() {
        purgeRecordsOutsideWindow();
        return mEventTimeStamps.size();
    }

    private void purgeRecordsOutsideWindow() {
        final Iterator<TimeSpan> it = mEventTimeStamps.iterator();
        while (it.hasNext()) {
            final TimeSpan eventTimestamp = it.next();
            // An event is kept while its age is at most the window length, so one exactly at the
            // boundary still counts. The clock is read again on every call, so results can change
            // between calls with no new events.
            if (TimeSpan.difference(TimeSpan.now(), eventTimestamp).greaterThan(mWindowLength)) {
                it.remove();
            }
        }
    }

    public void purgeAllRecords() {
        mEventTimeStamps.clear();
    }
}
