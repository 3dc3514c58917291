/*
 * Base adaptive-bitrate heuristic that tracks which stream downloaders are enabled, starts video
 * fragment downloads at a chosen bitrate, and pulls the other active streams along to the same
 * playback time. initialize must run first, because every stream and download helper goes through
 * the callbacks and manifest streams it stores; setStreamHandle then registers active streams and
 * picks the video stream. Finished downloads arrive through reportDownloadProgress, which feeds
 * throughput and latency into moving estimators and then re-runs bufferStateChanged. When all
 * downloaders are enabled and idle and the non-video streams have caught up, the subclass's
 * onHeuristicsReady chooses the next download.
 */
package com.amazon.avod.content.dash.quality.heuristic

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.dash.quality.heuristic.util.MovingEstimator
import com.amazon.avod.content.smoothstream.manifest.StreamIndex
import com.amazon.avod.content.urlvending.QoeConfigInterface
import com.amazon.avod.util.PlayerDLog
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlin.time.TimeSource

abstract class AbstractHeuristics protected constructor(config: HeuristicsConfig) : Heuristics {
    /**
     * Set only by initialize, so isInitialized reports whether it has run; any use of it before
     * then throws.
     */
    private lateinit var callbacks: HeuristicsCallbacks

    /**
     * Stays 0 until setStreamHandle registers a video stream; every internal helper that takes no
     * stream id acts on this stream.
     */
    private var videoStreamId: Int = 0
    internal var titleId = ""
    /**
     * NaN until the first video download starts, then the bitrate in Mb/s of the latest started
     * video download.
     */
    internal var prevBitrateMbps = Double.NaN

    protected var playbackState = HeuristicsPlaybackState.NotPlaying
    protected var config = config
    protected val bandwidthEstimatorMbps = MovingEstimator(ESTIMATOR_WINDOW_SIZE)
    protected val bandwidthPredictionErrorEstimatorMbps = MovingEstimator(ESTIMATOR_WINDOW_SIZE)
    protected val latencyEstimatorMs = MovingEstimator(ESTIMATOR_WINDOW_SIZE)

    private var streams = listOf<StreamIndex>()
    /**
     * Indexed by stream id and sized to the manifest's stream count in initialize.
     */
    private var isDownloaderEnabled = mutableListOf<Boolean>()
    private val activeStreamIds = mutableListOf<Int>()
    /**
     * Keyed by the handle returned from callbacks.startDownload and removed on the final progress
     * report, so an empty map means no download is outstanding.
     */
    private val downloadStartTimes = mutableMapOf<Long, TimeSource.Monotonic.ValueTimeMark>()

    private val allDownloadersEnabled: Boolean
        get() {
            // With no active streams, this getter and allDownloadersDisabled both report true.
            if (activeStreamIds.isEmpty()) {
                return true
            }
            for (streamId in activeStreamIds) {
                if (!isDownloaderEnabled[streamId]) {
                    return false
                }
            }
            return true
        }

    private val allDownloadersDisabled: Boolean
        get() {
            if (activeStreamIds.isEmpty()) {
                return true
            }
            for (streamId in activeStreamIds) {
                if (isDownloaderEnabled[streamId]) {
                    return false
                }
            }
            return true
        }

    private val allDownloadersIdle: Boolean
        get() = downloadStartTimes.isEmpty()

    private val shortTitleId: String
        get() {
            val length = titleId.length
            // Ids of at least 21 characters log only the 8 characters at indices 13 to 20; shorter
            // ids are logged whole.
            return if (length >= 21) titleId.substring(13, 21) else titleId
        }

    override fun isInitialized(): Boolean = this::callbacks.isInitialized

    override fun getDownloadConfig(): DownloadConfig = config.downloadConfig

    override fun getHeuristicsPlaybackConfig(): HeuristicsPlaybackConfig? = config.heuristicsPlaybackConfig

    override fun getQoeConfig(): QoeConfigInterface = config.qoeConfig

    override fun getSettingsId(): String = config.heuristicsSettingsId

    override fun getProfileId(): String = config.heuristicsProfileId

    override fun getStreamBehavior(): StreamBehavior = StreamBehavior.DEFAULT

    /**
     * The estimator holds Mb/s, so multiplying by 1e6 and dividing by 8 gives bytes per second,
     * e.g. 8 Mb/s becomes 1,000,000 B/s.
     */
    @Synchronized
    override fun getBandwidthAverageBytesPerSecond(): Long = (bandwidthEstimatorMbps.mean() * 1e6 / 8.0).toLong()

