/*
 * Jackson-bound failover setting naming a URL set by id, with optional mode.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class Failover(
    @JsonProperty("urlSetId")
    val urlSetId: String,
    @JsonProperty("mode")
    val mode: String?
)
