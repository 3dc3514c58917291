package com.amazon.avod.content.urlvending

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator
import com.amazon.avod.media.playback.util.SlidingWindowEventDurationTracker
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker
import java.util.concurrent.TimeUnit

/**
 * This class keeps track of the QoE state. Each network has its own aggregator.
 */
open class QoeAggregator(private val networkName: String, qoeConfig: QoeConfigInterface)
    : QoeAggregatorInterface {

    companion object {
        /**
         * The window boundary threshold passed to the buffering event count tracker.
         */
        private const val WINDOW_THRESHOLD_FOR_BUFFERING_EVENT = 1000
    }

    /**
     * Each aggregator keeps its own rolling window, sized independently from qoeConfig, so the
     * averages can cover different numbers of samples.
     */
    private val avgBandwidthBpsAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForAvgBandwidth)

    private val avgLatencyMillisAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForAvgLatency)

    private val bandwidthChangeBpsAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForBandwidthChangeSmoothing)

    private val latencyChangeMillisAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForLatencyChangeSmoothing)

    /**
     * Tracks the bitrate.
     */
    private val bitrateBpsAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForBitrateSmoothing)

    /**
     * Tracks the front buffer size.
     */
    private val frontBufferSizeMillisAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForFrontBufferSizeSmoothing)

    /**
     * Tracks the number of buffering events.
     */
    private val bufferingEventCountTracker = SlidingWindowEventTracker(qoeConfig.getWindowLengthForTrackingBufferingEvent(),
            WINDOW_THRESHOLD_FOR_BUFFERING_EVENT)

    /**
     * Tracks the duration of buffering events.
     */
    private val bufferingEventDurationTracker = SlidingWindowEventDurationTracker(qoeConfig.getWindowLengthForTrackingBufferingEvent())

    /**
     * Tracks the manifest download latency.
     */
    private val avgManifestLatencyMillisAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForManifestAvgLatency)

    /**
     * Tracks the manifest latency change.
     */
    private val manifestLatencyChangeMillisAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForManifestLatencyChangeSmoothing)

    /**
     * Tracks the latency.
     */
    private val latencyMillisAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForLatencySmoothing)

    /**
     * Tracks the bandwidth.
     */
    private val bandwidthBpsAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForBandwidthSmoothing)

    /**
     * Tracks the manifest latency.
     */
    private val manifestLatencyMillisAggregator = IntRollingStatisticsAggregator(qoeConfig.numOfSamplesForManifestLatencySmoothing)
    /**
     * Number of fragment and manifest download samples ingested for this network.
     */
    override var sampleCount: Int = 0

    override fun getNetworkName(): String {
        return networkName
    }

    override fun getBitrateBps(): Int {
        return bitrateBpsAggregator.getAverage()
    }

    override fun getFrontBufferSizeMillis(): Int {
        return frontBufferSizeMillisAggregator.getAverage()
    }

    override fun getAvgBandwidthBps(): Int {
        return avgBandwidthBpsAggregator.getAverage()
    }

    override fun getBandwidthChangeBps(): Int {
        return bandwidthChangeBpsAggregator.getAverage()
    }

    override fun getAvgLatencyMillis(): Int {
        return avgLatencyMillisAggregator.getAverage()
    }

    override fun getLatencyChangeMillis(): Int {
        return latencyChangeMillisAggregator.getAverage()
    }

    override fun getTimeSpentBufferingMillis(): Int {
        return bufferingEventDurationTracker.totalDurationInMillis
    }

    override fun getNumOfBufferingEvent(): Int {
        return bufferingEventCountTracker.getEventCount()
    }

    override fun getAvgManifestLatencyMillis(): Int {
        return avgManifestLatencyMillisAggregator.getAverage()
    }

    override fun getManifestLatencyChangeMillis(): Int {
        return manifestLatencyChangeMillisAggregator.getAverage()
    }

    override fun getLatencyMillis(): Int {
        return latencyMillisAggregator.getAverage()
    }

    override fun getBandwidthBps(): Int {
        return bandwidthBpsAggregator.getAverage()
    }

    override fun getManifestLatencyMillis(): Int {
        return manifestLatencyMillisAggregator.getAverage()
    }

    /**
     * Bandwidth, latency and bitrate are each fed one sample, and the whole download counts as one
     * sample in sampleCount.
     */
    override fun handleFragmentDownloadedEvent(bandwidthBitsPerSecond: Long, timeToTheFirstByteInNanos: Long, bitrate: Int) {
        updateBandwidthRelatedInfo(bandwidthBitsPerSecond)
        updateLatencyRelatedInfo(timeToTheFirstByteInNanos)
        bitrateBpsAggregator.addSample(bitrate)
        sampleCount += 1
    }

    private fun updateBandwidthRelatedInfo(bandwidthBitsPerSecond: Long) {
        // toInt keeps only the low 32 bits, so inputs are expected to stay below Int.MAX_VALUE
        // bits per second.
        val bandwidth = bandwidthBitsPerSecond.toInt()
        avgBandwidthBpsAggregator.addSample(bandwidth)

        // Note that this must be added after avgBandwidthBpsAggregator.addSample(bandwidth) because we rely on
        // getAvgBandwidthBps() to get the new rolling average.
        bandwidthChangeBpsAggregator.addSample(bandwidth - getAvgBandwidthBps())

        // Update the bandwidth
        bandwidthBpsAggregator.addSample(bandwidth)
    }

    private fun updateLatencyRelatedInfo(timeToTheFirstByteInNanos: Long) {
        // toMillis truncates, so 1,999,999 ns becomes 1 ms.
        val latencyMillis = TimeUnit.NANOSECONDS.toMillis(timeToTheFirstByteInNanos).toInt()
        avgLatencyMillisAggregator.addSample(latencyMillis)

        // Note that this must be added after avgLatencyMillisAggregator.addSample(latencyMillis) because we rely on
        // getAvgLatencyMillis() to get the new rolling average.
        latencyChangeMillisAggregator.addSample(latencyMillis - getAvgLatencyMillis())

        // Update the latency
        latencyMillisAggregator.addSample(latencyMillis)
    }

    override fun handleManifestDownloadedEvent(latencyInNanos: Long) {
        // Same truncation as fragment latency. Manifest latency is tracked separately from
        // fragment time to first byte.
        val latencyMillis = TimeUnit.NANOSECONDS.toMillis(latencyInNanos).toInt()
        avgManifestLatencyMillisAggregator.addSample(latencyMillis)
        // Note that this must be added after avgManifestLatencyMillisAggregator.addSample(latencyMillis) because we rely on
        // getAvgManifestLatencyMillis() to get the new rolling average.
        manifestLatencyChangeMillisAggregator.addSample(latencyMillis - getAvgManifestLatencyMillis())

        // Update the manifest latency
        manifestLatencyMillisAggregator.addSample(latencyMillis)

        // Manifest downloads share sampleCount with fragment downloads. Buffer and buffering
        // events never change it.
        sampleCount += 1
    }

    /**
     * Buffer fullness is averaged over its own window and does not count toward sampleCount.
     */
    override fun handleBufferFullnessChangedEvent(bufferFullnessInNanos: Long) {
        val bufferFullnessMillis = TimeUnit.NANOSECONDS.toMillis(bufferFullnessInNanos).toInt()
        frontBufferSizeMillisAggregator.addSample(bufferFullnessMillis)
    }

    /**
     * A buffering event is counted when it starts. Each tracker gets its own TimeSpan.now(), so
     * the two timestamps can differ slightly.
     */
    override fun onBufferingStart() {
        bufferingEventCountTracker.recordEvent(TimeSpan.now())
        bufferingEventDurationTracker.eventStart(TimeSpan.now())
    }

    override fun onBufferingStop() {
        // Only the duration tracker is told about the end, because the count was already recorded
        // at start.
        bufferingEventDurationTracker.eventEnd(TimeSpan.now())
    }
}
