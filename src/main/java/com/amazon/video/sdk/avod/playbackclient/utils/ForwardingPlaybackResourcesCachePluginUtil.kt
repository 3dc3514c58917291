/*
 * Builds the key used to cache forwarded playback resources, either from a content fetcher plugin
 * context or from an explicit video specification. The plugin-context entry point always marks the
 * request as an SDK request. It takes the specification, consumption type, session context and
 * X-Ray mode from the context and passes them to the general builder. The general builder copies
 * the specification's fields onto a key builder and resolves the renderer scheme before building
 * the key.
 */
package com.amazon.video.sdk.avod.playbackclient.utils

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils
import com.amazon.avod.xray.XRayPlaybackMode

object ForwardingPlaybackResourcesCachePluginUtil {
    @JvmOverloads
    fun buildPlaybackResourcesCacheKeyFromPluginContext(
        pluginContext: ContentFetcherPluginContext,
        shouldOnlyRequestFeatureResources: Boolean = false,
        contentSessionType: ContentSessionType = ContentSessionType.CONTENT_CACHE,
        hasPlaybackBeenInvoked: Boolean = false
    ): ForwardingPlaybackResourcesCacheKey {
        // The context's videoSpecification must be non-null here; if it is null, the !! throws
        // NullPointerException before any key is built.
        return buildPlaybackResourcesCacheKey(
            videoSpecification = pluginContext.videoSpecification!!,
            consumptionType = pluginContext.consumptionType,
            isSdkRequest = true,
            sessionContext = pluginContext.sessionContext,
            shouldOnlyRequestFeatureResources = shouldOnlyRequestFeatureResources,
            contentSessionType = contentSessionType,
            xRayPlaybackMode = pluginContext.xrayPlaybackMode,
            hasPlaybackBeenInvoked = hasPlaybackBeenInvoked
        )
    }

    /**
     * Unless the caller overrides the defaults, the key describes a content-cache session in
     * normal playback mode that has not been played yet and asks for all resources rather than
     * only feature ones.
     */
    @JvmOverloads
    fun buildPlaybackResourcesCacheKey(
        videoSpecification: VideoSpecification,
        consumptionType: ConsumptionType,
        isSdkRequest: Boolean,
        sessionContext: Map<String, String>,
        shouldOnlyRequestFeatureResources: Boolean = false,
        contentSessionType: ContentSessionType = ContentSessionType.CONTENT_CACHE,
        xRayPlaybackMode: XRayPlaybackMode = XRayPlaybackMode.PLAYBACK,
        hasPlaybackBeenInvoked: Boolean = false
    ): ForwardingPlaybackResourcesCacheKey {
        // The specification's renderer scheme string is parsed into a RendererSchemeType, and an
        // absent result is passed on as null. The shared renderer scheme controller then chooses
        // the scheme, and the key records the type that the controller returns.
        return ForwardingPlaybackResourcesCacheKey.Builder(
            isSdkRequest,
            titleId = videoSpecification.titleId,
            videoMaterialType = VideoMaterialTypeUtils.fromPlayersContentType(videoSpecification.contentType),
            consumptionType = consumptionType,
            sessionContext = sessionContext
        )
            .audioTrackId(videoSpecification.primaryAudioTrackId)
            .playbackEnvelope(videoSpecification.playbackEnvelope)
            .playbackExperiences(videoSpecification.playbackExperiences)
            .playbackSettings(videoSpecification.playbackSettings)
            .contentSessionType(contentSessionType)
            .rendererSchemeType(
                PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(
                    RendererSchemeType.fromSchemeString(videoSpecification.rendererSchemeTypeString).orNull(), null
                ).getSchemeType()
            )
            .hasPlaybackBeenInvoked(hasPlaybackBeenInvoked)
            .xRayPlaybackMode(xRayPlaybackMode)
            .ePrivacyConsent(videoSpecification.ePrivacyConsent)
            .clientPlaybackParameters(videoSpecification.clientPlaybackParameters)
            .shouldSupportDai(videoSpecification.shouldSupportDai())
            .showAds(videoSpecification.shouldShowAds())
            .playbackToken(videoSpecification.playbackToken)
            .shouldOnlyRequestFeatureResources(shouldOnlyRequestFeatureResources)
            .forceAVC(videoSpecification.shouldForceAVC())
            .preserveCdnAffinity(videoSpecification.preserveCdnAffinity())
            .build()
    }
}
