/*
 * Bundles the inputs of a playback-resources request into one key object whose fields are all
 * read-only values. The constructor is private, so keys are made only through the nested Builder.
 * A caller passes the five required values (SDK flag, title id, video material type, consumption
 * type and session context) to the Builder constructor, sets any optional values through its
 * chaining setters, and then calls build. The Builder constructor carries @JvmOverloads, so Java
 * callers get overloads that take the required values alone or followed by leading optional ones.
 * Optional values start as null, false or an empty list, except shouldSupportDai, which starts as
 * true.
 */
package com.amazon.avod.content.cache

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.atvplaybackdevice.types.VideoMaterialType
import com.amazon.atvplaybackresource.PlaybackSettings
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.urlvending.EPrivacyConsentData
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.xray.XRayPlaybackMode
import com.amazon.video.sdk.player.ClientPlaybackParameters
import com.amazon.video.sdk.player.PlaybackEnvelope
import com.amazon.video.sdk.player.PlaybackExperience

/**
 * Cache key for PlaybackResources objects.
 */
class ForwardingPlaybackResourcesCacheKey private constructor(
        val isSDKRequest: Boolean,
        val titleId: String,
        val videoMaterialType: VideoMaterialType,
        val consumptionType: ConsumptionType,
        val sessionContext: Map<String, String>,
        val xRayPlaybackMode: XRayPlaybackMode?  = null,
        val playbackEnvelope: PlaybackEnvelope? = null,
        val ePrivacyConsent: EPrivacyConsentData? = null,
        val clientPlaybackParameters: ClientPlaybackParameters? = null,
        val audioTrackId: String? = null,
        val contentSessionType: ContentSessionType? = null,
        val playbackToken: String? = null,
        val rendererSchemeType: RendererSchemeType? = null,
        val hasPlaybackBeenInvoked: Boolean = false,
        val showAds: Boolean = false,
        val playbackExperiences: List<PlaybackExperience> = emptyList(),
        val forValidation: Boolean = false,
        val shouldSupportDai: Boolean = true,
        val playbackSettings: PlaybackSettings? = null,
        val shouldOnlyRequestFeatureResources: Boolean = false,
        val playbackSessionToken: String? = null,
        val forceAVC: Boolean = false,
        val preserveCdnAffinity: Boolean = false) {

    /**
     * Builder for [ForwardingPlaybackResourcesCacheKey].
     */
    data class Builder @JvmOverloads constructor(val isSDKRequest: Boolean,
                  val titleId: String,
                  val videoMaterialType: VideoMaterialType,
                  val consumptionType: ConsumptionType,
                  val sessionContext: Map<String, String>,
                  var xRayPlaybackMode: XRayPlaybackMode?  = null,
                  var playbackEnvelope: PlaybackEnvelope? = null,
                  var ePrivacyConsent: EPrivacyConsentData? = null,
                  var clientPlaybackParameters: ClientPlaybackParameters? = null,
                  var audioTrackId: String? = null,
                  var contentSessionType: ContentSessionType? = null,
                  var playbackToken: String? = null,
                  var rendererSchemeType: RendererSchemeType? = null,
                  var hasPlaybackBeenInvoked: Boolean = false,
                  var showAds: Boolean = false,
                  var playbackExperiences: List<PlaybackExperience> = emptyList(),
                  var forValidation: Boolean = false,
                  var shouldSupportDai: Boolean = true,
                  var playbackSettings: PlaybackSettings? = null,
                  var shouldOnlyRequestFeatureResources: Boolean = false,
                  var playbackSessionToken: String? = null,
                  var forceAVC: Boolean = false,
                  var preserveCdnAffinity: Boolean = false) {

        /**
         * Each setter stores its argument in the matching mutable property and returns this same
         * builder through apply, so calls chain, as in
         * Builder(...).showAds(true).forceAVC(true).build(). If a setter is called twice, only the
         * last value is kept. Passing null to a nullable setter clears a value set earlier.
         */
        fun xRayPlaybackMode(xRayPlaybackMode: XRayPlaybackMode?) = apply { this.xRayPlaybackMode = xRayPlaybackMode }
        fun playbackEnvelope(playbackEnvelope: PlaybackEnvelope?) = apply { this.playbackEnvelope = playbackEnvelope }
        fun ePrivacyConsent(ePrivacyConsent: EPrivacyConsentData?) = apply { this.ePrivacyConsent = ePrivacyConsent }
        fun clientPlaybackParameters(clientPlaybackParameters: ClientPlaybackParameters?) = apply {
            this.clientPlaybackParameters = clientPlaybackParameters }
        fun audioTrackId(audioTrackId: String?) = apply { this.audioTrackId = audioTrackId }
        fun contentSessionType(contentSessionType: ContentSessionType?) = apply { this.contentSessionType = contentSessionType }
        fun playbackToken(playbackToken: String?) = apply { this.playbackToken = playbackToken }
        fun rendererSchemeType(rendererSchemeType: RendererSchemeType?) = apply { this.rendererSchemeType = rendererSchemeType }
        /**
         * This setter and the other Boolean setters below take a plain Boolean with no null state,
         * so a built key cannot tell a flag that was never set from one explicitly set to its
         * default.
         */
        fun hasPlaybackBeenInvoked(hasPlaybackBeenInvoked: Boolean) = apply { this.hasPlaybackBeenInvoked = hasPlaybackBeenInvoked }
        fun showAds(showAds: Boolean) = apply { this.showAds = showAds }
        /**
         * The list reference is stored as given. If the caller passes a mutable list and changes
         * it after this call, the builder and any key built from it see those changes.
         */
        fun playbackExperiences(playbackExperiences: List<PlaybackExperience>) = apply { this.playbackExperiences = playbackExperiences }
        fun forValidation(forValidation: Boolean) = apply { this.forValidation = forValidation }
        /**
         * Unlike the other flags, this one defaults to true, so a caller that wants it off must
         * call shouldSupportDai(false).
         */
        fun shouldSupportDai(shouldSupportDai: Boolean) = apply { this.shouldSupportDai = shouldSupportDai }
        fun playbackSettings(playbackSettings: PlaybackSettings?) = apply { this.playbackSettings = playbackSettings }
        fun shouldOnlyRequestFeatureResources(shouldOnlyRequestFeatureResources: Boolean) = apply {
            this.shouldOnlyRequestFeatureResources = shouldOnlyRequestFeatureResources }
        fun playbackSessionToken(playbackSessionToken: String?) = apply { this.playbackSessionToken = playbackSessionToken }
        fun forceAVC(forceAVC: Boolean) = apply { this.forceAVC = forceAVC }
        fun preserveCdnAffinity(preserveCdnAffinity: Boolean) = apply { this.preserveCdnAffinity = preserveCdnAffinity }

        /**
         * Creates a new key from the builder's current values, passing them by position in the
         * same order as the private constructor's parameters. When adding a field, insert it at
         * the same place in both lists. Neighbouring parameters share types, such as
         * hasPlaybackBeenInvoked and showAds (both Boolean) or audioTrackId and playbackToken
         * (both String?), so a swap still compiles but fills the wrong field. The builder stays
         * usable after build, and later setter calls affect only keys built afterwards.
         */
        fun build() = ForwardingPlaybackResourcesCacheKey(isSDKRequest, titleId, videoMaterialType, consumptionType, sessionContext,
                xRayPlaybackMode, playbackEnvelope, ePrivacyConsent, clientPlaybackParameters, audioTrackId, contentSessionType, playbackToken,
                rendererSchemeType, hasPlaybackBeenInvoked, showAds, playbackExperiences, forValidation, shouldSupportDai, playbackSettings,
                shouldOnlyRequestFeatureResources, playbackSessionToken, forceAVC, preserveCdnAffinity)
    }

}
