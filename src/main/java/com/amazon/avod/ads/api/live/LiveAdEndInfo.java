/*
 * Immutable holder of one ad end time in milliseconds, which is read through its getter and
 * printed by toString.
 */
package com.amazon.avod.ads.api.live;

import com.google.common.base.MoreObjects;

/**
 * Tuple type to send ad end events
 */
public class LiveAdEndInfo {
    private final long mAdEndTimeInMilliseconds;

    /**
     * The no-arg form stores 0, which cannot be told apart from an explicit end time of 0.
     */
    public LiveAdEndInfo() {
        this(0);
    }

    public LiveAdEndInfo(final long adEndTimeInMilliseconds) {
        mAdEndTimeInMilliseconds = adEndTimeInMilliseconds;
    }

    public long getAdEndTimeInMilliseconds() {
        return mAdEndTimeInMilliseconds;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mAdEndTimeInMilliseconds", getAdEndTimeInMilliseconds())
                .toString();
    }
}
