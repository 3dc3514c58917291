package com.amazon.video.sdk.sonar

/**
 * SonarFeatureConfigProvider
 * Interface to provide sonar configuration data
 */
public interface SonarFeatureConfigProvider {
    /**
     * Provide sonar configuration data
     */
    public fun get(): SonarFeatureConfig
}
