/*
 * Builds a PlaylistFeatureImpl for a given PlayerImpl, passing along the four dependencies this
 * factory received when it was constructed.
 */
package com.amazon.video.sdk.player.playlist

import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.playbackclient.presentation.PresentationCache
import com.amazon.video.sdk.content.LocalContentManager
import com.amazon.video.sdk.player.PlayerConfig
import com.amazon.video.sdk.player.PlayerImpl

/**
 * Because this class is internal, code outside the module can reach it only through the
 * PlaylistFeatureFactory interface.
 */
internal class PlaylistFeatureFactoryImpl(
    private val playerConfig: PlayerConfig,
    private val playbackConfig: PlaybackConfig,
    private val localContentManager: LocalContentManager,
    private val presentationCache: PresentationCache,
) : PlaylistFeatureFactory {

    override fun createPlaylistFeature(player: PlayerImpl): PlaylistFeatureImpl {
        // Each call creates a new feature instance, and every instance gets the same config,
        // content manager and cache.
        return PlaylistFeatureImpl(playerConfig, playbackConfig, localContentManager, presentationCache, player)
    }
}
