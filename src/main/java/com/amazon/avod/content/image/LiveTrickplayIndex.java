package com.amazon.avod.content.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation of the TrickplayIndex which searches through downloaded images. Updates its
 * non-expired manifest every time a new image becomes available.
 */
public class LiveTrickplayIndex implements TrickplayIndex {
    private final ImageSizeSpec mImageSizeSpec;
    private final TrickplayManifest mRawManifest;

    /**
     * Instantiate a new live index.
     * @param manifest manifest to be used in this index.
     */
    public LiveTrickplayIndex(@Nonnull final TrickplayManifest manifest) {
        // Construction fails with an IllegalStateException for an invalid or non-live manifest, so
        // this index only ever wraps a live, valid manifest.
        mRawManifest = Preconditions.checkNotNull(manifest, "manifest");
        Preconditions.checkState(mRawManifest.isValid(), "manifest is not valid");
        Preconditions.checkState(mRawManifest.isLive(), "only live manifests can be used in a live index");
        // The dimensions are read once here and are not re-read from the manifest later.
        mImageSizeSpec = new ImageSizeSpec(manifest.getImageWidth(), manifest.getImageHeight());
    }

    /**
     * Decodes and retrieves a bitmap of the closest thumbnail on disk.
     * @param timecodeMillis The timecode in the media to find the displayable thumbnail. This timecode will be used to
     *            find the thumbnail with the closest {@link TrickplayImage#getTimecodeMillis()} at or after it.
     * @return The closest bitmap
     */
    @Override
    @Nullable
    public Bitmap getBitmapForTimecode(final long timecodeMillis) {
        final TrickplayImage nearestTrickplayImage = findClosestImage(timecodeMillis);
        final String imageFilepath = (nearestTrickplayImage != null) ? nearestTrickplayImage.getImageFilepath() : null;

        if (imageFilepath == null) {
            return null;
        }

        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must handle null even after a manifest hit.
        return BitmapFactory.decodeFile(imageFilepath);
    }

    @Nullable
    @Override
    public TrickplayImage findClosestImage(final long timecodeMillis) {
        // Closest means the first entry at or after the timecode. A timecode past the newest image
        // yields null.
        Map.Entry<Long, String> mapEntry = mRawManifest.getClosest(timecodeMillis);

        // A negative timecode returns null here, before TrickplayImage would reject it with an
        // exception.
        if (mapEntry == null || timecodeMillis < 0L) {
            return null;
        }

        return new TrickplayImage(mapEntry.getKey(), mapEntry.getValue());
    }

    /**
     * Gets the image dimensions of the images in the manifest.
     * @return the dimensions size spec.
     */
    @Override
    @Nonnull
    public ImageSizeSpec getImageDimensions() {
        return mImageSizeSpec;
    }
    
	@Override
	@Nonnull
	public TrickplayManifest getRawManifest() {
		return mRawManifest;
	}

}
