package com.amazon.avod.content.image;

import java.util.Map;
import java.util.NavigableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provide a manifest of available trickplay thumbnails. Maps a timecode to its corresponding image filepath.
 */
public interface TrickplayManifest {
    boolean isLive();
    boolean isValid();

    /**
     * @return Width of images in manifest, in pixels
     */
    int getImageWidth();

    /**
     * @return Height of images in manifest, in pixels
     */
    int getImageHeight();

    /**
     * Entries are keyed by media timecode in milliseconds.
     */
    void put(final long timecodeMillis, @Nonnull final String filepath);
    void delete(final long timecodeMillis);

    @Nonnull
    NavigableMap<Long, String> getTimecodeToFilepathMap();

    /**
     * May return null when no entry qualifies. The live manifest returns the entry at or after the
     * timecode.
     */
    @Nullable
    Map.Entry<Long, String> getClosest(final long timecodeMillis);
}
