package com.amazon.avod.content.dash.quality.heuristic

import com.amazon.avod.media.framework.util.FloatRollingStatisticsAggregator

/**
 * Maintains the statistics related to the network metrics like bandwidth and latency. It holds the
 * avg and std. dev values for these metrics (computed over a fixed no. of data points)
 */
class NetworkStatisticsStore(
        bandwidthAvgFragmentWindow: Int,
        bandwidthStdDevFragmentWindow: Int,
        latencyAvgFragmentWindow: Int,
        latencyStdDevFragmentWindow: Int) {

    /**
     * All four window sizes are Int, so swapping two arguments here would still compile; the order
     * must match the primary constructor.
     */
    constructor(featureComputationSettings: FeatureComputationSettings) :
            this(featureComputationSettings.bandwidthAvgFragmentWindow,
                    featureComputationSettings.bandwidthStdDevFragmentWindow,
                    featureComputationSettings.latencyAvgFragmentWindow,
                    featureComputationSettings.latencyStdDevFragmentWindow)

    // used to synchronise updation and reading of all the aggregators
    private val mutex = Any()

    // aggregator for bandwidth average
    private val bandwidthAvgAggregator = FloatRollingStatisticsAggregator(bandwidthAvgFragmentWindow)

    // aggregator for bandwidth standard deviation
    private val bandwidthStdAggregator = FloatRollingStatisticsAggregator(bandwidthStdDevFragmentWindow)

    // aggregator for latency average
    private val latencyAvgAggregator = FloatRollingStatisticsAggregator(latencyAvgFragmentWindow)

    // aggregator for latency standard deviation
    private val latencyStdAggregator = FloatRollingStatisticsAggregator(latencyStdDevFragmentWindow)

    /**
     * Add a (bandwidth, latency) sample to all the aggregators
     *
     * @param bandwidthKbps The downloader bandwidth estimate in kbps
     * @param latencyInMillis The downloader latency in milliseconds
     */
    fun addSample(bandwidthKbps: Float, latencyInMillis: Float) = synchronized(mutex) {
        // A negative value in either field drops the whole pair, so all four aggregators always
        // receive the same samples.
        if (bandwidthKbps < 0 || latencyInMillis < 0) {
            // don't update stats with negative values
            return@synchronized
        }
        // Each metric feeds two aggregators so its average and standard deviation can use
        // different window lengths, e.g. an average over 5 fragments and a deviation over 20.
        bandwidthAvgAggregator.addSample(bandwidthKbps)
        bandwidthStdAggregator.addSample(bandwidthKbps)
        latencyAvgAggregator.addSample(latencyInMillis)
        latencyStdAggregator.addSample(latencyInMillis)
    }

    /**
     * returns the avg. bandwidth in kbps
     */
    val bandwidthKbpsAvg: Float
        get() = synchronized(mutex) {
            // Reads take the same lock as addSample, so no getter sees a sample added to only some
            // aggregators.
            bandwidthAvgAggregator.average
        }

    /**
     * returns the std. dev. for the bandwidth in kbps
     */
    val bandwidthKbpsStd: Float
        get() = synchronized(mutex) {
            bandwidthStdAggregator.getStandardDeviation()
        }

    /**
     * returns the avg. latency in milliseconds
     */
    val latencyMsAvg: Float
        get() = synchronized(mutex) {
            latencyAvgAggregator.average
        }

    /**
     * returns the std. dev. for the latency in milliseconds
     */
    val latencyMsStd: Float
        get() = synchronized(mutex) {
            latencyStdAggregator.getStandardDeviation()
        }
}
