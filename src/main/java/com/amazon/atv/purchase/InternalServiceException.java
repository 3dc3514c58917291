/*
 * Carries the optional message text of an internal service error read from JSON, held as a Guava
 * Optional. Parser matches only the message key, whether it reads a JsonNode tree or a streaming
 * JsonParser, fills a Builder and builds; every other key is ignored or skipped. Each parse entry
 * point runs inside a ServiceTypesProxy trace, and the class is a plain value holder, not a
 * Throwable.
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

public class InternalServiceException {
    public final Optional<String> message;

    private InternalServiceException(final InternalServiceException.Builder builder) {
        // Optional.fromNullable turns a message left null, because the key was missing, was JSON
        // null or failed to parse, into Optional.absent().
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof InternalServiceException)) {
            return false;
        }
        final InternalServiceException that = (InternalServiceException) other;
        // The Optional compares by content, so instances with the same present text, or both with
        // no text, are equal; hashCode hashes the same Optional.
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

    public static class Parser extends JacksonJsonParserBase<InternalServiceException> {
        /**
         * Uses the shared StringParser singleton; the parser holds no per-parse state, so one
         * instance can parse repeatedly.
         */
        private final SimpleParsers.StringParser mexceptionMessageParser;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
            mexceptionMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public InternalServiceException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("InternalServiceException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Closing the trace in finally ends it even when parsing throws.
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public InternalServiceException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("InternalServiceException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private InternalServiceException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not an object is rejected before the builder is created.
            JsonParsingUtils.throwIfNotObject(node, "InternalServiceException");
            final InternalServiceException.Builder builder = new InternalServiceException.Builder();
            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // JSON null bypasses the StringParser, so {"message": null} leaves the
                            // message absent, the same as {}.
                            builder.message = fieldValue.isNull() ? null : mexceptionMessageParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A contract failure is reported and the message stays unset; since it is
                    // optional, an instance is still returned.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing InternalServiceException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private InternalServiceException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final InternalServiceException.Builder builder = new InternalServiceException.Builder();
            // Precondition: the parser must be on this object's START_OBJECT token; reading goes
            // forward from there.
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
                // Steps onto the value so the VALUE_NULL test and the StringParser read the value
                // rather than the name.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "message":
                            builder.message = fieldToken == JsonToken.VALUE_NULL ? null : mexceptionMessageParser.parse(parser);
                            break;
                        default:
                            // The whole value of an unknown key is consumed, so the next token
                            // read is the following field name or the end of this object.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing InternalServiceException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // There is no required-field check, so an object without a message still builds an
            // instance.
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Parser sets this public field directly; build reads its value at the time of the call.
         */
        public String message;

        public InternalServiceException build() {
            return new InternalServiceException(this);
        }
    }
}
