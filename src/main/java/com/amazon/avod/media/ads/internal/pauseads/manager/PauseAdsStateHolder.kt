/*
 * Process-wide holder of whether pause ads are showing; both writes go through one lock, while
 * reads of currentState take no lock.
 */
package com.amazon.avod.media.ads.internal.pauseads.manager

object PauseAdsStateHolder {
    private val mutex = Any()

    var currentState: PauseAdsCurrentState = PauseAdsCurrentState.PAUSE_ADS_NOT_SHOWING
        private set

    fun pauseAdsShowing() {
        synchronized(mutex) {
            currentState = PauseAdsCurrentState.PAUSE_ADS_SHOWING
        }
    }

    fun pauseAdsNotShowing() {
        synchronized(mutex) {
            currentState = PauseAdsCurrentState.PAUSE_ADS_NOT_SHOWING
        }
    }
}
