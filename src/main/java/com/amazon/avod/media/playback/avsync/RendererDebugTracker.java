/*
 * Keeps the latest string form of each debug entry, keyed by name, and renders all entries as one
 * sorted line. Writers on pipeline threads and the reader for the overlay share the map without a
 * lock.
 */
package com.amazon.avod.media.playback.avsync;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collects the latest debug values of the renderer's pipelines (for example the last rendered
 * presentation time of each track) and gives them as one line for the debug overlay.
 */
public class RendererDebugTracker {
    /**
     * A sorted concurrent map: keys come out in natural string order, and track may run on any
     * thread while the line is built. It takes no null values, so a null is handled by the removal
     * branch below.
     */
    private final Map<String, String> mValues = new ConcurrentSkipListMap<>();

    /**
     * Records the latest value of a debug entry; a null value removes it.
     */
    public void track(@Nonnull final String key, @Nullable final Object value) {
        Preconditions.checkNotNull(key, "key");
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, String.valueOf(value));
        }
    }

    /**
     * @return the tracked entries as "key=value" pairs in key order, or "" when nothing is tracked
     */
    @Nonnull
    public String getRendererDebugInfo() {
        // Entries "video"="7" and "audio"="5" give "audio=5, video=7".
        return Joiner.on(", ").withKeyValueSeparator("=").join(mValues);
    }
}
