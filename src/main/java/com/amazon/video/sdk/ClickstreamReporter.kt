package com.amazon.video.sdk

import org.json.JSONObject

/**
 * Concrete implementation will be used in AV SDK Config
 * for reporting DataBlob to clickstream
 */
fun interface ClickstreamReporter {
    /**
     * The reporter gets the caller's JSONObject itself, so any change it makes is visible to
     * whoever built it.
     */
    fun report(data: JSONObject)
}
