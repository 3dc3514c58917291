package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableMap

/**
 * Represents broadcast streaming set.
 */
data class LivePlaybackUrlSetV2(
        @JsonProperty("urls")
        val urls: Urls,
        @JsonProperty("failover")
        val failover: ImmutableMap<String, Failover>,
        @JsonProperty("urlSetId")
        val urlSetId: String
)
