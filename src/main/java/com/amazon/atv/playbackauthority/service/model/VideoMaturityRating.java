/*
 * Holds an optional rating value and the optional rating system it belongs to, and builds them
 * from JSON objects. The tree-based and the streaming entry points both wrap their work in a
 * ServiceTypesProxy trace, fill a mutable Builder one field at a time and then freeze it with
 * build(). A JSON null and a missing key end the same way, as an absent Optional. A field that
 * breaks its string contract is reported and left unset rather than failing the whole object.
 */
package com.amazon.atv.playbackauthority.service.model;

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

public class VideoMaturityRating {

    public final Optional<String> value;

    public final Optional<String> system;

    /**
     * fromNullable turns each null builder field into Optional.absent(), so callers never see a
     * null field; the builder's strings are read once here, and reassigning builder fields later
     * does not reach this instance.
     */
    private VideoMaturityRating(final Builder builder) {
        value = Optional.fromNullable(builder.value);
        system = Optional.fromNullable(builder.system);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VideoMaturityRating)) {
            return false;
        }

        VideoMaturityRating c = (VideoMaturityRating) o;

        // Both fields take part, as they do in hashCode, so for example value "x" with system
        // absent equals another such instance but not one whose system is "y".
        return Objects.equal(value, c.value)
                && Objects.equal(system, c.system);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value, system);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("value", value)
                .add("system", system)
                .toString();
    }


    /**
     * The fields are public and unchecked, so either may stay null; each build() call makes a new
     * instance from the current values.
     */
    public static class Builder {
        public String value;

        public String system;

        public VideoMaturityRating build() {
            return new VideoMaturityRating(this);
        }
    }


    public static class Parser extends JacksonJsonParserBase<VideoMaturityRating> {
        /**
         * Both field parsers hold the same shared StringParser instance.
         */
        private final SimpleParsers.StringParser mVideoMaturityRatingValueParser = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mVideoMaturityRatingSystemParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public VideoMaturityRating parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tracer = proxy.beginTrace("VideoMaturityRating:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public VideoMaturityRating parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tracer = proxy.beginTrace("VideoMaturityRating:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Nonnull
        private VideoMaturityRating parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects anything other than a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "VideoMaturityRating");

            final Builder builder = new Builder();

            for (Iterator<String> fieldNamesIter = node.fieldNames(); fieldNamesIter.hasNext(); ) {
                final String fieldName = fieldNamesIter.next();
                final JsonNode childNode = node.get(fieldName);

                try {
                    // No default case is needed, because the loop visits only the node's own keys
                    // and passes over unknown ones. An explicit JSON null sets the field to null,
                    // which build() turns into absent.
                    switch (fieldName) {
                        case "value": {
                            builder.value = childNode.isNull() ? null : mVideoMaturityRatingValueParser.parse(childNode);
                            break;
                        }
                        case "system": {
                            builder.system = childNode.isNull() ? null : mVideoMaturityRatingSystemParser.parse(childNode);
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    // One field's contract failure is reported and the loop goes on, and that
                    // field keeps the null it already had; for example, {"value": 5, "system":
                    // "s"} ends as value absent and system "s" if the string parser rejects the
                    // number.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing VideoMaturityRating so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private VideoMaturityRating parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each pass advances one token, and the loop stops once JsonValidator.isInsideObject
            // reports that the token is no longer within this object.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue; // Not a field name. Ignore and advance pointer.
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the key to its value so that the field parser, or skipChildren,
                // starts on the value's first token; token is read again so the null check looks
                // at the value and not the key.
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    // A key repeated in the stream is parsed again, and the later value overwrites
                    // the earlier one in the builder.
                    switch (fieldName) {
                        case "value": {
                            builder.value = (token == JsonToken.VALUE_NULL) ? null : mVideoMaturityRatingValueParser.parse(parser);
                            break;
                        }
                        case "system": {
                            builder.system = (token == JsonToken.VALUE_NULL) ? null : mVideoMaturityRatingSystemParser.parse(parser);
                            break;
                        }
                        // skipChildren jumps over a nested object or array as a whole and does
                        // nothing on a scalar; without it, the loop would read the nested keys as
                        // if they belonged to this object.
                        default: {
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing VideoMaturityRating so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
