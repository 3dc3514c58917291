package com.amazon.avod.sonarclientsdk.platform

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue

import com.amazon.avod.core.constants.UrlType
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.media.framework.config.TimeConfigurationValue
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.util.DLog
import com.amazon.video.sdk.sonar.SonarPreferences

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Configuration container for sonarSDK. Provides a common entry point for the sonar related configs.
 */
open class SonarSDKServerConfig : MediaConfigBase(), SonarConfigInterface {

    /**
     * This is the outer gate for isSonarSdkEnabled. Setting only the enabled key on the server has
     * no effect while this key stays false, which is its default.
     */
    private val evaluateEnablingSonarSDKConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SDK_EVALUATE_ENABLING_SONAR_SDK_KEY, false)
    /**
     * This getter is private, so only isSonarSdkEnabled reads it, for both the log line and the
     * result.
     */
    private fun getEvaluateEnablingSonarSDK() = evaluateEnablingSonarSDKConfig.value

    // Can be used as a server side o/r switch in order to enable or disable SonarSDK.
    private val isSonarSdkEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SDK_ENABLED_KEY, false)
    /**
     * SonarSDK counts as enabled only when both the evaluate key and the enabled key are true.
     * Both default to false, so with no server values this returns false. The VOD and Live flags
     * are not checked here, so callers that need a per-content answer must combine them with this
     * result.
     */
    override val isSonarSdkEnabled: Boolean get() {
        // This log line runs on every call. The three UX getters below also call this method, so
        // each of their checks writes a log line too.
        DLog.logf("SonarSDK control: evaluateEnablingSonarSDK ${getEvaluateEnablingSonarSDK()} and isSonarSdkEnabledConfig $isSonarSdkEnabledConfig")
        return getEvaluateEnablingSonarSDK() && isSonarSdkEnabledConfig.value
    }

    /**
     * Unlike the UX getters, this does not check isSonarSdkEnabled. VOD defaults to false and Live
     * to true, so with no server values only Live reports enabled here.
     */
    private val isSonarSdkEnabledOnVODConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SDK_ENABLED_VOD_KEY, false)
    override val isSonarSdkEnabledOnVOD: Boolean get() {
        return isSonarSdkEnabledOnVODConfig.value
    }

    /**
     * Defaults to true. Read on its own, this can be true while the SDK as a whole is off.
     */
    private val isSonarSdkEnabledOnLiveConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SDK_ENABLED_LIVE_KEY, true)
    override val isSonarSdkEnabledOnLive: Boolean get() {
        return isSonarSdkEnabledOnLiveConfig.value
    }

    private val isSonarUxEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_UX_ENABLED_KEY, true)
    /**
     * The UX key defaults to true, but the result also needs isSonarSdkEnabled, so UX stays off
     * until both SDK keys are set on the server. Turning this key off hides UX even when the SDK
     * is on.
     */
    override val isSonarUxEnabled: Boolean get() {
        return isSonarSdkEnabled && isSonarUxEnabledConfig.value
    }

    private val isSonarUxTroubleshootingEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_UX_TROUBLESHOOTING_ENABLED_KEY, true)
    /**
     * Like isSonarUxEnabled, this needs both SDK switches and its own key. It does not check the
     * general UX key, so it can be true while isSonarUxEnabled is false.
     */
    override val isSonarUxTroubleshootingEnabled: Boolean get() {
        return isSonarSdkEnabled && isSonarUxTroubleshootingEnabledConfig.value
    }

    private val isSonarUxFeedbackEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_UX_FEEDBACK_ENABLED_KEY, true)
    /**
     * Feedback follows the same rule: it needs both SDK keys and its own key, and it does not
     * depend on the general UX key.
     */
    override val isSonarUxFeedbackEnabled: Boolean get() {
        return isSonarSdkEnabled && isSonarUxFeedbackEnabledConfig.value
    }

    /**
     * This defaults to false, while the player created event below defaults to true. With no
     * server values, only the created event is on.
     */
    private val isSonarPlayerClosedEventEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PLAYER_CLOSED_EVENT_ENABLED_KEY, false)
    override val isSonarPlayerClosedEventEnabled: Boolean get() {
        return isSonarPlayerClosedEventEnabledConfig.value
    }

    private val isSonarPlayerCreatedEventEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PLAYER_CREATED_EVENT_ENABLED_KEY, true)
    override val isSonarPlayerCreatedEventEnabled: Boolean get() {
        return isSonarPlayerCreatedEventEnabledConfig.value
    }

    private val isSonarNetworkOutageTriggerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_NETWORK_OUTAGE_TRIGGER_ENABLED_KEY, true)
    override val isSonarNetworkOutageTriggerEnabled: Boolean get() {
        return isSonarNetworkOutageTriggerEnabledConfig.value
    }

    private val isSonarNetworkOutageOverrideEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_NETWORK_OUTAGE_OVERRIDE_ENABLED_KEY, false)
    override val isSonarNetworkOutageOverrideEnabled: Boolean get() {
        return isSonarNetworkOutageOverrideEnabledConfig.value
    }

    private val isSonarSessionContextEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SESSION_CONTEXT_ENABLED_KEY, true)
    override val isSonarSessionContextNotificationEnabled: Boolean get() {
        return isSonarSessionContextEnabledConfig.value
    }

    /**
     * SONAR_SESSION_CLEAN_METRIC_DATA_KEY and SONAR_CLEAN_METRIC_DATA_KEY hold the same key
     * string. A server value under that key reaches this getter whichever constant is used.
     */
    private val isCleanMetricDataAfterReportSubmittedEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SESSION_CLEAN_METRIC_DATA_KEY, true)
    override val isCleanMetricDataAfterReportSubmittedEnabled: Boolean get() {
        return isCleanMetricDataAfterReportSubmittedEnabledConfig.value
    }

    private val isRebufferTriggerEnabledForAllSessionTypesConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_REBUFFER_TRIGGER_ENABLED_FOR_ALL_SESSIONS_TYPES, false)
    override val isRebufferTriggerEnabledForAllSessionTypes: Boolean get() {
        return isRebufferTriggerEnabledForAllSessionTypesConfig.value
    }

    private val isSelectAssetDisjointCdnEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SELECT_ASSET_DISJOINT_CDN_KEY, true)
    override val isSelectAssetDisjointCdnEnabled: Boolean get() {
        return isSelectAssetDisjointCdnEnabledConfig.value
    }

    private val isSonarUxObservationEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_UX_OBSERVATION_ENABLED_KEY, true)
    override val isSonarUxObservationNotificationEnabled: Boolean get() {
        return isSonarUxObservationEnabledConfig.value
    }

    /**
     * The TimeUnit here matches the Seconds suffix of the key name, and the default is 15 seconds.
     * If either the unit or the key changes, keep the two in step.
     */
    private val sonarUxObservationCooldownConfig: TimeConfigurationValue = newTimeConfigurationValue(
        SONAR_UX_OBSERVATION_COOLDOWN_KEY,
        TimeSpan.fromSeconds(15.0),
        TimeUnit.SECONDS
    )
    override val sonarUxObservationCooldown: TimeSpan get() {
        return sonarUxObservationCooldownConfig.value
    }

    /**
     * Unlike the other values in this class, this one passes ConfigType.SERVER explicitly. The
     * default locale is English, United States.
     */
    private val sonarUxObservationDefaultLocaleConfig: ConfigurationValue<Locale> = newLocaleConfigValue(
        SONAR_UX_OBSERVATION_DEFAULT_LOCALE_KEY,
        Locale("en", "US"),
        ConfigType.SERVER
    )
    override val sonarUxObservationDefaultLocale: Locale get() {
        return sonarUxObservationDefaultLocaleConfig.value
    }

    /**
     * The call-to-action text, prefix and postfix all default to English wording, which matches
     * the en-US default locale above.
     */
    private val sonarUxObservationCallToActionTextConfig: ConfigurationValue<String> = newStringConfigValue(
        SONAR_UX_OBSERVATION_CALL_TO_ACTION_TEXT,
        "Select to view additional details"
    )
    override val sonarUxObservationCallToActionText: String get() {
        return sonarUxObservationCallToActionTextConfig.value
    }

    private val sonarUxObservationCallToActionPrefixTextConfig: ConfigurationValue<String> = newStringConfigValue(
        SONAR_UX_OBSERVATION_CALL_TO_ACTION_PREFIX_TEXT,
        "Press"
    )
    override val sonarUxObservationCallToActionPrefixText: String get() {
        return sonarUxObservationCallToActionPrefixTextConfig.value
    }

    private val sonarUxObservationCallToActionPostfixTextConfig: ConfigurationValue<String> = newStringConfigValue(
        SONAR_UX_OBSERVATION_CALL_TO_ACTION_POSTFIX_TEXT,
        "for help"
    )
    override val sonarUxObservationCallToActionPostfixText: String get() {
        return sonarUxObservationCallToActionPostfixTextConfig.value
    }

    /**
     * The default of 6000 ms is 6 seconds. The unit is MILLISECONDS to match the Millis suffix of
     * the key, unlike the cooldown above, which is in seconds.
     */
    private val sonarUxObservationCallToActionDurationConfig: TimeConfigurationValue = newTimeConfigurationValue(
        SONAR_UX_OBSERVATION_CALL_TO_ACTION_DURATION_KEY,
        TimeSpan.fromMilliseconds(6000.toLong()),
        TimeUnit.MILLISECONDS
    )
    override val sonarUxObservationCallToActionDuration: TimeSpan get() {
        return sonarUxObservationCallToActionDurationConfig.value
    }

    private val isSonarActiveProbingEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_ACTIVE_PROBING_ENABLED_KEY, true)
    override val isSonarActiveProbingEnabled: Boolean get() {
        return isSonarActiveProbingEnabledConfig.value
    }

    /**
     * The default is 1 second, in the seconds unit named by the key suffix.
     */
    private val eventReportCadenceConfig: TimeConfigurationValue =
        newTimeConfigurationValue(EVENT_REPORT_CADENCE_KEY, TimeSpan.fromSeconds(1.0), TimeUnit.SECONDS)
    override val eventReportCadence: TimeSpan get() {
        return eventReportCadenceConfig.value
    }

    private val isSonarNotificationsEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_NOTIFICATIONS_ENABLED_KEY, true)
    override val isSonarNotificationsEnabled: Boolean get() {
        return isSonarNotificationsEnabledConfig.value
    }

    /**
     * Passing the enum class lets the config layer map the server value to a NotificationLevel.
     * The default is ERROR.
     */
    private val sonarNotificationLevelConfig: ConfigurationValue<SonarPreferences.NotificationLevel> =
        newEnumConfigValue(NOTIFICATION_LEVEL_KEY, SonarPreferences.NotificationLevel.ERROR, SonarPreferences.NotificationLevel::class.java)
    override val sonarNotificationLevel: SonarPreferences.NotificationLevel get() {
        return sonarNotificationLevelConfig.value
    }

    private val isSonarBootstrappingEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_BOOTSTRAPPING_ENABLED_KEY, true)
    override val isSonarBootstrappingEnabled: Boolean get() {
        return isSonarBootstrappingEnabledConfig.value
    }

    /**
     * 24 * 5 = 120 hours, which is five days. The key and getter names say hours, but the getter
     * returns a TimeSpan, so callers convert it to whatever unit they need.
     */
    private val localStorageTtlInHoursConfig: TimeConfigurationValue = newTimeConfigurationValue(
        LOCAL_STORAGE_TTL_IN_HOURS_KEY,
        TimeSpan.fromHours(24.toLong() * 5),
        TimeUnit.HOURS
    )
    override val localStorageTtlInHours: TimeSpan get() {
        return localStorageTtlInHoursConfig.value
    }

    private val isSonarLocalStorageEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_LOCAL_STORAGE_ENABLED_KEY, true)
    override val isSonarLocalStorageEnabled: Boolean get() {
        return isSonarLocalStorageEnabledConfig.value
    }

    private val isSonarCustomerFeedbackLocalStorageEnabledConfig: ConfigurationValue<Boolean> =
        newBooleanConfigValue(SONAR_CUSTOMER_FEEDBACK_LOCAL_STORAGE_ENABLED_KEY, true)

    override val isSonarCustomerFeedbackLocalStorageEnabled: Boolean get() {
        return isSonarCustomerFeedbackLocalStorageEnabledConfig.value
    }

    /**
     * The default is 4 hours, in the hours unit named by the key suffix.
     */
    private val bootstrapCadenceConfig: TimeConfigurationValue =
        newTimeConfigurationValue(BOOTSTRAP_CADENCE_KEY, TimeSpan.fromHours(4.toLong()), TimeUnit.HOURS)
    override val bootstrapCadence: TimeSpan get() {
        return bootstrapCadenceConfig.value
    }

    /**
     * Defaults to false, while bootstrapping itself defaults to true. With no server values,
     * bootstrapping is on but not on a cadence.
     */
    private val isSonarBootstrappingOnCadenceEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_BOOTSTRAPPING_ON_CADENCE_ENABLED_KEY, false)
    override val isSonarBootstrappingOnCadenceEnabled: Boolean get() {
        return isSonarBootstrappingOnCadenceEnabledConfig.value
    }

    private val isSonarLoadTestEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_LOAD_TEST_ENABLED_KEY, false)
    override val isSonarLoadTestEnabled: Boolean get() {
        return isSonarLoadTestEnabledConfig.value
    }

    /**
     * The default is 30 seconds, matching the Seconds suffix of the key. The 3-minute default
     * duration below holds exactly six of these 30-second intervals.
     */
    private val sonarLoadTestHeartBeatCadenceConfig: TimeConfigurationValue = newTimeConfigurationValue(
        SONAR_LOAD_TEST_HEART_BEAT_CADENCE_KEY,
        TimeSpan.fromSeconds(30.0),
        TimeUnit.SECONDS)
    override val sonarLoadTestHeartBeatCadence: TimeSpan get() {
        return sonarLoadTestHeartBeatCadenceConfig.value
    }

    /**
     * The default is 3 minutes, and TimeUnit.MINUTES matches the Minutes suffix of the key.
     */
    private val sonarLoadTestDurationConfig: TimeConfigurationValue = newTimeConfigurationValue(
        SONAR_LOAD_TEST_DURATION_KEY,
        TimeSpan.fromMinutes(3.toLong()),
        TimeUnit.MINUTES)
    override val sonarLoadTestDuration: TimeSpan get() {
        return sonarLoadTestDurationConfig.value
    }

    /**
     * 10000 kbps is 10 Mbps. The value is a plain Int with no unit type, so the Kbps in the name
     * is the only record of the unit.
     */
    private val sonarLoadTestMaxBitrateKbpsConfig: ConfigurationValue<Int> = newIntConfigValue(SONAR_LOAD_TEST_MAX_BITRATE_KBPS_KEY, 10000)
    override val sonarLoadTestMaxBitrateKbps: Int get() {
        return sonarLoadTestMaxBitrateKbpsConfig.value
    }

    /**
     * With no server value, the target CDN and the target title id (next) return their literal
     * default strings. Callers therefore get a non-empty string even when no load-test target has
     * been set.
     */
    private val loadTestTargetCDNConfig: ConfigurationValue<String> = newStringConfigValue(SONAR_LOAD_TEST_TARGET_CDN_KEY, "noDefaultString")
    override val loadTestTargetCDN: String get() {
        return loadTestTargetCDNConfig.value
    }

    private val loadTestTargetTitleIdConfig: ConfigurationValue<String> = newStringConfigValue(SONAR_LOAD_TEST_TARGET_TITLE_ID_KEY, "noDefaultId")
    override val loadTestTargetTitleId: String get() {
        return loadTestTargetTitleIdConfig.value
    }

    /**
     * Server values map to UrlType constants through the same enum mechanism. The default is LIVE.
     */
    private val loadTestUrlTypeConfig: ConfigurationValue<UrlType> = newEnumConfigValue(SONAR_LOAD_TEST_URL_TYPE_KEY, UrlType.LIVE, UrlType::class.java)
    override val loadTestUrlType: UrlType get() {
        return loadTestUrlTypeConfig.value
    }

    private val sonarServiceEndpointConfig: ConfigurationValue<String> = newStringConfigValue(SONAR_SERVICE_ENDPOINT, "https://api.endpoint.example")
    override val sonarServiceEndpoint: String get() {
        return sonarServiceEndpointConfig.value
    }

    /**
     * The bootstrap and analyze path defaults both begin with a slash.
     */
    private val bootstrapUrlPathConfig: ConfigurationValue<String> = newStringConfigValue(BOOTSTRAP_URL_PATH, "/cdp/sonar/Bootstrap")
    override val bootstrapUrlPath: String get() {
        return bootstrapUrlPathConfig.value
    }

    private val analyzeUrlPathConfig: ConfigurationValue<String> = newStringConfigValue(ANALYZE_URL_PATH, "/cdp/sonar/Analyze")
    override val analyzeUrlPath: String get() {
        return analyzeUrlPathConfig.value
    }

    /**
     * Bootstrap and analyze responses default to separate JSON file names, so saving one does not
     * overwrite the other.
     */
    private val bootstrapSaveFileNameConfig: ConfigurationValue<String> = newStringConfigValue(BOOTSTRAP_SAVE_FILE_NAME, "BootstrapResponse.json")
    override val bootstrapSaveFileName: String get() {
        return bootstrapSaveFileNameConfig.value
    }

    private val analyzeSaveFileNameConfig: ConfigurationValue<String> = newStringConfigValue(ANALYZE_SAVE_FILE_NAME, "AnalyzeResponse.json")
    override val analyzeSaveFileName: String get() {
        return analyzeSaveFileNameConfig.value
    }

    private val isSonarPvneEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PVNE_ENABLED_KEY, false)
    override val isSonarPvneEnabled: Boolean get() {
        return isSonarPvneEnabledConfig.value
    }

    private val isSonarEnabledOnSyeConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SYE_ENABLED_KEY, true)
    override val isSonarEnabledOnSye: Boolean get() {
        return isSonarEnabledOnSyeConfig.value
    }

    private val feedbackUrlPathConfig: ConfigurationValue<String> = newStringConfigValue(FEEDBACK_URL_PATH, "cdp/sonar/Feedback")
    override val feedbackUrlPath: String get() {
        return feedbackUrlPathConfig.value
    }

    private val isPrimaryDownloadEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PRIMARY_DOWNLOAD_ENABLED_KEY, true)
    override val isPrimaryDownloadEnabled: Boolean get() {
        return isPrimaryDownloadEnabledConfig.value
    }

    private val isSonarMitigationsEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_MITIGATIONS_ENABLED_KEY, true)
    override val isSonarMitigationsEnabled: Boolean get() {
        return isSonarMitigationsEnabledConfig.value
    }

    private val isSonarPlayerMitigationsEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PLAYER_MITIGATIONS_ENABLED_KEY, true)
    override val isSonarPlayerMitigationsEnabled: Boolean get() {
        return isSonarPlayerMitigationsEnabledConfig.value
    }

    private val isSonarUxMitigationsEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_UX_MITIGATIONS_ENABLED_KEY, true)
    override val isSonarUxMitigationsEnabled: Boolean get() {
        return isSonarUxMitigationsEnabledConfig.value
    }

    private val isSonarSwitchCDNMitigationsEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SWITCH_CDN_MITIGATION_ENABLED_KEY, true)
    override val isSonarSwitchCDNMitigationEnabled: Boolean get() {
        return isSonarSwitchCDNMitigationsEnabledConfig.value
    }

    private val isSonarUpdateSettingsMitigationEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_UPDATE_SETTINGS_MITIGATION_ENABLED_KEY, true)
    override val isSonarUpdateSettingsMitigationEnabled: Boolean get() {
        return isSonarUpdateSettingsMitigationEnabledConfig.value
    }

    private val isSonarUxNotificationMitigationEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_UX_NOTIFICATION_MITIGATION_ENABLED_KEY, true)
    override val isSonarUxNotificationMitigationEnabled: Boolean get() {
        return isSonarUxNotificationMitigationEnabledConfig.value
    }

    /**
     * The default factor is 2.0, read as a Float.
     */
    private val primaryDownloadScalarFactorConfig: ConfigurationValue<Float> = newFloatConfigValue(SONAR_PRIMARY_DOWNLOAD_SCALAR_FACTOR_KEY, 2.0f)
    override val primaryDownloadScalarFactor: Float get() {
        return primaryDownloadScalarFactorConfig.value
    }

    private val isSonarLowQualityPlaybackTriggerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_LOW_QUALITY_PLAYBACK_TRIGGER_ENABLED_KEY, true)
    override val isSonarLowQualityPlaybackTriggerEnabled: Boolean get() {
        return isSonarLowQualityPlaybackTriggerEnabledConfig.value
    }

    private val isSonarTracerouteActionEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_TRACEROUTE_ACTION_ENABLED_KEY, false)
    /**
     * This uses an expression body but behaves the same as the block-bodied getters. The default
     * is false.
     */
    override val isSonarTracerouteActionEnabled: Boolean get() = isSonarTracerouteActionEnabledConfig.value

    private val isSonarProactiveReportTriggerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PROACTIVE_REPORT_TRIGGER_ENABLED_KEY, true)
    override val isSonarProactiveReportTriggerEnabled: Boolean get() = isSonarProactiveReportTriggerEnabledConfig.value

    private val isGlobalThroughputBitsPerSecondEventEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_GLOBAL_THROUGHPUT_BPS_EVENT_ENABLED_KEY, true)
    override val isGlobalThroughputBitsPerSecondEventEnabled: Boolean get() {
        return isGlobalThroughputBitsPerSecondEventEnabledConfig.value
    }

    private val isSonarAsyncCreationEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_ASYNC_CREATION_ENABLED_KEY, true)
    override val isSonarAsyncCreationEnabled: Boolean get() {
        return isSonarAsyncCreationEnabledConfig.value
    }

    private val isSonarBitrateFluctuationTriggerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_BITRATE_FLUCTUATION_TRIGGER_ENABLED_KEY, true)
    override val isSonarBitrateFluctuationTriggerEnabled: Boolean get() {
        return isSonarBitrateFluctuationTriggerEnabledConfig.value
    }

    private val isSonarExceptionHandlerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_EXCEPTION_HANDLER_ENABLED_KEY, true)
    override val isSonarExceptionHandlerEnabled: Boolean get() {
        return isSonarExceptionHandlerEnabledConfig.value
    }

    private val isRemoveEventGeneratorAfterExceptionEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_REMOVE_EVENT_GENERATOR_AFTER_EXCEPTION_ENABLED_KEY, true)
    override val isRemoveEventGeneratorAfterExceptionEnabled: Boolean get() {
        return isRemoveEventGeneratorAfterExceptionEnabledConfig.value
    }

    private val isDebugLoggingOfSonarReportsEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_DEBUG_LOG_REPORTS_ENABLED, false)
    override val isDebugLoggingOfSonarReportsEnabled: Boolean get() {
        return isDebugLoggingOfSonarReportsEnabledConfig.value
    }

    private val isSonarBootstrapOnPlaybackStartEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_BOOTSTRAP_ON_PLAYBACK_START_ENABLED_KEY, true)
    override val isSonarBootstrapOnPlaybackStartEnabled: Boolean get() {
        return isSonarBootstrapOnPlaybackStartEnabledConfig.value
    }

    private val isPlayerEventGeneratorEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PLAYER_EVENT_GENERATOR_ENABLED_KEY, true)
    override val isPlayerEventGeneratorEnabled: Boolean get() {
        return isPlayerEventGeneratorEnabledConfig.value
    }

    private val isSyePlayerEventGeneratorEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SYE_PLAYER_EVENT_GENERATOR_ENABLED_KEY, true)
    override val isSyePlayerEventGeneratorEnabled: Boolean get() {
        return isSyePlayerEventGeneratorEnabledConfig.value
    }

    private val isSyeMetricsOnCadenceEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SYE_METRICS_ON_CADENCE_ENABLED_KEY, true)
    override val isSyeMetricsOnCadenceEnabled: Boolean get() {
        return isSyeMetricsOnCadenceEnabledConfig.value
    }

    private val isSonarNotificationEventEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_NOTIFICATION_EVENT_ENABLED_KEY, true)
    override val isSonarNotificationEventEnabled: Boolean get() {
        return isSonarNotificationEventEnabledConfig.value
    }

    private val isSonarDebugNotificationEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_DEBUG_NOTIFICATION_ENABLED_KEY, false)
    override val isSonarDebugNotificationEnabled: Boolean get() {
        return isSonarDebugNotificationEnabledConfig.value
    }

    /**
     * The error code is stored and returned as a String, not a number.
     */
    private val sonarNotificationDebugErrorCodeConfig: ConfigurationValue<String> = newStringConfigValue(SONAR_DEBUG_NOTIFICATION_ERROR_CODE_KEY, "3900")
    override val sonarDebugNotificationErrorCode: String get() {
        return sonarNotificationDebugErrorCodeConfig.value
    }

    private val isReportOnRebufferEndEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_REPORT_ON_REBUFFER_END_ENABLED_KEY, false)
    override val isReportOnRebufferEndEnabled: Boolean get() {
        return isReportOnRebufferEndEnabledConfig.value
    }

    private val isSyeFallbackTriggerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_SYE_FALLBACK_TRIGGER_ENABLED_KEY, true)
    override val isSyeFallbackTriggerEnabled: Boolean get() {
        return isSyeFallbackTriggerEnabledConfig.value
    }

    private val isPlaybackRestartTriggerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PLAYBACK_RESTART_TRIGGER_ENABLED_KEY, true)
    override val isPlaybackRestartTriggerEnabled: Boolean get() {
        return isPlaybackRestartTriggerEnabledConfig.value
    }

    private val isSonarObservationControllerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(
        SONAR_OBSERVATION_CONTROLLER_ENABLED_KEY,
        true
    )
    override val isSonarObservationControllerEnabled: Boolean get() {
        return isSonarObservationControllerEnabledConfig.value
    }

    private val isSonarCdnRankingEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_CDN_RANKING_ENABLED_KEY, true)
    override val isSonarCdnRankingEnabled: Boolean get() {
        return isSonarCdnRankingEnabledConfig.value
    }

    private val shouldSonarCdnRankingUseGetConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SHOULD_SONAR_CDN_RANKING_USE_GET_KEY, false)
    override val shouldSonarCdnRankingUseGet: Boolean get() {
        return shouldSonarCdnRankingUseGetConfig.value
    }

    private val shouldSonarCdnRankingUseCadenceConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SHOULD_SONAR_CDN_RANKING_USE_CADENCE_KEY, true)
    override val shouldSonarCdnRankingUseCadence: Boolean get() {
        return shouldSonarCdnRankingUseCadenceConfig.value
    }

    /**
     * 300000 ms is 5 minutes. The value is a raw Long rather than a TimeSpan, so callers must
     * treat it as milliseconds, as the key and getter names say.
     */
    private val sonarCdnRankingCadenceMillisConfig: ConfigurationValue<Long> = newLongConfigValue(SONAR_CDN_RANKING_CADENCE_MILLIS_KEY, 300000)
    override val sonarCdnRankingCadenceMillis: Long get() {
        return sonarCdnRankingCadenceMillisConfig.value
    }

    /**
     * The default is 20 bytes, read as a raw Long with no unit type.
     */
    private val sonarCdnRankingRequestSizeBytesConfig: ConfigurationValue<Long> = newLongConfigValue(SONAR_CDN_RANKING_REQUEST_SIZE_BYTES_KEY, 20)
    override val sonarCdnRankingRequestSizeBytes: Long get() {
        return sonarCdnRankingRequestSizeBytesConfig.value
    }

    /**
     * This also defaults to 300000 ms, which is 5 minutes, the same as the ranking cadence above.
     */
    private val sonarCdnRankingSessionStartDelayMillisConfig: ConfigurationValue<Long> = newLongConfigValue(SONAR_CDN_RANKING_SESSION_START_DELAY_MILLIS_KEY, 300000)
    override val sonarCdnRankingSessionStartDelayMillis: Long get() {
        return sonarCdnRankingSessionStartDelayMillisConfig.value
    }

    /**
     * 1000 ms is 1 second for each manifest request. Like the other ranking values, it is a raw
     * Long in milliseconds.
     */
    private val sonarCdnRankingManifestRequestTimeoutMillisConfig: ConfigurationValue<Long> = newLongConfigValue(SONAR_CDN_RANKING_MANIFEST_REQUEST_TIMEOUT_MILLIS_KEY, 1000)
    override val sonarCdnRankingManifestRequestTimeoutMillis: Long get() {
        return sonarCdnRankingManifestRequestTimeoutMillisConfig.value
    }

    /**
     * The default is 3 retries, read as a plain Int.
     */
    private val sonarCdnRankingManifestRequestMaxRetriesConfig: ConfigurationValue<Int> = newIntConfigValue(SONAR_CDN_RANKING_MANIFEST_REQUEST_MAX_RETRIES_KEY, 3)
    override val sonarCdnRankingManifestRequestMaxRetries: Int get() {
        return sonarCdnRankingManifestRequestMaxRetriesConfig.value
    }

    private val isSonarProactiveNetworkDegradationTriggerEnabledConfig: ConfigurationValue<Boolean> = newBooleanConfigValue(SONAR_PROACTIVE_NETWORK_DEGRADATION_TRIGGER_ENABLED_KEY, true)
    override val isSonarProactiveNetworkDegradationTriggerEnabled: Boolean get() {
        return isSonarProactiveNetworkDegradationTriggerEnabledConfig.value
    }

    /**
     * INSTANCE is created once with the companion object. The class stays open with a public
     * constructor, so more instances can be made, and each one reads the same keys.
     */
    companion object {
        /**
         * The singleton instance for [SonarSDKServerConfig].
         */
        val INSTANCE = SonarSDKServerConfig()
        /**
         * Can be used as a server side o/r switch in order to enable or disable SonarSDK.
         */
        const val SONAR_SDK_ENABLED_KEY = "sonar_isSonarSdkEnabled"

        /**
         * Can be used as a server side o/r switch in order to enable or disable SonarSDK for VOD.
         */
        const val SONAR_SDK_ENABLED_VOD_KEY = "sonar_isSonarSdkEnabledForVOD"

        /**
         * Can be used as a server side o/r switch in order to enable or disable SonarSDK for Live.
         */
        const val SONAR_SDK_ENABLED_LIVE_KEY = "sonar_isSonarSdkEnabledForLive"

        /**
         * Can be used as a server side o/r switch in order to enable or disable SDK for all channels
         */
        const val SONAR_SDK_EVALUATE_ENABLING_SONAR_SDK_KEY = "sonar_evaluateEnablingSonarSDK"

        /**
         * Used to enable Sonar UX.
         */
        const val SONAR_UX_ENABLED_KEY = "sonar_isSonarUxEnabled"

        /**
         * Used to enable Sonar UX troubleshooting.
         */
        const val SONAR_UX_TROUBLESHOOTING_ENABLED_KEY = "sonar_isSonarUxTroubleshootingEnabled"

        /**
         * Used to enable Sonar UX feedback.
         */
        const val SONAR_UX_FEEDBACK_ENABLED_KEY = "sonar_isSonarUxFeedbackEnabled"

        /**
         * Used to enable Sonar PlayerClosedEvent.
         */
        const val SONAR_PLAYER_CLOSED_EVENT_ENABLED_KEY = "sonar_isSonarPlayerClosedEventEnabled"

        /**
         * Used to enable Sonar PlayerCreatedEvent.
         */
        const val SONAR_PLAYER_CREATED_EVENT_ENABLED_KEY = "sonar_isSonarPlayerCreatedEventEnabled"

        /**
         * Used to enable Sonar Network outage trigger.
         */
        const val SONAR_NETWORK_OUTAGE_TRIGGER_ENABLED_KEY = "sonar_isSonarNetworkOutageTriggerEnabled"

        /**
         * Used to enable Sonar Network outage override.
         */
        const val SONAR_NETWORK_OUTAGE_OVERRIDE_ENABLED_KEY = "sonar_isSonarNetworkOutageOverrideEnabled"

        /**
         * Used to enable session context notification.
         */
        const val SONAR_SESSION_CONTEXT_ENABLED_KEY = "sonar_isSonarSessionContextNotificationEnabled"

        /**
         * Used to enable cleaning metric data after report is submitted.
         */
        const val SONAR_CLEAN_METRIC_DATA_KEY = "sonar_isCleanMetricDataAfterReportSubmittedEnabled"

        /**
         * Used to enable cleaning metric data after report is submitted.
         */
        const val SONAR_SESSION_CLEAN_METRIC_DATA_KEY = "sonar_isCleanMetricDataAfterReportSubmittedEnabled"

        /**
         * Used to enable rebuffer trigger for all session types.
         */
        const val SONAR_REBUFFER_TRIGGER_ENABLED_FOR_ALL_SESSIONS_TYPES = "sonar_isRebufferTriggerEnabledForAllSessionTypes"

        /**
         * Used to enable disjoint CDN aggregation.
         */
        const val SONAR_SELECT_ASSET_DISJOINT_CDN_KEY = "sonar_isSelectAssetDisjointCdnEnabled"

        /**
         * Used to enable Sonar UX Observation.
         */
        const val SONAR_UX_OBSERVATION_ENABLED_KEY = "sonar_isSonarUxObservationNotificationEnabled"

        /**
         * Defines the cadence at which UX observations can be shown.
         */
        const val SONAR_UX_OBSERVATION_COOLDOWN_KEY = "sonar_sonarUxObservationCooldownSeconds"

        /**
         * Defines the default Locale for UX Observation Action and System Message text
         */
        const val SONAR_UX_OBSERVATION_DEFAULT_LOCALE_KEY = "sonar_sonarUxObservationDefaultLocale"

        /**
         * Defines the default text used for the UX observation call to action
         */
        const val SONAR_UX_OBSERVATION_CALL_TO_ACTION_TEXT = "sonar_uxObservationCallToActionText"

        /**
         * Defines the default prefix text used for the UX observation call to action
         */
        const val SONAR_UX_OBSERVATION_CALL_TO_ACTION_PREFIX_TEXT = "sonar_uxObservationCallToActionPrefixText"

        /**
         * Defines the default postfix text used for the UX observation call to action
         */
        const val SONAR_UX_OBSERVATION_CALL_TO_ACTION_POSTFIX_TEXT = "sonar_uxObservationCallToActionPostfixText"

        /**
         * Defines the duration of the UX observation call to action, in milliseconds
         */
        const val SONAR_UX_OBSERVATION_CALL_TO_ACTION_DURATION_KEY = "sonar_uxObservationCallToActionDurationMillis"

        /**
         * Used to enable probing
         */
        const val SONAR_ACTIVE_PROBING_ENABLED_KEY = "sonar_isSonarActiveProbingEnabled"

        /**
         * Defines the cadence of event reporting, in seconds
         */
        const val EVENT_REPORT_CADENCE_KEY = "sonar_eventReportCadenceSeconds"

        /**
         * Used to enable Sonar Notifications.
         */
        const val SONAR_NOTIFICATIONS_ENABLED_KEY = "sonar_isSonarNotificationsEnabled"

        /**
         * Used to configure the Sonar Notifications level.
         */
        const val NOTIFICATION_LEVEL_KEY = "sonar_notificationLevel"

        /**
         * Used to enable bootstrapping for sonar.
         */
        const val SONAR_BOOTSTRAPPING_ENABLED_KEY = "sonar_isSonarBootstrappingEnabled"

        /**
         * Time to live (ttl) duration for local storage files.
         */
        const val LOCAL_STORAGE_TTL_IN_HOURS_KEY = "sonar_localStorageTtlInHours"

        /**
         * Can be used a server side kill switch to enable or disable Sonar local storage.
         */
        const val SONAR_LOCAL_STORAGE_ENABLED_KEY = "sonar_isSonarLocalStorageEnabled"

        /**
         * Can be used FOR enabling/disabling local feedback in local storage
         */
        const val SONAR_CUSTOMER_FEEDBACK_LOCAL_STORAGE_ENABLED_KEY = "sonar_isSonarCustomerFeedbackLocalStorageEnabled"

        /**
         * The cadence at with bootstrapping is to be performed
         */
        const val BOOTSTRAP_CADENCE_KEY = "sonar_bootstrapCadenceHours"

        /**
         * Used to enable bootstrapping on cadence
         */
        const val SONAR_BOOTSTRAPPING_ON_CADENCE_ENABLED_KEY = "sonar_isSonarBootstrappingOnCadenceEnabled"

        /**
         * Used for enabling or disabling load test.
         */
        const val SONAR_LOAD_TEST_ENABLED_KEY = "sonar_isSonarLoadTestEnabled"

        /**
         * Defines the heart beat cadence for the sonar load test, in seconds.
         */
        const val SONAR_LOAD_TEST_HEART_BEAT_CADENCE_KEY = "sonar_sonarLoadTestHeartBeatCadenceSeconds"

        /**
         * Used to indicate the intended duration for the sonar load test.
         */
        const val SONAR_LOAD_TEST_DURATION_KEY = "sonar_sonarLoadTestDurationMinutes"

        /**
         * Used for setting the maximum bitrate for Sonar load test.
         */
        const val SONAR_LOAD_TEST_MAX_BITRATE_KBPS_KEY = "sonar_sonarLoadTestMaxBitrateKbps"

        /**
         * Used for setting the target CDN for Sonar load test.
         */
        const val SONAR_LOAD_TEST_TARGET_CDN_KEY = "sonar_loadTestTargetCDN"

        /**
         * Used for setting the target titleId for Sonar load test.
         */
        const val SONAR_LOAD_TEST_TARGET_TITLE_ID_KEY = "sonar_loadTestTargetTitleId"

        /**
         * Used for setting the urlType for the target title under test
         */
        const val SONAR_LOAD_TEST_URL_TYPE_KEY = "sonar_loadTestUrlType"

        /**
         * Used for setting Sonar service endpoint.
         */
        const val SONAR_SERVICE_ENDPOINT = "sonar_serviceEndPoint"

        /**
         * Used for setting url path from the service endpoint to which bootstrapping requests are to be sent.
         */
        const val BOOTSTRAP_URL_PATH = "sonar_bootstrapUrlPath"

        /**
         * Used for setting url path from the service endpoint to which analyze requests are to be sent.
         */
        const val ANALYZE_URL_PATH = "sonar_analyzeUrlPath"

        /**
         * Used to specify the save file name for bootstrap response.
         */
        const val BOOTSTRAP_SAVE_FILE_NAME = "sonar_bootstrapSaveFileName"

        /**
         * Used to specify the save file name for analyze response.
         */
        const val ANALYZE_SAVE_FILE_NAME = "sonar_analyzeSaveFileName"

        /**
         * Used to enable PVNE.
         */
        const val SONAR_PVNE_ENABLED_KEY = "sonar_isSonarPvneEnabled"

        /**
         * Used to enable sonar on SyE playback as well.
         */
        const val SONAR_SYE_ENABLED_KEY = "sonar_isSonarEnabledOnSye"

        /**
         * Used for setting url path from the service endpoint to which feedback requests are to be sent.
         */
        const val FEEDBACK_URL_PATH = "sonar_feedbackUrlPath"

        /**
         * Used to enable Primary Download.
         */
        const val SONAR_PRIMARY_DOWNLOAD_ENABLED_KEY = "sonar_isPrimaryDownloadEnabled"

        /**
         * Used to enable Sonar Mitigations.
         */
        const val SONAR_MITIGATIONS_ENABLED_KEY = "sonar_isSonarMitigationsEnabled"

        /**
         * Used to enable Sonar Player Mitigations.
         */
        const val SONAR_PLAYER_MITIGATIONS_ENABLED_KEY = "sonar_isSonarPlayerMitigationsEnabled"

        /**
         * Used to enable Sonar UX Mitigations.
         */
        const val SONAR_UX_MITIGATIONS_ENABLED_KEY = "sonar_isSonarUxMitigationsEnabled"

        /**
         * Used to enable Sonar Switch CDN Mitigation.
         */
        const val SONAR_SWITCH_CDN_MITIGATION_ENABLED_KEY = "sonar_isSonarSwitchCDNMitigationEnabled"

        /**
         * Used to enable Sonar Update Settings Mitigation.
         */
        const val SONAR_UPDATE_SETTINGS_MITIGATION_ENABLED_KEY = "sonar_isSonarUpdateSettingsMitigationEnabled"

        /**
         * Used to enable Sonar Notification Mitigation.
         */
        const val SONAR_UX_NOTIFICATION_MITIGATION_ENABLED_KEY = "sonar_isSonarUxNotificationMitigationEnabled"

        /**
         * Used for setting the scalar downfactor for Sonar primary download.
         */
        const val SONAR_PRIMARY_DOWNLOAD_SCALAR_FACTOR_KEY = "sonar_primaryDownloadScalarFactor"

        /**
         * Used enable Sonar low quality playback trigger.
         */
        const val SONAR_LOW_QUALITY_PLAYBACK_TRIGGER_ENABLED_KEY = "sonar_isSonarLowQualityPlaybackTriggerEnabled"

        /**
         * Used to enable Sonar traceroute action.
         */
        const val SONAR_TRACEROUTE_ACTION_ENABLED_KEY = "sonar_isSonarTracerouteActionEnabled"

        /**
         * Used to enable Sonar proactive report trigger.
         */
        const val SONAR_PROACTIVE_REPORT_TRIGGER_ENABLED_KEY = "sonar_isSonarProactiveReportTriggerEnabled"

        /**
         * Feature gate global throughput bps event
         */
        const val SONAR_GLOBAL_THROUGHPUT_BPS_EVENT_ENABLED_KEY = "sonar_isGlobalThroughputBitsPerSecondEventEnabled"

        /**
         * Feature gate for asynchronous Sonar creation.
         */
        const val SONAR_ASYNC_CREATION_ENABLED_KEY = "sonar_isSonarAsyncCreationEnabled"

        /**
         * Used to enable the Sonar bitrate fluctuation trigger.
         */
        const val SONAR_BITRATE_FLUCTUATION_TRIGGER_ENABLED_KEY = "sonar_isSonarBitrateFluctuationTriggerEnabled"

        /**
         * Used to enable Sonar exception handler.
         */
        const val SONAR_EXCEPTION_HANDLER_ENABLED_KEY = "sonar_isSonarExceptionHandlerEnabled"

        /**
         * Remove the Generators if an exception happened in the generator
         */
        const val SONAR_REMOVE_EVENT_GENERATOR_AFTER_EXCEPTION_ENABLED_KEY = "sonar_isRemoveEventGeneratorAfterExceptionEnabled"

        /**
         * Enables debug logging of Sonar Reports.
         */
        const val SONAR_DEBUG_LOG_REPORTS_ENABLED = "sonar_isDebugLoggingOfSonarReportsEnabled"

        /**
         * Used to enable Sonar bootstrap on playback start.
         */
        const val SONAR_BOOTSTRAP_ON_PLAYBACK_START_ENABLED_KEY = "sonar_isSonarBootstrapOnPlaybackStartEnabled"

        /**
         * Used to enable the PlayerEventGenerator.
         */
        const val SONAR_PLAYER_EVENT_GENERATOR_ENABLED_KEY = "sonar_isPlayerEventGeneratorEnabled"

        /**
         * Used to enable the SyePlayerEventGenerator.
         */
        const val SONAR_SYE_PLAYER_EVENT_GENERATOR_ENABLED_KEY = "sonar_isSyePlayerEventGeneratorEnabled"

        /**
         * Used to enable on cadence metrics for SYE.
         */
        const val SONAR_SYE_METRICS_ON_CADENCE_ENABLED_KEY = "sonar_isSyeMetricsOnCadenceEnabled"

        /**
         * Used to enable Sonar Notification Event propagation.
         */
        const val SONAR_NOTIFICATION_EVENT_ENABLED_KEY = "sonar_isSonarNotificationEventEnabled"

        /**
         * Enables the debug notification.
         */
        const val SONAR_DEBUG_NOTIFICATION_ENABLED_KEY = "sonar_isSonarDebugNotificationEnabled"

        /**
         * Error code for the debug Sonar notification error.
         */
        const val SONAR_DEBUG_NOTIFICATION_ERROR_CODE_KEY = "sonar_sonarDebugNotificationErrorCode"

        /**
         * This property can be used to enable SonarSDK to report on rebuffer end event.
         */
        const val SONAR_REPORT_ON_REBUFFER_END_ENABLED_KEY = "sonar_isReportOnRebufferEndEnabled"

        /**
         * This property can be used to enable SonarSDK to report on SYE fallback.
         */
        const val SONAR_SYE_FALLBACK_TRIGGER_ENABLED_KEY = "sonar_isSyeFallbackTriggerEnabled"

        /**
         * This property can be used to enable SonarSDK to report on playback restart.
         */
        const val SONAR_PLAYBACK_RESTART_TRIGGER_ENABLED_KEY = "sonar_isPlaybackRestartTriggerEnabled"

        /**
         * This property can be used to enable the use of SonarUXObservationController
         */
        const val SONAR_OBSERVATION_CONTROLLER_ENABLED_KEY = "sonar_isSonarObservationControllerEnabled"

        /**
         * This property can be used to specify whether SONAR CDN Ranking request is enabled
         */
        const val SONAR_CDN_RANKING_ENABLED_KEY = "sonar_isSonarCdnRankingEnabledV2"

        /**
         * This property can be used to specify whether the GET endpoint of SONAR CDN Ranking should be used
         */
        const val SHOULD_SONAR_CDN_RANKING_USE_GET_KEY = "sonar_shouldSonarCdnRankingUseGet"

        /**
         * This property can be used to specify whether requests are send based on a cadence for SONAR CDN Ranking
         */
        const val SHOULD_SONAR_CDN_RANKING_USE_CADENCE_KEY = "sonar_shouldSonarCdnRankingUseCadence"

        /**
         * This property can be used to specify the cadence on which Ranking request are sent for SONAR CDN Ranking
         */
        const val SONAR_CDN_RANKING_CADENCE_MILLIS_KEY = "sonar_sonarCdnRankingCadenceMillis"

        /**
         * This property can be used to specify the request size in bytes for SONAR CDN Ranking requests
         */
        const val SONAR_CDN_RANKING_REQUEST_SIZE_BYTES_KEY = "sonar_sonarCdnRankingRequestSizeBytes"

        /**
         * This property can be used to specify the delay on session start for SONAR CDN Ranking requests
         */
        const val SONAR_CDN_RANKING_SESSION_START_DELAY_MILLIS_KEY = "sonar_sonarCdnRankingSessionStartDelayMillis"

        /**
         * This property can be used to specify the manifest request timeout period for SONAR CDN Ranking
         */
        const val SONAR_CDN_RANKING_MANIFEST_REQUEST_TIMEOUT_MILLIS_KEY = "sonar_sonarCdnRankingManifestRequestTimeoutMillis"

        /**
         * This property can be used to set the max retries for a SONAR CDN Ranking manifest request
         */
        const val SONAR_CDN_RANKING_MANIFEST_REQUEST_MAX_RETRIES_KEY = "sonar_sonarCdnRankingManifestRequestMaxRetries"

        /**
         * This property can be used to enable the Sonar Proactive Network Degradation Trigger
         */
        const val SONAR_PROACTIVE_NETWORK_DEGRADATION_TRIGGER_ENABLED_KEY = "sonar_isSonarProactiveNetworkDegradationTriggerEnabled"
    }

    override fun updateKeys(key: String, value: String) { }
}
