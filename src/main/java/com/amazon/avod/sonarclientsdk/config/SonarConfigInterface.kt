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
    fun getSonarServiceEndpoint(): String
    fun getEventReportCadence(): TimeSpan

    /**
     * Returns a TimeSpan despite the "InHours" name, so callers read the unit from the TimeSpan
     * instead of assuming hours.
     */
    fun getLocalStorageTtlInHours(): TimeSpan

    fun isSonarLocalStorageEnabled(): Boolean
    fun isPlayerEventGeneratorEnabled(): Boolean
    fun isReportOnRebufferEndEnabled(): Boolean
    fun isSonarDebugNotificationEnabled(): Boolean
    fun isSonarNotificationEventEnabled(): Boolean
    fun isSonarCustomerFeedbackLocalStorageEnabled(): Boolean

    fun isSonarExceptionHandlerEnabled(): Boolean
    fun isRemoveEventGeneratorAfterExceptionEnabled(): Boolean
    /**
     * The URL path, file name, target and error-code getters are nullable, and each caller has to
     * handle a null result.
     */
    fun getFeedbackUrlPath(): String?
    fun getAnalyzeUrlPath(): String?
    fun getAnalyzeSaveFileName(): String?
    fun isSonarBootstrappingEnabled(): Boolean
    fun getBootstrapUrlPath(): String?
    fun getBootstrapSaveFileName(): String?
    fun isSonarBootstrappingOnCadenceEnabled(): Boolean
    /**
     * Cadences and durations are TimeSpan values, while the CDN ranking timings further down are
     * plain millisecond Longs.
     */
    fun getBootstrapCadence(): TimeSpan
    fun isSonarLoadTestEnabled(): Boolean
    fun getLoadTestUrlType(): UrlType
    fun getLoadTestTargetTitleId(): String?
    fun getLoadTestTargetCDN(): String?
    fun getSonarLoadTestDuration(): TimeSpan
    fun getSonarLoadTestHeartBeatCadence(): TimeSpan
    /**
     * The bitrate cap is an Int in kilobits per second, as the name states.
     */
    fun getSonarLoadTestMaxBitrateKbps(): Int

    fun isGlobalThroughputBitsPerSecondEventEnabled(): Boolean

    fun isDebugLoggingOfSonarReportsEnabled(): Boolean
    fun getSonarUxObservationDefaultLocale(): Locale
    fun isSonarObservationControllerEnabled(): Boolean
    fun getSonarDebugNotificationErrorCode(): String?

    /**
     * Feature flag to enable switching the building of a Session Sonar Object from Sync to Async.
     */
    fun isSonarAsyncCreationEnabled(): Boolean

    /**
     * Updates the given configuration key with the value
     */
    fun updateKeys(key: String?, value: String?)
    /**
     * The remaining getters are flags and limits read by name only; this interface sets no
     * defaults or ranges for them.
     */
    fun isSyeMetricsOnCadenceEnabled(): Boolean

    /**
     * Flag to enable Sonar on SYE
     */
    fun isSonarEnabledOnSye(): Boolean

    /**
     * Feature flag to enable Sonar CDN Ranking.
     */
    fun isSonarCdnRankingEnabled(): Boolean

    /**
     * Feature flag to enable the proactive network degradation trigger
     */
    fun isSonarProactiveNetworkDegradationTriggerEnabled(): Boolean

    /**
     * Feature flag to enable cadence based Sonar CDN Ranking.
     */
    fun getShouldSonarCdnRankingUseCadence(): Boolean

    /**
     * CDN ranking requests request size in bytes.
     */
    fun getSonarCdnRankingRequestSizeBytes(): Long

    /**
     * CDN ranking manifest request's max retry count
     */
    fun getSonarCdnRankingManifestRequestMaxRetries(): Int

    /**
     * CDN ranking cadence in milliseconds if Cadence based strategy is enabled
     */
    fun getSonarCdnRankingCadenceMillis(): Long

    /**
     * CDN ranking manifest request's timeout in milliseconds
     */
    fun getSonarCdnRankingManifestRequestTimeoutMillis(): Long

    /**
     * Sonar CDN ranking session based start delay in milliseconds
     */
    fun getSonarCdnRankingSessionStartDelayMillis(): Long

    /**
     * Feature flag to make CDN ranking use GET requests
     */
    fun getShouldSonarCdnRankingUseGet(): Boolean

    /**
     * Flag to enable Sonar PVNE
     */
    fun isSonarPvneEnabled(): Boolean

    /**
     * Flag to enable the SYE fallback trigger
     */
    fun isSyeFallbackTriggerEnabled(): Boolean

    /**
     * Flag to enable the SYE player event generator
     */
    fun isSyePlayerEventGeneratorEnabled(): Boolean

    /**
     * Flag to enable the playback restart trigger
     */
    fun isPlaybackRestartTriggerEnabled(): Boolean
}
