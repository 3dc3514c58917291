package com.amazon.avod.media.ads.internal.ivavod

import com.amazon.video.sdk.player.VideoType

/**
 * Utility class for IvaPlayerView Metrics.
 */
internal object IvaMetricsHelper {

    private const val SEPARATOR = "_"
    private const val VOD = "VOD"
    private const val LIVE = "LIVE"
    private const val UNKNOWN = "UNKNOWN"
    private const val IVA_METRIC_PREFIX = "IVA_PV_"
    private const val IVA_BASELINE_METRIC_PREFIX = "IVA_PV_BASELINE_"

    /**
     * Generates metric code based on the given metric code prefix and video type.
     *
     * @param metricsCodePrefix The prefix of the metric code.
     * @param videoType The type of video being played.
     * @return The generated metric code.
     */
    fun getMetricsCode(metricsCodePrefix: String, videoType: VideoType?): String {
        // An empty prefix is returned as is, with no separator and no video-type suffix.
        if (metricsCodePrefix.isEmpty()) {
            return metricsCodePrefix
        }
        var metricCode = "$metricsCodePrefix$SEPARATOR"
        // For example, "CTA_SHOWN" with Live gives "CTA_SHOWN_LIVE", and with VOD gives
        // "CTA_SHOWN_VOD". A null or any other video type gives "CTA_SHOWN_UNKNOWN".
        metricCode = when (videoType) {
            VideoType.Live -> metricCode + LIVE
            VideoType.VOD -> metricCode + VOD
            else -> metricCode + UNKNOWN
        }
        return metricCode
    }

    /**
     * Returns the appropriate metric prefix based on whether baseline CX is enabled or not.
     * @param isBaselineCXEnabled True if baseline CX is enabled.
     * @return The metric prefix based on the baseline flag.
     */
    fun getIvaMetricPrefix(isBaselineCXEnabled: Boolean): String {
        return if (isBaselineCXEnabled) IVA_BASELINE_METRIC_PREFIX else IVA_METRIC_PREFIX
    }
}
