/*
 * Turns a ContentConfig, optional player constraints and optional fetched playback resources into
 * a VideoSpecification, and separately builds VideoOptions from the session context and client id.
 * createVideoSpec first prepares its inputs: it copies the client parameters, picks the audio
 * format and sanitizes the playback experiences. It then fills one builder and lets the playback
 * resources overwrite earlier values, such as duration, URLs and multiview type. Only after
 * build() does it check the multiview Sye requirement. The audio format provider is obtained once
 * in the companion and shared by every instance.
 */
package com.amazon.video.sdk.player.util

import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.content.urlvending.EPrivacyConsentData
import com.amazon.avod.media.AudioFormat
import com.amazon.avod.media.MediaQuality
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.audioformat.AudioFormatProvider
import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.media.playback.PlaybackLaunchSource
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.playback.PlaybackException
import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2
import com.amazon.avod.settings.StreamingConnectionSetting
import com.amazon.avod.upscaler.UpscalerConfig
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.ClientPlaybackParametersData
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.ContentConfigData
import com.amazon.video.sdk.player.HeuristicProfileValidator
import com.amazon.video.sdk.player.PlaybackExperience
import com.amazon.video.sdk.player.PlayerConstraint
import com.amazon.video.sdk.player.PositionConfig
import com.amazon.video.sdk.player.toPlayersContentType
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig
import com.amazon.video.sdk.player.timeline.TimeUnit
import com.amazon.video.sdk.stream.VideoVariant
import com.google.common.collect.ImmutableList
import java.util.UUID

/**
 * Every method that builds a spec or options is open, so a subclass can replace how either is
 * produced.
 */
open class VideoSpecUtil {

    companion object {
        /**
         * Fetched once when the companion initializes; it is consulted only when no stereo
         * constraint applies.
         */
        private val audioFormatProvider: AudioFormatProvider = AudioFormatProvider.getInstance()

        /**
         * Map VideoVariant to VideoResolution.ResolutionBand
         */
        fun mapVideoVariantToResolutionBand(videoVariant: VideoVariant): VideoResolution.ResolutionBand {
            // For example, HD_1080 maps to HD_1080P and UHD to ULTRA_HD; any other variant,
            // including UNKNOWN, falls through to the UNKNOWN band.
            return when (videoVariant) {
                VideoVariant.SD -> VideoResolution.ResolutionBand.SD
                VideoVariant.QHD -> VideoResolution.ResolutionBand.QHD
                VideoVariant.HD -> VideoResolution.ResolutionBand.HD
                VideoVariant.HD_1080 -> VideoResolution.ResolutionBand.HD_1080P
                VideoVariant.UHD -> VideoResolution.ResolutionBand.ULTRA_HD
                else -> VideoResolution.ResolutionBand.UNKNOWN
            }
        }

        /**
         * Appends DisableHDR only when the static constraint limits playback to SDR and the list
         * lacks it, so it is never duplicated. For example, [QuickClip] with limitToSDR becomes
         * [QuickClip, DisableHDR]. With a null constraint or no SDR limit, the caller's own list
         * is returned unchanged.
         */
        fun sanitizePlaybackExperiencesWithConstraint(
            playbackExperiences: List<PlaybackExperience>,
            constraint: PlayerConstraint?,
        ): List<PlaybackExperience> {
            if (
                constraint?.staticConstraint?.limitToSDR == true &&
                !playbackExperiences.contains(PlaybackExperience.DisableHDR)
            ) {
                // Guava's ImmutableList builder rejects null elements, so the input list must not
                // contain nulls here.
                val builder = ImmutableList.builder<PlaybackExperience>()
                builder.addAll(playbackExperiences).add(PlaybackExperience.DisableHDR)
                val builtList = builder.build()
                return builtList
            }

            return playbackExperiences
        }
    }


