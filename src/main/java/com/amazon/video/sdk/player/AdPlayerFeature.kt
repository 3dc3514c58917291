package com.amazon.video.sdk.player

/**
 * Every method has an empty default body, so implementers override only what they support.
 */
interface AdPlayerFeature : PlayerFeature {

    /**
     * Add ad content to watchlist.
     */
    fun addToWatchlist() = Unit

    /**
     * Skip ad content.
     */
    fun skip() = Unit

    /**
     * Report an ad event.
     */
    fun reportEvent(event: AdEvent) = Unit
}
