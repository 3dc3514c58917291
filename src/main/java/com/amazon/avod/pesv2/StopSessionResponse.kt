/*
 * Represents the response to stopping a session, which carries no data.
 */
package com.amazon.avod.pesv2

import com.amazon.avod.util.json.JacksonJsonStreamParser
import com.fasterxml.jackson.core.JsonParser

class StopSessionResponse : SessionResponse {
    /**
     * `JsonStreamParser` implementation for object deserialization.
     */
    class Parser : JacksonJsonStreamParser<StopSessionResponse> {
        /**
         * Ignores the body and does not advance the parser; it returns a fresh empty instance.
         */
        public override fun parse(parser: JsonParser): StopSessionResponse {
            return StopSessionResponse()
        }
    }
}
