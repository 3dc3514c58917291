/*
 * Carries the optional message text of an input-validation error read from JSON, as a Guava
 * Optional. Parser reads the single message key from either a JsonNode tree or a streaming
 * JsonParser into a Builder, then builds; every other key is ignored. The class does not extend
 * Throwable, so instances are returned as data rather than thrown.
 */
package com.amazon.atv.purchase;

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

public class InputValidationException {
    public final Optional<String> message;

    private InputValidationException(final InputValidationException.Builder builder) {
        // A null builder message, whether the key was missing, was JSON null or failed to parse,
        // becomes Optional.absent().
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof InputValidationException)) {
            return false;
        }
        final InputValidationException that = (InputValidationException) other;
        // Compares the Optional by content: two instances that both lack a message are equal, and
        // so are two with the same text.
        return Objects.equal(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", message)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<InputValidationException> {
        /**
         * Uses the shared StringParser singleton for the message key.
         */
        private final SimpleParsers.StringParser mexceptionMessageParser;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
            mexceptionMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public InputValidationException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace opened here is closed in finally, so a parse that throws still ends it.
            Object trace = serviceTypesProxy.beginTrace("InputValidationException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public InputValidationException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("InputValidationException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private InputValidationException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not an object is rejected before the builder is created.
            JsonParsingUtils.throwIfNotObject(node, "InputValidationException");
            final InputValidationException.Builder builder = new InputValidationException.Builder();
            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A JSON null leaves the message null without calling the
                            // StringParser; {"message": null} and {} both give an absent message.
                            builder.message = fieldValue.isNull() ? null : mexceptionMessageParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A contract failure on the message is reported, and an instance with no
                    // message is still returned, because the field is optional.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing InputValidationException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private InputValidationException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final InputValidationException.Builder builder = new InputValidationException.Builder();
            // The caller must have the parser on START_OBJECT; the loop then reads forward until
            // the token leaves this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    // Tokens other than field names at this level are passed over.
                    continue; // NOPMD
                }

                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "message":
                            builder.message = fieldToken == JsonToken.VALUE_NULL ? null : mexceptionMessageParser.parse(parser);
                            break;
                        default:
                            // Unknown keys are skipped whole, so a nested {"message": ...} inside
                            // another key cannot be taken as this object's message.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing InputValidationException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required field is checked, so any object, even one with no keys, yields an
            // instance.
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Parser writes this public field directly; each build call makes a new instance from its
         * current value.
         */
        public String message;

        public InputValidationException build() {
            return new InputValidationException(this);
        }
    }
}
