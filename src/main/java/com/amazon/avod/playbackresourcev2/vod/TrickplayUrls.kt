package com.amazon.avod.playbackresourcev2.vod

import com.amazon.avod.playbackresourcev2.Prsv2Error
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A convenience data class representing a TrickplayUrls payload.
 */
data class TrickplayUrls(
    @JsonProperty("result")
    val result: TrickplayUrlsResult?,

    @JsonProperty("error")
    val error: Prsv2Error?)
