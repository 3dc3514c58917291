/*
 * Parses a JSON object with one required string field into an immutable header value. Callers
 * enter through either Parser.parse overload: the JsonNode overload walks the field names of an
 * already built tree, and the JsonParser overload reads tokens from a stream. Both wrap the work
 * in a ServiceTypesProxy trace. Both copy recognised fields into a mutable Builder, log and skip
 * fields whose values break the contract, and then require label before calling build. The built
 * object exposes label as a public final field and compares by that field alone.
 */
package com.amazon.pv.liveexplore;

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

public class HeadToHeadHeader {
    /**
     * Never null in a built instance, because the constructor runs Guava's
     * Preconditions.checkNotNull on it and throws a NullPointerException with the message
     * "Unexpected null field: label" instead.
     */
    public final String label;

    private HeadToHeadHeader(Builder builder) {
        this.label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
    }

    /**
     * Two headers are equal when the other object passes the instanceof check (subclasses
     * included) and has an equal label. A null argument fails instanceof, so the result is false.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof HeadToHeadHeader)) {
            return false;
        }

        final HeadToHeadHeader other = (HeadToHeadHeader) obj;
        return Objects.equal(label, other.label);
    }

    @Override
    public int hashCode() {
        // Hashes only label, the same field equals compares, so equal headers always share a hash
        // code.
        return Objects.hashCode(label);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("label", label)
                .toString();
    }

    /**
     * Mutable staging area that the parsers fill one field at a time. build may be called with
     * label still null, and the constructor then throws.
     */
    public static class Builder {
        public String label;

        public HeadToHeadHeader build() {
            return new HeadToHeadHeader(this);
        }
    }

    /**
     * Takes a JSON stream and parses it to produce {@link HeadToHeadHeader}
     */
    public static class Parser extends JacksonJsonParserBase<HeadToHeadHeader> {
        /**
         * Shared singleton string parser, used for every value of the label field.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param jsonObjectMapper object that holds the JSON configuration for parsing JSON
         */
        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
        }

        /**
         * Parse JSON from an instance of {@link JsonNode}
         */
        @Override
        @Nonnull
        public HeadToHeadHeader parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            // The trace token is closed in finally, so the trace ends even when parseInternal
            // throws.
            final Object __token = servicetypesProxy.beginTrace("HeadToHeadHeader:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                servicetypesProxy.endTrace(__token);
            }
        }

        /**
         * Parse JSON from an instance of {@link JsonParser}
         */
        @Override
        @Nonnull
        public HeadToHeadHeader parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            final Object __token = servicetypesProxy.beginTrace("HeadToHeadHeader:Parse");
            try {
                return parseInternal(parser);
            } finally {
                servicetypesProxy.endTrace(__token);
            }
        }

        /**
         * Parsing implementation for parsing JSON from an instance of {@link JsonNode}
         */
        @Nonnull
        private HeadToHeadHeader parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "HeadToHeadHeader");

            final Builder toReturn = new Builder();
            final Iterator<String> itr = root.fieldNames();
            while (itr.hasNext()) {
                final String fieldName = itr.next();
                final JsonNode node = root.get(fieldName);
                try {
                    // The switch has no default case, so field names it does not list are ignored
                    // in tree mode.
                    switch (fieldName) {
                        case "label":
                            // An explicit JSON null resets label to null, which then fails the
                            // required check after the loop.
                            toReturn.label = node.isNull() ? null : mStringParser.parse(node);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only contract failures are caught. They are logged so that the remaining
                    // fields still get read, and IOException propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing HeadToHeadHeader so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // label is required: a missing field, a null value or a value that failed to parse all
            // reach this check before build is called.
            JsonParsingUtils.checkNotNull(toReturn.label, this, "label");

            return toReturn.build();
        }

        /**
         * Parsing implementation for parsing JSON from an instance of {@link JsonParser}
         */
        @Nonnull
        private HeadToHeadHeader parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder toReturn = new Builder();

            // Precondition: the caller must already have positioned the parser on the object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Reads tokens until isInsideObject reports the object has ended. Tokens other than
            // field names are passed over.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                token = parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
                try {
                    switch (fieldName) {
                        case "label":
                            // If the same key appears twice, the later value overwrites the
                            // earlier one.
                            toReturn.label = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // For an unknown field whose value is an object or array, skipChildren
                            // jumps to its matching end token, so the next nextToken lands on the
                            // following field name. For a scalar value it does nothing.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing HeadToHeadHeader so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(toReturn.label, this, "label");

            return toReturn.build();
        }
    }
}
