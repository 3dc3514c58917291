/*
 * Groups the audio and caption track lists; the JSON key "audio" fills the property named audios.
 */
package com.amazon.avod.prs

import com.fasterxml.jackson.annotation.JsonProperty

data class TracksMetadata constructor(
    @JsonProperty("audio")
    val audios: List<AudioMetadata>,
    @JsonProperty("captions")
    val captions: List<CaptionMetadata>
)