    @Synchronized
    override fun getBandwidthStandardDeviationBytesPerSecond(): Long = (bandwidthEstimatorMbps.std() * 1e6 / 8.0).toLong()

    @Synchronized
    override fun getBandwidthPredictionErrorAvgBytesPerSecond(): Long = (bandwidthPredictionErrorEstimatorMbps.mean() * 1e6 / 8.0).toLong()

    @Synchronized
    override fun getLatencyAverageMillis(): Long = latencyEstimatorMs.mean().toLong()

    @Synchronized
    override fun getLatencyStandardDeviationMillis(): Long = latencyEstimatorMs.std().toLong()

    override fun getState(): ByteBuffer? = null

    override fun initialize(callbacks: HeuristicsCallbacks, context: ContentSessionContext) {
        this.callbacks = callbacks
        titleId = context.content.titleId
        streams = context.manifest.streams
        // Every downloader starts disabled, so each stream needs a resume before
        // allDownloadersEnabled can hold.
        isDownloaderEnabled = MutableList(streams.size) { false }
    }

    @Synchronized
    override fun reconfigure(config: HeuristicsConfig) {
        this.config = config
    }

    @Synchronized
    override fun setStreamHandle(streamId: Int, handle: Long) {
        activeStreamIds.add(streamId)
        // If several video streams are registered, the last one registered becomes the video
        // stream.
        if (streams[streamId].isVideo) {
            videoStreamId = streamId
        }
    }

    @Synchronized
    override fun setStreamIndex(streamId: Int, fragmentId: Int) {}

    @Synchronized
    override fun resume(streamId: Int) {
        // Repeated resumes do nothing, so onHeuristicsEnabled fires only when enabling this stream
        // leaves all active streams enabled.
        if (isDownloaderEnabled[streamId]) {
            return
        }
        isDownloaderEnabled[streamId] = true
        if (allDownloadersEnabled) {
            onHeuristicsEnabled()
        }
    }

    @Synchronized
    override fun resume() {
        for (streamId in activeStreamIds) {
            resume(streamId)
        }
    }

    @Synchronized
    override fun pause(streamId: Int) {
        // Repeated pauses do nothing, so onHeuristicsDisabled fires only when disabling this
        // stream leaves all active streams disabled.
        if (!isDownloaderEnabled[streamId]) {
            return
        }
        isDownloaderEnabled[streamId] = false
        if (allDownloadersDisabled) {
            onHeuristicsDisabled()
        }
    }

    @Synchronized
    override fun pause() {
        for (streamId in activeStreamIds) {
            pause(streamId)
        }
    }

    /**
     * Offset 0 on the video stream; a result of -1 is treated elsewhere as no missing fragment.
     */
    internal val nextFragmentId: Int
        get() = nextFragmentId(0)

    internal val bufferSeconds: Double
        get() = bufferSeconds(videoStreamId)

    internal val maxBufferSeconds: Double
        get() = maxBufferSeconds(videoStreamId)

    internal fun nextFragmentId(offset: Int) : Int = nextFragmentId(videoStreamId, offset)

    internal fun fragmentSeconds(fragmentId: Int): Double = fragmentSeconds(videoStreamId, fragmentId)

    internal fun fragmentStartSeconds(fragmentId: Int): Double = fragmentStartSeconds(videoStreamId, fragmentId)

    internal fun fragmentEndSeconds(fragmentId: Int): Double = fragmentEndSeconds(videoStreamId, fragmentId)

    internal fun bitratesMbps(fragmentId: Int): List<Double> = bitratesMbps(videoStreamId, fragmentId)

    /**
     * The video fragment is requested first; only if that succeeds are the other streams fetched
     * up to the end time of that fragment.
     */
    internal fun startDownload(fragmentId: Int, bitrateId: Int): Boolean {
        if (startDownload(videoStreamId, fragmentId, bitrateId)) {
            return syncNonVideoStreams(fragmentEndSeconds(fragmentId))
        }
        return false
    }

    private fun nextFragmentId(streamId: Int, offset: Int): Int {
        return callbacks.missingFragment(streamId, offset)
    }

    private fun fragmentSeconds(streamId: Int, fragmentId: Int): Double {
        return streams[streamId].getChunkDurationInNanos(fragmentId) * 1e-9
    }

    private fun fragmentStartSeconds(streamId: Int, fragmentId: Int): Double {
        return streams[streamId].getChunkTimeInNanos(fragmentId) * 1e-9
    }

    private fun fragmentEndSeconds(streamId: Int, fragmentId: Int): Double {
        return fragmentStartSeconds(streamId, fragmentId) + fragmentSeconds(streamId, fragmentId)
    }

