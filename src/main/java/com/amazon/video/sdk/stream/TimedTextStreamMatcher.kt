/*
 * Describes a preferred subtitle stream as a language plus a type and subtype, which default to
 * `Caption` and `Dialog` in Kotlin calls. The companion converts lists to and from JSON through a
 * shared Jackson mapper. A null input gives a null result, and any Jackson failure is rethrown as
 * an `IllegalArgumentException` that keeps the cause.
 */
package com.amazon.video.sdk.stream

import com.amazon.avod.json.JacksonCache
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class TimedTextStreamMatcher @JsonCreator constructor(
    @JsonProperty("language") override val language: String,
    @JsonProperty("type") val type: TimedTextType = TimedTextType.Caption,
    @JsonProperty("subType") val subType: TimedTextSubtype = TimedTextSubtype.Dialog
): StreamMatcher {
    companion object {
        fun fromJSON(s: String?): List<TimedTextStreamMatcher>? {
            if (s == null) return null
            return try {
                JacksonCache.OBJECT_MAPPER.readValue(s, object : TypeReference<List<TimedTextStreamMatcher>>() {})
            } catch (e: Exception) {
                throw IllegalArgumentException("s failed to deserialize", e)
            }
        }

        fun toJSON(matchers: List<TimedTextStreamMatcher>?): String? {
            if (matchers == null) return null
            return try {
                JacksonCache.OBJECT_MAPPER.writeValueAsString(matchers)
            } catch (e: Exception) {
                throw IllegalArgumentException("matchers failed to serialize", e)
            }
        }
    }
}
