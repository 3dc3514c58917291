/*
 * Defines a non-retryable exception type raised by the service itself, with a JSON parser that
 * builds it. The class keeps no state beyond its parent: the Builder goes straight to the parent
 * constructor, and equality and hashing delegate to the parent once the type matches. The Parser
 * accepts a tree node or a token stream, fills only the inherited message on a fresh Builder, and
 * ignores all other keys. Both parse entry points run inside a trace that is closed in finally on
 * every path.
 */
package com.amazon.avtitleactionaggregationservice.model;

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

/**
 * Non-retryable exception raised by the service itself.
 */
public class NonRetryableServiceException extends TitleActionAggregationNonRetryableException {

    /**
     * {@link Builder} it is recommended that you use a builder. If the builder is inconvenient for your use case, consider adding a convenience constructor or factory method that suits your use case.
     */
    private NonRetryableServiceException(final NonRetryableServiceException.Builder builder) {
        // Everything the Builder carries, including message, is handed to the parent constructor.
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // The type check rejects parent-type objects and sibling types such as
        // NonRetryableDependencyException even when their message matches.
        if (!(obj instanceof NonRetryableServiceException)) {
            return false;
        }
        final NonRetryableServiceException cast = (NonRetryableServiceException) obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wrapping one value in Guava's hashCode yields 31 plus it, for example a parent hash of
        // 10 gives 41, so the result still tracks equals.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // The output holds just the simple class name and empty braces,
        // NonRetryableServiceException{}, with no message.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Parser extends JacksonJsonParserBase<NonRetryableServiceException> {

        /**
         * One StringParser instance serves both parsing paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public NonRetryableServiceException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy requestContext = ServiceTypesProxy.getInstance();
            // Closing the trace in finally keeps begin and end paired even when parsing fails.
            final Object memento = requestContext.beginTrace("NonRetryableServiceException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                requestContext.endTrace(memento);
            }
        }

        @Nonnull
        @Override
        public NonRetryableServiceException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy requestContext = ServiceTypesProxy.getInstance();
            final Object memento = requestContext.beginTrace("NonRetryableServiceException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                requestContext.endTrace(memento);
            }
        }

        @Nonnull
        private NonRetryableServiceException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs before any field is examined.
            JsonParsingUtils.throwIfNotObject(node, "NonRetryableServiceException");
            final NonRetryableServiceException.Builder builder = new NonRetryableServiceException.Builder();
            final Iterator<String> fieldsIter = node.fieldNames();
            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A null JSON value sets message to null; otherwise the StringParser
                            // must accept the value, or the catch below reports it and message
                            // stays null.
                            builder.message = !fieldValue.isNull() ? mStringParser.parse(fieldValue) : null;
                            break;
                        default:
                            // ignore unknown field
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // The error is reported and parsing carries on, so the caller still gets an
                    // instance, just without a message.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing NonRetryableServiceException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private NonRetryableServiceException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final NonRetryableServiceException.Builder builder = new NonRetryableServiceException.Builder();
            // The parser has to be positioned on START_OBJECT on entry; each pass of the loop then
            // advances one token until the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken currentToken = parser.getCurrentToken();
                // Non-FIELD_NAME tokens at this level are not acted on.
                switch (currentToken) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Advances from the key to its value before the null test and the read.
                        parser.nextToken();
                        final JsonToken fieldValue = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "message":
                                    // If message occurs more than once in the stream, the last
                                    // occurrence overwrites the earlier ones.
                                    builder.message = (fieldValue != JsonToken.VALUE_NULL) ? mStringParser.parse(parser) : null;
                                    break;
                                default:
                                    // ignore unknown field
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException ex) {
                            // After a failed value, skipChildren moves past any unread object or
                            // array so the next token read belongs to the enclosing object.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing NonRetryableServiceException so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;
                }
            }
            return builder.build();
        }
    }

    /**
     * Adds nothing to the parent Builder except a build() that returns this subtype.
     */
    public static class Builder extends TitleActionAggregationNonRetryableException.Builder {

        public NonRetryableServiceException build() {
            return new NonRetryableServiceException(this);
        }
    }
}
