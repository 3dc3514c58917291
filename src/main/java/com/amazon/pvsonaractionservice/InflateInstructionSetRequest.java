/*
 * Carries the single required encodedInstructionSet string of a request and reads it from JSON.
 * The Parser accepts a JsonNode tree or a streaming JsonParser, fills a Builder, checks that the
 * string was set, and builds an immutable request. Unknown keys are ignored. Per-field contract
 * failures are logged through ServiceTypesProxy, and the required-field check after the loop then
 * decides the outcome. A body with a string under encodedInstructionSet plus an extra numeric key
 * yields a request holding just that string.
 */
package com.amazon.pvsonaractionservice;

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
 * The request for inflating an instruction set
 */
public class InflateInstructionSetRequest {
    /**
     * The encoded instruction set
     */
    public final String encodedInstructionSet;

    private InflateInstructionSetRequest(final Builder builder) {
        // The string is stored as given, with no decoding or length check; a null builder field
        // throws NullPointerException.
        encodedInstructionSet = Preconditions.checkNotNull(builder.encodedInstructionSet, "Unexpected null field: encodedInstructionSet");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InflateInstructionSetRequest)) {
            return false;
        }
        final InflateInstructionSetRequest other = (InflateInstructionSetRequest) o;
        // Equality and the hash code depend only on the string value.
        return Objects.equal(encodedInstructionSet, other.encodedInstructionSet);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(encodedInstructionSet);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("encodedInstructionSet", encodedInstructionSet)
                .toString();
    }

    /**
     * The public field lets the parser assign the value while reading; the only check happens in
     * the constructor that build() calls.
     */
    public static class Builder {
        public String encodedInstructionSet;

        public InflateInstructionSetRequest build() {
            return new InflateInstructionSetRequest(this);
        }
    }


    /** Parser for InflateInstructionSetRequest */
    public static class Parser extends JacksonJsonParserBase<InflateInstructionSetRequest> {

        /**
         * A shared StringParser instance for the one string field.
         */
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public InflateInstructionSetRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws.
            final Object traceToEnd = proxy.beginTrace("InflateInstructionSetRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToEnd);
            }
        }

        @Nonnull
        @Override
        public InflateInstructionSetRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToEnd = proxy.beginTrace("InflateInstructionSetRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToEnd);
            }
        }


        @Nonnull
        private InflateInstructionSetRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "InflateInstructionSetRequest");
            final InflateInstructionSetRequest.Builder builder = new InflateInstructionSetRequest.Builder();
            for (final Iterator<String> itr = node.fieldNames(); itr.hasNext();) {
                final String name = itr.next();
                final JsonNode childNode = node.get(name);
                try {
                    switch (name) {
                        case "encodedInstructionSet":
                            // A JSON null leaves the field null, exactly like a missing key, and
                            // both reach the check after the loop.
                            builder.encodedInstructionSet = childNode.isNull() ? null : mstringParser.parse(childNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing InflateInstructionSetRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checks the field through JsonParsingUtils before build(), whose own Preconditions
            // check throws NullPointerException on null.
            JsonParsingUtils.checkNotNull(builder.encodedInstructionSet, this, "encodedInstructionSet");
            return builder.build();
        }

        @Nonnull
        private InflateInstructionSetRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final InflateInstructionSetRequest.Builder builder = new InflateInstructionSetRequest.Builder();
            // Requires the parser to be on this request's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Steps onto the value, so that the null test and the string parser see the value
                // token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "encodedInstructionSet":
                            builder.encodedInstructionSet = nextToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            break;
                        default:
                            // Skips nested objects or arrays under unknown keys, so their contents
                            // are not read as fields of the request.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Passes over the failed value if the parser is still on its opening token,
                    // logs, and keeps reading later keys.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing InflateInstructionSetRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.encodedInstructionSet, this, "encodedInstructionSet");
            return builder.build();
        }
    }
}
