package com.amazon.video.sdk

/**
 * Ad-tracking configuration supplied by the client through AdConfigProvider.
 */
interface AdConfig {
    /** Advertising id of the device. */
    val advertisingId: String

    /** True when the user opted out of ad tracking. */
    val optOut: Boolean
}