    /**
     * Both content and its clientPlaybackParameters are cast to concrete data classes, so other
     * implementations fail with ClassCastException. The content cast happens only when
     * playbackResources is non-null.
     */
    @Throws(PlaybackException::class)
    open fun createVideoSpec(
        content: ContentConfig,
        duration: TimeSpan? = null,
        preferredAudioTrackIds: ImmutableList<String>,
        initialAudioTrackId: String? = null,
        playbackResources: PlaybackResourcesInterface? = null,
        multiviewType: MultiviewType = MultiviewType.NONE,
        isCacheRequest: Boolean = false,
        liveAudioLanguage: String? = null,
        constraint: PlayerConstraint? = null,
        playbackLaunchSource: PlaybackLaunchSource? = null,
        isServerSideMultiview: Boolean = false,
        showFirstFrameOnLoad: Boolean = false
    ): VideoSpecification {
        val clientPlaybackParameters = (content.clientPlaybackParameters as ClientPlaybackParametersData).deepCopy()

        // Validate the heuristic profile before passing it into the data model
        val heuristicProfile = HeuristicProfileValidator.getValidatedHeuristicProfile(content.heuristicProfile)
        // When the validator returns null, no heuristicProfile parameter is written.
        if (heuristicProfile != null) {
            clientPlaybackParameters.setParam("heuristicProfile", heuristicProfile.toJsonString())
        }

        // Use Stereo as the audio format when constrained to stereo
        val audioFormat: AudioFormat = if (constraint?.staticConstraint?.limitToStereo == true) {
            // The stereo limit overrides whatever the provider would detect for the device.
            AudioFormat.STEREO
        } else audioFormatProvider.determineAudioFormat()

        // The sanitized list feeds the spec and the upscaler check below. The Rapid Recap check
        // later reads content.playbackExperiences directly.
        val playbackExperiences = sanitizePlaybackExperiencesWithConstraint(
            playbackExperiences = content.playbackExperiences,
            constraint = constraint
        )
        // Duration, audio URLs, Sye URLs and multiview type set here can be replaced by the
        // playback-resource block below, because later setter calls win. Each constraint flag
        // defaults to false when the constraint is null. In the upscaler flag, && binds tighter
        // than ||. For example, with no disableUpscaler constraint, concurrent upscaling off and
        // QuickClip present, the upscaler is disabled.
        val videoSpecBuilder = VideoSpecification.newBuilder()
            .setAudioFormat(audioFormat)
            .setContentType(content.videoType.toPlayersContentType())
            .setMediaQuality(getMediaQuality())
            .setMimeType("video/aiv-asin")
            .setStartTime(startTime(content))
            .setEncodeTime(encodeTime(content))
            .setTitleId(content.titleId)
            .setDuration(duration)
            .setPreferredAudioTrackIds(preferredAudioTrackIds)
            .setPlaybackToken(content.playbackToken)
            .setPlaybackEnvelope(content.playbackEnvelope)
            .setAudioTrackIds(preferredAudioTrackIds)
            .setPrimaryAudioTrackId(initialAudioTrackId)
            .setDoNotUseStoredAssets(content.doNotUseStoredAssets)
            .setShowAds(content.showAds)
            .setEPrivacyConsent(content.dataPrivacy?.gdprPrivacyConsent ?: EPrivacyConsentData.EMPTY)
            .setClientPlaybackParameters(clientPlaybackParameters)
            .setMultiviewType(multiviewType)
            .setPlaybackExperiences(playbackExperiences)
            .setAudioLanguage(liveAudioLanguage)
            .setDisableTunnelMode(constraint?.staticConstraint?.limitToNonTunnelMode == true)
            .setForceAVC(constraint?.staticConstraint?.limitToAVC == true)
            .setPreserveCdnAffinity(content.preserveCdnAffinity)
            .setPrewarmRenderer(showFirstFrameOnLoad)
            .setDisableUpscaler(constraint?.staticConstraint?.disableUpscaler == true ||
                    // Disable the upscaler for Quick Clip when it isn't enabled for concurrent playback.
                    !UpscalerConfig.getInstance().shouldEnableUpscalerForConcurrentPlayback() &&
                    (playbackExperiences.contains(PlaybackExperience.QuickClip)
                            ))

        // When no launch source is given, the builder keeps whatever default it has.
        if (playbackLaunchSource != null) {
            videoSpecBuilder.setPlaybackLaunchSource(playbackLaunchSource)
        }

        // Apply constraints, if any
        constraint?.dynamicConstraint?.maxVideoVariant?.let {
            // UNKNOWN means no cap, so no max resolution is set. A cap of HD_1080, for example,
            // sets HD_1080P.
            if (it != VideoVariant.UNKNOWN) {
                val resolutionBand = mapVideoVariantToResolutionBand(constraint.dynamicConstraint.maxVideoVariant!!)
                videoSpecBuilder.setMaxResolution(resolutionBand)
            }
        }

        // Only PlaybackResourcesV2 exposes video quality. Any other resource type, or null, gives
        // null, and that null is still passed to setVideoQuality below.
        val videoQuality = when (playbackResources as? PlaybackResourcesV2) {
            null -> null
            else -> {
                (playbackResources as PlaybackResourcesV2).videoQuality()?.orNull()
            }
        }
        // Values from fetched resources are applied after the content-based values, so they
        // overwrite them.
        if (playbackResources != null) {
            // Reads the first content URL when audioVideoUrls is present; it must then hold at
            // least one entry.
            if (playbackResources.audioVideoUrls.isPresent) {
                // Replaces the duration argument with the first content URL's duration. A present
                // but empty contentUrls list would throw here.
                val contentUrl = playbackResources.audioVideoUrls.get().contentUrls.get(0)
                videoSpecBuilder.setDuration(TimeSpan.fromMilliseconds(contentUrl.durationMillis))
            }
            // When forceDash is set, Sye URLs are explicitly cleared even if the resources carry
            // some.
            if (!((content as ContentConfigData).forceDash)) {
                val syeUrlResponseOptional = playbackResources.syeUrls
                if (syeUrlResponseOptional.isPresent()) {
                    videoSpecBuilder.setSyeUrls(syeUrlResponseOptional.get())
                }
            } else {
                videoSpecBuilder.setSyeUrls(null)
            }
            // Sye session data is applied whether or not DASH is forced.
            val syeSession = playbackResources.syeUrlSessionData
            if (syeSession.isPresent) {
                videoSpecBuilder.setSyeUrlSessionData(syeSession.get())
            }
            val liveLookbackMetadataOptional = playbackResources.liveLookbackMetadata
            // The Optional is passed as-is, so an absent value is forwarded rather than skipped.
            videoSpecBuilder.setLiveLookbackMetadata(liveLookbackMetadataOptional)
            if (playbackResources.audioVideoUrls.isPresent) {
                videoSpecBuilder.setAudioVideoUrls(playbackResources.audioVideoUrls.get())
            }
            if (playbackResources.contentId.isPresent) {
                videoSpecBuilder.setVCID(playbackResources.contentId.get())
            }
            // Audit pings are set unconditionally whenever resources exist.
            videoSpecBuilder.setAuditPingUrls(playbackResources.auditPings)
            // Runs after the normal audio/video URLs are set, so Rapid Recap URLs replace them and
            // Sye URLs are cleared. Cache requests never switch to the recap stream.
            if (!isCacheRequest &&
                content.playbackExperiences.contains(PlaybackExperience.RapidRecap) &&
                playbackResources.rapidRecapUrls.isPresent
            ) {
                videoSpecBuilder.setAudioVideoUrls(playbackResources.rapidRecapUrls.get())
                videoSpecBuilder.setSyeUrls(null)
            }
            // Server-side multiview metadata forces SERVER_SIDE_MULTIVIEW, regardless of the
            // multiviewType argument.
            if (playbackResources.multiviewMetadata != null) {
                videoSpecBuilder.setMultiviewType(MultiviewType.SERVER_SIDE_MULTIVIEW)
            }
        }
        // Applied after the resource block, using the value resolved from PlaybackResourcesV2
        // above.
        videoSpecBuilder.setVideoQuality(videoQuality)

        val videoSpec = videoSpecBuilder.build()

        // The check uses the multiviewType argument, not the builder's possibly overridden type,
        // and reads syeUrls from the built spec. So forceDash or Rapid Recap clearing Sye URLs can
        // trigger this error for a multiview request.
        if (multiviewType != MultiviewType.NONE &&
            MultiViewServerConfig.requireSyeForMultiView() &&
            videoSpec.syeUrls.isEmpty()
        ) {
            val message =
                "Cannot create multiview player as Sye urls are not available!"
            PlayerDLog.errorf(message)
            throw PlaybackException(
                PlaybackException.PlaybackError.MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE,
                message
            )
        }

        return videoSpec
    }

