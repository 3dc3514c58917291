/*
 * Models an error type derived from NonRetryableCSSException whose only payload is an optional
 * message, together with the code that reads it from JSON. The nested Builder is the only route to
 * the private constructor, and the superclass constructor takes its values. The nested Parser
 * works on either a JsonNode tree or a streaming JsonParser placed on an object's opening brace.
 * Each public parse wraps its private parseInternal counterpart in a trace span, fills a new
 * Builder from the "message" field and builds the exception, reporting a field that fails its
 * contract check and carrying on with the rest.
 */
package com.amazon.atv.schedule.distribution;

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
 * Indicates that the request contains an invalid argument.
 */
public class InvalidArgumentException extends NonRetryableCSSException {
    /**
     * This constructor is meant to be private to force object creation to use the
     * DTO builder. Meant to be called from the builder's build method.
     */
    private InvalidArgumentException(@Nonnull final Builder builder) {
        // With no fields of its own, this class passes everything to the superclass constructor.
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        // Returns early on identity; instanceof then rules out null and foreign types, and the
        // remaining comparison is the superclass's.
        if (obj == this) { return true; }
        if (!(obj instanceof InvalidArgumentException)) { return false; }
        final InvalidArgumentException other = (InvalidArgumentException) obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashing the single superclass value as a one-element array gives 31 + h, so a superclass
        // hash of 5 becomes 36; equals also defers to the superclass, keeping the two in step.
        return Objects.hashCode(super.hashCode());
    }

    @Nonnull
    @Override
    public String toString() {
        // No fields are appended, so this prints only InvalidArgumentException{}.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Builder for {@link InvalidArgumentException}.
     */
    public static class Builder extends NonRetryableCSSException.Builder {
        /**
         * Returns a fresh exception from the builder's current values on each call, so repeated
         * builds give separate instances.
         */
        @Override
        @Nonnull
        public InvalidArgumentException build() {
            return new InvalidArgumentException(this);
        }
    }

    /**
     * Parser for {@link InvalidArgumentException}.
     */
    public static class Parser extends JacksonJsonParserBase<InvalidArgumentException> {
        /**
         * Shared string parser for the message field, used by both parse paths.
         */
        private final SimpleParsers.StringParser mErrorMessageParser =
                SimpleParsers.StringParser.INSTANCE;

        /** @param objectMapper An objectMapper used to parse the json content */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public InvalidArgumentException parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The span is ended in finally, so it closes even if parsing throws.
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object traceHandle = tracer.beginTrace("InvalidArgumentException:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                tracer.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public InvalidArgumentException parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            // Mirrors the tree path's tracing under its own label for streaming parses.
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object traceHandle = tracer.beginTrace("InvalidArgumentException:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                tracer.endTrace(traceHandle);
            }
        }

        /** {@link #parse} helper. Operates on {@link JsonNode} */
        @Nonnull
        private InvalidArgumentException parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            // Fails with JsonContractException for any node that is not an object, before a
            // builder exists.
            JsonParsingUtils.throwIfNotObject(jsonNode, "InvalidArgumentException");
            final Builder builder = new Builder();
            // Only "message" is handled; every other name matches no case and is ignored.
            for (final Iterator<String> iterator = jsonNode.fieldNames(); iterator.hasNext(); ) {
                final String currentFieldName = iterator.next();
                final JsonNode fieldNode = jsonNode.get(currentFieldName);
                try {
                    switch(currentFieldName) {
                        case "message":
                            // A JSON null yields a null message without calling the string parser.
                            builder.message = fieldNode.isNull() ? null : mErrorMessageParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A contract failure is reported and the loop continues, so the message keeps
                    // whatever the builder already held; IOException propagates and ends the
                    // parse.
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse " +
                            "when parsing InvalidArgumentException so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /** {@link #parse} helper. Operates on {@link JsonParser} */
        @Nonnull
        private InvalidArgumentException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The current token must be START_OBJECT; the loop runs until isInsideObject reports
            // the closing of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken token = jsonParser.nextToken();
                    JsonValidator.isInsideObject(token);
                    token = jsonParser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String currentFieldName = jsonParser.getCurrentName();
                    // Moves from the field name to its value so the null check sees the value
                    // token.
                    jsonParser.nextToken();
                    final JsonToken fieldValue = jsonParser.getCurrentToken();
                    try {
                        switch(currentFieldName) {
                            case "message":
                                // If "message" occurs more than once, each assignment replaces the
                                // last, so the later value wins.
                                builder.message = fieldValue == JsonToken.VALUE_NULL ? null : mErrorMessageParser.parse(jsonParser);
                                break;
                            default:
                                // skipChildren reads past an entire nested object or array for
                                // unknown names, so their contents aren't treated as fields of
                                // this object; for a scalar it is a no-op.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse " +
                                "when parsing InvalidArgumentException so we may drop this from the response " +
                                "(if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }
}
