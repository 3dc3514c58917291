package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * How long the vended urls may be cached: the manifest's time to live and that of the url set.
 */
data class VodUrlCacheV2(
    @JsonProperty("manifestTimeToLive")
    val manifestTimeToLive: String?,
    @JsonProperty("timeToLive")
    val timeToLive: String? = null
)
