/*
 * Holds the renewed session token and callback interval from an update call. Jackson deserializes
 * it through the annotated constructor, using the nested Parser and the shared object mapper.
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
 * Unlike the start response, both fields are non-null types, so callers read them without null
 * checks.
 */
data class UpdateSessionResponse @JsonCreator constructor(
    @param:JsonProperty("sessionToken") val sessionToken: String,
    @param:JsonProperty("callbackIntervalInSeconds") val callbackIntervalSeconds: Int
) : SessionResponse {
    /**
     * `JsonStreamParser` implementation for object deserialization.
     */
    class Parser : JacksonJsonStreamParser<UpdateSessionResponse> {
        @Throws(IOException::class, JsonContractException::class)
        public override fun parse(parser: JsonParser): UpdateSessionResponse {
            return JacksonCache.OBJECT_MAPPER.readValue(parser, UpdateSessionResponse::class.java)
        }
    }
}
