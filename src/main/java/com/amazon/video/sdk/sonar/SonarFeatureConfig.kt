package com.amazon.video.sdk.sonar

/**
 * SonarFeatureConfig
 * Configuration for the Sonar Feature
 */
public interface SonarFeatureConfig {
    /**
     * Configuration object containing preferences
     * for the sonar sdk
     */
    public val sonarPreferences: SonarPreferences
}