    private fun bitratesMbps(streamId: Int, fragmentId: Int): List<Double> {
        return callbacks.filteredFragmentBitrates(streamId, fragmentId)
            .map { it / 1e6 }
    }

    private fun bufferSeconds(streamId: Int): Double {
        // The buffered duration is treated as 100 ns units, e.g. 50,000,000 becomes 5 s.
        return 1e-7 * callbacks.bufferedDuration(streamId).toDouble()
    }

    private fun maxBufferSeconds(streamId: Int): Double {
        // The maximum buffer is treated as milliseconds, unlike bufferSeconds.
        return 1e-3 * callbacks.maxAvailableBufferDuration(streamId).toDouble()
    }

    private fun startDownload(streamId: Int, fragmentId: Int, bitrateId: Int): Boolean {
        // bitrateId indexes the sorted bitrate list, but callbacks.startDownload takes the
        // manifest's quality index, found by matching the bitrate value. If the sorted list is
        // [1M, 3M, 5M] and manifest order is [5M, 1M, 3M], bitrateId 2 maps to 5M and then to
        // index 0; an unmatched value yields -1.
        val bitrates = streams[streamId].getSortedQualityLevels(fragmentId).map { it.bitrate }
        val bitrateIndices = bitrates.indices
        val targetBitrateIndices = bitrateIndices.map { streams[streamId].getQualityLevel(fragmentId, it).bitrate }
        val targetBitrateIndex = targetBitrateIndices.indexOf(bitrates[bitrateId])

        // The timeout is twice the fragment duration, in 100 ns units: a 2 s fragment gives 4 s,
        // or 40,000,000.
        val downloadTimeoutSeconds = TIMEOUT_FACTOR * fragmentSeconds(streamId, fragmentId)
        val downloadTimeout100Ns = (downloadTimeoutSeconds / 1e-7).toLong()
        val bitrateBytesPerSecond = (1e6 * bandwidthEstimatorMbps.mean() / 8.0).toLong()

        val downloadHandle = callbacks.startDownload(streamId, fragmentId, targetBitrateIndex, downloadTimeout100Ns, bitrateBytesPerSecond, FragmentType.DEFAULT)
        // A negative handle means the download was not started, so neither the start time nor
        // prevBitrateMbps is recorded.
        if (downloadHandle < 0) {
            return false
        }

        val bitrateMbps = bitrates[bitrateId].toDouble() / 1e6
        if (streamId == videoStreamId) {
            prevBitrateMbps = bitrateMbps
        }

        downloadStartTimes[downloadHandle] = TimeSource.Monotonic.markNow()

        PlayerDLog.devf("[Heuristics] Download started: {TitleId: $shortTitleId, Stream: ${streams[streamId].type}, FragmentId: $fragmentId, Bitrate: $bitrateMbps Mb/s $bitrateId/${bitrates.size}}")
        return true
    }

    private fun syncNonVideoStreams(targetSeconds: Double): Boolean {
        for (streamId in activeStreamIds) {
            if (streamId == videoStreamId) {
                continue
            }

            // Requests at most 4 fragments per stream per call, stopping at -1 or at the first
            // fragment starting at or after the target. Each request uses the last index of the
            // filtered bitrate list.
            for (offset in 0 until MAX_FRAGMENT_CATCHUP_COUNT) {
                val fragmentId = nextFragmentId(streamId, offset)
                if (fragmentId == -1 || fragmentStartSeconds(streamId, fragmentId) >= targetSeconds) {
                    break
                }
                if (!startDownload(streamId, fragmentId, bitratesMbps(streamId, fragmentId).lastIndex)) {
                    // The first refused download ends the whole sync and leaves later streams
                    // untouched for this call.
                    return false
                }
            }
        }
        return true
    }

    @Synchronized
    override fun onPlaybackStateChange(
        playbackState: HeuristicsPlaybackState
    ) {
        this.playbackState = playbackState
    }

