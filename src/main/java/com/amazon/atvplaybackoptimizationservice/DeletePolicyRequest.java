/*
 * Holds a single required name as an immutable value and builds it from JSON. Parser has a tree
 * (JsonNode) entry point and a streaming (JsonParser) entry point, and each wraps its
 * parseInternal in a begin/end trace. parseInternal fills a new Builder from the "name" key,
 * ignores all other keys, checks that name was set, then calls build(). The private constructor
 * throws NullPointerException when name is null, so every built instance has a non-null name.
 */
package com.amazon.atvplaybackoptimizationservice;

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
 * Cannot change once built: it has one final field and a private constructor reached only through
 * Builder.build().
 */
public class DeletePolicyRequest {
    public final String name;

    private DeletePolicyRequest(@Nonnull Builder builder) {
        // Guava's checkNotNull throws NullPointerException with this message, so a hand-filled
        // builder without a name cannot produce an instance.
        this.name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DeletePolicyRequest)) {
            return false;
        }

        final DeletePolicyRequest other = (DeletePolicyRequest)o;

        // Two requests are equal exactly when their names are equal; hashCode below uses the same
        // single field, so the two stay consistent.
        return Objects.equal(this.name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("name", this.name)
            .toString();
    }

    /**
     * Builder class for DeletePolicyRequest objects.
     */
    public static class Builder {
        /**
         * Public and mutable; null until set by a caller or by Parser.
         */
        public String name;

        /**
         * Each call builds a new instance from the builder's current name.
         */
        public DeletePolicyRequest build() {
            return new DeletePolicyRequest(this);
        }
    }

    /**
     * A parser that parses a JSON object into a DeletePolicyRequest object.
     */
    public static class Parser extends JacksonJsonParserBase<DeletePolicyRequest> {
        /**
         * String parser used for the name value.
         */
        private final SimpleParsers.StringParser mstringTargetParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a DeletePolicyRequest object from a JsonNode.
         */
        @Nonnull
        @Override
        public DeletePolicyRequest parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Closes the trace in finally, so a parse that throws still ends it.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "DeletePolicyRequest:ParseTree" );
            try {
                return parseInternal( rootNode );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Parses a DeletePolicyRequest object from a JsonParser stream.
         */
        @Nonnull
        @Override
        public DeletePolicyRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "DeletePolicyRequest:Parse" );
            try {
                return parseInternal( jp );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Internal method that parses a complete DeletePolicyRequest object from a JsonNode.
         */
        @Nonnull
        private DeletePolicyRequest parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                                                                                           com.amazon.avod.util.json.JsonContractException {
            // Checks that rootNode is a JSON object before any key is read.
            JsonParsingUtils.throwIfNotObject(rootNode,
                                              "DeletePolicyRequest");

            // Created per call, so one Parser can be reused across inputs.
            final Builder builder = new Builder();

            for (Iterator<String> fieldNames = rootNode.fieldNames(); fieldNames.hasNext();) {
                final String fieldName = fieldNames.next();

                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "name":
                            // A JSON null leaves name null rather than passing it to the string
                            // parser; the check after the loop then treats it like a missing key.
                            builder.name = fieldValue.isNull() ? null
                                    : mstringTargetParser.parse(fieldValue);
                            break;
                        default:
                            // Ignore unknown fields
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException ex) {
                    // A name that breaks its contract is reported and left null so the loop can go
                    // on; the required check below then deals with it.
                    ServiceTypesProxy.getInstance().exception( ex, fieldName + " failed to parse when parsing DeletePolicyRequest" +
                                        " so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Runs after all keys are seen; for example {"other": 1} reaches this point with name
            // still null.
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            return builder.build();
        }

        /**
         * Internal method that parses a complete DeletePolicyRequest object from a JsonParser stream.
         */
        @Nonnull
        private DeletePolicyRequest parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, com.amazon.avod.util.json.JsonContractException {
            // Requires the parser to sit on START_OBJECT; the loop then reads the object's tokens
            // in order.
            final Builder builder = new Builder();

            // We expect the input JsonParser to be positioned at START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Process all JSON fields until the END_OBJECT is reached.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = jp.getCurrentName();
                        // Advances from the key to its value so the null test and the string
                        // parser both see the value token.
                        jp.nextToken();
                        final JsonToken fieldValueToken = jp.getCurrentToken();
                        try {

                            switch (fieldName){
                                case "name":
                                    builder.name = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mstringTargetParser.parse(jp);
                                    break;
                                // For an unknown key, skipChildren consumes a whole nested object
                                // or array so its inner keys are not taken as this object's
                                // fields; a scalar value needs no skipping.
                                default:
                                    // Ignore unknown fields
                                    jp.skipChildren();
                                    break;
                            }
                        } catch (com.amazon.avod.util.json.JsonContractException ex) {
                            // Catching here for logging purposes. This way we know which field failed to parse and why.
                            ServiceTypesProxy.getInstance().exception(
                                ex, fieldName + " failed to parse when parsing DeletePolicyRequest so we may drop this from the response" +
                                " (if field was required). Will try to continue parsing." );
                        }
                        break;
                    // Tokens other than FIELD_NAME are passed over.
                    default:
                        break;
                }
            }

            // Applies the same required-name check as the tree path, after the whole object has
            // been read.
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            return builder.build();
        }

    }
}
