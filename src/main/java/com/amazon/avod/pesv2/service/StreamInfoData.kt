package com.amazon.avod.pesv2.service

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Contains data for stream info for PES requests.
 */
data class StreamInfoData(
        @JsonProperty("eventType") val eventType: SessionEventType,
        @JsonProperty("vodProgressInfo") val vodProgressInfo: ProgressInfoData? = null,
        @JsonProperty("liveProgressInfo") val liveProgressInfo: ProgressInfoData? = null,
        @JsonProperty("streamIntent") val streamIntent: String? = null,
        @JsonProperty("streamExperience") val streamExperience:String? = null) : Serializable
