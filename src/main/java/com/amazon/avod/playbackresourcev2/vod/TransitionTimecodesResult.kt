package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList

/**
 * The "result" for a TransitionTimecodes payload.
 */
data class TransitionTimecodesResult(
    @JsonProperty("events")
    val events: ImmutableList<Event>?)
