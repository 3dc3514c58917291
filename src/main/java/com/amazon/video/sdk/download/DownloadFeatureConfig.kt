package com.amazon.video.sdk.download

/**
 * Download feature-related config values.
 */
interface DownloadFeatureConfig {
    // Minimum downloaded progress before content is available for playback.
    val minimumDownloadProgressForPlayback: Double
}
