/*
 * Implements the Sonar feature by forwarding each call to a SonarClientSDK, by default the one
 * held by the MediaSystem singleton. Replacing the config pushes its preferences to that SDK
 * before storing it, and UX listeners are registered directly with the SDK.
 */
package com.amazon.video.sdk.sonar

import com.amazon.avod.media.MediaSystem
import com.amazon.video.sdk.CustomerTroubleshootingFeedback

/**
 * SonarFeatureImpl
 * The default implementer of a [SonarFeature]
 *
 */
public open class SonarFeatureImpl(
    private var _sonarFeatureConfig: SonarFeatureConfig,
    private val sonarClientSDK: SonarClientSDK = MediaSystem.getInstance().sonarClientSDK as SonarClientSDK
) : SonarFeature {
    override var sonarFeatureConfig: SonarFeatureConfig
        get() = _sonarFeatureConfig
        set(newFeatureConfig) {
            // Push the preferences down to sonar
            sonarClientSDK.updatePreferences(newFeatureConfig.sonarPreferences)
            // The SDK update runs first, so if it throws, the previous config stays in place.
            _sonarFeatureConfig = newFeatureConfig
        }

    override fun offUxNotification(listener: SonarUxEventListener) {
        sonarClientSDK.unregisterUxNotificationListener(listener)
    }

    override fun onUxNotification(listener: SonarUxEventListener) {
        sonarClientSDK.registerOnUxNotificationListener(listener)
    }

    override fun submitFeedback(customerFeedback: CustomerTroubleshootingFeedback) {
        sonarClientSDK.submitFeedback(customerFeedback)
    }
}
