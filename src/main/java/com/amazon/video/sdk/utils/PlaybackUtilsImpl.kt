/*
 * Carries out PlaybackUtils against the shared forwarding playback resources cache. Each public
 * method turns its arguments into a cache key through createCacheRequest and passes that key to
 * exactly one cache call: a validated fetch, a lookup of what is already stored, a network cancel
 * or a removal. The two reading methods log a ContentException and return null instead of throwing
 * it, while the cancel and remove methods let every exception through to the caller.
 */
package com.amazon.video.sdk.utils

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.content.ContentException
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey
import com.amazon.avod.content.urlvending.EPrivacyConsentData
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.xray.XRayPlaybackMode
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.PlaybackExperience
import com.amazon.video.sdk.player.toPlayersContentType

/**
 * Implementation of the [PlaybackUtils]
 */
internal object PlaybackUtilsImpl : PlaybackUtils {
    /**
     * One cache instance is taken when the object is first used, and every method here shares it.
     */
    private val forwardingCache: ForwardingPlaybackResourcesCache =
        ForwardingPlaybackResourcesCacheImpl.getInstance()

    override fun getPlaybackResources(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    ): PlaybackResourcesInterface? {
        val playbackRequest = createCacheRequest(
            content,
            initialAudioTrackId,
            rendererSchemeType,
            playbackExperiences,
            shouldSupportDai,
            hasPlaybackBeenInvoked,
            consumptionType,
            contentSessionType,
            forceAVC
        )

        // Only ContentException is caught here and any other exception reaches the caller, so a
        // failed fetch shows up to callers just as a null return.
        return try {
            forwardingCache.getValidatedResources(playbackRequest)
        } catch (e: ContentException) {
            PlayerDLog.logf("ContentException fetching playback resources", e)
            null
        }
    }

    override fun getPlaybackResourcesFromCache(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    ): PlaybackResourcesInterface? {
        val playbackRequest = createCacheRequest(
            content,
            initialAudioTrackId,
            rendererSchemeType,
            playbackExperiences,
            shouldSupportDai,
            hasPlaybackBeenInvoked,
            consumptionType,
            contentSessionType,
            forceAVC
        )

        return try {
            // Reads only what the cache already holds: the result is null when the key has no
            // entry or the entry's playbackResources is null, and a ContentException thrown by
            // get() is logged and turned into null.
            forwardingCache.getIfPresent(playbackRequest)?.playbackResources?.get()
        } catch (e: ContentException) {
            PlayerDLog.logf("ContentException fetching playback resources", e)
            null
        }
    }

    override fun cancelNetworkRequestForPlaybackResources(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    ) {
        val playbackRequest = createCacheRequest(
            content,
            initialAudioTrackId,
            rendererSchemeType,
            playbackExperiences,
            shouldSupportDai,
            hasPlaybackBeenInvoked,
            consumptionType,
            contentSessionType,
            forceAVC
        )
        // The key is built again from scratch, so callers should pass the same arguments they used
        // for the matching get; any value that differs, such as forceAVC, hands the builder a
        // different field.
        forwardingCache.cancelNetworkCall(playbackRequest)
    }

    override fun removePlaybackResourcesFromCache(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    ) {
        val playbackRequest = createCacheRequest(
            content,
            initialAudioTrackId,
            rendererSchemeType,
            playbackExperiences,
            shouldSupportDai,
            hasPlaybackBeenInvoked,
            consumptionType,
            contentSessionType,
            forceAVC
        )

        // Drops the entry for the rebuilt key, and exceptions from the cache are not caught here.
        forwardingCache.remove(playbackRequest)
    }

    /**
     * Builds the key for all four operations from every argument plus several fields of content,
     * so calls with the same inputs always hand the builder the same values.
     */
    private fun createCacheRequest(
        content: ContentConfig,
        initialAudioTrackId: String?,
        rendererSchemeType: RendererSchemeType?,
        playbackExperiences: List<PlaybackExperience>,
        shouldSupportDai: Boolean,
        hasPlaybackBeenInvoked: Boolean,
        consumptionType: ConsumptionType,
        contentSessionType: ContentSessionType,
        forceAVC: Boolean
    ): ForwardingPlaybackResourcesCacheKey {
        // The SDK video type is first mapped to the player content type, then to the video
        // material type that the key expects.
        val videoMaterialType = VideoMaterialTypeUtils.fromPlayersContentType(content.videoType.toPlayersContentType())

        // A missing dataPrivacy or a missing GDPR consent falls back to EPrivacyConsentData.EMPTY,
        // and the X-Ray mode is fixed to PLAYBACK rather than taken from the arguments.
        return ForwardingPlaybackResourcesCacheKey.Builder(
            true,
            content.titleId,
            videoMaterialType,
            consumptionType,
            content.sessionContext
        )
            .audioTrackId(initialAudioTrackId)
            .playbackEnvelope(content.playbackEnvelope)
            .contentSessionType(contentSessionType)
            .hasPlaybackBeenInvoked(hasPlaybackBeenInvoked)
            .showAds(content.showAds)
            .ePrivacyConsent(
                content.dataPrivacy?.gdprPrivacyConsent ?: EPrivacyConsentData.EMPTY
            )
            .clientPlaybackParameters(content.clientPlaybackParameters)
            .rendererSchemeType(rendererSchemeType)
            .xRayPlaybackMode(XRayPlaybackMode.PLAYBACK)
            .playbackExperiences(playbackExperiences)
            .shouldSupportDai(shouldSupportDai)
            .playbackToken(content.playbackToken)
            .forceAVC(forceAVC)
            .preserveCdnAffinity(content.preserveCdnAffinity)
            .build()
    }
}
