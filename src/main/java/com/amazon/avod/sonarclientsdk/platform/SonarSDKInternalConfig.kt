/*
 * Wraps a SonarConfigInterface so that every Sonar setting it exposes can be overridden through an
 * internal, namespaced config key, and falls back to the wrapped config otherwise. At construction
 * each setting becomes a ConfigBase value. Its key is "internal_" plus a setting name, and its
 * default is read once from baseConfig. Time settings go through
 * newInternalTimeConfigurationValue, which stores them as a whole count in one fixed TimeUnit.
 * Each interface property is a custom getter that reads its config value on every access, so
 * nothing in this class holds a copy. updateKeys is the write path: it expands a short key into
 * the full namespaced, prefixed key and hands it to updateEntry.
 */
package com.amazon.avod.sonarclientsdk.platform

import amazon.android.config.ConfigBase
import amazon.android.config.ConfigType
import com.amazon.avod.core.constants.UrlType
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.TimeConfigurationValue
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.video.sdk.sonar.SonarPreferences
import java.util.concurrent.TimeUnit

/**
 * Internal-only configuration containing the Sonar config toggles. It wraps a base
 * [SonarConfigInterface]: every value defaults to the base config's value and can be
 * overridden through an internal config key.
 */
class SonarSDKInternalConfig(
    private val baseConfig: SonarConfigInterface
): ConfigBase(SONAR_INTERNAL_KEY_NAMESPACE), SonarConfigInterface {
    /**
     * Holds the key-building constants. INTERNAL_KEY_PREFIX starts every key in this class and is
     * also added again by updateKeys, so a caller never supplies it.
     */
    companion object {
        /**
         * A const val, so Kotlin callers get this string inlined at compile time instead of
         * reading it from the class at run time.
         */
        const val SONAR_SDK_VERSION = "1.4"

        // constants
        private const val INTERNAL_KEY_PREFIX = "internal_"
        /**
         * Used twice: passed to the ConfigBase constructor and placed before the colon in the key
         * built by updateKeys. Changing it moves every override to a different key, and entries
         * stored under the old one stop matching.
         */
        private const val SONAR_INTERNAL_KEY_NAMESPACE = "sonar"
    }

    // region implementation of the config values

    private val isSonarSdkEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSdkEnabled",
        baseConfig.isSonarSdkEnabled,
        ConfigType.INTERNAL)

    /**
     * As with every field in this region, the default is read from baseConfig once, while this
     * object is being constructed. A later change in what baseConfig returns does not reach this
     * default. Field initializers run in declaration order after the ConfigBase constructor has
     * finished, so the newXConfigValue factories are called on an already built base.
     */
    private val isSonarSdkEnabledOnVODConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSdkEnabledForVOD",
        baseConfig.isSonarSdkEnabledOnVOD,
        ConfigType.INTERNAL)

    /**
     * Key suffix is "ForLive" while the field and property say "OnLive". An override must use the
     * key string exactly as written here.
     */
    private val isSonarSdkEnabledOnLiveConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSdkEnabledForLive",
        baseConfig.isSonarSdkEnabledOnLive,
        ConfigType.INTERNAL)

    /**
     * Plain boolean toggle typed ConfigType.INTERNAL, the same pattern as the other boolean fields
     * in this region.
     */
    private val isSonarUxEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarUxEnabled",
        baseConfig.isSonarUxEnabled,
        ConfigType.INTERNAL)

    private val isSonarUxTroubleshootingEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarUxTroubleshootingEnabled",
        baseConfig.isSonarUxTroubleshootingEnabled,
        ConfigType.INTERNAL)

    private val isSonarUxFeedbackEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarUxFeedbackEnabled",
        baseConfig.isSonarUxFeedbackEnabled,
        ConfigType.INTERNAL)

    private val isSonarPlayerClosedEventEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarPlayerClosedEventEnabled",
        baseConfig.isSonarPlayerClosedEventEnabled,
        ConfigType.INTERNAL)

    private val isSonarPlayerCreatedEventEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarPlayerCreatedEventEnabled",
        baseConfig.isSonarPlayerCreatedEventEnabled,
        ConfigType.INTERNAL)

    private val isSonarNetworkOutageTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarNetworkOutageTriggerEnabled",
        baseConfig.isSonarNetworkOutageTriggerEnabled,
        ConfigType.INTERNAL)

    private val isSonarNetworkOutageOverrideEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarNetworkOutageOverrideEnabled",
        baseConfig.isSonarNetworkOutageOverrideEnabled,
        ConfigType.INTERNAL)

    private val isSonarActiveProbingEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarActiveProbingEnabled",
        baseConfig.isSonarActiveProbingEnabled,
        ConfigType.INTERNAL)

    /**
     * Unlike its neighbours, this field is not private, so outside code can reach the
     * TimeConfigurationValue object itself and not only its value. The default is stored as whole
     * seconds. For example, a 30 s base cadence is stored as 30, and a 2500 ms base cadence is
     * truncated to 2.
     */
    val eventReportCadenceConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_eventReportCadenceSeconds",
        baseConfig.eventReportCadence,
        TimeUnit.SECONDS)

    private val isSonarNotificationsEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarNotificationsEnabled",
        baseConfig.isSonarNotificationsEnabled,
        ConfigType.INTERNAL)

    /**
     * The NotificationLevel class is passed next to the default, which types this config value to
     * that enum. The default is whatever level baseConfig reports at construction.
     */
    private val sonarNotificationLevelConfig = newEnumConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_notificationLevel",
        baseConfig.sonarNotificationLevel,
        SonarPreferences.NotificationLevel::class.java,
        ConfigType.INTERNAL)

    private val isSonarBootstrappingEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarBootstrappingEnabled",
        baseConfig.isSonarBootstrappingEnabled,
        ConfigType.INTERNAL)

    /**
     * Stored as whole hours, matching the "InHours" key suffix. A base TTL of 90 minutes becomes
     * 1, and anything under one hour becomes 0, because the conversion in
     * newInternalTimeConfigurationValue truncates.
     */
    private val localStorageTtlConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_localStorageTtlInHours",
        baseConfig.localStorageTtlInHours,
        TimeUnit.HOURS)

    private val isSonarLocalStorageEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarLocalStorageEnabled",
        baseConfig.isSonarLocalStorageEnabled,
        ConfigType.INTERNAL)

    private val isSonarCustomerFeedbackLocalStorageEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarCustomerFeedbackLocalStorageEnabled",
        baseConfig.isSonarCustomerFeedbackLocalStorageEnabled,
        ConfigType.INTERNAL)

    /**
     * Also whole hours. A base cadence of 36 hours stays 36, while 30 minutes is stored as 0, so
     * short cadences do not survive this wrapper.
     */
    private val bootstrapCadenceConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_bootstrapCadenceHours",
        baseConfig.bootstrapCadence,
        TimeUnit.HOURS)

    private val isSonarBootstrappingOnCadenceEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarBootstrappingOnCadenceEnabled",
        baseConfig.isSonarBootstrappingOnCadenceEnabled,
        ConfigType.INTERNAL)

    private val isSonarLoadTestEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarLoadTestEnabled",
        baseConfig.isSonarLoadTestEnabled,
        ConfigType.INTERNAL)

    /**
     * Whole seconds. The key repeats "sonar" ("sonar_sonarLoadTest..."), and overrides must keep
     * that spelling.
     */
    private val sonarLoadTestHeartBeatCadenceConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarLoadTestHeartBeatCadenceSeconds",
        baseConfig.sonarLoadTestHeartBeatCadence,
        TimeUnit.SECONDS)

    /**
     * Whole minutes. A base duration of 150 seconds is stored as 2, because the remainder below
     * one minute is dropped.
     */
    private val sonarLoadTestDurationConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarLoadTestDurationMinutes",
        baseConfig.sonarLoadTestDuration,
        TimeUnit.MINUTES)

    /**
     * A plain Int with no unit conversion. The Kbps unit is carried only by the key name, so an
     * override is entered directly in kilobits per second.
     */
    private val sonarLoadTestMaxBitrateKbpsConfig = newIntConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarLoadTestMaxBitrateKbps",
        baseConfig.sonarLoadTestMaxBitrateKbps,
        ConfigType.INTERNAL)

    /**
     * String overrides such as this one replace the base value text as is. Nothing here validates
     * that the CDN name exists.
     */
    private val loadTestTargetCDNConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_loadTestTargetCDN",
        baseConfig.loadTestTargetCDN,
        ConfigType.INTERNAL)

    private val loadTestTargetTitleIdConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_loadTestTargetTitleId",
        baseConfig.loadTestTargetTitleId,
        ConfigType.INTERNAL)

    /**
     * Typed by the UrlType enum class, in the same way as the notification level above.
     */
    private val loadTestUrlTypeConfig = newEnumConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_loadTestUrlType",
        baseConfig.loadTestUrlType,
        UrlType::class.java,
        ConfigType.INTERNAL)

    /**
     * Endpoint, bootstrap path, analyze path and feedback path are separate string values, so
     * overriding the endpoint does not change any path.
     */
    private val sonarServiceEndpointConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_serviceEndPoint",
        baseConfig.sonarServiceEndpoint,
        ConfigType.INTERNAL)

    private val bootstrapUrlPathConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_bootstrapUrlPath",
        baseConfig.bootstrapUrlPath,
        ConfigType.INTERNAL)

    private val analyzeUrlPathConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_analyzeUrlPath",
        baseConfig.analyzeUrlPath,
        ConfigType.INTERNAL)

    /**
     * The two save-file names are separate strings, so overriding one leaves the other at its base
     * default.
     */
    private val bootstrapSaveFileNameConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_bootstrapSaveFileName",
        baseConfig.bootstrapSaveFileName,
        ConfigType.INTERNAL)

    private val analyzeSaveFileNameConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_analyzeSaveFileName",
        baseConfig.analyzeSaveFileName,
        ConfigType.INTERNAL)

    private val isSonarPvneEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarPvneEnabled",
        baseConfig.isSonarPvneEnabled,
        ConfigType.INTERNAL)

    /**
     * Key and property both use "OnSye". This toggle is separate from the Sye event-generator and
     * Sye metrics toggles further down.
     */
    private val isSonarEnabledOnSyeConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarEnabledOnSye",
        baseConfig.isSonarEnabledOnSye,
        ConfigType.INTERNAL)

    private val feedbackUrlPathConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_feedbackUrlPath",
        baseConfig.feedbackUrlPath,
        ConfigType.INTERNAL)

    private val isSonarSessionContextNotificationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSessionContextNotificationEnabled",
        baseConfig.isSonarSessionContextNotificationEnabled,
        ConfigType.INTERNAL)

    /**
     * Boolean defaulted from baseConfig, as every toggle in this region is.
     */
    private val isCleanMetricDataAfterReportSubmittedEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isCleanMetricDataAfterReportSubmittedEnabled",
        baseConfig.isCleanMetricDataAfterReportSubmittedEnabled,
        ConfigType.INTERNAL)

    private val isRebufferTriggerEnabledForAllSessionTypesConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isRebufferTriggerEnabledForAllSessionTypes",
        baseConfig.isRebufferTriggerEnabledForAllSessionTypes,
        ConfigType.INTERNAL)

    private val isSelectAssetDisjointCdnEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSelectAssetDisjointCdnEnabled",
        baseConfig.isSelectAssetDisjointCdnEnabled,
        ConfigType.INTERNAL)

    private val isPrimaryDownloadEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isPrimaryDownloadEnabled",
        baseConfig.isPrimaryDownloadEnabled,
        ConfigType.INTERNAL)

    /**
     * A Float config value. An override is read as a decimal factor and is not converted in any
     * way.
     */
    private val primaryDownloadScalarFactorConfig = newFloatConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_primaryDownloadScalarFactor",
        baseConfig.primaryDownloadScalarFactor,
        ConfigType.INTERNAL)

    private val isSonarUxObservationNotificationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarUxObservationNotificationEnabled",
        baseConfig.isSonarUxObservationNotificationEnabled,
        ConfigType.INTERNAL)

    /**
     * Whole seconds. A base cooldown of 1.5 s is stored as 1.
     */
    private val sonarUxObservationCooldownConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarUxObservationCooldownSeconds",
        baseConfig.sonarUxObservationCooldown,
        TimeUnit.SECONDS)

    /**
     * Uses the locale factory, so this value is typed as a locale rather than a string.
     */
    private val sonarUxObservationDefaultLocaleConfig = newLocaleConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarUxObservationDefaultLocale",
        baseConfig.sonarUxObservationDefaultLocale,
        ConfigType.INTERNAL)

    /**
     * This key and the next two are spelled "sonar_uxObservation..." without the second "sonar"
     * that the cooldown and locale keys above carry. Overrides have to match each key exactly.
     */
    private val sonarUxObservationCallToActionTextConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_uxObservationCallToActionText",
        baseConfig.sonarUxObservationCallToActionText,
        ConfigType.INTERNAL)

    private val sonarUxObservationCallToActionPrefixTextConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_uxObservationCallToActionPrefixText",
        baseConfig.sonarUxObservationCallToActionPrefixText,
        ConfigType.INTERNAL)

    private val sonarUxObservationCallToActionPostfixTextConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_uxObservationCallToActionPostfixText",
        baseConfig.sonarUxObservationCallToActionPostfixText,
        ConfigType.INTERNAL)

    /**
     * Whole milliseconds, the finest unit used by this class. A 1.5 ms default becomes 1, and a
     * sub-millisecond default becomes 0.
     */
    private val sonarUxObservationCallToActionDurationConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_uxObservationCallToActionDurationMillis",
        baseConfig.sonarUxObservationCallToActionDuration,
        TimeUnit.MILLISECONDS)

    private val isSonarLowQualityPlaybackTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarLowQualityPlaybackTriggerEnabled",
        baseConfig.isSonarLowQualityPlaybackTriggerEnabled,
        ConfigType.INTERNAL)

    private val isSonarTracerouteActionEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarTracerouteActionEnabled",
        baseConfig.isSonarTracerouteActionEnabled,
        ConfigType.INTERNAL)

    /**
     * This is one boolean among several mitigation toggles. The fields read no other toggle, so
     * each value reports only its own override or default, with no combined check.
     */
    private val isSonarMitigationsEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarMitigationsEnabled",
        baseConfig.isSonarMitigationsEnabled,
        ConfigType.INTERNAL)

    private val isSonarPlayerMitigationsEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarPlayerMitigationsEnabled",
        baseConfig.isSonarPlayerMitigationsEnabled,
        ConfigType.INTERNAL)

    private val isSonarUxMitigationsEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarUxMitigationsEnabled",
        baseConfig.isSonarUxMitigationsEnabled,
        ConfigType.INTERNAL)

    private val isSonarSwitchCDNMitigationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSwitchCDNMitigationEnabled",
        baseConfig.isSonarSwitchCDNMitigationEnabled,
        ConfigType.INTERNAL)

    private val isSonarUpdateSettingsMitigationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarUpdateSettingsMitigationEnabled",
        baseConfig.isSonarUpdateSettingsMitigationEnabled,
        ConfigType.INTERNAL)

    private val isSonarUxNotificationMitigationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarUxNotificationMitigationEnabled",
        baseConfig.isSonarUxNotificationMitigationEnabled,
        ConfigType.INTERNAL)

    private val isSonarProactiveReportTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarProactiveReportTriggerEnabled",
        baseConfig.isSonarProactiveReportTriggerEnabled,
        ConfigType.INTERNAL)

    private val isGlobalThroughputBitsPerSecondEventEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isGlobalThroughputBitsPerSecondEventEnabled",
        baseConfig.isGlobalThroughputBitsPerSecondEventEnabled,
        ConfigType.INTERNAL)

    /**
     * Boolean toggle, read fresh through its getter like every other field.
     */
    private val isSonarAsyncCreationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarAsyncCreationEnabled",
        baseConfig.isSonarAsyncCreationEnabled,
        ConfigType.INTERNAL)

    private val isSonarBitrateFluctuationTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarBitrateFluctuationTriggerEnabled",
        baseConfig.isSonarBitrateFluctuationTriggerEnabled,
        ConfigType.INTERNAL)

    private val isDebugLoggingOfSonarReportsEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isDebugLoggingOfSonarReportsEnabled",
        baseConfig.isDebugLoggingOfSonarReportsEnabled,
        ConfigType.INTERNAL)

    private val isSonarExceptionHandlerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarExceptionHandlerEnabled",
        baseConfig.isSonarExceptionHandlerEnabled,
        ConfigType.INTERNAL)

    private val isRemoveEventGeneratorAfterExceptionEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isRemoveEventGeneratorAfterExceptionEnabled",
        baseConfig.isRemoveEventGeneratorAfterExceptionEnabled,
        ConfigType.INTERNAL)

    private val isSonarBootstrapOnPlaybackStartEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarBootstrapOnPlaybackStartEnabled",
        baseConfig.isSonarBootstrapOnPlaybackStartEnabled,
        ConfigType.INTERNAL)

    private val isPlayerEventGeneratorEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isPlayerEventGeneratorEnabled",
        baseConfig.isPlayerEventGeneratorEnabled,
        ConfigType.INTERNAL)

    /**
     * The uneven indentation of the arguments changes nothing. The key follows the same
     * "internal_sonar_" pattern as the rest.
     */
    private val isSyePlayerEventGeneratorEnabledConfig = newBooleanConfigValue(
             INTERNAL_KEY_PREFIX + "sonar_isSyePlayerEventGeneratorEnabled",
            baseConfig.isSyePlayerEventGeneratorEnabled,
            ConfigType.INTERNAL)

    private val isSyeMetricsOnCadenceEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSyeMetricsOnCadenceEnabled",
        baseConfig.isSyeMetricsOnCadenceEnabled,
        ConfigType.INTERNAL)

    private val isSonarNotificationEventEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarNotificationEventEnabled",
        baseConfig.isSonarNotificationEventEnabled,
        ConfigType.INTERNAL)


    /**
     * The closing parenthesis sits on its own line here, but the call is the same boolean factory
     * with ConfigType.INTERNAL.
     */
    private val isSonarDebugNotificationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarDebugNotificationEnabled",
        baseConfig.isSonarDebugNotificationEnabled,
        ConfigType.INTERNAL
    )

    /**
     * The key says "sonarDebugNotificationErrorCode" while the field name puts "Notification"
     * before "Debug". The key string is the one that matters for overrides.
     */
    private val sonarNotificationDebugErrorCodeConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarDebugNotificationErrorCode",
        baseConfig.sonarDebugNotificationErrorCode,
        ConfigType.INTERNAL)


    private val isPlaybackRestartTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isPlaybackRestartTriggerEnabled",
        baseConfig.isPlaybackRestartTriggerEnabled,
        ConfigType.INTERNAL)

    private val isSonarObservationControllerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarObservationControllerEnabled",
        baseConfig.isSonarObservationControllerEnabled,
        ConfigType.INTERNAL)

    private val isReportOnRebufferEndEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isReportOnRebufferEndEnabled",
        baseConfig.isReportOnRebufferEndEnabled,
        ConfigType.INTERNAL)

    private val isSyeFallbackTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSyeFallbackTriggerEnabled",
        baseConfig.isSyeFallbackTriggerEnabled,
        ConfigType.INTERNAL)

    /**
     * The key ends in "V2", which neither the field nor the interface property carries. An
     * override written under "sonar_isSonarCdnRankingEnabled" without the suffix does not reach
     * this value.
     */
    private val isSonarCdnRankingEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarCdnRankingEnabledV2",
        baseConfig.isSonarCdnRankingEnabled,
        ConfigType.INTERNAL)

    private val shouldSonarCdnRankingUseGetConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_shouldSonarCdnRankingUseGet",
        baseConfig.shouldSonarCdnRankingUseGet,
        ConfigType.INTERNAL)

    private val shouldSonarCdnRankingUseCadenceConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_shouldSonarCdnRankingUseCadence",
        baseConfig.shouldSonarCdnRankingUseCadence,
        ConfigType.INTERNAL)

    /**
     * The CDN ranking timings are plain Long values, not TimeConfigurationValue. They are stored
     * and returned as raw milliseconds with no truncation, so an override of 1500 stays 1500.
     */
    private val sonarCdnRankingCadenceMillisConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingCadenceMillis",
        baseConfig.sonarCdnRankingCadenceMillis,
        ConfigType.INTERNAL)

    /**
     * Raw byte count as a Long. An override is entered as bytes with no scaling.
     */
    private val sonarCdnRankingRequestSizeBytesConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingRequestSizeBytes",
        baseConfig.sonarCdnRankingRequestSizeBytes,
        ConfigType.INTERNAL)

    /**
     * This value is read in two places. One is the non-asserting function
     * getSonarCdnRankingSessionStartDelayMillisValue. The other is the interface property, which
     * applies !! to that function's result.
     */
    private val sonarCdnRankingSessionStartDelayMillisConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingSessionStartDelayMillis",
        baseConfig.sonarCdnRankingSessionStartDelayMillis,
        ConfigType.INTERNAL)

    /**
     * Raw milliseconds as a Long, with no unit wrapper, like the other ranking timings.
     */
    private val sonarCdnRankingManifestRequestTimeoutMillisConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingManifestRequestTimeoutMillis",
        baseConfig.sonarCdnRankingManifestRequestTimeoutMillis,
        ConfigType.INTERNAL)

    /**
     * An Int retry count, entered as a plain number.
     */
    private val sonarCdnRankingManifestRequestMaxRetriesConfig = newIntConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingManifestRequestMaxRetries",
        baseConfig.sonarCdnRankingManifestRequestMaxRetries,
        ConfigType.INTERNAL)

    /**
     * Last field in the region, and a boolean defaulted from baseConfig like the others.
     */
    private val isSonarProactiveNetworkDegradationTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarProactiveNetworkDegradationTriggerEnabled",
        baseConfig.isSonarProactiveNetworkDegradationTriggerEnabled,
        ConfigType.INTERNAL)
    // endregion

    override val sonarCdnRankingSessionStartDelayMillis get() = getSonarCdnRankingSessionStartDelayMillisValue()!!

    // region implementation of base config
    override val isSonarSdkEnabled get() = isSonarSdkEnabledConfig.value

    /**
     * Every getter in this region is a custom get() with no backing field. Each read asks the
     * config value again, so an override applied through updateKeys shows up on the next read.
     */
    override val isSonarSdkEnabledOnVOD get() = isSonarSdkEnabledOnVODConfig.value

    override val isSonarSdkEnabledOnLive get() = isSonarSdkEnabledOnLiveConfig.value

    override val isSonarUxEnabled get() = isSonarUxEnabledConfig.value

    override val isSonarUxTroubleshootingEnabled get() = isSonarUxTroubleshootingEnabledConfig.value

    override val isSonarUxFeedbackEnabled get() = isSonarUxFeedbackEnabledConfig.value

    override val isSonarPlayerClosedEventEnabled get() = isSonarPlayerClosedEventEnabledConfig.value

    override val isSonarPlayerCreatedEventEnabled get() = isSonarPlayerCreatedEventEnabledConfig.value

    override val isSonarNetworkOutageTriggerEnabled get() = isSonarNetworkOutageTriggerEnabledConfig.value

    override val isSonarNetworkOutageOverrideEnabled get() = isSonarNetworkOutageOverrideEnabledConfig.value

    override val isSonarActiveProbingEnabled get() = isSonarActiveProbingEnabledConfig.value

    /**
     * Returns the value of the seconds-based TimeConfigurationValue above, built from the
     * truncated whole-second count.
     */
    override val eventReportCadence get() = eventReportCadenceConfig.value

    override val isSonarNotificationsEnabled get() = isSonarNotificationsEnabledConfig.value

    /**
     * The return type is inferred from the enum config value, so it follows NotificationLevel
     * without being declared here.
     */
    override val sonarNotificationLevel get() = sonarNotificationLevelConfig.value

    override val isSonarBootstrappingEnabled get() = isSonarBootstrappingEnabledConfig.value

    /**
     * The property name says hours and the field stores hours. Callers receive what
     * TimeConfigurationValue yields for that hour count.
     */
    override val localStorageTtlInHours get() = localStorageTtlConfig.value

    override val isSonarLocalStorageEnabled get() = isSonarLocalStorageEnabledConfig.value

    override val isSonarCustomerFeedbackLocalStorageEnabled get() = isSonarCustomerFeedbackLocalStorageEnabledConfig.value

    /**
     * Backed by the hour-based bootstrap cadence field. A sub-hour base cadence has already been
     * reduced to 0 at construction.
     */
    override val bootstrapCadence get() = bootstrapCadenceConfig.value

    override val isSonarBootstrappingOnCadenceEnabled get() = isSonarBootstrappingOnCadenceEnabledConfig.value

    override val isSonarLoadTestEnabled get() = isSonarLoadTestEnabledConfig.value

    /**
     * Backed by the whole-second heartbeat value.
     */
    override val sonarLoadTestHeartBeatCadence get() = sonarLoadTestHeartBeatCadenceConfig.value

    /**
     * Backed by the whole-minute duration value.
     */
    override val sonarLoadTestDuration get() = sonarLoadTestDurationConfig.value

    override val sonarLoadTestMaxBitrateKbps get() = sonarLoadTestMaxBitrateKbpsConfig.value

    override val loadTestTargetCDN get() = loadTestTargetCDNConfig.value

    override val loadTestTargetTitleId get() = loadTestTargetTitleIdConfig.value

    /**
     * Typed by the UrlType enum value declared above.
     */
    override val loadTestUrlType get() = loadTestUrlTypeConfig.value

    /**
     * Returns the endpoint string alone. Paths are read through their own getters.
     */
    override val sonarServiceEndpoint get() = sonarServiceEndpointConfig.value

    override val bootstrapUrlPath get() = bootstrapUrlPathConfig.value

    override val analyzeUrlPath get() = analyzeUrlPathConfig.value

    override val bootstrapSaveFileName get() = bootstrapSaveFileNameConfig.value

    override val analyzeSaveFileName get() = analyzeSaveFileNameConfig.value

    override val isSonarPvneEnabled get() = isSonarPvneEnabledConfig.value

    override val isSonarEnabledOnSye get() = isSonarEnabledOnSyeConfig.value

    override val feedbackUrlPath get() = feedbackUrlPathConfig.value

    override val isSonarSessionContextNotificationEnabled get() = isSonarSessionContextNotificationEnabledConfig.value

    override val isRebufferTriggerEnabledForAllSessionTypes get() = isRebufferTriggerEnabledForAllSessionTypesConfig.value

    override val isCleanMetricDataAfterReportSubmittedEnabled get() = isCleanMetricDataAfterReportSubmittedEnabledConfig.value

    override val isSelectAssetDisjointCdnEnabled get() = isSelectAssetDisjointCdnEnabledConfig.value

    override val isPrimaryDownloadEnabled get() = isPrimaryDownloadEnabledConfig.value

    /**
     * Returns the Float value unchanged.
     */
    override val primaryDownloadScalarFactor get() = primaryDownloadScalarFactorConfig.value

    override val isSonarUxObservationNotificationEnabled get() = isSonarUxObservationNotificationEnabledConfig.value

    /**
     * Backed by the whole-second cooldown value.
     */
    override val sonarUxObservationCooldown get() = sonarUxObservationCooldownConfig.value

    /**
     * Returns the locale-typed value.
     */
    override val sonarUxObservationDefaultLocale get() = sonarUxObservationDefaultLocaleConfig.value

    override val sonarUxObservationCallToActionText get() = sonarUxObservationCallToActionTextConfig.value

    override val sonarUxObservationCallToActionPrefixText get() = sonarUxObservationCallToActionPrefixTextConfig.value

    override val sonarUxObservationCallToActionPostfixText get() = sonarUxObservationCallToActionPostfixTextConfig.value

    /**
     * Backed by the whole-millisecond duration value.
     */
    override val sonarUxObservationCallToActionDuration get() = sonarUxObservationCallToActionDurationConfig.value

    override val isSonarLowQualityPlaybackTriggerEnabled get() = isSonarLowQualityPlaybackTriggerEnabledConfig.value

    override val isSonarTracerouteActionEnabled get() = isSonarTracerouteActionEnabledConfig.value

    /**
     * Reads only its own toggle. It does not combine with the player, UX or per-mitigation toggles
     * below.
     */
    override val isSonarMitigationsEnabled get() = isSonarMitigationsEnabledConfig.value

    override val isSonarPlayerMitigationsEnabled get() = isSonarPlayerMitigationsEnabledConfig.value

    override val isSonarUxMitigationsEnabled get() = isSonarUxMitigationsEnabledConfig.value

    override val isSonarSwitchCDNMitigationEnabled get() = isSonarSwitchCDNMitigationEnabledConfig.value

    override val isSonarUpdateSettingsMitigationEnabled get() = isSonarUpdateSettingsMitigationEnabledConfig.value

    override val isSonarUxNotificationMitigationEnabled get() = isSonarUxNotificationMitigationEnabledConfig.value

    override val isSonarProactiveReportTriggerEnabled get() = isSonarProactiveReportTriggerEnabledConfig.value

    override val isGlobalThroughputBitsPerSecondEventEnabled get() = isGlobalThroughputBitsPerSecondEventEnabledConfig.value

    override val isSonarAsyncCreationEnabled get() = isSonarAsyncCreationEnabledConfig.value

    override val isSonarBitrateFluctuationTriggerEnabled get() = isSonarBitrateFluctuationTriggerEnabledConfig.value

    override val isDebugLoggingOfSonarReportsEnabled get() = isDebugLoggingOfSonarReportsEnabledConfig.value

    override val isSonarExceptionHandlerEnabled get() = isSonarExceptionHandlerEnabledConfig.value

    override val isRemoveEventGeneratorAfterExceptionEnabled get() = isRemoveEventGeneratorAfterExceptionEnabledConfig.value

    override val isSonarBootstrapOnPlaybackStartEnabled get() = isSonarBootstrapOnPlaybackStartEnabledConfig.value

    override val isPlayerEventGeneratorEnabled get() = isPlayerEventGeneratorEnabledConfig.value

    override val isSyePlayerEventGeneratorEnabled get() = isSyePlayerEventGeneratorEnabledConfig.value

    override val isSyeMetricsOnCadenceEnabled get() = isSyeMetricsOnCadenceEnabledConfig.value

    override val isSonarNotificationEventEnabled get() =  isSonarNotificationEventEnabledConfig.value

    override val isSonarDebugNotificationEnabled get() = isSonarDebugNotificationEnabledConfig.value

    /**
     * The only getter here with a declared type. It fixes the property as non-null String,
     * matching the string config value.
     */
    override val sonarDebugNotificationErrorCode: String get() = sonarNotificationDebugErrorCodeConfig.value

    override val isPlaybackRestartTriggerEnabled get() = isPlaybackRestartTriggerEnabledConfig.value

    override val isSonarObservationControllerEnabled get() = isSonarObservationControllerEnabledConfig.value

    override val isReportOnRebufferEndEnabled get() = isReportOnRebufferEndEnabledConfig.value

    override val isSyeFallbackTriggerEnabled get() = isSyeFallbackTriggerEnabledConfig.value

    /**
     * Backed by the "V2" key noted at its field.
     */
    override val isSonarCdnRankingEnabled get() = isSonarCdnRankingEnabledConfig.value

    override val shouldSonarCdnRankingUseGet get() = shouldSonarCdnRankingUseGetConfig.value

    override val shouldSonarCdnRankingUseCadence get() = shouldSonarCdnRankingUseCadenceConfig.value

    /**
     * Raw milliseconds, returned as a Long with no TimeConfigurationValue wrapper.
     */
    override val sonarCdnRankingCadenceMillis get() = sonarCdnRankingCadenceMillisConfig.value

    /**
     * Raw bytes, returned as a Long.
     */
    override val sonarCdnRankingRequestSizeBytes get() = sonarCdnRankingRequestSizeBytesConfig.value

    /**
     * A public function rather than a property. It returns the config value with no null
     * assertion. The interface property sonarCdnRankingSessionStartDelayMillis calls it and
     * applies !!, so a null here would surface there as a NullPointerException.
     */
    fun getSonarCdnRankingSessionStartDelayMillisValue() = sonarCdnRankingSessionStartDelayMillisConfig.value

    /**
     * Raw milliseconds, returned as a Long.
     */
    override val sonarCdnRankingManifestRequestTimeoutMillis get() = sonarCdnRankingManifestRequestTimeoutMillisConfig.value

    /**
     * A plain Int retry count.
     */
    override val sonarCdnRankingManifestRequestMaxRetries get() = sonarCdnRankingManifestRequestMaxRetriesConfig.value

    /**
     * Last interface property. It reads its toggle on each access, like the rest.
     */
    override val isSonarProactiveNetworkDegradationTriggerEnabled get() = isSonarProactiveNetworkDegradationTriggerEnabledConfig.value
    // endregion

    private fun newInternalTimeConfigurationValue(
        key: String,
        defaultValue: TimeSpan,
        timeUnit: TimeUnit
    ): TimeConfigurationValue {
        // Reads no instance fields and only calls newLongConfigValue, so field initializers can
        // call it in any declaration order. TimeUnit.convert truncates toward zero and saturates
        // at Long.MIN_VALUE or Long.MAX_VALUE on overflow. For example, 90 minutes with HOURS
        // gives 1, and 500 ms with SECONDS gives 0.
        val value = newLongConfigValue(
            key,
            timeUnit.convert(defaultValue.totalNanoSeconds, TimeUnit.NANOSECONDS),
            ConfigType.INTERNAL)

        // Wraps the stored long with timeUnit. An override is therefore entered as a count in that
        // unit, such as "2" under an hours key, and the time getters return this wrapper's value.
        return TimeConfigurationValue(value, timeUnit)
    }

    /**
     * Callers pass the short key without namespace or prefix. Passing "sonar_isSonarSdkEnabled"
     * writes "sonar:internal_sonar_isSonarSdkEnabled". A key that already starts with "internal_"
     * ends up with the prefix twice and no longer lines up with any field's key.
     */
    override fun updateKeys(key: String, value: String) {
        // Puts the namespace, a colon and the internal prefix in front of the given key, then
        // hands the result and the raw string value to updateEntry without any parsing here.
        updateEntry("$SONAR_INTERNAL_KEY_NAMESPACE:$INTERNAL_KEY_PREFIX$key", value)
    }
}
