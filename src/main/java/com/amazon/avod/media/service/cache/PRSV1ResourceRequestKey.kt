/*
 * Identifies a cached resource response by a chosen subset of the request's properties. The
 * derived audioTrackId and playbackToken getters normalise values before equals and hashCode
 * compare them, so keys built from slightly different inputs can still match. Fields such as
 * sessionContext, ePrivacyConsent, clientPlaybackParameters, showAds and hasPlaybackBeenInvoked
 * are carried along but never affect equality, so requests that differ only in them share one
 * entry.
 */
package com.amazon.avod.media.service.cache

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.atvplaybackdevice.types.VideoMaterialType
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.urlvending.EPrivacyConsentData
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils
import com.amazon.avod.xray.XRayPlaybackMode
import com.amazon.video.sdk.player.ClientPlaybackParameters
import com.amazon.video.sdk.player.PlaybackEnvelope
import com.google.common.base.Objects

// Key class to uniquely identify a resource response cache entry
@Suppress("LongParameterList")
data class PRSV1ResourceRequestKey(
    val isSDKRequest: Boolean = true,
    val titleId: String,
    val videoMaterialType: VideoMaterialType,
    val consumptionType: ConsumptionType,
    val sessionContext: Map<String, String>,
    val xRayPlaybackMode: XRayPlaybackMode? = null,
    val _audioTrackId: String? = null,
    val contentSessionType: ContentSessionType? = null,
    val ePrivacyConsent: EPrivacyConsentData? = null,
    val clientPlaybackParameters: ClientPlaybackParameters? = null,
    val _playbackToken: String? = null,
    val playbackEnvelope: PlaybackEnvelope? = null,
    val rendererSchemeType: RendererSchemeType? = null,
    val hasPlaybackBeenInvoked: Boolean = false,
    val showAds : Boolean = false,
    val disableHDR : Boolean = false,
    val forceAVC : Boolean = false,
    val shouldOnlyRequestFeatureResources : Boolean = false
) {
    /**
     * For matching, live material ignores the audio track: a live key with track "a" equals one
     * with null, while for non-live types the raw value is kept.
     */
    val audioTrackId: String?
        get() = if (VideoMaterialTypeUtils.isLive(videoMaterialType)) null else _audioTrackId

    /**
     * An empty token is treated as absent, so keys built with "" and with null compare equal and
     * hash alike.
     */
    val playbackToken: String?
        get() = if (this._playbackToken == "") null else this._playbackToken

    /**
     * Must hash exactly the fields that equals compares, using the normalised getters rather than
     * the underscored backing values, or equal keys could land in different buckets.
     */
    override fun hashCode(): Int = Objects.hashCode(
        isSDKRequest,
        titleId,
        videoMaterialType,
        playbackToken,
        playbackEnvelope,
        consumptionType,
        audioTrackId,
        rendererSchemeType,
        xRayPlaybackMode,
        disableHDR,
        forceAVC,
        shouldOnlyRequestFeatureResources
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rejects null and any other type before the cast below.
        if (javaClass != other?.javaClass) return false
        val that = other as PRSV1ResourceRequestKey
        if (isSDKRequest != that.isSDKRequest) return false
        if (titleId != that.titleId) return false
        if (videoMaterialType != that.videoMaterialType) return false
        if (playbackToken != that.playbackToken) return false
        if (playbackEnvelope != that.playbackEnvelope) return false
        if (this.xRayPlaybackMode != that.xRayPlaybackMode) return false
        if (this.consumptionType != that.consumptionType) return false
        if (audioTrackId != that.audioTrackId) return false
        if (rendererSchemeType != that.rendererSchemeType) return false
        if (disableHDR != that.disableHDR) return false
        if (forceAVC != that.forceAVC) return false
        if (this.shouldOnlyRequestFeatureResources != that.shouldOnlyRequestFeatureResources) return false
        return true
    }
}
