/*
 * Holds a single channel flag, enableDVR, and reads it from JSON. ChannelMetadata is immutable and
 * is made only through Builder, which Parser fills from either a JsonNode tree or a streaming
 * JsonParser before calling build(). Both parse entry points wrap their parseInternal in a trace
 * span that is closed in finally. Unknown keys are ignored, and a null or rejected flag is logged
 * and skipped, leaving the flag false.
 */
package com.amazon.atv.schedule;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ChannelMetadata {
    /**
     * True only when the JSON supplies a value that parsePrimitiveBoolean accepts as true;
     * otherwise it stays false from the builder's default.
     */
    public final boolean enableDVR;

    private ChannelMetadata (Builder builder) {
        this.enableDVR = builder.enableDVR;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof ChannelMetadata)) {
            return false;
        }

        ChannelMetadata otherChannelMetadata = (ChannelMetadata) other;
        // Objects.equal boxes both booleans, which gives the same result as comparing them with
        // ==.
        return Objects.equal(this.enableDVR, otherChannelMetadata.enableDVR);
    }

    public int hashCode() {
        return Objects.hashCode(this.enableDVR);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("enableDVR", this.enableDVR)
                .toString();
    }

    public static class Builder {
        /**
         * Being primitive, this has no unset state: a missing key, a rejected value and an
         * explicit false all build equal instances.
         */
        public boolean enableDVR;

        public ChannelMetadata build() {
            return new ChannelMetadata(this);
        }
    }

    /**
     * Parser that deserializes a {@link ChannelMetadata} from Json
     */
    public static class Parser extends JacksonJsonParserBase<ChannelMetadata> {
        /**
         * No field parsers are kept, because the only field is read with the static
         * SimpleParsers.parsePrimitiveBoolean.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public ChannelMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The span is ended in finally, so it is closed even when parsing throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracer = proxy.beginTrace("ChannelMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public ChannelMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracer = proxy.beginTrace("ChannelMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        /**
         * Private method to parse JsonNode-serialized representations of {@link ChannelMetadata}
         */
        @Nonnull
        private ChannelMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects non-object input before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "ChannelMetadata");
            ChannelMetadata.Builder builder = new ChannelMetadata.Builder();
            Iterator<String> fieldNames = node.fieldNames();

            while(fieldNames.hasNext()) {
                String name = fieldNames.next();
                JsonNode fieldVal = node.get(name);

                try {
                    // Names other than enableDVR match no case and are ignored.
                    switch(name) {
                        case "enableDVR":
                            // A null cannot be stored in a primitive, so this throws; for
                            // {"enableDVR": null} the catch below logs the failure and the flag
                            // stays false.
                            if (fieldVal.isNull()) {
                                throw new JsonContractException("primitive field enableDVR can't be null");
                            }

                            builder.enableDVR = SimpleParsers.parsePrimitiveBoolean(fieldVal);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A contract failure is reported through ServiceTypesProxy and the loop moves
                    // on, so a ChannelMetadata is still returned; IOException is not caught.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing ChannelMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Private method to parse streaming-serialized representations of {@link ChannelMetadata}
         */
        @Nonnull
        private ChannelMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ChannelMetadata.Builder builder = new ChannelMetadata.Builder();
            // The parser must already be on the opening brace when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token, and the loop runs while JsonValidator.isInsideObject
            // accepts it.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                JsonToken token = parser.getCurrentToken();
                // Only field names start a field; other tokens are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String name = parser.getCurrentName();
                // Steps onto the value, so for "enableDVR": true the check below sees VALUE_TRUE
                // and the boolean parser reads that token.
                JsonToken nextToken = parser.nextToken();

                try {
                    switch(name) {
                        case "enableDVR":
                            // After this throws, the parser is still on the null token, so the
                            // next loop step moves straight on to the following field.
                            if (nextToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field enableDVR can't be null");
                            }

                            builder.enableDVR = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        default :
                            // skipChildren steps over a nested object or array under an unknown
                            // key, so the loop resumes at the next field name; on a scalar it does
                            // nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing ChannelMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // If enableDVR never appeared, the builder's false is what the built instance carries.
            return builder.build();
        }


    }
}
