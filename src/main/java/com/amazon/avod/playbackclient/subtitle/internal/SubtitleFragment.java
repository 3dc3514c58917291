/*
 * Ties one subtitle collection to a half-open playback time range, and isFragmentAt tells whether
 * a time falls inside that range.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Represents a segment of video that shares the same subtitle collection.
 */
public class SubtitleFragment {
    private final SubtitleCollection mSubtitleCollection;
    private final long mStartTimeInclusive;
    private final long mEndTimeExclusive;

    public SubtitleFragment(@Nonnull final SubtitleCollection subtitleCollection,
                            final long startTimeInclusive,
                            final long endTimeExclusive) {
        mSubtitleCollection = Preconditions.checkNotNull(subtitleCollection, "subtitleCollection");
        mStartTimeInclusive = startTimeInclusive;
        mEndTimeExclusive = endTimeExclusive;
    }

    public SubtitleCollection getSubtitleCollection() {
        return mSubtitleCollection;
    }

    public long getStartTimeInclusive() {
        return mStartTimeInclusive;
    }

    public long getEndTimeExclusive() {
        return mEndTimeExclusive;
    }

    /**
     * The start counts and the end does not: for a range of 0 to 5000, 4999 is inside and 5000 is
     * not. A null timeMs throws NullPointerException when it is unboxed.
     */
    public boolean isFragmentAt(final Long timeMs) {
        return ((timeMs >= mStartTimeInclusive) && (timeMs < mEndTimeExclusive));
    }
}
