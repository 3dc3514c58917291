package com.amazon.video.sdk.sonar

import com.amazon.avod.media.TimeSpan

/**
 * Every member is read-only, so changing a setting means building a new instance and assigning a
 * new SonarFeatureConfig, which SonarFeatureImpl then forwards to
 * SonarClientSDK.updatePreferences. SonarFeatureConfigDataProvider obtains the default instance by
 * casting the media system's sonar config, so whatever object sits there must implement this whole
 * interface.
 */
public interface SonarPreferences {
    /**
     * Declaration order fixes the ordinals, from VERBOSE = 0 to ERROR = 3. Enum compareTo and any
     * ordinal-based storage depend on this order, so reordering or inserting levels changes how
     * stored or compared values map.
     */
    public enum class NotificationLevel {
        VERBOSE,
        INFO,
        WARN,
        ERROR
    }

    /**
     * The primary download scalar factor for this preference.
     * This implies the percentage of bandwidth to use for primary download.
     *
     * @return float containing the primary download factor.
     */
    public val primaryDownloadScalarFactor: Float

    /** Sonar Sdk enable setting on Live. **/
    public val isSonarSdkEnabledOnLive: Boolean

    /** Sonar Sdk enable setting on Vod. **/
    public val isSonarSdkEnabledOnVOD: Boolean

    /** Http primary download preference **/
    public val isPrimaryDownloadEnabled: Boolean

    /**
     * Enable or disable sonar mitigation.
     */
    public val isSonarMitigationsEnabled: Boolean

    /**
     * Enable or disable sonar Sdk.
     */
    public val isSonarSdkEnabled: Boolean

    /**
     * Enable or disable Sonar traceroute action.
     */
    public val isSonarTracerouteActionEnabled: Boolean

    /** Enable or disable the rebuffer trigger for all session types.
     */
    public val isRebufferTriggerEnabledForAllSessionTypes: Boolean

    /** Enable or disable cleaning the metric data after a report is submitted.
     */
    public val isCleanMetricDataAfterReportSubmittedEnabled: Boolean

    /**
     * Enable or disable triggering new notifications into Sonar as needed.
     */
    public val isSonarNotificationsEnabled: Boolean

    /**
     * Enable or disable Sonar proactive report triggers.
     */
    public val isSonarProactiveReportTriggerEnabled: Boolean

    /**
     * Enable or disable low quality playback trigger
     */
    public val isSonarLowQualityPlaybackTriggerEnabled: Boolean

    /**
     * Enable or disable network outage overriding
     */
    public val isSonarNetworkOutageOverrideEnabled: Boolean

    /**
     * Enable or disable network outage trigger
     */
    public val isSonarNetworkOutageTriggerEnabled: Boolean

    /**
     * Enable or disable sonar switch CDN mitigation
     */
    public val isSonarSwitchCDNMitigationEnabled: Boolean

    /**
     * Enable or disable sonar update settings mitigation.
     */
    public val isSonarUpdateSettingsMitigationEnabled: Boolean

    /**
     * Setting guides the CDN disjoint usage during select asset operations
     */
    public val isSelectAssetDisjointCdnEnabled: Boolean

    /**
     * Enable or disable bootstrapping the Sonar SDK on playback start.
     */
    public val isSonarBootstrapOnPlaybackStartEnabled: Boolean

    /**
     * Enable or disable the bitrate fluctuation trigger.
     */
    public val isSonarBitrateFluctuationTriggerEnabled: Boolean

    /**
     * Enable or disable Sonar active probing.
     */
    public val isSonarActiveProbingEnabled: Boolean

    // Sonar UX Section
    /**
     * Enable or disable sonar UX.
     */
    public val isSonarUxEnabled: Boolean

    /**
     * Enable or disable user feedback.
     */
    public val isSonarUxFeedbackEnabled: Boolean

    /**
     * Enable or disable Sonar UX mitigations.
     */
    public val isSonarUxMitigationsEnabled: Boolean

    /**
     * Enable or disable Sonar UX troubleshooting.
     */
    public val isSonarUxTroubleshootingEnabled: Boolean

    /**
     * Enable or disable UX notification mitigations.
     */
    public val isSonarUxNotificationMitigationEnabled: Boolean

    /**
     * The interface gives no default getters, so adding a member like these four flags breaks
     * every implementing class until it supplies a value.
     */
    public val isSonarPlayerCreatedEventEnabled: Boolean

    public val isSonarPlayerClosedEventEnabled: Boolean

    public val isSonarSessionContextNotificationEnabled: Boolean

    public val isSonarPlayerMitigationsEnabled: Boolean

    /**
     * The UX notification observation state call to action prefix text which will be utilized for the ObservationState.
     */
    public val sonarUxObservationCallToActionPrefixText: String

    /**
     * The UX notification observation state call to action text which will be utilized for the ObservationState.
     */
    public val sonarUxObservationCallToActionText: String

    /**
     * The UX notification observation state call to action postfix text which will be utilized for the ObservationState.
     */
    public val sonarUxObservationCallToActionPostfixText: String

    /**
     * The UX notification observation state call to action duration.
     */
    public val sonarUxObservationCallToActionDuration: TimeSpan

    /**
     * The UX notification observation state cooldown.
     */
    public val sonarUxObservationCooldown: TimeSpan

    /**
     * Enable or disable UX observation notifications.
     */
    public val isSonarUxObservationNotificationEnabled: Boolean

    /**
     * Sonar notification level for temporary sonar UX notifications
     */
    public val sonarNotificationLevel: NotificationLevel
}
