package com.amazon.avod.playback

import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker

/**
 * Applying runtime values to [PauseAdsTrackingUrlMarker.ATTIME] and [PauseAdsTrackingUrlMarker.ERRORCODE].
 */
class PauseAdsTrackingUrlMacrosPopulator(val trackingEventUrl: TemplatedEventTracker) {

    /**
     * Method to get tracking event url, setting error code
     *
     * @param errorCode error code to put into the tracking event url
     * @return error code replaced tracking event url
     */
    fun getPopulatedTrackingEventUrl(errorCode: PauseAdsErrorCodes): String {
        // Keys are the marker enum names, so each macro with that name in the template gets
        // replaced. ATTIME always gets the fixed placeholder and only the error code varies per
        // call.
        val errorEventMap = HashMap<String, String>().apply {
            putAll(
                mapOf(
                    PauseAdsTrackingUrlMarker.ATTIME.toString() to PLACEHOLDER_ATTIME,
                    PauseAdsTrackingUrlMarker.ERRORCODE.toString() to errorCode.errorCode
                )
            )
        }
        return trackingEventUrl.createEventTrackerUrl(errorEventMap)
    }

    companion object {
        /**
         * Define the [PauseAdsTrackingUrlMarker.ATTIME] as 2.0
         */
        private const val PLACEHOLDER_ATTIME = "2.0"
    }

}
