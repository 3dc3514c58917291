package com.amazon.avod.media.ads.internal.pauseads.reporting

/** Constants used By PauseAds modules. Any constants used in multiple PauseAds modules should be defined here. */
object PauseAdsMetricConstants {
    // Metric value to use when a metric represents a status and the status is success
    const val SUCCESS: Long = 1

    // Metric value to use when a metric represents a status and the status is failure
    const val FAILURE: Long = 0
}
