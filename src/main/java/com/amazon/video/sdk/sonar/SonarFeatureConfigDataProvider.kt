package com.amazon.video.sdk.sonar

import com.amazon.avod.media.MediaSystem

/**
 * SonarFeatureConfigDataProvider
 * Default implementation to represent sonar configuration data
 */
public class SonarFeatureConfigDataProvider : SonarFeatureConfigProvider {
    /**
     * The unchecked cast throws at call time unless the media system's value implements
     * SonarPreferences.
     */
    override fun get(): SonarFeatureConfig = SonarFeatureConfigData(
        MediaSystem.getInstance().sonarConfigInterface as SonarPreferences
    )
}
