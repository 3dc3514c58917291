/*
 * Holds optional per-event settings read from JSON; eventTimerMs may be null.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class EventProperties(
    @JsonProperty("eventTimerMs")
    val eventTimerMs: Long?
)
