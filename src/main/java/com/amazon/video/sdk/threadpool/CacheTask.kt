package com.amazon.video.sdk.threadpool

import com.amazon.avod.media.playback.MultiviewType
import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.contentcache.CacheRequest
import com.amazon.avod.media.contentcache.VideoCacheManager
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.content.CacheConfig
import com.amazon.video.sdk.content.CacheContentConfig
import com.amazon.video.sdk.content.CacheLevel
import com.amazon.video.sdk.content.CachePriority
import com.amazon.video.sdk.content.LocalContentManagerConfig
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.VideoType
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.amazon.video.sdk.utils.LiveAudioStreamMatcherUtils
import com.amazon.video.sdk.utils.PlaybackUtils
import com.amazon.video.sdk.utils.PlaybackUtilsImpl
import com.google.common.base.Objects
import com.google.common.collect.ImmutableList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.comparisons.compareValues

/**
 * Cache Task that trigger the cache request to WhisperCache.
 * This class implements Comparable<CacheTask> so that tasks can be ordered by their priority
 * @param cachePriority is the priority level of the task. Defaults to MEDIUM
 * @param submissionTime is the time at which this task is submitted to the queue
 * @param cacheContentConfigList is the list contain the cache spec for this particular task
 * @param videoCacheManager is the current instance of the cache manager to begin the cache request.
 * @param videoSpecUtil builds the video specification and options of each cache request
 * @param localContentManagerConfig is the client specified config
 * @param mtaUtils is the wrapper for multitrack audio utils
 */
