/*
 * Jackson-bound millisecond time span within an Event; its end may be null.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class Interval(
    @JsonProperty("startTimeMs")
    val startTimeMs: Long,
    @JsonProperty("endTimeMs")
    val endTimeMs: Long?
)
