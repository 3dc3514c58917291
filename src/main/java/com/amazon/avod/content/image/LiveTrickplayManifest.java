/*
 * Keeps a timecode-ordered map from live thumbnail timecodes to image file paths, with image
 * dimensions fixed at construction. Downloaders add and remove entries through put and delete,
 * while readers look up paths with getClosest or getFilepathForTimeCode. Every access to the map
 * locks mMutex.
 */
package com.amazon.avod.content.image;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.NavigableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Live manifest for trickplay.
 */
public final class LiveTrickplayManifest implements TrickplayManifest {
    private final int mImageWidth;
    private final int mImageHeight;
    private final Object mMutex = new Object();
    /**
     * The tree map keeps timecodes sorted, which getClosest needs for its ceiling lookup; it is
     * not synchronized itself, so all access goes through mMutex.
     */
    @GuardedBy("mMutex")
    private final NavigableMap<Long, String> mTimecodeToFilepathMap = Maps.newTreeMap();

    public LiveTrickplayManifest(final int imageWidth, final int imageHeight) {
        this.mImageWidth = imageWidth;
        this.mImageHeight = imageHeight;
    }

    @Nullable
    public String getFilepathForTimeCode(long timecode) {
        synchronized (mMutex) {
            return mTimecodeToFilepathMap.get(timecode);
        }
    }

    @Override
    public boolean isLive() {
        // Always true, which lets this manifest pass the live check in the LiveTrickplayIndex
        // constructor.
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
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
    public void put(long timecode, @Nonnull String filepath) {
        synchronized (mMutex) {
            // A repeated timecode replaces the earlier file path.
            mTimecodeToFilepathMap.put(timecode, filepath);
        }
    }

    @Override
    public void delete(long timecode) {
        synchronized (mMutex) {
            mTimecodeToFilepathMap.remove(timecode);
        }
    }

    @Nonnull
    @Override
    public NavigableMap<Long, String> getTimecodeToFilepathMap() {
        synchronized (mMutex) {
            return mTimecodeToFilepathMap;
        }
    }

    @Nullable
    @Override
    public Map.Entry<Long, String> getClosest(long timecode) {
        synchronized (mMutex) {
            // Returns the entry with the smallest timecode at or after the one asked for, or null;
            // with keys 1000 and 2000, asking for 1500 gives 2000 and asking for 2500 gives null.
            return mTimecodeToFilepathMap.ceilingEntry(timecode);
        }
    }
}
