package com.amazon.avod.media.playback.pauseads

import com.amazon.video.sdk.player.AdPlayerFeature

/**
 * An [AdPlayerFeature] that fetches Pause Ads Data
 */
interface PauseAdsPlayerFeature : AdPlayerFeature {

    /**
     * Fetches pause ads content.
     */
    fun fetchPauseAds()

    /**
     * Removes a previously added [FetchPauseAdsCallback].
     */
    fun off(callback: FetchPauseAdsCallback)

    /**
     * Adds a [FetchPauseAdsCallback].
     */
    fun on(callback: FetchPauseAdsCallback)
}
