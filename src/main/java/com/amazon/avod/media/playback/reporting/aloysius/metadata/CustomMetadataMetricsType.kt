package com.amazon.avod.media.playback.reporting.aloysius.metadata

/***
 * Custom metadata metrics type sent to Aloysius.
 */
enum class CustomMetadataMetricsType {
    /**
     * Each constant names one custom metadata metric reported to Aloysius.
     */
    PlayerAndroidCacheHit,
    PlayerAndroidPRSCacheHit,
    PlayerAndroidManifestCacheHit
}
