package com.amazon.video.sdk.sonar

/**
 * SonarFeatureConfigData
 * Data class to represent configuration data for the Sonar Feature
 */
public data class SonarFeatureConfigData(
    override val sonarPreferences: SonarPreferences
) : SonarFeatureConfig
