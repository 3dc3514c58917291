/*
 * Serializable JSON-bound pair of a current progress time and the format it is written in.
 */
package com.amazon.avod.pesv2.service

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ProgressInfoData(
    @param:JsonProperty("currentProgressTime") val currentProgressTime: String,
    @param:JsonProperty("timeFormat") val timeFormat: String
) : Serializable
