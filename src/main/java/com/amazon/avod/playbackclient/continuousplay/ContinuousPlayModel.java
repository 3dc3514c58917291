/*
 * Holds a fixed, non-null list of next-up models for continuous play and returns either the whole
 * list or only its first entry.
 */
package com.amazon.avod.playbackclient.continuousplay;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ContinuousPlayModel holds the {@link PlaybackNextUpModel}s used for continuous play.
 */
public class ContinuousPlayModel {
    private final ImmutableList<PlaybackNextUpModel> mPlaybackNextUpModels;

    /**
     * Initializes ContinuousPlayModel with no PlaybackNextUpModel
     */
    public ContinuousPlayModel() {
        // Delegates with an empty list, so getFirstPlaybackNextUpModel returns null and
        // getPlaybackNextUpModels returns an empty list.
        this(ImmutableList.<PlaybackNextUpModel>of());
    }

    /**
     * Initializes ContinuousPlayModel
     */
    public ContinuousPlayModel(@Nonnull final ImmutableList<PlaybackNextUpModel> playbackNextUpModels) {
        // A null list fails here with NullPointerException instead of failing later in the
        // getters.
        mPlaybackNextUpModels = Preconditions.checkNotNull(playbackNextUpModels, "playbackNextUpModels");
    }

    @Nullable
    public PlaybackNextUpModel getFirstPlaybackNextUpModel() {
        // Returns null when the list is empty instead of throwing.
        return Iterables.getFirst(mPlaybackNextUpModels, null);
    }

    @Nonnull
    public ImmutableList<PlaybackNextUpModel> getPlaybackNextUpModels() {
        return mPlaybackNextUpModels;
    }
}
