package com.amazon.avod.content.image;

import android.graphics.Bitmap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Index which finds, maps and processes trickplay images.
 */
public interface TrickplayIndex {
    /**
     * Returns null when no image matches. The live index picks the first image at or after the
     * timecode.
     */
    @Nullable
    TrickplayImage findClosestImage(final long timecodeMillis);
    
    /**
     * Decodes and retrieves a bitmap of the closest thumbnail on disk.
     * @param timecodeMillis The timecode in the media to find the displayable thumbnail.
     * @return The closest bitmap
     */
    @Nullable
    Bitmap getBitmapForTimecode(final long timecodeMillis);

    /**
     * Gets the image size spec (image dimensions rather than the size on disk).
     * @return the dimensions size spec.
     */
    @Nonnull
    ImageSizeSpec getImageDimensions();
    
    /**
     * Gets the raw manifest that is being used in this index.
     */
    @Nonnull 
    TrickplayManifest getRawManifest();
}
