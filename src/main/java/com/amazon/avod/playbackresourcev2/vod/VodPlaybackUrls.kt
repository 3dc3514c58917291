/*
 * Holds the vodPlaybackUrls entry of the response. Result and error are both nullable, so neither
 * is guaranteed to be present.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.amazon.avod.playbackresourcev2.Prsv2Error
import com.fasterxml.jackson.annotation.JsonProperty

data class VodPlaybackUrls(
    @JsonProperty("result")
    val result: VodPlaybackUrlsResult?,

    @JsonProperty("error")
    val error: Prsv2Error?)
