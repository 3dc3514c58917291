/*
 * Collects cache-hit facts for one playback and sends them as custom metadata events to an
 * optional reporter. Callers set the data source and the PRS and manifest hit flags, then call a
 * report method. The PRS and manifest reports each clear all three fields afterwards, so whichever
 * runs first wipes the state the other would have sent. The pre-init report reads only its
 * argument and leaves the stored state alone.
 */
package com.amazon.avod.qos.metadata

import com.amazon.avod.media.playback.PlaybackDataSource
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataEvent
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataReporter
import com.amazon.avod.media.playback.reporting.aloysius.metadata.CacheMetricsType
import com.amazon.avod.media.playback.reporting.aloysius.metadata.CustomMetadataMetricsType
import com.google.common.collect.ImmutableMap

/**
 * When the reporter is null, no report call sends anything, but the PRS and manifest reports still
 * reset the stored state.
 */
class CacheMetricsReporter(private val aloysiusCustomMetadataReporter: AloysiusCustomMetadataReporter?) {
    private var isPRSCacheHit = false
    private var isManifestCacheHit = false
    private var dataSourceStatus: PlaybackDataSource = PlaybackDataSource.STREAMING

    /**
     * Sends the cache subtype mapped from the stored data source, plus the PRS flag as text. For
     * example, FULLY_CACHED_SESSION_PRESTARTED with the flag set to true sends FULLY_CACHED and
     * "true".
     */
    fun reportPRSCacheMetadataEvent() {
        aloysiusCustomMetadataReporter?.reportMetadata(
                AloysiusCustomMetadataEvent(
                        ImmutableMap.of(
                                CustomMetadataMetricsType.PlayerAndroidCacheHit.toString(),
                                CONTENT_STATE_SUBTYPE_MAP[dataSourceStatus].toString(),
                                CustomMetadataMetricsType.PlayerAndroidPRSCacheHit.toString(),
                                isPRSCacheHit.toString())
                )
        )
        reset()
    }

    /**
     * Only the two preinitialized sources produce an event. Any other source is ignored, and no
     * stored field is read or cleared.
     */
    fun reportPreinitMetadataEvent(preInitPlaybackDataSource: PlaybackDataSource) {
        if (preInitPlaybackDataSource == PlaybackDataSource.STREAMING_PREINITIALIZED ||
        preInitPlaybackDataSource == PlaybackDataSource.DOWNLOADED_PREINITIALIZED) {
            aloysiusCustomMetadataReporter?.reportMetadata(
                    AloysiusCustomMetadataEvent(
                            ImmutableMap.of(
                                    CustomMetadataMetricsType.PlayerAndroidCacheHit.toString(),
                                    PRE_INIT_SUBTYPE_MAP[preInitPlaybackDataSource].toString())
                    )
            )
        }
    }

    fun reportManifestCacheMetadataEvent() {
        aloysiusCustomMetadataReporter?.reportMetadata(
                AloysiusCustomMetadataEvent(
                        ImmutableMap.of(
                                CustomMetadataMetricsType.PlayerAndroidManifestCacheHit.toString(),
                                isManifestCacheHit.toString())
                )
        )
        reset()
    }

    fun setDataSourceStatus(dataSource: PlaybackDataSource) {
        dataSourceStatus = dataSource
    }

    fun setIsPRSCacheHit(cached: Boolean) {
        isPRSCacheHit = cached
    }

    fun setIsManifestCacheHit(cached: Boolean) {
        isManifestCacheHit = cached
    }

    /**
     * Restores the starting defaults, so a value left unset before the next report reads as a miss
     * on streaming content.
     */
    private fun reset() {
        isPRSCacheHit = false
        dataSourceStatus = PlaybackDataSource.STREAMING
        isManifestCacheHit = false
    }

    /**
     * Maps several sources to one subtype. A prestarted session counts as FULLY_CACHED or
     * NOT_CACHED depending on whether it is fully cached, and DOWNLOADED counts as NOT_CACHED.
     */
    private val CONTENT_STATE_SUBTYPE_MAP: ImmutableMap<PlaybackDataSource, CacheMetricsType> = ImmutableMap.builder<PlaybackDataSource, CacheMetricsType>()
            .put(PlaybackDataSource.FULLY_CACHED, CacheMetricsType.FULLY_CACHED)
            .put(PlaybackDataSource.FULLY_CACHED_SESSION_PRESTARTED, CacheMetricsType.FULLY_CACHED)
            .put(PlaybackDataSource.SESSION_PRESTARTED, CacheMetricsType.NOT_CACHED)
            .put(PlaybackDataSource.FULLY_CACHED_NO_AUDIO, CacheMetricsType.FULLY_CACHED_NO_AUDIO)
            .put(PlaybackDataSource.PARTIALLY_CACHED, CacheMetricsType.PARTIALLY_CACHED)
            .put(PlaybackDataSource.STREAMING, CacheMetricsType.NOT_CACHED)
            .put(PlaybackDataSource.DOWNLOADED, CacheMetricsType.NOT_CACHED)
            .build()
    private val PRE_INIT_SUBTYPE_MAP: ImmutableMap<PlaybackDataSource, CacheMetricsType> = ImmutableMap.builder<PlaybackDataSource, CacheMetricsType>()
            .put(PlaybackDataSource.DOWNLOADED_PREINITIALIZED, CacheMetricsType.DOWNLOADED_PRE_INIT)
            .put(PlaybackDataSource.STREAMING_PREINITIALIZED, CacheMetricsType.STREAMING_PRE_INIT)
            .build()
}
