/*
 * Adapts a TrickplayManager to the TrickplayIndex interface and only serves bitmaps for a
 * timecode, fetched straight from the manager. The manifest and dimension queries throw, and image
 * lookup yields null, so getBitmapForTimecode is the only method callers can rely on.
 */
package com.amazon.avod.playbackclient.trickplay;

import android.graphics.Bitmap;

import com.amazon.avod.content.image.ImageSizeSpec;
import com.amazon.avod.content.image.TrickplayImage;
import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.content.image.TrickplayManifest;
import com.amazon.avod.playback.sye.trickplay.TrickplayManager;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class SyeTrickplayIndex implements TrickplayIndex {

    private final TrickplayManager mTrickplayManager;

    public SyeTrickplayIndex(@Nonnull final TrickplayManager trickplayManager) {
        mTrickplayManager = Preconditions.checkNotNull(trickplayManager, "trickplayManager");
    }

    @Override
    public Bitmap getBitmapForTimecode(long timecodeMs) {
        return mTrickplayManager.getBitmapAtTimeCode(timecodeMs);
    }

    @Override
    public ImageSizeSpec getImageDimensions() {
        // Throws instead of returning a placeholder, so callers must not ask this index for image
        // sizes or a manifest.
        throw new IllegalStateException("getImageDimensions not supported by SyeTrickplayIndex");
    }

    @Override
    public TrickplayManifest getRawManifest() {
        throw new IllegalStateException("getRawManifest not supported by SyeTrickplayIndex");
    }

    @Override
    public TrickplayImage findClosestImage(long timecodeInMilliseconds) {
        // Images are only available as bitmaps from the trickplay manager.
        return null;
    }
}
