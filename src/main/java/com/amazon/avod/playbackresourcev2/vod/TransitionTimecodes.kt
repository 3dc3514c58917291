package com.amazon.avod.playbackresourcev2.vod

import com.amazon.avod.playbackresourcev2.Prsv2Error
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A convenience data class representing a TransitionTimecodes payload.
 */
data class TransitionTimecodes(
    @JsonProperty("result")
    val result: TransitionTimecodesResult?,

    @JsonProperty("error")
    val error: Prsv2Error?)
