/*
 * Models a parental-controls failure that may be retried and reads it from JSON. Its only state is
 * the message held by PCSException. Parser accepts a JsonNode tree or a streaming JsonParser,
 * brackets each call with a ServiceTypesProxy trace, and fills a Builder whose only read field is
 * "message"; every other field is ignored. No field is checked before build(), so an empty object
 * {} still produces an instance, with the builder's message left null.
 */
package com.amazon.atv.parentalcontrols;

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
import javax.annotation.Nullable;

/** Error structure for a parental controls failure that may be retried. */
public class RetryableException extends PCSException {

    /** Builder pattern, for use in parsing and testing. */
    public static class Builder extends PCSException.Builder {

        /**
         * Returns the retryable subtype built from the inherited builder state, including any
         * message the parser set.
         */
        @Override
        public RetryableException build() {
            return new RetryableException(this);
        }
    }

    /**
     * This class declares no fields of its own, so construction is passed wholly to the
     * superclass.
     */
    protected RetryableException(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(@Nullable final Object that) {
        if (that == this) {
            return true;
        }
        // The instanceof test runs before the superclass compares the inherited state, so an
        // object that is not a RetryableException is never equal to one from this side.
        if (!(that instanceof RetryableException)) {
            return false;
        }
        final RetryableException first = (RetryableException) that;
        return super.equals(that);
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode wraps the single value in an array, giving 31 +
        // super.hashCode() with int overflow. For a superclass hash of 7 this returns 38, still
        // matching equals.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so this yields only the class name with empty braces,
        // RetryableException{}, and the message does not appear.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<RetryableException> {

        /**
         * The message is read as a plain string by the shared StringParser instance.
         */
        private final SimpleParsers.StringParser merrorMessageParser;

        /** @param objectMapper the mapper to use for all parsing (this will be shared between
         * parsers). */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public RetryableException parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace in finally closes this trace even when parseInternal throws.
            Object traceHandle = serviceTypesProxy.beginTrace("RetryableException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public RetryableException parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree entry point under a separate label.
            Object traceHandle = serviceTypesProxy.beginTrace("RetryableException:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private RetryableException parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "RetryableException");
            final RetryableException.Builder builder = new RetryableException.Builder();
            final Iterator<String> fieldIterator = jsonNode.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        // "message" is the only recognised name, and it fills the message field
                        // inherited by the builder. A literal null leaves it null.
                        case "message":
                        {
                            String result = null;
                            if (!fieldNode.isNull()) {
                                result = merrorMessageParser.parse(fieldNode);
                            }
                            builder.message = result;
                            break;
                        }
                        // Any other field name is ignored. The tree already holds the value, so
                        // nothing is skipped.
                        default:
                        {
                            // We should fail if server has sent us an unknown field?
                        }
                    }
                } catch (final JsonContractException e) {
                    // Parse errors mean we have to drop the field, but we might be able to
                    // continue otherwise.
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    String errorMessage = fieldName + " failed to parse when parsing " +
                            "RetryableException so we may drop this from the response (if field " +
                            "was required). Will try to continue parsing.";
                    // The contract error is logged with the field name and parsing continues, so a
                    // bad message leaves the builder's message unset.
                    serviceTypesProxy.exception(e, errorMessage);
                }
            }
            // No required-field check comes first, so a missing, null or unparsable message still
            // yields an instance.
            return builder.build();
        }

        @Nonnull
        private RetryableException parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final RetryableException.Builder builder = new RetryableException.Builder();
            JsonToken token;
            // The caller must position the parser on START_OBJECT before calling parse(jp).
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Steps onto the value so a literal null can be seen and the string parser
                    // starts at the value.
                    jp.nextToken();
                    final JsonToken fieldToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "message":
                            {
                                String result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    result = merrorMessageParser.parse(jp);
                                }
                                builder.message = result;
                                break;
                            }
                            // skipChildren skips an unknown object or array value whole, so its
                            // nested names are not read as this object's fields. A scalar value is
                            // left for the next nextToken to pass.
                            default:
                            {
                                // We should fail if server has sent us an unknown field?
                                jp.skipChildren();
                            }
                        }
                    } catch (final JsonContractException e) {
                        // When the parser still sits on the failed value's opening container
                        // token, the rest of that value is skipped so the loop can resume at the
                        // next field.
                        jp.skipChildren();
                        // Parse errors mean we have to drop the field, but we might be able to
                        // continue otherwise.
                        ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        String errorMessage = fieldName + " failed to parse when parsing " +
                                "RetryableException so we may drop this from the response (if field " +
                                "was required). Will try to continue parsing.";
                        serviceTypesProxy.exception(e, errorMessage);
                    }
                }
            }
            // As in the tree path, the exception is built with whatever message was read, or none.
            return builder.build();
        } 
    }
}
