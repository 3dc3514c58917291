/*
 * Pairs a thumbnail drawable with the playback time, in milliseconds, at which it is shown. Both
 * values are checked once in the constructor and never change afterwards.
 */
package com.amazon.avod.content.image;

import android.graphics.drawable.Drawable;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class DrawableTrickplayImage implements TrickplayImageInterface {
    /** The time (in ms) at which this thumbnail image should be shown. */
    private final long mTimecodeMillis;

    private final Drawable mDrawable;

    public DrawableTrickplayImage(final long timecodeMillis, @Nonnull final Drawable drawable) {
        // Rejects negative timecodes, so getTimecodeMillis always returns zero or more.
        Preconditions.checkArgument(timecodeMillis >= 0L, "Timecode cannot be negative. Received %d", timecodeMillis);
        mTimecodeMillis = timecodeMillis;
        mDrawable = Preconditions.checkNotNull(drawable, "drawable");
    }


    /** {@inheritDoc} */
    @Override
    public long getTimecodeMillis() {
        return mTimecodeMillis;
    }

    @Nonnull
    public Drawable getDrawable() {
        return mDrawable;
    }
}
