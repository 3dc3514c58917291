package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents properties specific to failover in a playback experience.
 */
data class Failover(
        @JsonProperty("mode") val mode: String?,
        @JsonProperty("urlSetId") val urlSetId: String
)
