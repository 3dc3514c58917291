package com.amazon.avod.playbackresourcev2.vod

import com.amazon.avod.playbackresourcev2.Prsv2Error
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A convenience data class representing a TimedTextUrls payload.
 */
data class TimedTextUrls(
    @JsonProperty("result")
    val result: TimedTextUrlsResult?,

    @JsonProperty("error")
    val error: Prsv2Error?)
