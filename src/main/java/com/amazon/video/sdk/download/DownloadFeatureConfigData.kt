/*
 * Holds download feature settings as a data class, with a shared default instance.
 */
package com.amazon.video.sdk.download

/**
 * Download feature-related config values.
 */
data class DownloadFeatureConfigData(override val minimumDownloadProgressForPlayback: Double) : DownloadFeatureConfig {
    companion object {
        /**
         * Minimum progress 0.0, so any progress meets it.
         */
        val defaultConfig = DownloadFeatureConfigData(0.0)
    }
}
