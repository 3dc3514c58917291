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
     * Together, the prefix and the namespace make every key here read as
     * "sonar:internal_sonar_<name>" when updated through updateKeys.
     */
    companion object {
        /**
         * This is the only public constant in the companion; the prefix and namespace are private.
         */
        const val SONAR_SDK_VERSION = "1.4"

        // constants
        private const val INTERNAL_KEY_PREFIX = "internal_"
        /**
         * This namespace is passed to ConfigBase and also forms the first part of every name built
         * in updateKeys. Both uses read the same constant, so they always agree.
         */
        private const val SONAR_INTERNAL_KEY_NAMESPACE = "sonar"
    }

    // region implementation of the config values

    private val isSonarSdkEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSdkEnabled",
        baseConfig.isSonarSdkEnabled,
        ConfigType.INTERNAL)

    /**
     * The key ends in "ForVOD" while the getter says "OnVOD". An override has to use the key text
     * exactly as written here.
     */
    private val isSonarSdkEnabledOnVODConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSdkEnabledForVOD",
        baseConfig.isSonarSdkEnabledOnVOD,
        ConfigType.INTERNAL)

    /**
     * The key ends in "ForLive" while the getter says "OnLive". An override has to use the key
     * text exactly as written here.
     */
    private val isSonarSdkEnabledOnLiveConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarSdkEnabledForLive",
        baseConfig.isSonarSdkEnabledOnLive,
        ConfigType.INTERNAL)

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
     * Each default below is read from baseConfig once, while this object is being built. A later
     * change in what baseConfig returns does not alter these defaults. Unlike the other fields,
     * this one is public, so other code can read the TimeConfigurationValue directly. Its default
     * is truncated to whole seconds; 2.5 seconds becomes 2.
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
     * The level is stored as an enum of SonarPreferences.NotificationLevel. An override has to
     * name one of that enum's constants.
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
     * The TTL default is truncated to whole hours. A base value of 36 hours stays 36, while 90
     * minutes becomes 1.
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
     * The bootstrap cadence is truncated to whole hours the same way as the TTL. Any base cadence
     * below one hour becomes 0.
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
     * The heartbeat cadence is truncated to whole seconds.
     */
    private val sonarLoadTestHeartBeatCadenceConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarLoadTestHeartBeatCadenceSeconds",
        baseConfig.sonarLoadTestHeartBeatCadence,
        TimeUnit.SECONDS)

    /**
     * The load test duration is truncated to whole minutes. A base value of 150 seconds becomes 2
     * minutes.
     */
    private val sonarLoadTestDurationConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarLoadTestDurationMinutes",
        baseConfig.sonarLoadTestDuration,
        TimeUnit.MINUTES)

    private val sonarLoadTestMaxBitrateKbpsConfig = newIntConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarLoadTestMaxBitrateKbps",
        baseConfig.sonarLoadTestMaxBitrateKbps,
        ConfigType.INTERNAL)

    private val loadTestTargetCDNConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_loadTestTargetCDN",
        baseConfig.loadTestTargetCDN,
        ConfigType.INTERNAL)

    private val loadTestTargetTitleIdConfig = newStringConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_loadTestTargetTitleId",
        baseConfig.loadTestTargetTitleId,
        ConfigType.INTERNAL)

    /**
     * The URL type is stored as an enum of UrlType. An override has to name one of that enum's
     * constants.
     */
    private val loadTestUrlTypeConfig = newEnumConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_loadTestUrlType",
        baseConfig.loadTestUrlType,
        UrlType::class.java,
        ConfigType.INTERNAL)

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
     * This is a float factor passed through unchanged from the base config. No range is enforced
     * here.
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
     * The cooldown is truncated to whole seconds.
     */
    private val sonarUxObservationCooldownConfig = newInternalTimeConfigurationValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarUxObservationCooldownSeconds",
        baseConfig.sonarUxObservationCooldown,
        TimeUnit.SECONDS)

    /**
     * The default locale is taken from the base config and can be overridden under this key.
     */
    private val sonarUxObservationDefaultLocaleConfig = newLocaleConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarUxObservationDefaultLocale",
        baseConfig.sonarUxObservationDefaultLocale,
        ConfigType.INTERNAL)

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
     * The call-to-action duration is kept in milliseconds, so only sub-millisecond parts of the
     * base TimeSpan are dropped.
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
     * The indentation differs from the other fields, but the key follows the same
     * "internal_sonar_" pattern.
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


    private val isSonarDebugNotificationEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarDebugNotificationEnabled",
        baseConfig.isSonarDebugNotificationEnabled,
        ConfigType.INTERNAL
    )

    /**
     * The field name says "NotificationDebug" but the key reads "sonarDebugNotificationErrorCode".
     * Overrides have to use the key text.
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
     * The key carries a "V2" suffix that the getter name lacks. A value set under
     * "sonar_isSonarCdnRankingEnabled" without the suffix is not read by this field.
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
     * The CDN ranking durations below are plain longs in milliseconds, not TimeConfigurationValue.
     * The base value is passed through unchanged with no unit conversion or truncation, and an
     * override is a raw millisecond count.
     */
    private val sonarCdnRankingCadenceMillisConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingCadenceMillis",
        baseConfig.sonarCdnRankingCadenceMillis,
        ConfigType.INTERNAL)

    /**
     * This is a byte count taken as a raw long, with no unit conversion.
     */
    private val sonarCdnRankingRequestSizeBytesConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingRequestSizeBytes",
        baseConfig.sonarCdnRankingRequestSizeBytes,
        ConfigType.INTERNAL)

    private val sonarCdnRankingSessionStartDelayMillisConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingSessionStartDelayMillis",
        baseConfig.sonarCdnRankingSessionStartDelayMillis,
        ConfigType.INTERNAL)

    private val sonarCdnRankingManifestRequestTimeoutMillisConfig = newLongConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingManifestRequestTimeoutMillis",
        baseConfig.sonarCdnRankingManifestRequestTimeoutMillis,
        ConfigType.INTERNAL)

    /**
     * This is a plain int taken straight from the base config. Nothing here enforces a lower
     * bound.
     */
    private val sonarCdnRankingManifestRequestMaxRetriesConfig = newIntConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_sonarCdnRankingManifestRequestMaxRetries",
        baseConfig.sonarCdnRankingManifestRequestMaxRetries,
        ConfigType.INTERNAL)

    private val isSonarProactiveNetworkDegradationTriggerEnabledConfig = newBooleanConfigValue(
        INTERNAL_KEY_PREFIX + "sonar_isSonarProactiveNetworkDegradationTriggerEnabled",
        baseConfig.isSonarProactiveNetworkDegradationTriggerEnabled,
        ConfigType.INTERNAL)
    // endregion

    override fun getSonarCdnRankingSessionStartDelayMillis() = getSonarCdnRankingSessionStartDelayMillisValue()!!

    // region implementation of base config
    override fun isSonarSdkEnabled() = isSonarSdkEnabledConfig.value

    /**
     * Each getter returns the current value of its config field. When no override is set, that
     * value is the base default captured at construction.
     */
    override fun isSonarSdkEnabledOnVOD() = isSonarSdkEnabledOnVODConfig.value

    override fun isSonarSdkEnabledOnLive() = isSonarSdkEnabledOnLiveConfig.value

    override fun isSonarUxEnabled() = isSonarUxEnabledConfig.value

    override fun isSonarUxTroubleshootingEnabled() = isSonarUxTroubleshootingEnabledConfig.value

    override fun isSonarUxFeedbackEnabled() = isSonarUxFeedbackEnabledConfig.value

    override fun isSonarPlayerClosedEventEnabled() = isSonarPlayerClosedEventEnabledConfig.value

    override fun isSonarPlayerCreatedEventEnabled() = isSonarPlayerCreatedEventEnabledConfig.value

    override fun isSonarNetworkOutageTriggerEnabled() = isSonarNetworkOutageTriggerEnabledConfig.value

    override fun isSonarNetworkOutageOverrideEnabled() = isSonarNetworkOutageOverrideEnabledConfig.value

    override fun isSonarActiveProbingEnabled() = isSonarActiveProbingEnabledConfig.value

    override fun getEventReportCadence() = eventReportCadenceConfig.value

    override fun isSonarNotificationsEnabled() = isSonarNotificationsEnabledConfig.value

    override fun getSonarNotificationLevel() = sonarNotificationLevelConfig.value

    override fun isSonarBootstrappingEnabled() = isSonarBootstrappingEnabledConfig.value

    /**
     * The getter name says "InHours", and the value is a TimeConfigurationValue built with
     * TimeUnit.HOURS. Its default was truncated to whole hours.
     */
    override fun getLocalStorageTtlInHours() = localStorageTtlConfig.value

    override fun isSonarLocalStorageEnabled() = isSonarLocalStorageEnabledConfig.value

    override fun isSonarCustomerFeedbackLocalStorageEnabled() = isSonarCustomerFeedbackLocalStorageEnabledConfig.value

    /**
     * The value comes from a TimeConfigurationValue in hours, so a base cadence below one hour
     * reads back as 0.
     */
    override fun getBootstrapCadence() = bootstrapCadenceConfig.value

    override fun isSonarBootstrappingOnCadenceEnabled() = isSonarBootstrappingOnCadenceEnabledConfig.value

    override fun isSonarLoadTestEnabled() = isSonarLoadTestEnabledConfig.value

    override fun getSonarLoadTestHeartBeatCadence() = sonarLoadTestHeartBeatCadenceConfig.value

    override fun getSonarLoadTestDuration() = sonarLoadTestDurationConfig.value

    override fun getSonarLoadTestMaxBitrateKbps() = sonarLoadTestMaxBitrateKbpsConfig.value

    override fun getLoadTestTargetCDN() = loadTestTargetCDNConfig.value

    override fun getLoadTestTargetTitleId() = loadTestTargetTitleIdConfig.value

    override fun getLoadTestUrlType() = loadTestUrlTypeConfig.value

    override fun getSonarServiceEndpoint() = sonarServiceEndpointConfig.value

    override fun getBootstrapUrlPath() = bootstrapUrlPathConfig.value

    override fun getAnalyzeUrlPath() = analyzeUrlPathConfig.value

    override fun getBootstrapSaveFileName() = bootstrapSaveFileNameConfig.value

    override fun getAnalyzeSaveFileName() = analyzeSaveFileNameConfig.value

    override fun isSonarPvneEnabled() = isSonarPvneEnabledConfig.value

    override fun isSonarEnabledOnSye() = isSonarEnabledOnSyeConfig.value

    override fun getFeedbackUrlPath() = feedbackUrlPathConfig.value

    override fun isSonarSessionContextNotificationEnabled() = isSonarSessionContextNotificationEnabledConfig.value

    override fun isRebufferTriggerEnabledForAllSessionTypes() = isRebufferTriggerEnabledForAllSessionTypesConfig.value

    override fun isCleanMetricDataAfterReportSubmittedEnabled() = isCleanMetricDataAfterReportSubmittedEnabledConfig.value

    override fun isSelectAssetDisjointCdnEnabled() = isSelectAssetDisjointCdnEnabledConfig.value

    override fun isPrimaryDownloadEnabled() = isPrimaryDownloadEnabledConfig.value

    override fun getPrimaryDownloadScalarFactor() = primaryDownloadScalarFactorConfig.value

    override fun isSonarUxObservationNotificationEnabled() = isSonarUxObservationNotificationEnabledConfig.value

    override fun getSonarUxObservationCooldown() = sonarUxObservationCooldownConfig.value

    override fun getSonarUxObservationDefaultLocale() = sonarUxObservationDefaultLocaleConfig.value

    override fun getSonarUxObservationCallToActionText() = sonarUxObservationCallToActionTextConfig.value

    override fun getSonarUxObservationCallToActionPrefixText() = sonarUxObservationCallToActionPrefixTextConfig.value

    override fun getSonarUxObservationCallToActionPostfixText() = sonarUxObservationCallToActionPostfixTextConfig.value

    override fun getSonarUxObservationCallToActionDuration() = sonarUxObservationCallToActionDurationConfig.value

    override fun isSonarLowQualityPlaybackTriggerEnabled() = isSonarLowQualityPlaybackTriggerEnabledConfig.value

    override fun isSonarTracerouteActionEnabled() = isSonarTracerouteActionEnabledConfig.value

    override fun isSonarMitigationsEnabled() = isSonarMitigationsEnabledConfig.value

    override fun isSonarPlayerMitigationsEnabled() = isSonarPlayerMitigationsEnabledConfig.value

    override fun isSonarUxMitigationsEnabled() = isSonarUxMitigationsEnabledConfig.value

    override fun isSonarSwitchCDNMitigationEnabled() = isSonarSwitchCDNMitigationEnabledConfig.value

    override fun isSonarUpdateSettingsMitigationEnabled() = isSonarUpdateSettingsMitigationEnabledConfig.value

    override fun isSonarUxNotificationMitigationEnabled() = isSonarUxNotificationMitigationEnabledConfig.value

    override fun isSonarProactiveReportTriggerEnabled() = isSonarProactiveReportTriggerEnabledConfig.value

    override fun isGlobalThroughputBitsPerSecondEventEnabled() = isGlobalThroughputBitsPerSecondEventEnabledConfig.value

    override fun isSonarAsyncCreationEnabled() = isSonarAsyncCreationEnabledConfig.value

    override fun isSonarBitrateFluctuationTriggerEnabled() = isSonarBitrateFluctuationTriggerEnabledConfig.value

    override fun isDebugLoggingOfSonarReportsEnabled() = isDebugLoggingOfSonarReportsEnabledConfig.value

    override fun isSonarExceptionHandlerEnabled() = isSonarExceptionHandlerEnabledConfig.value

    override fun isRemoveEventGeneratorAfterExceptionEnabled() = isRemoveEventGeneratorAfterExceptionEnabledConfig.value

    override fun isSonarBootstrapOnPlaybackStartEnabled() = isSonarBootstrapOnPlaybackStartEnabledConfig.value

    override fun isPlayerEventGeneratorEnabled() = isPlayerEventGeneratorEnabledConfig.value

    override fun isSyePlayerEventGeneratorEnabled() = isSyePlayerEventGeneratorEnabledConfig.value

    override fun isSyeMetricsOnCadenceEnabled() = isSyeMetricsOnCadenceEnabledConfig.value

    override fun isSonarNotificationEventEnabled() =  isSonarNotificationEventEnabledConfig.value

    override fun isSonarDebugNotificationEnabled() = isSonarDebugNotificationEnabledConfig.value

    /**
     * The explicit String return type is the only one declared among these getters; the rest infer
     * their types from the config values.
     */
    override fun getSonarDebugNotificationErrorCode(): String = sonarNotificationDebugErrorCodeConfig.value

    override fun isPlaybackRestartTriggerEnabled() = isPlaybackRestartTriggerEnabledConfig.value

    override fun isSonarObservationControllerEnabled() = isSonarObservationControllerEnabledConfig.value

    override fun isReportOnRebufferEndEnabled() = isReportOnRebufferEndEnabledConfig.value

    override fun isSyeFallbackTriggerEnabled() = isSyeFallbackTriggerEnabledConfig.value

    override fun isSonarCdnRankingEnabled() = isSonarCdnRankingEnabledConfig.value

    override fun getShouldSonarCdnRankingUseGet() = shouldSonarCdnRankingUseGetConfig.value

    override fun getShouldSonarCdnRankingUseCadence() = shouldSonarCdnRankingUseCadenceConfig.value

    /**
     * This returns a raw millisecond long, unlike the cadence getters that return
     * TimeConfigurationValue.
     */
    override fun getSonarCdnRankingCadenceMillis() = sonarCdnRankingCadenceMillisConfig.value

    /**
     * This returns a raw byte count as a long.
     */
    override fun getSonarCdnRankingRequestSizeBytes() = sonarCdnRankingRequestSizeBytesConfig.value

    /**
     * This is a public, non-override getter that returns the raw config value. The interface
     * override wraps it with !!, so a null value throws NullPointerException there rather than
     * here.
     */
    fun getSonarCdnRankingSessionStartDelayMillisValue() = sonarCdnRankingSessionStartDelayMillisConfig.value

    /**
     * This returns a raw millisecond long with no unit conversion.
     */
    override fun getSonarCdnRankingManifestRequestTimeoutMillis() = sonarCdnRankingManifestRequestTimeoutMillisConfig.value

    override fun getSonarCdnRankingManifestRequestMaxRetries() = sonarCdnRankingManifestRequestMaxRetriesConfig.value

    override  fun isSonarProactiveNetworkDegradationTriggerEnabled() = isSonarProactiveNetworkDegradationTriggerEnabledConfig.value
    // endregion

    private fun newInternalTimeConfigurationValue(
        key: String,
        defaultValue: TimeSpan,
        timeUnit: TimeUnit
    ): TimeConfigurationValue {
        // The default TimeSpan is turned into a whole number of timeUnit, and TimeUnit.convert
        // truncates toward zero. A default of 90 minutes with TimeUnit.HOURS is stored as 1, so
        // the getter yields 1 hour. A default under one unit, such as 30 seconds with HOURS,
        // becomes 0. On overflow, convert clamps to Long.MAX_VALUE or Long.MIN_VALUE rather than
        // wrapping.
        val value = newLongConfigValue(
            key,
            timeUnit.convert(defaultValue.totalNanoSeconds, TimeUnit.NANOSECONDS),
            ConfigType.INTERNAL)

        // The stored long is read back in the same timeUnit. An override written under this key is
        // therefore a count of that unit, matching the unit named at the end of each key, such as
        // "Seconds", "Hours" or "Millis".
        return TimeConfigurationValue(value, timeUnit)
    }

    override fun updateKeys(key: String, value: String) {
        // Callers pass the key without namespace or prefix. For example, "sonar_isSonarSdkEnabled"
        // becomes "sonar:internal_sonar_isSonarSdkEnabled". A key that already starts with
        // "internal_" ends up with the prefix twice and does not match any value declared here.
        updateEntry("$SONAR_INTERNAL_KEY_NAMESPACE:$INTERNAL_KEY_PREFIX$key", value)
    }
}