    /**
     * A null clientId or any string that is not a valid UUID, such as "abc", leaves the client id
     * null instead of failing.
     */
    open fun createVideoOptions(content: ContentConfig, clientId: String?): VideoOptions {
        var clientIdUuid: UUID? = null
        if (clientId != null) {
            try {
                clientIdUuid = UUID.fromString(clientId)
            } catch (ignored: IllegalArgumentException) {
                // ClientId is invalid
            }
        }

        return VideoOptions.newBuilder()
            .setSessionContext(content.sessionContext)
            .setClientId(clientIdUuid)
            .build()
    }

    /*
    Streaming quality configured for the current network type, defaulting to the best quality
     */
    private fun getMediaQuality(): MediaQuality {
        // Both singletons are read on every call, so the quality follows the network type at the
        // moment the spec is built. If no setting exists for that network, the Optional falls back
        // to BEST.
        val playbackConfig = PlaybackConfig.getInstance()

        val currentNetworkType = NetworkConnectionManager.getInstance().networkType
        val streamingQuality = playbackConfig.getStreamingQualityForNetwork(currentNetworkType)
            .or(StreamingConnectionSetting.BEST)
        return streamingQuality.mediaQuality
    }

    /**
     * Used only when positionConfig is absent. Live content without a position starts at the live
     * point. Otherwise a null or negative position is clamped to 0, so -5 gives 0 ms and 90000
     * gives 90 s.
     */
    private fun startTimeFromPosition(content: ContentConfig): TimeSpan {
        if (content.videoType.isLive && content.position == null) {
            return PositionConfig.LIVE_POINT
        }

        val position = content.position
        val timeSpan =
            if (position != null && position >= 0) TimeSpan.fromMilliseconds(position) else TimeSpan.fromMilliseconds(0L)
        return timeSpan
    }

