/*
 * Immutable value that pairs a title position with when it was recorded. Instances come only from
 * the forTimecodeAtTime factory, and two bookmarks are equal only when both numbers match.
 */
package com.amazon.avod.playbackclient.resume.internal;

import com.google.common.base.MoreObjects;

/**
 * A resume point of a title: the position playback reached, and when it was recorded.
 */
public final class Bookmark {

    private final long mTimecodeMillis;
    private final long mUpdateTimeMillis;

    /**
     * Private, so forTimecodeAtTime is the one way to create a bookmark; neither value is range
     * checked, so negative numbers are kept as given.
     */
    private Bookmark(final long timecodeMillis, final long updateTimeMillis) {
        mTimecodeMillis = timecodeMillis;
        mUpdateTimeMillis = updateTimeMillis;
    }

    /**
     * @param timecodeMillis The position in the title, in milliseconds.
     * @param updateTimeMillis When the position was recorded, in milliseconds since the epoch.
     */
    public static Bookmark forTimecodeAtTime(final long timecodeMillis, final long updateTimeMillis) {
        return new Bookmark(timecodeMillis, updateTimeMillis);
    }

    public long getTimecodeMillis() {
        return mTimecodeMillis;
    }

    public long getUpdateTimeMillis() {
        return mUpdateTimeMillis;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Bookmark)) {
            return false;
        }
        final Bookmark that = (Bookmark) other;
        return mTimecodeMillis == that.mTimecodeMillis && mUpdateTimeMillis == that.mUpdateTimeMillis;
    }

    @Override
    public int hashCode() {
        // Combines both Long hashes with the multiplier 31; a small non-negative Long hashes to
        // itself, so timecode 1000 and update 5 give 31 * 1000 + 5 = 31005.
        return 31 * Long.valueOf(mTimecodeMillis).hashCode() + Long.valueOf(mUpdateTimeMillis).hashCode();
    }

    @Override
    public String toString() {
        // Builds text such as Bookmark{timecodeMillis=1000, updateTimeMillis=5} for logging.
        return MoreObjects.toStringHelper(this)
                .add("timecodeMillis", mTimecodeMillis)
                .add("updateTimeMillis", mUpdateTimeMillis)
                .toString();
    }
}
