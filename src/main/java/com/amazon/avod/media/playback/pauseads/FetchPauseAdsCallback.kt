package com.amazon.avod.media.playback.pauseads

/**
 * Interface for receiving fetch results
 */
interface FetchPauseAdsCallback {
    /**
     * Called when fetch pause ads succeeds.
     *
     * @param data The pause ads data provided.
     * */
    fun onFetchPauseAdsSuccess(data: PauseAdsData)

    /**
     * Called when fetch pause ads fails
     * @param reason The failure type of fetch pause ad failure
     * */
    fun onFetchPauseAdsFailure(reason: PauseAdsFailureType)
}
