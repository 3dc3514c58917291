/*
 * Models an error response that carries only an optional message, and reads it from JSON. Parser
 * has two entry points: one takes an already-built JsonNode tree and one takes a streaming
 * JsonParser. Each opens a ServiceTypesProxy trace, delegates to the matching parseInternal, and
 * closes the trace in a finally block. Both paths fill a Builder one field at a time, and a field
 * whose value fails to parse is logged and passed over rather than aborting the whole object. They
 * finish with Builder.build, which wraps the message in an Optional.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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

public class NonRetryableError {
    /**
     * Absent when the JSON had no message key, set it to null, or had a value that failed to
     * parse; the field itself is never null.
     */
    public final Optional<String> message;

    /**
     * Only Builder.build calls this; it reads the builder's message at that moment, so later
     * assignments to the builder do not change the built instance.
     */
    private NonRetryableError(@Nonnull final Builder builder) {
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NonRetryableError)) {
            return false;
        }
        final NonRetryableError casted = (NonRetryableError) obj;
        // Optional compares by contained value, so two instances that both lack a message are
        // equal, which matches hashCode below.
        return Objects.equal(message, casted.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("message", this.message).toString();
    }

    public static class Builder {
        /**
         * Public and mutable so the parsers can assign it directly; null is allowed because the
         * constructor turns it into an absent Optional.
         */
        public String message;

        @Nonnull
        public NonRetryableError build() {
            return new NonRetryableError(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<NonRetryableError> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public NonRetryableError parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("NonRetryableError:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // endTrace sits in finally so the trace opened above is closed even when parsing
                // throws.
                tracer.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public NonRetryableError parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("NonRetryableError:Parse");
            try {
                return parseInternal(jp);
            } finally {
                tracer.endTrace(token);
            }
        }

        @Nonnull
        private NonRetryableError parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Input that is not an object, such as an array or a bare string, is rejected here
            // before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "NonRetryableError");
            final NonRetryableError.Builder builder = new NonRetryableError.Builder();
            Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                JsonNode childValue = node.get(fieldName);
                try {
                    // Keys other than message match no case and are ignored; a JSON null stores
                    // null, so {"message":null} builds an instance whose message is absent.
                    switch (fieldName) {
                        case "message":
                            builder.message = childValue.isNull() ? null : mStringParser.parse(childValue);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing NonRetryableError so we "
                            + "may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private NonRetryableError parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            // The caller must have jp positioned on the object's START_OBJECT token, because the
            // check below tests the current token.
            final NonRetryableError.Builder builder = new NonRetryableError.Builder();

            // Check that we're starting on an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Each pass advances one token and the loop continues while
            // JsonValidator.isInsideObject accepts it; tokens other than FIELD_NAME are passed
            // over.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    String fieldName = jp.getCurrentName();
                    // Moves from the field name onto its value, so the string parser and
                    // skipChildren below see the value token.
                    jp.nextToken();
                    JsonToken childToken = jp.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "message":
                                // A repeated message key overwrites the earlier value, so the last
                                // occurrence wins.
                                builder.message = childToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            default:
                                // For an object or array value, skipChildren consumes it up to its
                                // matching end token so the next nextToken reaches the following
                                // field name; for a scalar it does nothing.
                                jp.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException ex) {
                        // Same skip as the default case, so a failed nested value does not leave
                        // its inner tokens to be read as fields of this object.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing NonRetryableError so we "
                                + "may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }
}
