package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.PRSException;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Holds either the playback resources or the error that prevented loading them.
 */
public class PlaybackResourcesWrapper implements PlaybackResourcesWrapperInterface {
    /**
     * Exactly one of these is present, because each constructor sets one and leaves the other
     * absent. Checking either one is enough to tell success from failure.
     */
    private final Optional<PlaybackResources> mPlaybackResources;
    private final Optional<PRSException> mError;

    /**
     * Used when loading the playback resources has failed.
     */
    PlaybackResourcesWrapper(@Nonnull PRSException error) {
        mPlaybackResources = Optional.absent();
        mError = Optional.of(error);
    }

    /**
     * Used when the playback resources have been loaded.
     */
    PlaybackResourcesWrapper(@Nonnull PlaybackResources playbackResources) {
        mPlaybackResources = Optional.of(playbackResources);
        mError = Optional.absent();
    }

    @Override
    @Nonnull
    public Optional<PlaybackResources> getPlaybackResources() {
        return mPlaybackResources;
    }

    @Override
    @Nonnull
    public Optional<PRSException> getError() {
        return mError;
    }
}
