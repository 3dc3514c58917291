package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents information available for callback.
 */
data class CallbackV2(
        @JsonProperty("url") val url: String,
        @JsonProperty("delay") val delay: String
)
