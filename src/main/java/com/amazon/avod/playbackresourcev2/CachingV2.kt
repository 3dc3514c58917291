package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents cache settings, given by [timeToLive].
 */
data class CachingV2(
        @JsonProperty("timeToLive") val timeToLive: String
)
