/*
 * Holds an optional message as an immutable value and parses it from JSON; it extends no exception
 * type, so it cannot be thrown. Parser reads the "message" key through either a JsonNode tree or a
 * streaming JsonParser, each wrapped in a trace, and passes the result to Builder.build(). No
 * field is required, so neither path checks anything after its loop. Any JSON object, even {},
 * yields an instance, with message absent when the key is missing or null.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Has no supertype, so it is a plain value object; instances come only from Builder.build().
 */
public class DependencyException {
    public final com.google.common.base.Optional<String> message;

    private DependencyException(@Nonnull Builder builder) {
        // fromNullable makes a missing or JSON-null message absent; nothing in the constructor
        // rejects null.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DependencyException)) {
            return false;
        }

        final DependencyException other = (DependencyException)o;

        // Absent equals absent, so two instances that both lack a message are equal and, through
        // hashCode below, hash alike.
        return Objects.equal(this.message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", this.message)
            .toString();
    }

    /**
     * Builder class for DependencyException objects.
     */
    public static class Builder {
        /**
         * Public, mutable and optional; build() accepts it while null.
         */
        public String message;

        /**
         * Each call returns a new instance from the current message.
         */
        public DependencyException build() {
            return new DependencyException(this);
        }
    }

    /**
     * A parser that parses a JSON object into a DependencyException object.
     */
    public static class Parser extends JacksonJsonParserBase<DependencyException> {
        /**
         * String parser for the message value.
         */
        private final SimpleParsers.StringParser merrorMessageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a DependencyException object from a JsonNode.
         */
        @Nonnull
        @Override
        public DependencyException parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The trace is closed in finally, so it ends even when parsing throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "DependencyException:ParseTree" );
            try {
                return parseInternal( rootNode );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Parses a DependencyException object from a JsonParser stream.
         */
        @Nonnull
        @Override
        public DependencyException parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "DependencyException:Parse" );
            try {
                return parseInternal( jp );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Internal method that parses a complete DependencyException object from a JsonNode.
         */
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                                                                                           com.amazon.avod.util.json.JsonContractException {
            // Checks that rootNode is a JSON object before any key is read.
            JsonParsingUtils.throwIfNotObject(rootNode,
                                              "DependencyException");

            // Created per call, so nothing carries over between parses.
            final Builder builder = new Builder();

            for (Iterator<String> fieldNames = rootNode.fieldNames(); fieldNames.hasNext();) {
                final String fieldName = fieldNames.next();

                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A JSON null skips the string parser and leaves message null, which
                            // becomes absent.
                            builder.message = fieldValue.isNull() ? null
                                    : merrorMessageParser.parse(fieldValue);
                            break;
                        default:
                            // Ignore unknown fields
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException ex) {
                    // A message that breaks its contract is reported and left null; the object is
                    // still built, just with message absent.
                    ServiceTypesProxy.getInstance().exception( ex, fieldName + " failed to parse when parsing DependencyException" +
                                        " so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Builds without a required-field check; an object holding only unknown keys yields an
            // instance with an absent message.
            return builder.build();
        }

        /**
         * Internal method that parses a complete DependencyException object from a JsonParser stream.
         */
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, com.amazon.avod.util.json.JsonContractException {
            // Expects the parser on START_OBJECT; the loop then reads tokens in order until the
            // object ends.
            final Builder builder = new Builder();

            // We expect the input JsonParser to be positioned at START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Process all JSON fields until the END_OBJECT is reached.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = jp.getCurrentName();
                        // Moves from the key to its value so both the null test and the string
                        // parser read that token.
                        jp.nextToken();
                        final JsonToken fieldValueToken = jp.getCurrentToken();
                        try {

                            switch (fieldName){
                                case "message":
                                    builder.message = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : merrorMessageParser.parse(jp);
                                    break;
                                // skipChildren consumes a nested object or array under an unknown
                                // key, so its inner keys are not read as this object's; scalars
                                // need no skipping.
                                default:
                                    // Ignore unknown fields
                                    jp.skipChildren();
                                    break;
                            }
                        } catch (com.amazon.avod.util.json.JsonContractException ex) {
                            // Catching here for logging purposes. This way we know which field failed to parse and why.
                            ServiceTypesProxy.getInstance().exception(
                                ex, fieldName + " failed to parse when parsing DependencyException so we may drop this from the response" +
                                " (if field was required). Will try to continue parsing." );
                        }
                        break;
                    default:
                        // Tokens other than FIELD_NAME are passed over.
                        break;
                }
            }

            // Returns the instance whether or not a message was found.
            return builder.build();
        }

    }
}
