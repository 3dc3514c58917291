package com.amazon.avod.sonarclientsdk.config

import com.amazon.avod.core.constants.UrlType
import com.amazon.avod.media.TimeSpan
import com.amazon.video.sdk.sonar.SonarPreferences

import java.util.Locale

/**
 * Extends SonarPreferences, so any implementation must also supply those preferences along with
 * the Sonar settings below.
 */
interface SonarConfigInterface : SonarPreferences {
    val sonarServiceEndpoint: String
    val eventReportCadence: TimeSpan

    /**
     * Returns a TimeSpan despite the "InHours" name, so callers read the unit from the TimeSpan
     * instead of assuming hours.
     */
    val localStorageTtlInHours: TimeSpan

    val isSonarLocalStorageEnabled: Boolean
    val isPlayerEventGeneratorEnabled: Boolean
    val isReportOnRebufferEndEnabled: Boolean
    val isSonarDebugNotificationEnabled: Boolean
    val isSonarNotificationEventEnabled: Boolean
    val isSonarCustomerFeedbackLocalStorageEnabled: Boolean

    val isSonarExceptionHandlerEnabled: Boolean
    val isRemoveEventGeneratorAfterExceptionEnabled: Boolean
    val feedbackUrlPath: String
    val analyzeUrlPath: String
    val analyzeSaveFileName: String
    val isSonarBootstrappingEnabled: Boolean
    val bootstrapUrlPath: String
    val bootstrapSaveFileName: String
    val isSonarBootstrappingOnCadenceEnabled: Boolean
    /**
     * Cadences and durations are TimeSpan values, while the CDN ranking timings further down are
     * plain millisecond Longs.
     */
    val bootstrapCadence: TimeSpan
    val isSonarLoadTestEnabled: Boolean
    val loadTestUrlType: UrlType
    val loadTestTargetTitleId: String
    val loadTestTargetCDN: String
    val sonarLoadTestDuration: TimeSpan
    val sonarLoadTestHeartBeatCadence: TimeSpan
    /**
     * The bitrate cap is an Int in kilobits per second, as the name states.
     */
    val sonarLoadTestMaxBitrateKbps: Int

    val isGlobalThroughputBitsPerSecondEventEnabled: Boolean

    val isDebugLoggingOfSonarReportsEnabled: Boolean
    val sonarUxObservationDefaultLocale: Locale
    val isSonarObservationControllerEnabled: Boolean
    val sonarDebugNotificationErrorCode: String

    /**
     * Feature flag to enable switching the building of a Session Sonar Object from Sync to Async.
     */
    val isSonarAsyncCreationEnabled: Boolean

    /**
     * Updates the given configuration key with the value
     */
    fun updateKeys(key: String, value: String)
    /**
     * The remaining getters are flags and limits read by name only; this interface sets no
     * defaults or ranges for them.
     */
    val isSyeMetricsOnCadenceEnabled: Boolean

    /**
     * Flag to enable Sonar on SYE
     */
    val isSonarEnabledOnSye: Boolean

    /**
     * Feature flag to enable Sonar CDN Ranking.
     */
    val isSonarCdnRankingEnabled: Boolean

    /**
     * Feature flag to enable the proactive network degradation trigger
     */
    val isSonarProactiveNetworkDegradationTriggerEnabled: Boolean

    /**
     * Feature flag to enable cadence based Sonar CDN Ranking.
     */
    val shouldSonarCdnRankingUseCadence: Boolean

    /**
     * CDN ranking requests request size in bytes.
     */
    val sonarCdnRankingRequestSizeBytes: Long

    /**
     * CDN ranking manifest request's max retry count
     */
    val sonarCdnRankingManifestRequestMaxRetries: Int

    /**
     * CDN ranking cadence in milliseconds if Cadence based strategy is enabled
     */
    val sonarCdnRankingCadenceMillis: Long

    /**
     * CDN ranking manifest request's timeout in milliseconds
     */
    val sonarCdnRankingManifestRequestTimeoutMillis: Long

    /**
     * Sonar CDN ranking session based start delay in milliseconds
     */
    val sonarCdnRankingSessionStartDelayMillis: Long

    /**
     * Feature flag to make CDN ranking use GET requests
     */
    val shouldSonarCdnRankingUseGet: Boolean

    /**
     * Flag to enable Sonar PVNE
     */
    val isSonarPvneEnabled: Boolean

    /**
     * Flag to enable the SYE fallback trigger
     */
    val isSyeFallbackTriggerEnabled: Boolean

    /**
     * Flag to enable the SYE player event generator
     */
    val isSyePlayerEventGeneratorEnabled: Boolean

    /**
     * Flag to enable the playback restart trigger
     */
    val isPlaybackRestartTriggerEnabled: Boolean
}
