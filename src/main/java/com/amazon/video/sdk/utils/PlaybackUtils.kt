package com.amazon.video.sdk.utils

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.PlaybackExperience

/**
 * Interface for retrieving, removing and canceling network requests for [PlaybackResourcesInterface]
 * in the forwarding playback resources cache.
 */
internal interface PlaybackUtils {

    /**
     * Gets the playback resources
     */
    fun getPlaybackResources(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    ): PlaybackResourcesInterface?

    /**
     * Cancels the network request for the playback resources
     */
    fun cancelNetworkRequestForPlaybackResources(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    )

    /**
     * Removes the playback resources from the cache
     */
    fun removePlaybackResourcesFromCache(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    )

    /**
     * Gets the playback resources from the cache
     */
    fun getPlaybackResourcesFromCache(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    ): PlaybackResourcesInterface?
}
