/*
 * Holds one audio stream preference as a language plus a subtype, and converts lists of these to
 * and from JSON through the shared Jackson mapper. Null input gives null output in both
 * directions.
 */
package com.amazon.video.sdk.stream

import com.amazon.avod.json.JacksonCache
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class AudioStreamMatcher @JsonCreator constructor(
    @param:JsonProperty("language")
    @get:JsonProperty("language")
    override val language: String,
    @param:JsonProperty("subType")
    @get:JsonProperty("subType")
    val subType: AudioType = AudioType.Dialog
) : StreamMatcher {
    companion object {
        fun fromJSON(s: String?): List<AudioStreamMatcher>? {
            s ?: return null

            return try {
                // The anonymous TypeReference keeps the List element type at runtime, so Jackson
                // builds AudioStreamMatcher items rather than plain maps.
                JacksonCache.OBJECT_MAPPER.readValue(s, object : TypeReference<List<AudioStreamMatcher>>() {})
            } catch (e: Exception) {
                // Any parse failure, such as malformed JSON, is rethrown as
                // IllegalArgumentException with the original cause attached.
                throw IllegalArgumentException("s failed to deserialize", e)
            }
        }

        fun toJSON(matchers: List<AudioStreamMatcher>?): String? {
            matchers ?: return null

            return try {
                JacksonCache.OBJECT_MAPPER.writeValueAsString(matchers)
            } catch (e: Exception) {
                throw IllegalArgumentException("matchers failed to serialize", e)
            }
        }
    }
}
