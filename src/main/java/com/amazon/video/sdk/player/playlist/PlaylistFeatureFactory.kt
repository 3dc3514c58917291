package com.amazon.video.sdk.player.playlist

import com.amazon.video.sdk.player.PlayerImpl

/**
 * Interface to create a PlaylistFeatureImpl
 */
interface PlaylistFeatureFactory {

    /**
     * Builds a PlaylistFeatureImpl bound to the given player.
     */
    fun createPlaylistFeature(player: PlayerImpl): PlaylistFeatureImpl
}
