package com.amazon.avod.playbackclient.trickplay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazon.avod.content.image.ImageSizeSpec;
import com.amazon.avod.content.image.TrickplayImage;
import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.content.image.TrickplayManifest;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.NavigableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Models a trickplay manifest.
 * Note: this class is immutable.
 */
public class VodTrickplayIndex implements TrickplayIndex {
    /**
     * The raw manifest this index was built from.
     */
    @Nonnull
    private final TrickplayManifest mRawManifest;

    /**
     * A map from timecode (i.e. milliseconds) to the image that should be
     * displayed for the current playback timecode.  This map uses a TreeMap for speed
     * in finding the trickplay image that should be displayed for the current playback
     * timecode (a log n operation).
     */
    private final NavigableMap<Long, TrickplayImage> mTimecodeToTrickplayImageMap;

    /**
     * The dimensions of the individual {@link com.amazon.avod.content.image.TrickplayImage}s.
     * This provides sizing information about the images that will be stored in this
     * index.
     */
    @Nonnull
    private final ImageSizeSpec mImageSizeSpec;

    /**
     * Builds an instance of this class.
     *
     * @param manifest TrickplayManifest associated with the movie.
     * @throws NullPointerException if the manifest is null.
     * @throws IllegalArgumentException if the manifest is not valid (see {@link TrickplayManifest#isValid()}).
     */
    public VodTrickplayIndex(@Nonnull final TrickplayManifest manifest) {
        // The null check runs first so a null manifest fails with NullPointerException before
        // isValid dereferences it.
        mRawManifest = Preconditions.checkNotNull(manifest);
        Preconditions.checkArgument(manifest.isValid());

        // A TreeMap keeps keys sorted whatever order the manifest map uses, which floorEntry
        // relies on. Keys come from a Map, so timecodes are never duplicated.
        mTimecodeToTrickplayImageMap = Maps.newTreeMap();
        for (final Map.Entry<Long, String> entry : manifest.getTimecodeToFilepathMap().entrySet()) {
            final Long timecode = entry.getKey();
            final String fileName = entry.getValue();

            // Entries with a negative timecode are skipped.
            if (timecode < 0L) {
                // The file name is masked so the full path is not written to the log.
                PlayerDLog.warnf("Trickplay manifest had unnecessary entry in the manifest. Timecode = %s, File = %s", timecode, PlayerDLog.maskString(fileName));
            } else {
                // A timecode of 0 is kept, so an image at 0 covers the start of playback.
                mTimecodeToTrickplayImageMap.put(timecode, new TrickplayImage(timecode, entry.getValue()));
            }
        }

        // A single size taken from the manifest applies to every image in the index.
        mImageSizeSpec = new ImageSizeSpec(manifest.getImageWidth(), manifest.getImageHeight());
    }

    /**
     * Returns image associated with the provided timecode if available.
     * A null value is returned if an image cannot be found for a certain timecode.
     * @param timecodeInMilliseconds Timecode in milliseconds.
     * @return Image for the given timecode, or null if it could not be found.
     */
    @Override
    @Nullable
    public Bitmap getBitmapForTimecode(final long timecodeInMilliseconds) {
        String imageFilepath = null;

        // Uses floor semantics. With images at 0, 10000 and 20000 ms, a request for 15000 returns
        // the image at 10000, and any negative timecode returns null. An empty index always
        // returns null.
        final TrickplayImage closestImage = findClosestImage(timecodeInMilliseconds);
        if (closestImage != null) {
            imageFilepath = closestImage.getImageFilepath();
        }

        if (imageFilepath == null) {
            return null;
        }
        // Reads the file from disk on the calling thread. decodeFile returns null if the file is
        // missing or cannot be decoded, so callers must handle null even when an entry exists.
        return BitmapFactory.decodeFile(imageFilepath);
    }

    /**
     * Attempts to find the closest trickplay image to the provided timecode. "Closest" means the
     * image in this instance with the greatest timecode that is not greater than the provided
     * timecode.
     *
     * @param timecodeInMilliseconds Timecode in milliseconds.
     * @return The image, or null if one could not be found.
     */
    @Nullable
    @Override
    public TrickplayImage findClosestImage(final long timecodeInMilliseconds) {
        // Call floorEntry (log n) to grab the greatest timecode not greater than the playback timecode
        final Map.Entry<Long, TrickplayImage> entry = mTimecodeToTrickplayImageMap.floorEntry(timecodeInMilliseconds);

        // A null entry means there is no image at or before the given timecode.
        if (entry != null) {
            return entry.getValue();
        } else {
            return null;
        }
    }

    /**
     * The dimensions of the individual {@link com.amazon.avod.content.image.TrickplayImage}s.
     * This provides sizing information about the images that will be stored in this
     * index.
     */
    @Override
    @Nonnull
    public ImageSizeSpec getImageDimensions() {
        return mImageSizeSpec;
    }

    /**
     * The raw manifest this index was built from.
     */
    @Override
    @Nonnull
    public TrickplayManifest getRawManifest() {
        return mRawManifest;
    }
}
