/*
 * Holds a schedule channel identified by an optional channel id and reads it from JSON. Channel is
 * immutable and is made only through Builder, which Parser fills from either a JsonNode tree or a
 * streaming JsonParser before calling build(). Both parse entry points open a trace span, delegate
 * to the matching parseInternal and close the span in finally. Unknown fields are ignored, and a
 * field whose value breaks its contract is logged and skipped instead of failing the whole object.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Channel {
    /**
     * Absent when the JSON has no channelID key or holds null there.
     */
    public final Optional<String> channelID;

    private Channel (Builder builder) {
        this.channelID = Optional.fromNullable(builder.channelID);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof Channel)) {
            return false;
        }

        Channel otherChannel = (Channel) other;
        // Equality and hashCode rest only on the id Optional, so two channels whose ids are both
        // absent are equal.
        return Objects.equal(this.channelID, otherChannel.channelID);
    }

    public int hashCode() {
        return Objects.hashCode(this.channelID);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("channelID", this.channelID)
                .toString();
    }

    public static class Builder {
        /**
         * build() copies this without checks, and null means no id.
         */
        public String channelID;

        public Channel build() {
            return new Channel(this);
        }
    }

    /**
     * Parser that deserializes a {@link Channel} from Json
     */
    public static class Parser extends JacksonJsonParserBase<Channel> {
        /**
         * One shared string parser is reused for every channelID value.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Channel parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The span is closed in finally even if parseInternal throws, so each beginTrace is
            // matched by an endTrace.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracer = proxy.beginTrace("Channel:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public Channel parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracer = proxy.beginTrace("Channel:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        /**
         * Private method to parse JsonNode-serialized representations of {@link Channel}
         */
        @Nonnull
        private Channel parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects non-object input before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "Channel");
            Channel.Builder builder = new Channel.Builder();
            Iterator<String> fieldNames = node.fieldNames();

            while(fieldNames.hasNext()) {
                String name = fieldNames.next();
                JsonNode fieldVal = node.get(name);

                try {
                    // Only channelID is read; any other name misses the switch and is ignored
                    // without touching the builder.
                    switch(name) {
                        case "channelID":
                            // For {"channelID": null} the id becomes null and ends up absent; for
                            // {"channelID": "x"} the string parser returns "x".
                            builder.channelID = fieldVal.isNull() ? null : this.mStringParser.parse(fieldVal);
                            break;
                        }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing Channel so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Private method to parse streaming-serialized representations of {@link Channel}
         */
        @Nonnull
        private Channel parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Channel.Builder builder = new Channel.Builder();
            // The parser must be positioned on START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while(JsonValidator.isInsideObject(parser.nextToken())) {
                JsonToken token = parser.getCurrentToken();
                // Tokens other than field names are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String name = parser.getCurrentName();
                // Advances to the value so that the null test and the string parser see the value
                // token.
                JsonToken nextToken = parser.nextToken();

                try {
                    switch(name) {
                        case "channelID":
                            builder.channelID = nextToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        default :
                            // skipChildren moves past a nested object or array under an unknown
                            // key, so the next token read is the next field name; on a scalar it
                            // does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing Channel so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // If channelID never appeared, the builder still holds null and the built channel has
            // an absent id.
            return builder.build();
        }


    }
}
