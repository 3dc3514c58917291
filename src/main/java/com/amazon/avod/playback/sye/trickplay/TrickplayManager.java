/*
 * Sets the contract for trickplay thumbnail providers: start caching once, then look up images by
 * timecode, which may yield null.
 */
package com.amazon.avod.playback.sye.trickplay;

import android.graphics.Bitmap;

import com.amazon.avod.content.image.DrawableTrickplayImage;

import javax.annotation.Nullable;

public interface TrickplayManager {
    void startCaching();
    @Nullable
    DrawableTrickplayImage getImageAtTimeCode(final long playerTimecodeMs);
    @Nullable
    Bitmap getBitmapAtTimeCode(final long playerTimecodeMs);
}
