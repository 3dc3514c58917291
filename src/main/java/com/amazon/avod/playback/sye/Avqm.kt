package com.amazon.avod.playback.sye

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Class to represent AV Quality Metric.
 */
data class Avqm @JsonCreator constructor(
    @get:JsonProperty("m")
    @param:JsonProperty("m") val scoreModel: String?,

    @get:JsonProperty("v")
    @param:JsonProperty("v") val scoreVersion: Int?,

    @get:JsonProperty("s")
    @param:JsonProperty("s") val qualityScore: Double?,
)
