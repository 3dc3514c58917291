package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * How long the vended urls may be cached.
 */
data class VodUrlCacheV2(
    @JsonProperty("manifestTimeToLive")
    val manifestTimeToLive: String?
)