    /**
     * When positionConfig is present, content.position is ignored entirely. A null position inside
     * it gives the live point for live content and 0 otherwise.
     */
    private fun startTime(content: ContentConfig): TimeSpan {
        val positionConfig = content.positionConfig ?: return startTimeFromPosition(content)
        val position = positionConfig.position

        val timeSpan: TimeSpan = if (content.videoType.isLive && position == null) {
            PositionConfig.LIVE_POINT
        } else if (position != null) {
            // The position is treated as milliseconds whatever the config's timeUnit is. An
            // ENCODE_MILLIS position of 5000 therefore also sets a 5 s start time.
            if (position >= 0) TimeSpan.fromMilliseconds(position) else TimeSpan.fromMilliseconds(0L)
        } else {
            TimeSpan.fromMilliseconds(0L)
        }

        return timeSpan
    }

    /**
     * Returns a value only for ENCODE_MILLIS configs with a position. Unlike startTime, a negative
     * position is not clamped to 0.
     */
    private fun encodeTime(content: ContentConfig): TimeSpan? {
        val positionConfig = content.positionConfig
        val position = positionConfig?.position
        return if (positionConfig != null && positionConfig.timeUnit == TimeUnit.ENCODE_MILLIS && position != null) {
            TimeSpan.fromMilliseconds(position)
        } else null
    }


}
