/*
 * Two visibility states of pause ads, tracked by PauseAdsStateHolder.
 */
package com.amazon.avod.media.ads.internal.pauseads.manager

enum class PauseAdsCurrentState { PAUSE_ADS_NOT_SHOWING, PAUSE_ADS_SHOWING }
