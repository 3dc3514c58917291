/*
 * Wraps one required name in an immutable value and reads it from JSON. Parser offers two routes,
 * a JsonNode tree and a streaming JsonParser, and brackets each with a trace. The matching
 * parseInternal copies the "name" key into a fresh Builder, skips other keys, checks the name,
 * then builds. Because the constructor rejects a null name with NullPointerException, no instance
 * without a name can exist.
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
 * The private constructor and final field mean instances come only from Builder.build() and never
 * change afterward.
 */
public class DeleteTreatmentRequest {
    public final String name;

    private DeleteTreatmentRequest(@Nonnull Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException carrying this message if the
        // builder's name was never set.
        this.name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DeleteTreatmentRequest)) {
            return false;
        }

        final DeleteTreatmentRequest other = (DeleteTreatmentRequest)o;

        // Equality rests only on name, matching hashCode below, which is what hash-based
        // collections require.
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
     * Builder class for DeleteTreatmentRequest objects.
     */
    public static class Builder {
        /**
         * Mutable and public, and null until a caller or Parser assigns it.
         */
        public String name;

        /**
         * Returns a new instance on every call, built from whatever name the builder holds at that
         * moment.
         */
        public DeleteTreatmentRequest build() {
            return new DeleteTreatmentRequest(this);
        }
    }

    /**
     * A parser that parses a JSON object into a DeleteTreatmentRequest object.
     */
    public static class Parser extends JacksonJsonParserBase<DeleteTreatmentRequest> {
        /**
         * String parser used for the name value.
         */
        private final SimpleParsers.StringParser mstringTargetParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a DeleteTreatmentRequest object from a JsonNode.
         */
        @Nonnull
        @Override
        public DeleteTreatmentRequest parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // endTrace sits in finally, so the trace closes whether parsing returns or throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "DeleteTreatmentRequest:ParseTree" );
            try {
                return parseInternal( rootNode );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Parses a DeleteTreatmentRequest object from a JsonParser stream.
         */
        @Nonnull
        @Override
        public DeleteTreatmentRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "DeleteTreatmentRequest:Parse" );
            try {
                return parseInternal( jp );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Internal method that parses a complete DeleteTreatmentRequest object from a JsonNode.
         */
        @Nonnull
        private DeleteTreatmentRequest parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                                                                                              com.amazon.avod.util.json.JsonContractException {
            // Checks that rootNode is a JSON object before any key is examined.
            JsonParsingUtils.throwIfNotObject(rootNode,
                                              "DeleteTreatmentRequest");

            // A new builder for each call means state never carries over between parses.
            final Builder builder = new Builder();

            for (Iterator<String> fieldNames = rootNode.fieldNames(); fieldNames.hasNext();) {
                final String fieldName = fieldNames.next();

                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "name":
                            // JSON null is recorded as null without calling the string parser, so
                            // it ends up rejected just as an absent key would.
                            builder.name = fieldValue.isNull() ? null
                                    : mstringTargetParser.parse(fieldValue);
                            break;
                        default:
                            // Ignore unknown fields
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException ex) {
                    // A contract failure on name is reported and the loop continues with name
                    // still null; the required check that follows rejects it.
                    ServiceTypesProxy.getInstance().exception( ex, fieldName + " failed to parse when parsing DeleteTreatmentRequest" +
                                        " so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Placed after the loop because the key may appear anywhere in the object; an object
            // such as {} leaves name null here.
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            return builder.build();
        }

        /**
         * Internal method that parses a complete DeleteTreatmentRequest object from a JsonParser stream.
         */
        @Nonnull
        private DeleteTreatmentRequest parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, com.amazon.avod.util.json.JsonContractException {
            // The streaming route depends on the caller having positioned the parser on
            // START_OBJECT.
            final Builder builder = new Builder();

            // We expect the input JsonParser to be positioned at START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Process all JSON fields until the END_OBJECT is reached.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = jp.getCurrentName();
                        // Steps past the key onto its value token before the null test.
                        jp.nextToken();
                        final JsonToken fieldValueToken = jp.getCurrentToken();
                        try {

                            switch (fieldName){
                                case "name":
                                    builder.name = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mstringTargetParser.parse(jp);
                                    break;
                                // skipChildren on an unknown key consumes any nested object or
                                // array whole, so none of its inner keys is mistaken for a key of
                                // this object.
                                default:
                                    // Ignore unknown fields
                                    jp.skipChildren();
                                    break;
                            }
                        } catch (com.amazon.avod.util.json.JsonContractException ex) {
                            // Catching here for logging purposes. This way we know which field failed to parse and why.
                            ServiceTypesProxy.getInstance().exception(
                                ex, fieldName + " failed to parse when parsing DeleteTreatmentRequest so we may drop this from the response" +
                                " (if field was required). Will try to continue parsing." );
                        }
                        break;
                    // Tokens that are not FIELD_NAME are passed over.
                    default:
                        break;
                }
            }

            // Same required-name check as the tree route, applied once every token has been read.
            JsonParsingUtils.checkNotNull(builder.name, this, "name");

            return builder.build();
        }

    }
}