open class CacheTask internal constructor(private val cachePriority: CachePriority = CachePriority.MEDIUM, private val submissionTime: TimeSpan, private val cacheContentConfigList: List<CacheContentConfig>, private val videoCacheManager: VideoCacheManager, private val videoSpecUtil: VideoSpecUtil = VideoSpecUtil(),
                     private val localContentManagerConfig: LocalContentManagerConfig, private val mtaUtils: MultiTrackAudioUtils = MultiTrackAudioUtils(),
                     private val playbackUtils: PlaybackUtils = PlaybackUtilsImpl, /** The interface class for getting audio track ids from stream matchers for live content content  */
                     private val liveAudioStreamMatcherUtils: LiveAudioStreamMatcherUtils = LiveAudioStreamMatcherUtils) : Runnable, Cloneable, Comparable<CacheTask> {
    /**
     * Set by interrupt() from another thread and cleared when run() stops on it, so a later run of
     * this instance starts uncancelled.
     */
    private val isCancelled = AtomicBoolean(false)

    private var currentInitialAudioTrackId: String? = null
    private val isGettingPlaybackResources = AtomicBoolean(false)

    private var currentContentConfig: ContentConfig? = null

    /**
     * Only constructor arguments are copied, so the clone starts uncancelled with no current
     * config or track. It keeps the same priority and submission time, so it equals this task and
     * keeps its place in the queue order.
     */
    public override fun clone(): CacheTask {
        return CacheTask(cachePriority, submissionTime, cacheContentConfigList, videoCacheManager, videoSpecUtil, localContentManagerConfig, mtaUtils, playbackUtils, liveAudioStreamMatcherUtils)
    }

    /** Entry point for the cache by the executing thread
     * Runnable run() has no args */
    override fun run() {
        try {
            PlayerDLog.devf("LocalContentManager: Starting task to cache content")
            val cacheRequests: MutableList<CacheRequest> = ArrayList()
            // Create a cache request from a list of cache content's video specs
            for (cacheContentSpec: CacheContentConfig in cacheContentConfigList) {
                // Cancellation is checked between the costly steps. A stop drops every request
                // built so far, including those for earlier configs, and nothing reaches the cache
                // manager.
                if (isCancelled.get()) {
                    PlayerDLog.warnf("LocalContentManager: Caching Interrupted at start of execute")
                    isCancelled.set(false)
                    return
                }
                val cacheConfig: CacheConfig = cacheContentSpec.cacheConfig
                val contentConfig: ContentConfig = cacheContentSpec.contentConfig
                val isLive: Boolean = contentConfig.videoType.isLive
                // Live content gets no track ids; its audio is chosen by liveAudioLanguage
                // instead.
                val audioTrackIds: ImmutableList<String> = if (isLive) ImmutableList.of() else mtaUtils.generateAudioTrackIdsFromStreamMatchers(cacheContentSpec.audioStreamMatchers)
                // The first track id is the initial track, and it is null when the list is empty.
                currentInitialAudioTrackId = if (audioTrackIds.size > 0) audioTrackIds.get(0) else null
                var liveAudioLanguage: String? = null
                if (isLive) {
                    liveAudioLanguage = mtaUtils.generateLiveAudioLanguageFromAudioStreamMatchers(cacheContentSpec.audioStreamMatchers)
                }
                if (isCancelled.get()) {
                    PlayerDLog.warnf("LocalContentManager: Caching Interrupted at start of execute")
                    isCancelled.set(false)
                    return
                }
                // Remembered so that interrupt() can cancel the pending playback resources request
                currentContentConfig = contentConfig
                // True only while resources are fetched, so interrupt() cancels the network
                // request only during this call.
                isGettingPlaybackResources.set(true)
                val playbackResources: PlaybackResourcesInterface? = getPlaybackResources(contentConfig, currentInitialAudioTrackId, cacheConfig.cachingLevel)
                isGettingPlaybackResources.set(false)
                if (isCancelled.get()) {
                    PlayerDLog.warnf("LocalContentManager: Caching Interrupted at start of execute")
                    isCancelled.set(false)
                    return
                }
                // 2. Create VideoSpecification. Use createVideoSpec from VideoSpecUtils
                val videoSpec: VideoSpecification = videoSpecUtil.createVideoSpec(contentConfig, getCacheDuration(), audioTrackIds, currentInitialAudioTrackId, playbackResources,
                        MultiviewType.NONE,
                        true, liveAudioLanguage
                )
                // 3. Create videoOptions. Use createVideoOptions from VideoSpecUtils
                val videoOptions: VideoOptions = videoSpecUtil.createVideoOptions(contentConfig, localContentManagerConfig.clientId)
                // 4A. Create CacheRequest with cacheConfig details
                val cacheRequest: CacheRequest = CacheRequest.newBuilder()
                        .setVideoSpecification(videoSpec)
                        .setVideoOptions(videoOptions)
                        .setSource(cacheConfig.source) // String identifier for client that is being used
                        .setCacheLevel(cacheConfig.cachingLevel)
                        .setCachePriority(cacheConfig.cachePriority)
                        .setRequestSubmissionTime(submissionTime)
                        .setIsEntitledToWatch(true)
                        .setIsDeferrable(cacheConfig.isDeferrable)
                        .build()
                if (isCancelled.get()) {
                    PlayerDLog.warnf("LocalContentManager: Caching Interrupted before queuing cache call via WhisperCache")
                    isCancelled.set(false)
                    return
                }
                cacheRequests.add(cacheRequest)
            }
            // Pass all cache requests to whisper cache
            if (cacheRequests.size == 0) {
                return
            } else if (cacheRequests.size == 1) {
                videoCacheManager.cacheTitle(cacheRequests.get(0))
            } else {
                videoCacheManager.cacheTitleList(ImmutableList.copyOf(cacheRequests))
            }
        } catch (e: InterruptedException) {
            // Clears the flag so a later run starts fresh; the requests collected so far are
            // dropped.
            isCancelled.set(false)
            return
        }
    }

    private fun generateAudioTrackIds(cacheContentConfig: CacheContentConfig): ImmutableList<String> {
        val streamMatchers: List<AudioStreamMatcher>
        streamMatchers = when (cacheContentConfig.contentConfig.videoType) {
            VideoType.Live -> {
                liveAudioStreamMatcherUtils.getLiveAudioStreamMatchers()
            }
            else -> {
                cacheContentConfig.audioStreamMatchers
            }
        }
        return mtaUtils.generateAudioTrackIdsFromStreamMatchers(streamMatchers)
    }

    /**
     * Retrieves the playback resources based on the content type and parameters from the given content configuration.
     *
     * @param contentConfig The configuration of the content being played. Must not be null.
     * @param initialAudioTrackId The ID of the initial audio track. Can be null.
     * @param cacheLevel The desired level of caching to apply.
     * @return A PlaybackResourcesInterface object representing the playback resources fetched, or null
     * if none are fetched for this content.
     */
    private fun getPlaybackResources(contentConfig: ContentConfig, initialAudioTrackId: String?, cacheLevel: CacheLevel?): PlaybackResourcesInterface? {
        // Live always fetches resources, using CONTENT_CACHE for ULTRA_DATA_SAVER and LIVE_CACHE
        // otherwise. VOD and Trailer fetch only when both config checks pass. All other types, and
        // failed checks, return null.
        val contentType: VideoType = contentConfig.videoType
        return when (contentType) {
            VideoType.Live -> playbackUtils.getPlaybackResources(contentConfig, initialAudioTrackId,
                    PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(null, null)
                            .getSchemeType(), contentConfig.playbackExperiences, true, false, ConsumptionType.Streaming,
                    if (cacheLevel === CacheLevel.ULTRA_DATA_SAVER) ContentSessionType.CONTENT_CACHE else ContentSessionType.LIVE_CACHE, false)
            VideoType.VOD, VideoType.Trailer -> if (PlaybackResourcesV2Config.getInstance().shouldCallPrsV2Service(contentConfig.playbackEnvelope, ContentType.Feature)
                    && PlaybackResourcesV2Config.getInstance().shouldCacheTaskGetPlaybackResources()) {
                playbackUtils.getPlaybackResources(contentConfig, initialAudioTrackId,
                        PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(null, null).getSchemeType(),
                        contentConfig.playbackExperiences, true, false, ConsumptionType.Streaming, ContentSessionType.CONTENT_CACHE, false)
            } else {
                null
            }
            else -> null
        }
    }

    private fun getCacheDuration(): TimeSpan {
        val clientRequestedDuration: TimeSpan? = localContentManagerConfig.cacheDuration
        // compareValues ranks null below any value, so a null duration gives the minimum. For
        // example, 30s gives 30s, while 5s, 8s or null give 8s.
        return if (compareValues(clientRequestedDuration, MIN_CACHE_DURATION_TIMESPAN) > 0) {
            localContentManagerConfig.cacheDuration!!
        } else {
            MIN_CACHE_DURATION_TIMESPAN
        }
    }

    /**
     * Called from a submitting thread while run() may be executing on the worker.
     */
    fun interrupt() {
        isCancelled.set(true)
        if (isGettingPlaybackResources.get()) {
            currentContentConfig?.let { contentConfig ->
                playbackUtils.cancelNetworkRequestForPlaybackResources(contentConfig, currentInitialAudioTrackId,
                        PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(null, null).getSchemeType(),
                        currentContentConfig?.playbackExperiences!!, true, false, ConsumptionType.Streaming, ContentSessionType.LIVE_CACHE, false)
            }
        }
    }

    /**
     * Guava hashcode
     * @return hashcode value for this object
     */
    public override fun hashCode(): Int {
        // Uses the same three fields as equals, so equal tasks hash alike in queuedRequests.
        return Objects.hashCode(cachePriority, submissionTime, cacheContentConfigList)
    }

    /**
     * Comparable class compareTo override for PriorityBlockingQueue
     * @param other
     * @return a negative Integer, zero, or a positive Integer if this object is less than, equal
     * to, or greater than the specified object.
     */
    override fun compareTo(other: CacheTask): Int {
        // PriorityBlockingQueue takes the least element first, so a negative result puts this task
        // ahead. With equal priority, the later submission wins. Otherwise the higher level wins:
        // if this level is 3 and other's is 1, 1.compareTo(3) is -1 and this runs first. Equal
        // priority and time give 0 even when the config lists differ.
        return if (other.cachePriority == cachePriority) {
            // if priorities match, the task with the later submission time comes first
            other.submissionTime.compareTo(submissionTime)
        } else other.cachePriority.getLevel().compareTo(cachePriority.getLevel())
        // Priorities don't match. The task with the higher level comes first
    }

    /**
     * Guava
     * @param other
     * @return True if two objects are equal
     */
    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null) {
            return false
        }
        val task: CacheTask? = other as? CacheTask
        if (task == null) {
            return false
        }
        return Objects.equal(cachePriority, task.cachePriority) &&
                Objects.equal(submissionTime, task.submissionTime) &&
                Objects.equal(cacheContentConfigList, task.cacheContentConfigList)
    }

    companion object {
        /**
         * Lower bound for the cache duration passed to each video specification.
         */
        val MIN_CACHE_DURATION_TIMESPAN: TimeSpan = TimeSpan.fromSeconds(8.0)
    }
}
