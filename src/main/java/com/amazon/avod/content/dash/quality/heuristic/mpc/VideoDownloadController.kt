/*
 * Decides which quality level to download for each upcoming video fragment of one stream, starts
 * those downloads and tracks them until they finish or are cancelled. submitDownloadRequests
 * builds a ladder of quality steps for each missing fragment, either by bitrate or by perceptual
 * quality score. It asks the orchestrator or the MPC selector for a step and starts the download
 * with a timeout derived from the buffered duration. Each started request is recorded in a shared
 * in-progress list. reportDownloadProgress updates or removes entries in that list as progress
 * arrives, and reviewDownloadRequests cancels entries that can no longer finish in time at the
 * current bandwidth estimate.
 */
package com.amazon.avod.content.dash.quality.heuristic.mpc

import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus
import com.amazon.avod.content.dash.quality.heuristic.FragmentType
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestrator
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorConfigInterface
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.PlayerPriority
import com.amazon.avod.content.smoothstream.manifest.StreamIndex
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.avod.util.PlayerDLog
import com.google.common.collect.Lists
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Responsible for making request download decisions and overseeing progress/tracking info of all
 * pending requests.
 */
class VideoDownloadController(
    private val streamIndex: StreamIndex,
    private val streamIndexNum: Int,
    private val callbacks: HeuristicsCallbacks,
    private val qualitySelector: MpcQualitySelector,
    private val bandwidthStats: BandwidthStats,
    private val heuristicsContext: HeuristicsContext,
    private val millisecondLatencyAggregator: IntRollingStatisticsAggregator,
    private val mpcHeuristicsConfig: MPCHeuristicsConfigInterface,
    private val maxConcurrentRequests: Int,
    private val initialPlayerPriority: PlayerPriority,
    private val videoSpec: VideoSpecification,
    private val heuristicsOrchestrator: HeuristicsOrchestrator?,
    private val heuristicsOrchestratorConfig: HeuristicsOrchestratorConfigInterface
): HeuristicsDownloadController {
    /**
     * Timeouts are kept in nanoseconds. The allowed time is the buffered duration minus the
     * reserved 2 s, bounded to 2.5–7 s, and raised to at least 8 s when not playing, seeking or
     * without a bandwidth estimate.
     */
    companion object {
        private val DOWNLOAD_RESERVED_TIME_NANOS = TimeSpan.fromMilliseconds(2000).getTotalNanoSeconds()
        private val MIN_DOWNLOAD_TIMEOUT_NANOS = TimeSpan.fromMilliseconds(2500).getTotalNanoSeconds()
        private val MAX_DOWNLOAD_TIMEOUT_NANOS = TimeSpan.fromMilliseconds(7000).getTotalNanoSeconds()
        private val DOWNLOAD_TIMEOUT_WHEN_NOT_PLAYING_NANOS = TimeSpan.fromMilliseconds(8000).getTotalNanoSeconds()
        /**
         * Number of the most immediate fragments checked for download.
         * Length of the download queue depends on this, immediate fragments added first.
         */
        private const val NUMBER_OF_FUTURE_FRAGMENT_TO_CHECK = 5
        /**
         * Multiplier applied to the fragment size when recording the expected request size;
         * 1,000,000 bytes becomes 1,300,000.
         */
        private const val FRAGMENT_SIZE_OVERHEAD = 1.3f
        /**
         * startDownload results at or above this value are treated as a started download; anything
         * lower is ignored and not tracked.
         */
        private const val VALID_DOWNLOAD_HANDLE: Long = 0
        /**
         * The number of 100 nanoseconds (hecto nanos) in one millisecond
         */
        private const val HUNDREDS_OF_NANOS_IN_MILLIS: Long = 1000 * 10
        /**
         * The number of nanoseconds in one millisecond
         */
        private const val NANOS_IN_MILLIS: Long = 1000 * 1000
        /**
         * The number of millisecond in one sec
         */
        private const val MILLIS_IN_A_SEC = 1000
        /**
         * The number of bits in one byte
         */
        private const val BITS_IN_A_BYTE = 8.0
    }

    /**
     * Read once at construction, so later config changes do not switch between the orchestrator
     * and the plain MPC selector.
     */
    private val shouldEnableHeuristicsOrchestrator : Boolean =
        heuristicsOrchestratorConfig.shouldEnableHeuristicsOrchestrator

    /** The value of the prior bitrate selection. */
    private var previousSelectedBitrate: Double = 0.0

    /** Our list of currently in progress downloads. */
    private var heuristicsDownloadInfoList: HeuristicsDownloadInfoList = HeuristicsDownloadInfoList()

    /**
     * Builds one step per quality index from the callbacks' bitrate and size for that fragment;
     * step i always corresponds to quality index i, which is what startDownload later receives.
     */
    internal fun retrieveBitrateLadderSteps(
            fragmentIndex: Int): Array<MpcBitrateStep> {
        val fragmentQualityCount = callbacks.fragmentQualityCount(streamIndexNum, fragmentIndex)
        var bitrateLadder = Array(fragmentQualityCount) {
            val fragmentBitrate: Int = callbacks.fragmentBitrate(streamIndexNum, fragmentIndex, it)
            val fragmentSize = callbacks.fragmentSize(streamIndexNum, fragmentIndex, it)
            MpcBitrateStep(it, fragmentBitrate.toDouble(), fragmentSize.toDouble())
        }
        return bitrateLadder
    }

    /**
     * Gets the perceptual quality ladder from the stream index.
     * It is assumed that the perceptual quality scores are available.
     */
    internal fun retrievePerceptualQualityLadderSteps(fragmentIndex: Int): Array<MpcBitrateStep> {
        // Quality scores are looked up through the sorted quality levels, while sizes are looked
        // up by the plain index.
        val sortedQuality = streamIndex.getSortedQualityLevels(fragmentIndex)
        val fragmentQualityCount = callbacks.fragmentQualityCount(streamIndexNum, fragmentIndex)
        var bitrateLadder = Array(fragmentQualityCount) {
            val qualityScore = streamIndex.getChunkQualityScore(sortedQuality[it], fragmentIndex)
            val fragmentSize = callbacks.fragmentSize(streamIndexNum, fragmentIndex, it)
            MpcBitrateStep(it, qualityScore, fragmentSize.toDouble())
        }
        return bitrateLadder
    }

    /** Check if perceptual scores are available for all qualities of a fragment. */
    internal fun containPerceptualQualityFragments(fragmentIndex: Int): Boolean{
        val sortedQuality = streamIndex.getSortedQualityLevels(fragmentIndex)
        val fragmentQualityCount = callbacks.fragmentQualityCount(streamIndexNum, fragmentIndex)
        // The array is never used; its initializer only walks each index, and the return inside it
        // exits the whole method with false at the first negative score.
        Array(fragmentQualityCount) {
            if (streamIndex.getChunkQualityScore(sortedQuality[it], fragmentIndex) < 0) {
                return false
            }
        }
        return true
    }

    /**
     * Request downloads for fragments if necessary, based on our available bandwidth.
     */
    override fun submitDownloadRequests() {
        // At most this many missing fragments are inspected per call, even if fewer downloads than
        // the concurrency limit are in flight.
        val numberOfFragmentsToCheck =
                NUMBER_OF_FUTURE_FRAGMENT_TO_CHECK
        run {
            var i = 0
            // Stops when the in-progress list reaches maxConcurrentRequests, after five
            // candidates, or when no further missing fragment exists. i is incremented even for
            // skipped fragments, so a fragment already downloading still uses up one of the five
            // checks.
            while (heuristicsDownloadInfoList.size() < maxConcurrentRequests && i < numberOfFragmentsToCheck) {
                val avgBandwidthInBytesPerSecond = bandwidthStats.avgBandwidthBps
                val newFragmentIndex: Int = callbacks.missingFragment(streamIndexNum, i++)
                if (newFragmentIndex < 0) {
                    break
                }
                // A fragment already in progress is not requested twice.
                if (heuristicsDownloadInfoList.contains(newFragmentIndex)) {
                    continue
                }
                // The value is scaled by 100 into nanoseconds, so it matches the nanosecond
                // timeout constants and divides by NANOS_IN_MILLIS into milliseconds. For example,
                // 60,000,000 becomes 6,000,000,000 ns, which is 6000 ms.
                val bufferedDuration = callbacks.bufferedDuration(streamIndexNum) * 100
                val downloadTimeout = calculateDownloadTimeout(bufferedDuration,
                        avgBandwidthInBytesPerSecond.toDouble())

                val bufferedDurationMillis = (bufferedDuration / NANOS_IN_MILLIS).toInt()
                val maxAvailableBufferDurationMillis = callbacks.maxAvailableBufferDuration(streamIndexNum)

                // Dividing by 10,000 converts hundreds of nanoseconds into milliseconds;
                // 20,000,000 becomes 2000 ms.
                val fragmentMillisecondDuration = (callbacks.fragmentDurationTime(
                        streamIndexNum, newFragmentIndex)/HUNDREDS_OF_NANOS_IN_MILLIS).toInt()
                val fragmentQualityCount = callbacks.fragmentQualityCount(streamIndexNum, newFragmentIndex)

                // Retrieve the corresponding quality ladder according to configs.
                val mpcBitrateLadder: MpcBitrateLadder = if(mpcHeuristicsConfig.shouldEnablePerceptualQuality &&
                        containPerceptualQualityFragments(newFragmentIndex)) {
                    MpcBitrateLadder(MpcBitrateSelectionStrategy.PERCEPTUAL_QUALITY,
                        retrievePerceptualQualityLadderSteps(newFragmentIndex))
                } else {
                    MpcBitrateLadder(MpcBitrateSelectionStrategy.BITRATE,
                        retrieveBitrateLadderSteps(newFragmentIndex))
                }

                // The orchestrator is used only when it exists and the flag is on; both paths
                // receive the same bandwidth, buffer, ladder and fragment-duration inputs.
                val ladderIdx = if (heuristicsOrchestrator != null &&
                    shouldEnableHeuristicsOrchestrator) {
                    heuristicsOrchestrator.selectBitrate(
                        initialPlayerPriority,
                        qualitySelector,
                        heuristicsContext,
                        avgBandwidthInBytesPerSecond.toDouble(),
                        bufferedDurationMillis,
                        mpcBitrateLadder,
                        maxAvailableBufferDurationMillis.toInt(),
                        fragmentMillisecondDuration, heuristicsOrchestratorConfig)
                } else {
                    qualitySelector.selectBitrate(heuristicsContext,
                        avgBandwidthInBytesPerSecond.toDouble(),
                        bufferedDurationMillis,
                        mpcBitrateLadder,
                        maxAvailableBufferDurationMillis.toInt(),
                        fragmentMillisecondDuration)
                }

                // The selector's result is clamped to a valid quality index, so an out-of-range
                // choice can never reach fragmentSize or startDownload.
                val safeLadderIdx = MpcUtils.clamp(ladderIdx, 0, fragmentQualityCount - 1)
                val fileSize: Long = callbacks.fragmentSize(streamIndexNum, newFragmentIndex, safeLadderIdx)
                // The expected size is padded by the overhead factor. reportDownloadProgress may
                // later replace it with the real total size.
                val requestSize = (fileSize.toInt() * FRAGMENT_SIZE_OVERHEAD).toInt()

                // The nanosecond timeout is divided by 100 to pass it back in hundreds of
                // nanoseconds, the unit the buffered duration arrived in.
                val downloadId = callbacks.startDownload(streamIndexNum, newFragmentIndex,
                        safeLadderIdx, downloadTimeout/100,
                        avgBandwidthInBytesPerSecond.toLong(), FragmentType.DEFAULT)
                if (downloadId >= VALID_DOWNLOAD_HANDLE) {
                    val newFragment = HeuristicsDownloadInfo(newFragmentIndex, downloadId, requestSize,
                            System.currentTimeMillis(),
                            TimeSpan(downloadTimeout).getTotalMilliseconds().toInt())
                    // Only successfully started requests are tracked, so reviewDownloadRequests
                    // and reportDownloadProgress see exactly these.
                    heuristicsDownloadInfoList.add(newFragment)
                    // A selection is logged only when the chosen step's value differs from the
                    // previous one. The message reports megabits per second for the bitrate ladder
                    // and the raw score for the perceptual ladder.
                    if (mpcBitrateLadder.bitrateLadder[safeLadderIdx].mpcValue != previousSelectedBitrate) {
                        if (mpcBitrateLadder.mpcBitrateSelectionStrategy ==
                                MpcBitrateSelectionStrategy.BITRATE) {
                            PlayerDLog.logf("MPC selecting " +
                                    convertMetricFromBitsPerSecToMbps(mpcBitrateLadder.bitrateLadder[safeLadderIdx].mpcValue)
                                    + " mbps for fragment " + newFragmentIndex
                                    + ", bw " + convertMetricFromBpsToMbps(avgBandwidthInBytesPerSecond.toDouble())
                                    + " mbps, bufferDurationSec current/Max "
                                    + convertMetricFromMillisToSec(bufferedDurationMillis.toLong())
                                    + "/" + convertMetricFromMillisToSec(maxAvailableBufferDurationMillis)
                                    + ", DownloadQueueLen " + heuristicsDownloadInfoList.size())
                        } else {
                            // Print perceptual quality select info
                            PlayerDLog.logf("MPC with PQ selecting " +
                                    mpcBitrateLadder.bitrateLadder[safeLadderIdx].mpcValue
                                    + " quality score for fragment " + newFragmentIndex
                                    + ", bw " + convertMetricFromBpsToMbps(avgBandwidthInBytesPerSecond.toDouble())
                                    + " mbps, bufferDurationSec current/Max "
                                    + convertMetricFromMillisToSec(bufferedDurationMillis.toLong())
                                    + "/" + convertMetricFromMillisToSec(maxAvailableBufferDurationMillis)
                                    + ", DownloadQueueLen " + heuristicsDownloadInfoList.size())
                        }
                    }
                    // Updated after every started download, including unlogged ones, so the next
                    // comparison is always against the most recent choice.
                    previousSelectedBitrate = mpcBitrateLadder.bitrateLadder[safeLadderIdx].mpcValue
                }
            }
        }
    }

    /**
     * Calculate the allowed download timeout.
     */
    private fun calculateDownloadTimeout(bufferedDuration: Long,
                                         avgBandwidthBps: Double): Long {
        // Buffered time minus a reserved time, kept within the min/max timeout bounds
        val timeAllowedForDownload = (bufferedDuration - DOWNLOAD_RESERVED_TIME_NANOS)
                .coerceAtLeast(MIN_DOWNLOAD_TIMEOUT_NANOS)
                .coerceAtMost(MAX_DOWNLOAD_TIMEOUT_NANOS)
        // The bounded time is used only while playing with a positive bandwidth estimate. With 6 s
        // buffered, that gives 6 − 2 = 4 s. When not playing, seeking or without an estimate, the
        // result is at least 8 s.
        if (heuristicsContext.playbackState !== HeuristicsPlaybackState.NotPlaying
                        && heuristicsContext.playbackState !== HeuristicsPlaybackState.Seeking
                        && !(avgBandwidthBps <= 0)) {
            return timeAllowedForDownload
        }
        return timeAllowedForDownload.coerceAtLeast(DOWNLOAD_TIMEOUT_WHEN_NOT_PLAYING_NANOS)
    }

    /**
     * Review ongoing downloads and decide if we should continue or abort, base on current and
     * past download progress.
     */
    override fun reviewDownloadRequests() {
        // The same timestamp is used for every download, so all entries are judged against one
        // instant.
        val currentMillis = System.currentTimeMillis()
        val abortList: MutableList<HeuristicsDownloadInfo> = Lists.newArrayList<HeuristicsDownloadInfo>()
        val unReviewTimeMs: Int = mpcHeuristicsConfig.unReviewTimeMs
        val bandwidthEstimate = bandwidthStats.avgBandwidthBps
        // Without a positive bandwidth estimate nothing is reviewed or cancelled.
        if (bandwidthEstimate <= 0) {
            return
        }
        // Entries are only collected here and removed in the second loop, so the list is not
        // modified while it is being iterated.
        for (download in heuristicsDownloadInfoList) {
            val millisecondsSpent = currentMillis - download.startedTimeMillis
            // Skip the process if the elapsedTime is less than unReviewTimeMs ms
            if (millisecondsSpent < unReviewTimeMs) {
                continue
            }
            // Milliseconds times bytes per second divided by 1000 gives bytes. With 4000 ms
            // allowed and 1000 ms spent at 500,000 B/s, the capacity is 1,500,000 bytes. With
            // 2,000,000 bytes expected and 300,000 received, 1,700,000 bytes remain, so the
            // download is aborted.
            val timeLeftForDownload = download.timeAllowedMillis - millisecondsSpent
            val freeDownloadCapacity = timeLeftForDownload * bandwidthEstimate / 1000.0
            val dataLeftToDownload = download.sizeInBytes - download.bytesDownloaded
            if (freeDownloadCapacity < dataLeftToDownload) {
                abortList.add(download)
            }
            PlayerDLog.devf("Mpc RDP continue downloading: " + download + " | bw "
                    + convertMetricFromBpsToMbps(bandwidthEstimate.toDouble()) + " mbps" + " | spent millis: "
                    + millisecondsSpent)
        }

        // Each aborted request is cancelled through the callbacks first and then dropped from the
        // list by its handle.
        for (download in abortList) {
            callbacks.cancelDownload(streamIndexNum, download.fragmentIndex, download.downloadHandle)
            heuristicsDownloadInfoList.remove(download.downloadHandle)
            PlayerDLog.devf("MPC RDP Cancelled request: " + download + " | bw "
                    + convertMetricFromBpsToMbps(bandwidthEstimate.toDouble()) + " mbps")
        }
    }

    /**
     * Report download's progress, see [HeuristicsDownloadController.reportDownloadProgress].
     */
    override fun reportDownloadProgress(downloadHandle: Long, latency: Long,
                                        bytesDownloaded: Long, downloadStatus: DownloadStatus,
                                        totalSizeBytes: Long) {
        // PartSuccess is the only status that keeps an entry; every other status removes it by
        // handle, and an unknown handle is ignored.
        if (downloadStatus == DownloadStatus.PartSuccess) {
            val download = heuristicsDownloadInfoList.getByDownloadHandle(downloadHandle)
            if (download != null) {
                // Only before any bytes have been recorded, so the size is replaced at most once,
                // on the first progress report. A negative total means the size is unknown and the
                // padded estimate stays.
                if (download.bytesDownloaded == 0 && totalSizeBytes > -1) {
                    // The request size set earlier is just a estimate, if related header is
                    // avaliable we use the total file size as request size.
                    val oldSize = download.sizeInBytes
                    download.sizeInBytes = totalSizeBytes.toInt()
                    PlayerDLog.devf("Updated request size: old value: %s | request %s", oldSize, download)
                }
                // The latency sample is taken once per download, at the first report carrying
                // data. Values outside 1 ms to Int.MAX_VALUE ms are discarded.
                if (download.bytesDownloaded == 0 && bytesDownloaded > 0) {
                    // Use the time until the first part of the data arrives as the latency sample.
                    val millisecondsSpent = System.currentTimeMillis() - download.startedTimeMillis
                    if (millisecondsSpent > 0 && millisecondsSpent < Int.MAX_VALUE) {
                        millisecondLatencyAggregator.addSample(millisecondsSpent.toInt())
                    }
                }
                // bytesDownloaded is stored as the running total reported, not added to the
                // previous value.
                download.bytesDownloaded = bytesDownloaded.toInt()
            }
        } else {
            val download = heuristicsDownloadInfoList.remove(downloadHandle)
            if (download != null) {
                PlayerDLog.devf("MPC completed fragment download " + download.fragmentIndex
                        + " | Reason: " + downloadStatus)
            }
        }
    }

    /**
     * Convert a metric from Bps to Mbps, keeps one precision after dot
     *
     * @param metricBytesPerSecond - a metric in Bytes per second
     * @return the metric in megabits per second.
     */
    private fun convertMetricFromBpsToMbps(metricBytesPerSecond: Double): Double {
        // Bytes per second times 8 divided by one million gives megabits, rounded half-even to one
        // decimal; 1,250,000 B/s becomes 10.0.
        return BigDecimal(metricBytesPerSecond * BITS_IN_A_BYTE / 1000000.0)
                .setScale(1, RoundingMode.HALF_EVEN)
                .toDouble()
    }


    /**
     * Divides by one million only, because the input is already in bits per second; 4,350,000
     * becomes 4.3 or 4.4 depending on the exact binary value passed to BigDecimal.
     */
    private fun convertMetricFromBitsPerSecToMbps(metricBitsPerSecond: Double): Double {
        return BigDecimal(metricBitsPerSecond / 1000000.0)
                .setScale(1, RoundingMode.HALF_EVEN)
                .toDouble()
    }

    /**
     * Milliseconds to seconds with one decimal; 12,340 ms becomes 12.3.
     */
    private fun convertMetricFromMillisToSec(metricMillis: Long): Double {
        return BigDecimal(metricMillis / 1000.0)
            .setScale(1, RoundingMode.HALF_EVEN)
            .toDouble()
    }
}
