package com.amazon.avod.playbackresource;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Holds either the playback resources or the error that prevented loading them.
 */
public interface PlaybackResourcesWrapperInterface {
    /**
     * @return The playback resources, absent if loading them failed.
     */
    @Nonnull
    Optional<? extends PlaybackResourcesInterface> getPlaybackResources();

    /**
     * @return The error if loading the playback resources failed.
     */
    @Nonnull
    Optional<?> getError();
}
