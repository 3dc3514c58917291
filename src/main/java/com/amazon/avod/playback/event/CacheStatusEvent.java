/*
 * Pairs a video specification with its content cache record so cache status can be published; the
 * specification is required, while the record may be null.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A simple wrapper that carries information about the status of the content cache.
 */
public class CacheStatusEvent {
    private final VideoSpecification mVideoSpec;
    private final CacheRecord mCacheRecord;

    public CacheStatusEvent(@Nonnull final VideoSpecification videoSpec, @Nullable final CacheRecord cacheRecord) {
        // A null spec throws NullPointerException here, so getVideoSpec never returns null.
        mVideoSpec = Preconditions.checkNotNull(videoSpec);
        mCacheRecord = cacheRecord;
    }

    @Nullable
    public CacheRecord getRecord() {
        // Null when no cache record was supplied, so check before use.
        return mCacheRecord;
    }

    @Nonnull
    public VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }
}
