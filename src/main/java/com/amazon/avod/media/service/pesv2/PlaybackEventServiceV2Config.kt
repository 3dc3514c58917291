package com.amazon.avod.media.service.pesv2

import amazon.android.config.ConfigurationValue
import com.amazon.atvplaybackdevice.types.VideoMaterialType
import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.media.framework.config.TimeConfigurationValue
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils
import com.amazon.avod.util.BetaConfigProvider
import com.amazon.video.sdk.player.PlaybackEnvelope
import java.util.concurrent.TimeUnit

/**
 * Configs specific to the use of PlaybackEventServiceV2.
 */
object PlaybackEventServiceV2Config : MediaConfigBase() {
    /**
     * Config to control enablement for VOD scenarios.
     */
    private val mIsPESV2EnabledForVod: ConfigurationValue<Boolean> =
            newBooleanConfigValue("playbackEventServiceV2_isEnabledForVod", true)
    /**
     * Only takes effect on beta builds; see isPESV2EnabledForVodInBeta.
     */
    private val mIsPESV2EnabledForVodInBeta: ConfigurationValue<Boolean> =
            newBooleanConfigValue("playbackEventServiceV2_isEnabledForVodInBeta", true)

    /**
     * Config to control enablement for Live scenarios.
     */
    private val mIsPESV2EnabledForLive: ConfigurationValue<Boolean> =
            newBooleanConfigValue("playbackEventServiceV2_isEnabledForLive", true)

    /**
     * Config to control the default operating interval for reporting a successful callback heartbeat.
     */
    private val mDefaultCallbackInterval: TimeConfigurationValue =
            newTimeConfigurationValue("playbackEventServiceV2_defaultCallbackIntervalSeconds", TimeSpan.fromSeconds(120.0), TimeUnit.SECONDS);

    /**
     * Config to control if a mismatch reported by PRSV2 at handoff time should trigger a player restart
     */
    private val mShouldRestartPlayerForHandoffMismatching: ConfigurationValue<Boolean> =
            newBooleanConfigValue("playbackEventServiceV2_restartPlayerForHandoffMismatching", true)

    /**
     * Config to control whether the request to PESV2 should be tagged as traffic originating from an automation test
     */
    private val mIsPESV2TrafficFromAutomationTests: ConfigurationValue<Boolean>
            = newBooleanConfigValue("playbackEventServiceV2_trafficFromAutomationTests", false)

    /**
     * Config to control whether reportUpdateSessionEvent gets triggered at the end of ad break with 'playing' state
     */
    private val mShouldReportUpdateSessionEventAtAdBreakEnd: ConfigurationValue<Boolean>
            = newBooleanConfigValue("playbackEventServiceV2_shouldReportUpdateSessionEventAtAdBreakEnd", true)

    /**
     * Config to control the delay for reporting an updateSession event with a 'playing' state after ad break ends
     */
    private val mDelayForReportingUpdateSessionEventAtAdBreakEndInSeconds: ConfigurationValue<Int>
            = newIntConfigValue("playbackEventServiceV2_delayForReportingUpdateSessionEventAtAdBreakEndInSeconds", 1)

    /**
     * Config to control if a failure on some lifecycle to PRSv2 client should let the playback start or continue instead
     * of throwing an exception
     */
    private val mShouldFailOpenOnSelectedErrors: ConfigurationValue<Boolean>
            = newBooleanConfigValue("playbackEventServiceV2_shouldFailOpenOnSelectedErrors", true)

    /**
     * Config to control failure case where PlaybackEventService encounters TokenExpiredError -
     * should call prsv2/startSession().
     */
    private val mShouldCallStartSessionOnTokenExpired: ConfigurationValue<Boolean>
            = newBooleanConfigValue("playbackEventServiceV2_shouldCallStartSessionOnTokenExpired", true)

    /**
     * Fetched once when this object is initialized and reused for every envelope check.
     */
    private val mPlaybackResourcesV2Config: PlaybackResourcesV2Config = PlaybackResourcesV2Config.getInstance()

    /**
     * Determine if PlaybackEventServiceV2 Should be called for the current playback.
     * Decision based on the playback envelope and content type passed in, as well as the config gates above.
     */
    fun shouldCallPlaybackEventServiceV2(videoSpecification: VideoSpecification): Boolean =
            shouldCallPlaybackEventServiceV2(
                    videoSpecification.playbackEnvelope,
                    videoSpecification.contentType,
                    videoSpecification.isRapidRecapRequest
            )

    /**
     * Rapid recap requests skip the PRSv2 envelope gate, but every request must still pass the
     * content-type gate below. For example, rapid recap with a null envelope on Feature content
     * depends only on the Live flag.
     */
    @JvmStatic
    fun shouldCallPlaybackEventServiceV2(
            playbackEnvelope: PlaybackEnvelope?,
            contentType: ContentType,
            isRapidRecap: Boolean
    ): Boolean =
            (mPlaybackResourcesV2Config.shouldCallPrsV2Service(playbackEnvelope, contentType)
                    || isRapidRecap)
                    && isPlaybackEventServiceV2Enabled(contentType, isRapidRecap)

    /**
     * Content types other than LiveStreaming, Feature and Trailer always return false, whatever
     * the flags say.
     */
    fun isPlaybackEventServiceV2Enabled(
            contentType: ContentType,
            isRapidRecapRequest: Boolean
    ): Boolean =
            when (VideoMaterialTypeUtils.fromPlayersContentType(contentType)) {
                VideoMaterialType.LiveStreaming -> isPESV2EnabledForLive
                // Rapid recap on Feature content follows the Live flag, not the VOD flags.
                VideoMaterialType.Feature -> if (isRapidRecapRequest) isPESV2EnabledForLive else isPESV2EnabledForVod
                VideoMaterialType.Trailer -> isPESV2EnabledForVod
                else -> false
            }

    /**
     * VOD is on if the general flag is on, or if both the beta flag is on and this is a beta
     * build. For example, general false and beta true on a non-beta build gives false.
     */
    private val isPESV2EnabledForVod: Boolean
        get() = mIsPESV2EnabledForVod.value || isPESV2EnabledForVodInBeta

    /**
     * The beta provider is queried only when the beta flag is true, because && short-circuits.
     */
    private val isPESV2EnabledForVodInBeta: Boolean
        get() = mIsPESV2EnabledForVodInBeta.value && BetaConfigProvider.getInstance().provideBetaConfig().isBeta

    val isPESV2EnabledForLive: Boolean get() = mIsPESV2EnabledForLive.value
    /**
     * Defaults to 120 seconds when not configured.
     */
    val defaultCallbackInterval: TimeSpan get() = mDefaultCallbackInterval.value
    fun shouldRestartPlayerForHandoffMismatching(): Boolean = mShouldRestartPlayerForHandoffMismatching.value
    val isPESV2TrafficFromAutomationTests: Boolean get() = mIsPESV2TrafficFromAutomationTests.value
    fun shouldReportUpdateSessionEventAtAdBreakEnd(): Boolean =
            mShouldReportUpdateSessionEventAtAdBreakEnd.value
    /**
     * Defaults to 1 second after the ad break ends.
     */
    fun delayForReportingUpdateSessionEventAtAdBreakEndInSeconds(): Int =
            mDelayForReportingUpdateSessionEventAtAdBreakEndInSeconds.value
    fun shouldFailOpenOnSelectedErrors(): Boolean = mShouldFailOpenOnSelectedErrors.value
    fun shouldCallStartSessionOnTokenExpired(): Boolean = mShouldCallStartSessionOnTokenExpired.value
}
