/*
 * Carries the measurements of one successful fragment download and flattens them into a metric map
 * whose keys depend on the asset type. Latency and download time arrive in nanoseconds and are
 * truncated to milliseconds at construction. deconstruct then picks one of three private fillers
 * by assetType, and each filler walks the shared DEVICE_METRICS set that getDeviceMetrics also
 * returns. Video fragments get an entry for every metric in that set, audio fragments only origin,
 * CDN and audio bitrate, and any other asset type only origin and CDN.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.platform.AssetType
import com.amazon.pvsonaractionservice.metricType
import java.util.concurrent.TimeUnit

/**
 * Represents a successful fragment acquisition event.
 */
open class FragmentAcquisitionEvent(timestampInNanos: Long,
                                    val throughputInBitsPerSecond: Long,
                                    val bitrate: Long,
                                    val assetType: AssetType,
                                    val sizeInBytes: Long,
                                    downloadTimeInNanos: Long,
                                    latencyInNanos: Long,
                                    val cdnName: String,
                                    val originName: String,
                                    val widthPixel: Int,  // Width size in pixels
                                    val heightPixel: Int, // Height size in pixels
                                    val consumptionId: String,

                                    // platform specific fields
                                    val hostName: String,
                                    val fragmentUrl: String
    ) : SonarEvent(SonarEventType.Acquisition, timestampInNanos) {

    /**
     * Truncating conversion: 1,999,999 ns gives 1 ms.
     */
    val latencyInMillis: Long = TimeUnit.NANOSECONDS.toMillis(latencyInNanos)
    val downloadTimeInMillis: Long = TimeUnit.NANOSECONDS.toMillis(downloadTimeInNanos)

    companion object : SonarEventCompanionObject {
        const val id = "FragmentAcquisitionEvent"

        // Every filler iterates this set, so a metric is emitted only if it is listed here and the
        // filler for the fragment's asset type has a branch for it.
        private val DEVICE_METRICS: Set<metricType> = setOf(
                metricType.NETWORK_LATENCY,
                metricType.NETWORK_THROUGHPUT,
                metricType.DOWNLOAD_TIME,
                metricType.CDN_NAME,
                metricType.ORIGIN_NAME,
                metricType.AUDIO_BITRATE_BPS,
                metricType.VIDEO_BITRATE_BPS,
                metricType.WIDTH_PIXELS,
                metricType.HEIGHT_PIXELS,
                metricType.CONSUMPTION_ID)

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }
    }

    override fun deconstruct(): Map<metricType, Any> {
        val mapping = HashMap<metricType, Any>()
        // The branch decides which key the same bitrate lands under. With a bitrate of 128000, an
        // AUDIO fragment stores it under AUDIO_BITRATE_BPS and a VIDEO fragment under
        // VIDEO_BITRATE_BPS.
        when (assetType) {
            AssetType.VIDEO -> populateMetricForVideoFragment(mapping)
            AssetType.AUDIO -> populateMetricForAudioFragment(mapping)
            else -> populateMetricForOtherFragments(mapping)
        }
        return mapping
    }

    private fun populateMetricForVideoFragment(mapping: HashMap<metricType, Any>) {
        for (metric in DEVICE_METRICS) {
            // Every metric in the set gets an entry. Those without a branch here, such as
            // AUDIO_BITRATE_BPS, fall to else and are stored as Int 0 rather than left out.
            val metricValObject : Any = when (metric) {
                metricType.NETWORK_LATENCY -> latencyInMillis
                metricType.NETWORK_THROUGHPUT -> throughputInBitsPerSecond
                metricType.DOWNLOAD_TIME -> downloadTimeInMillis
                metricType.ORIGIN_NAME -> originName
                metricType.CDN_NAME -> cdnName
                metricType.BITRATE_BPS -> bitrate
                metricType.VIDEO_BITRATE_BPS -> bitrate
                metricType.WIDTH_PIXELS -> widthPixel
                metricType.HEIGHT_PIXELS -> heightPixel
                metricType.CONSUMPTION_ID -> consumptionId
                else -> 0
            }
            mapping[metric] = metricValObject
        }
    }

    private fun populateMetricForAudioFragment(mapping: HashMap<metricType, Any>) {
        for (metric in DEVICE_METRICS) {
            // Unlike the video filler, unmatched metrics are skipped. The map therefore holds at
            // most three entries and carries no latency, throughput, download time or pixel data.
            when (metric) {
                metricType.ORIGIN_NAME -> mapping[metric] = originName
                metricType.CDN_NAME -> mapping[metric] = cdnName
                metricType.AUDIO_BITRATE_BPS -> mapping[metric] = bitrate
                else -> {
                }
            }
        }
    }

    private fun populateMetricForOtherFragments(mapping: HashMap<metricType, Any>) {
        for (metric in DEVICE_METRICS) {
            // Only origin and CDN names are emitted for asset types other than VIDEO and AUDIO, so
            // the map always has exactly these two entries.
            when (metric) {
                metricType.ORIGIN_NAME -> mapping[metric] = originName
                metricType.CDN_NAME -> mapping[metric] = cdnName
                else -> {
                }
            }
        }
    }

}
