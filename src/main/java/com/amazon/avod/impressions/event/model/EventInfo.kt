package com.amazon.avod.impressions.event.model

import com.amazon.avod.impressions.ImpressionEventType
import com.amazon.avod.impressions.ImpressionTrigger
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Event information
 *
 * @param eventType type of event
 * @param eventTrigger scroll direction that triggered event
 * @param eventTimestamp timestamp of when the event occurred
 * @param eventId unique id of the event
 */
data class EventInfo @JsonCreator constructor(
        @JsonProperty("eventType") @get:JsonGetter("eventType") val eventType: ImpressionEventType,
        @JsonProperty("eventTrigger") @get:JsonGetter("eventTrigger") val eventTrigger: ImpressionTrigger?,
        @JsonProperty("eventTimestamp") @get:JsonGetter("eventTimestamp") val eventTimestamp: Long,
        @JsonProperty("eventId") @get:JsonGetter("eventId") val eventId: String)
