/*
 * Jackson-bound timeline event implementing TimecodeEvent, with a required start time in
 * milliseconds and type string, plus a nullable end time, properties and list of sub-intervals.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.amazon.video.sdk.player.timeline.metadata.TimecodeEvent
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList

data class Event(
    @JsonProperty("startTimeMs")
    override val startTimeMs: Long,
    @JsonProperty("endTimeMs")
    override val endTimeMs: Long?,
    @JsonProperty("eventType")
    val eventType: String,
    @JsonProperty("eventProperties")
    val eventProperties: EventProperties?,
    @JsonProperty("intervals")
    val intervals: ImmutableList<Interval>?
) : TimecodeEvent
