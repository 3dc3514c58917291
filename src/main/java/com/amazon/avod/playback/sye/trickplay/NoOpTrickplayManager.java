/*
 * Implements the trickplay contract with no thumbnails: caching does nothing and every lookup
 * returns null, so callers must already handle missing images.
 */
package com.amazon.avod.playback.sye.trickplay;

import android.graphics.Bitmap;

import com.amazon.avod.content.image.DrawableTrickplayImage;

import javax.annotation.Nullable;

public class NoOpTrickplayManager implements TrickplayManager{
    @Override
    public void startCaching() {
    }

    @Override
    @Nullable
    public DrawableTrickplayImage getImageAtTimeCode(final long playerTimecodeMs) {
        return null;
    }

    @Override
    @Nullable
    public Bitmap getBitmapAtTimeCode(final long playbackPositionMs) {
        return null;
    }
}
