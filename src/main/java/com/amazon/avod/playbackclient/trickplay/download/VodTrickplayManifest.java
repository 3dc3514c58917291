/*
 * Holds the image files of a trickplay on-demand manifest as a map from timecode to file path,
 * sorted by timecode. Entries are added through the Builder, and build() then reads only the
 * header of the image with the lowest timecode to set the image width and height. Lookups return
 * the entry at or before a requested time. Width and height stay -1 until build() reads a
 * decodable first file, so isValid() only passes for a built, non-empty manifest whose first image
 * could be measured.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import android.graphics.BitmapFactory;

import com.amazon.avod.content.image.TrickplayManifest;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A manifest for VOD trickplays
 */
public final class VodTrickplayManifest implements Serializable, TrickplayManifest {

    private static final long serialVersionUID = 8200166535460738963L;
    /**
     * Placeholder width and height; isValid() needs both to be above zero, so this value always
     * fails it.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * Made by the private constructor with no entries and -1 dimensions, so isValid() returns
     * false for it.
     */
    public static final VodTrickplayManifest EMPTY_MANIFEST = new VodTrickplayManifest();

    private int mImageWidth;
    private int mImageHeight;
    private final NavigableMap<Long, String> mTimecodeToFilepathMap;

    private VodTrickplayManifest() {
        mImageWidth = INVALID_VALUE;
        mImageHeight = INVALID_VALUE;
        mTimecodeToFilepathMap = Maps.newTreeMap();
    }

    @Override
    public @Nonnull NavigableMap<Long, String> getTimecodeToFilepathMap() {
        // Returns a new TreeMap, so changes the caller makes to the result do not reach this
        // manifest's map.
        return new TreeMap<>(mTimecodeToFilepathMap);
    }

    @Nullable
    @Override
    public Map.Entry<Long, String> getClosest(final long timeMillis) {
        // floorEntry gives the greatest timecode at or below timeMillis. With keys 0, 10000 and
        // 20000, a time of 15000 returns the 10000 entry. A time before the first key, or an empty
        // map, returns null.
        return mTimecodeToFilepathMap.floorEntry(timeMillis);
    }

    @Override
    public void put(final long timecode, final @Nonnull String fileName) {
        // A timecode that is already present has its path replaced, so each timecode maps to at
        // most one file.
        mTimecodeToFilepathMap.put(timecode, fileName);
    }

    @Override
    public void delete(final long timeMillis) {
        // NO OP
    }

    @Override
    public boolean isLive() {
        return false;
    }

    /**
     * Does nothing on an empty map, which leaves both dimensions at -1.
     */
    private void determineImageDimensions() {
        if (mTimecodeToFilepathMap.isEmpty()) {
            return;
        }

        final String firstFile = mTimecodeToFilepathMap.firstEntry().getValue();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels. If the file cannot be decoded they are left at -1, and isValid() stays false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(firstFile, options);
        mImageWidth = options.outWidth;
        mImageHeight = options.outHeight;
    }

    @Override
    public int getImageWidth() {
        return mImageWidth;
    }

    @Override
    public int getImageHeight() {
        return mImageHeight;
    }

    @Override
    public boolean isValid() {
        return !mTimecodeToFilepathMap.isEmpty() && mImageWidth > 0 && mImageHeight > 0;
    }

    public static class Builder {

        private VodTrickplayManifest mManifest;

        public Builder() {
            mManifest = new VodTrickplayManifest();
        }

        public Builder putFileAtTimecode(final long timecode, final @Nonnull String filepath) {
            Preconditions.checkNotNull(filepath);
            mManifest.put(timecode, filepath);

            return Builder.this;
        }

        /**
         * Measures the image dimensions, then hands over the finished manifest and starts a new
         * one. Later putFileAtTimecode calls on this builder therefore never change a manifest
         * that has already been returned.
         */
        public VodTrickplayManifest build() {
            mManifest.determineImageDimensions();
            final VodTrickplayManifest returnManifest = mManifest;
            mManifest = new VodTrickplayManifest();
            return returnManifest;
        }
    }
}
