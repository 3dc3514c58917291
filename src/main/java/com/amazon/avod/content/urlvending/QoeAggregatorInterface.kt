package com.amazon.avod.content.urlvending

/**
 * Getters return Int in the units their names carry (Bps, Millis). Event handlers take raw
 * nanoseconds and bits per second.
 */
interface QoeAggregatorInterface {

    /**
     * In the case it's [QoeAggregator], it needs networkName of it
     * (this makes sure we know which network the [QoeAggregator.sampleCount] is measuring)
     */
    fun getNetworkName(): String

    fun getBitrateBps(): Int

    fun getFrontBufferSizeMillis(): Int

    fun getAvgBandwidthBps(): Int

    fun getBandwidthChangeBps(): Int

    fun getAvgLatencyMillis(): Int

    fun getLatencyChangeMillis(): Int

    fun getTimeSpentBufferingMillis(): Int

    fun getNumOfBufferingEvent(): Int

    fun getAvgManifestLatencyMillis(): Int

    fun getManifestLatencyChangeMillis(): Int

    fun getLatencyMillis(): Int

    fun getBandwidthBps(): Int

    fun getManifestLatencyMillis(): Int

    fun handleFragmentDownloadedEvent(bandwidthBitsPerSecond: Long, timeToTheFirstByteInNanos: Long, bitrate: Int)

    fun handleManifestDownloadedEvent(latencyInNanos: Long)

    fun handleBufferFullnessChangedEvent(bufferFullnessInNanos: Long)

    fun onBufferingStart()

    fun onBufferingStop()

    /**
     * This field will be an explicit variable for each implementations
     */
    var sampleCount: Int
}
