/*
 * Immutable holder pairing a load status with an optional parsed trickplay index and the BIF size.
 * The constructor fixes all three values and the getters hand them back unchanged.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Intended only for use by classes in {@code com.amazon.avod.playbackclient.trickplay.download}.
 */
class TrickplayLoadingResponseImpl implements TrickplayLoadingResponse {
    private final PluginLoadStatus mLoadingStatus;
    private final Optional<TrickplayIndex> mTrickplayIndex;
    private final long mBifFileSize;

    /**
     * Rejects a null status with a NullPointerException but accepts a null index. A null index
     * becomes an absent Optional, so callers test presence instead of null.
     */
    public TrickplayLoadingResponseImpl(
            @Nonnull final PluginLoadStatus loadStatus, @Nullable final TrickplayIndex trickplayIndex, final long bifFileSize) {
        mLoadingStatus = Preconditions.checkNotNull(loadStatus, "Load status cannot be null");
        mTrickplayIndex = Optional.fromNullable(trickplayIndex);
        mBifFileSize = bifFileSize;
    }

    @Override
    public PluginLoadStatus getLoadingStatus() {
        return mLoadingStatus;
    }

    @Override
    public Optional<TrickplayIndex> getTrickplayIndex() {
        return mTrickplayIndex;
    }

    @Override
    public long getBifFileSize() {
        return mBifFileSize;
    }
}
