/*
 * Wraps the single ref marker string of a clickstream event and parses it from JSON. The Builder's
 * one field passes through a constructor that rejects null. The nested Parser reads the field from
 * either a Jackson tree node or a streaming parser inside a ServiceTypesProxy trace. A value that
 * fails to parse is passed to ServiceTypesProxy.exception and parsing continues. The field is then
 * checked for presence before build, so an object without a usable refMarker never produces an
 * instance.
 */
package com.amazon.avod.xray.clickstream;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Data structure for RefMarker field in the clickstream event
 */
public class RefMarker {

    /**
     * Never null after construction.
     */
    public final String refMarker;

    /**
     * Throws NullPointerException when the Builder's refMarker is unset.
     */
    private RefMarker(final Builder builder) {
        this.refMarker = Preconditions.checkNotNull(builder.refMarker, "Unexpected null field: refMarker");
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }
        // instanceof returns false for null and also lets subclass instances match.
        if (!(that instanceof RefMarker)) {
            return false;
        }

        final RefMarker thatRefMarker = (RefMarker) that;
        // Null-safe comparison of the single field.
        return Objects.equal(this.refMarker, thatRefMarker.refMarker);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares.
        return Objects.hashCode(refMarker);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("refMarker", refMarker)
                .toString();
    }

    /**
     * refMarker must be set before build, which otherwise throws NullPointerException.
     */
    public static class Builder {

        public String refMarker;

        @Nonnull
        public RefMarker build() {
            return new RefMarker(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RefMarker> {

        /**
         * Shared string parser used for the one field's value.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public RefMarker parse(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes on return or on exception.
            final Object trace = proxy.beginTrace("RefMarker:ParseTree");
            try {
                return parseInternal(element);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public RefMarker parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree path, under its own label.
            final Object trace = proxy.beginTrace("RefMarker:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private RefMarker parseInternal(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            // Nodes that are not JSON objects are rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(element, "RefMarker");

            final Builder builder = new Builder();
            // Only the refMarker key is used; every other key matches no case and is ignored.
            for (Iterator<String> it = element.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode field = element.get(fieldName);
                try {
                    switch (fieldName) {
                        case "refMarker": {
                            // A JSON null leaves the builder field null, so the check below fails
                            // just as it would for a missing key.
                            builder.refMarker = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        }
                    }
                } catch (final JsonContractException jce) {
                    // The failure goes to ServiceTypesProxy.exception and the loop continues,
                    // leaving refMarker null.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing RefMarker so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The presence check runs before build, so JsonParsingUtils handles absence, with this
            // parser and the field name, before the constructor could throw.
            JsonParsingUtils.checkNotNull(builder.refMarker, this, "refMarker");

            return builder.build();
        }

        @Nonnull
        private RefMarker parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must sit on START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Loops until JsonValidator.isInsideObject reports the end of the object; only
            // FIELD_NAME tokens trigger work.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves to the value token that the switch and the string parser inspect.
                    parser.nextToken();
                    final JsonToken field = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "refMarker": {
                                builder.refMarker = field == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            }
                            default: {
                                // Skips the nested object or array of an unknown field; a scalar
                                // needs no skipping.
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (final JsonContractException jce) {
                        // Moves past the rest of a failed nested value, so the loop stays on field
                        // boundaries.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing RefMarker so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same presence check as the tree path, for the same reason.
            JsonParsingUtils.checkNotNull(builder.refMarker, this, "refMarker");
            return builder.build();
        }
    }
}
