/*
 * Serializable settings pairing a classifier type with a distance measure, read from the JSON
 * properties of the same names.
 */
package com.amazon.avod.content.dash.quality.heuristic

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ClassifierSettings(
    @JsonProperty("type") val type: ClassifierType,
    @JsonProperty("distanceMeasureType") val distanceMeasureType: DistanceMeasureType
) : Serializable
