package com.amazon.avod.playback

/**
 * Defines tracking macros used in [TemplatedEventTracker]s of Pause Ads.
 */
enum class PauseAdsTrackingUrlMarker {
    /**
     * Defines the tracking macro for the ATTIME value in tracking event URL
     */
    ATTIME,
    /**
     * Defines the tracking macro for error code in tracking event URL when error occurs
     */
    ERRORCODE;

    companion object {
        /**
         * Names of all markers
         *
         * @return [List] of names of [PauseAdsTrackingUrlMarker].
         */
        val names: List<String> by lazy {
            // Computed once on first access. The order follows the enum declaration, so ATTIME
            // comes before ERRORCODE.
            values().map { it.name }
        }
    }


}
