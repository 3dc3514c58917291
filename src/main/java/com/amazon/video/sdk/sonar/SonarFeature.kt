package com.amazon.video.sdk.sonar

import com.amazon.video.sdk.CustomerTroubleshootingFeedback
import com.amazon.video.sdk.Feature

/**
 * Feature for Sonar
 *
 * SonarFeature implementations will assert the state represented
 * by the SonarFeatureConfig.
 *
 */
public interface SonarFeature : Feature {
    /**
     * Configuration used by the [Feature] instance.
     *
     * Features accessing configuration values at runtime are encouraged to
     * use the live configuration to ensure features always have up to date
     * configuration values whilst they are registered.
     */
    public var sonarFeatureConfig: SonarFeatureConfig

    /**
     * Starts listening for sonar UX notifications.
     * Simply provide the [SonarUxEventListener] for the desired state
     */
    public fun onUxNotification(listener: SonarUxEventListener)

    /**
     * Stops listening for sonar UX notifications.
     * Simply provide the [SonarUxEventListener] for the desired state
     */
    public fun offUxNotification(listener: SonarUxEventListener)

    /**
     * Submit [CustomerTroubleshootingFeedback] to SonarClientSDK Module for end to end processing of user feedback.
     */
    public fun submitFeedback(customerFeedback: CustomerTroubleshootingFeedback)
}
