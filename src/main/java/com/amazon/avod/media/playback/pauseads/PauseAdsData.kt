package com.amazon.avod.media.playback.pauseads

import java.net.URL
import kotlin.time.Duration

/**
 * Contains the Pause Ads Data shown in the pause ads view.
 */
data class PauseAdsData internal constructor(
    val imageUrl: URL,
    val impressionUrls: List<URL>,
    val timeOfFetchInEpochTimeSec: Long,
    val timeToLiveInSec: Long,
    val minDurationBetweenFetch: Duration,
    val creativeId: String,
    val ctaData: List<PauseAdsActionable>,
    val locale: String,
)