    @Synchronized
    override fun bufferStateChanged() {
        // Acts only when every active downloader is enabled and none is busy; otherwise the next
        // completed download re-runs this check.
        if (!allDownloadersEnabled || !allDownloadersIdle) {
            return
        }

        val fragmentId = nextFragmentId
        // With no video fragment missing, an infinite target lets the other streams fetch whatever
        // they still lack.
        if (fragmentId == -1) {
            syncNonVideoStreams(Double.POSITIVE_INFINITY)
            return
        }

        val videoFragmentStartSeconds = fragmentStartSeconds(fragmentId)
        // If any non-video stream's next fragment starts before the video fragment, catch-up
        // downloads start and the method returns. onHeuristicsReady runs only once no stream lags
        // behind.
        for (streamId in activeStreamIds) {
            if (streamId == videoStreamId) {
                continue
            }
            val nextFragmentId = nextFragmentId(streamId, 0)
            if (nextFragmentId == -1 || fragmentStartSeconds(streamId, nextFragmentId) >= videoFragmentStartSeconds) {
                continue
            }
            syncNonVideoStreams(videoFragmentStartSeconds)
            return
        }

        onHeuristicsReady()
    }

    @Synchronized
    override fun downloadPaused() {
        // Do nothing
    }

    @Synchronized
    override fun downloadResumed() {
        // Do nothing
    }

    override fun reportDownloadProgress(streamId: Int, fragmentId: Int, handle: Long, latency100Ns: Long, downloadedBytes: Long, downloadStatus: DownloadStatus, sizeBytes: Long) {
        synchronized(this) {
            // Partial progress is ignored; only a final status removes the handle and updates the
            // estimators.
            if (downloadStatus == DownloadStatus.PartSuccess) {
                return
            }

            // Handles not recorded by startDownload, or already reported, are ignored.
            val downloadStartTime = downloadStartTimes.remove(handle) ?: return

            when (downloadStatus) {
                DownloadStatus.Success,
                DownloadStatus.Existing -> {
                    PlayerDLog.devf("[Heuristics] Download succeeded: {TitleId: $shortTitleId, Stream: ${streams[streamId].type}, FragmentId: $fragmentId, Status: $downloadStatus}")
                    if (streamId == videoStreamId) {
                        // Elapsed time comes from the monotonic mark taken at start. Latency is
                        // converted from 100 ns units to milliseconds, e.g. 500,000 becomes 0.05
                        // s, then 50 ms.
                        val downloadTimeSeconds = (TimeSource.Monotonic.markNow() - downloadStartTime).toDouble(DurationUnit.SECONDS)
                        val latencyTimeSeconds = latency100Ns * 1e-7
                        onDownloadSuccess(downloadedBytes / 1e6, downloadTimeSeconds, latencyTimeSeconds / 1e-3)
                    }
                }
                else -> {
                    PlayerDLog.devf("[Heuristics] Download failed: {TitleId: $shortTitleId, Stream: ${streams[streamId].type}, FragmentId: $fragmentId, Status: $downloadStatus}")
                    if (streamId == videoStreamId) {
                        onDownloadFailure(downloadStatus)
                    }
                }
            }

            // A completion may leave all downloaders idle, so re-check whether to start the next
            // download.
            bufferStateChanged()
        }
    }

    protected open fun onHeuristicsEnabled() {
        // Do nothing by default
    }

    protected open fun onHeuristicsDisabled() {
        // Do nothing by default
    }

    protected abstract fun onHeuristicsReady()

    protected open fun onDownloadSuccess(sizeMB: Double, seconds: Double, latencyMs: Double) {
        // Zero size or zero duration adds no sample, which also avoids dividing by zero below.
        if (sizeMB == 0.0) {
            return
        }
        if (seconds == 0.0) {
            return
        }

        val prevMeanMbps = bandwidthEstimatorMbps.mean()
        // Throughput in Mb/s: 2 MB in 1 s gives 16 Mb/s. The prediction error is its absolute
        // distance from the mean before this sample was added.
        val meanMbps = 8.0 * sizeMB / seconds
        bandwidthEstimatorMbps.add(meanMbps)
        if (!prevMeanMbps.isNaN()) {
            bandwidthPredictionErrorEstimatorMbps.add(abs(meanMbps - prevMeanMbps))
        }
        latencyEstimatorMs.add(latencyMs)
    }

    protected open fun onDownloadFailure(downloadStatus: DownloadStatus) {
        // A cancellation keeps the estimators; any other failure clears all three.
        if (downloadStatus == DownloadStatus.Cancelled) {
            return
        }

        bandwidthEstimatorMbps.clear()
        bandwidthPredictionErrorEstimatorMbps.clear()
        latencyEstimatorMs.clear()
    }

    override fun release() {
        // Do nothing by default
    }

    companion object {
        /**
         * Each estimator keeps a moving window of 4 samples.
         */
        private const val ESTIMATOR_WINDOW_SIZE = 4
        private const val MAX_FRAGMENT_CATCHUP_COUNT = 4
        private const val TIMEOUT_FACTOR = 2.0
    }
}
