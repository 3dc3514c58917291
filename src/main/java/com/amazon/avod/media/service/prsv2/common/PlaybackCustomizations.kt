/*
 * Carries an optional video definition cap and desired audio tracks as a serializable JSON object.
 */
package com.amazon.avod.media.service.prsv2.common

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Null fields are left out of the JSON rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class PlaybackCustomizations(
        @JsonProperty("capVideoDefinition") val capVideoDefinition: String?,
        @JsonProperty("desiredAudioTracks") val desiredAudioTracks: DesiredAudioTracks?
) : Serializable
