package com.amazon.avod.media.playback.reporting.aloysius.metadata

/**
 * This class defines Aloysius custom metadata "CacheMetricsType" and its valid values.
 */
enum class CacheMetricsType {
    /**
     * Values of the CacheMetricsType metadata, from nothing cached to fully cached.
     */
    NOT_CACHED,
    PARTIALLY_CACHED,
    FULLY_CACHED,
    FULLY_CACHED_NO_AUDIO,
    DOWNLOADED_PRE_INIT,
    STREAMING_PRE_INIT
}
