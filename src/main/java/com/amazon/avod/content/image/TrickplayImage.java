package com.amazon.avod.content.image;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/*
 * Represents a trick play image we read from the disk.
 */
public class TrickplayImage implements TrickplayImageInterface {
    private final long mTimecodeMillis;
    private final String mFilepath;

    public TrickplayImage(final long timecodeMillis, @Nonnull final String filepath) {
        // A negative timecode throws IllegalArgumentException. LiveTrickplayIndex filters
        // negatives out before constructing.
        Preconditions.checkArgument(timecodeMillis >= 0, "Timecode cannot be negative. Received %d", timecodeMillis);
        this.mTimecodeMillis = timecodeMillis;
        // A null filepath throws NullPointerException.
        this.mFilepath = Preconditions.checkNotNull(filepath);
    }

    @Override
    public long getTimecodeMillis() {
        return mTimecodeMillis;
    }

    /**
     * Get the path to the filesystem location where the thumbnail is stored.
     */
    @Nonnull
    public String getImageFilepath() {
        return mFilepath;
    }
}
