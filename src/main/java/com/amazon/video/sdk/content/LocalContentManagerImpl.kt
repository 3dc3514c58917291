/*
 * Turns caller requests to cache or clear content into work on the VideoCacheManager. cache groups
 * content configs into CacheTask jobs on a private thread pool, stamping each task from one call
 * with the same request time. clearCache with a list builds a video spec for each content and
 * evicts it at once, using a cache duration never below eight seconds. The no-argument clearCache
 * and clearLiveCache pass straight through to the cache manager.
 */
package com.amazon.video.sdk.content

import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.contentcache.CacheRequest
import com.amazon.avod.media.contentcache.VideoCacheManager
import com.amazon.avod.playback.PlaybackException
import com.amazon.avod.pmet.WhisperCacheMetrics
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.PlayerSdkConfig
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.amazon.video.sdk.threadpool.CacheTask
import com.amazon.video.sdk.threadpool.CacheThreadPoolExecutor
import com.amazon.video.sdk.utils.LiveAudioStreamMatcherUtils
import com.amazon.video.sdk.utils.PlaybackUtils
import com.amazon.video.sdk.utils.PlaybackUtilsImpl
import com.google.common.collect.ImmutableList

class LocalContentManagerImpl internal constructor(
        private val sdkConfig: PlayerSdkConfig,
        private val config: LocalContentManagerConfig,
        private val videoCacheManager: VideoCacheManager,
        private val videoSpecUtil: VideoSpecUtil = VideoSpecUtil(),
        private val mtaUtils: MultiTrackAudioUtils = MultiTrackAudioUtils(),
        private val playbackUtils: PlaybackUtils = PlaybackUtilsImpl,
        private val liveAudioStreamMatcherUtils: LiveAudioStreamMatcherUtils = LiveAudioStreamMatcherUtils,
        private val isCachePriorityEnabled: Boolean = SmoothStreamingPlaybackConfig.INSTANCE.isCachePriorityEnabled()
) : LocalContentManager {

    /**
     * Each LocalContentManagerImpl creates and owns its own pool, so tasks from separate instances
     * are not queued together.
     */
    private val executor = CacheThreadPoolExecutor()

    override fun cache(cacheContentConfigList: List<CacheContentConfig>) {
        PlayerDLog.devf("LocalContentManager: Caching content using Player SDK")

        // Taken once before any submission so that every task from this call carries the same
        // timestamp.
        val requestTime = TimeSpan.now()
        // If cache priority is enabled, submit a separate task for each priority, in priority order
        if (isCachePriorityEnabled) {
            // Each config lands in the one task whose priority equals its own, and priorities with
            // no matching configs submit nothing. For example, three configs where two share a
            // priority and the third has another give two tasks, of two and of one config.
            for (cachePriority in CachePriority.values()) {
                val cacheContentConfigListWithSamePriority = cacheContentConfigList.filter { cacheContentConfig ->
                    cacheContentConfig.cacheConfig.cachePriority == cachePriority
                }
                if (cacheContentConfigListWithSamePriority.isNotEmpty()) {
                    executor.submit(CacheTask(cachePriority, requestTime, cacheContentConfigListWithSamePriority, videoCacheManager, videoSpecUtil, config, mtaUtils, playbackUtils, liveAudioStreamMatcherUtils))
                }
            }
        } else {
            // With priority disabled, the whole list goes into one MEDIUM task whatever priority
            // each config holds, and an empty list still submits a task.
            executor.submit(CacheTask(CachePriority.MEDIUM, requestTime, cacheContentConfigList, videoCacheManager, videoSpecUtil, config, mtaUtils, playbackUtils, liveAudioStreamMatcherUtils))
        }
    }

    @Throws(PlaybackException::class)
    override fun clearCache(contentList: List<ContentConfig>) {
        val cacheReqs = ArrayList<CacheRequest>()
        for (contentConfig in contentList) {
            // If building a spec or evicting throws, the loop stops, and contents earlier in the
            // list stay evicted.
            val videoSpecs = videoSpecUtil.createVideoSpec(
                    contentConfig,
                    getCacheDuration(),
                    ImmutableList.of(),
                    null,
                    null,
                    MultiviewType.NONE,
                    true)
            val videoOptions = videoSpecUtil.createVideoOptions(contentConfig, config.clientId)
            val cacheReq = CacheRequest.newBuilder()
                    .setVideoSpecification(videoSpecs)
                    .setVideoOptions(videoOptions)
                    .build()
            cacheReqs.add(cacheReq)
            // Eviction happens per content inside the loop, tagged with the CLEAR_CACHE reason,
            // rather than after all specs are built.
            videoCacheManager.evict(videoSpecs, WhisperCacheMetrics.CacheEviction.CLEAR_CACHE, null)
        }
    }

    override fun clearCache() = videoCacheManager.clearCache()

    override fun clearLiveCache(unlockLiveCache: Boolean) = videoCacheManager.clearLiveCache(unlockLiveCache)

    private fun getCacheDuration(): TimeSpan {
        // The configured duration is used only when strictly longer than the minimum. A null
        // duration, 5 s or exactly 8 s all give 8 s, while 30 s gives 30 s.
        if (config.cacheDuration != null && config.cacheDuration!!.compareTo(MIN_CACHE_DURATION_TIMESPAN) > 0) return config.cacheDuration!!
        return MIN_CACHE_DURATION_TIMESPAN
    }

    companion object {
        /**
         * Lower bound applied by getCacheDuration to the duration used when building specs for
         * eviction.
         */
        private val MIN_CACHE_DURATION_TIMESPAN: TimeSpan = TimeSpan.fromSeconds(8.0)
    }
}
