/*
 * Holds the session token and callback interval returned when a session starts. Jackson builds it
 * through the annotated constructor, and the nested Parser hands the stream to the shared object
 * mapper.
 */
package com.amazon.avod.pesv2

import com.amazon.avod.json.JacksonCache
import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.amazon.avod.util.json.JsonContractException
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import java.io.IOException

/**
 * Both fields are nullable, so a body missing either key still deserializes and leaves that field
 * null.
 */
data class StartSessionResponse @JsonCreator constructor(
        @param:JsonProperty("sessionToken") val sessionToken: String?,
        @param:JsonProperty("callbackIntervalInSeconds") val callbackIntervalSeconds: Int?
) : SessionResponse {
    /**
     * `JsonStreamParser` implementation for object deserialization.
     */
    class Parser : JacksonJsonStreamParser<StartSessionResponse> {
        @Throws(IOException::class, JsonContractException::class)
        public override fun parse(parser: JsonParser): StartSessionResponse {
            return JacksonCache.OBJECT_MAPPER.readValue(parser, StartSessionResponse::class.java)
        }
    }
}
