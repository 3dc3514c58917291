/*
 * Holds one required message string in an immutable value, filled through a mutable Builder and
 * read from JSON by a Jackson-based Parser. The Parser has two public entry points: one walks an
 * already-built JsonNode tree, the other streams tokens from a JsonParser. Each wraps its private
 * parseInternal in a trace begun and ended through ServiceTypesProxy. Both fill a Builder one
 * field at a time, report per-field contract failures to ServiceTypesProxy and keep going, ignore
 * unknown keys, and require a non-null message before build().
 */
package com.amazon.pvsonaractionservice;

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
import javax.annotation.Nullable;

/** The ThrottlingError type represents all required metadata in a Sonar throttling exception. */
public class ThrottlingError {
    /** The string that describes this error. */
    public final String message;

    /**
     * Rejects a null message with a NullPointerException, so a Builder whose message was never set
     * fails here, at build() time.
     */
    private ThrottlingError(@Nonnull final Builder builder) {
        this.message = Preconditions.checkNotNull(builder.message, "Unexpected null field: message");
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThrottlingError)) {
            return false;
        }
        final ThrottlingError camelCaseName = (ThrottlingError) obj;
        // Equality depends on message alone, matching hashCode below, so two errors with the same
        // text are interchangeable in sets and maps.
        return (Objects.equal(message, camelCaseName.message));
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

    /** ThrottlingError builder static inner class. */
    public static class Builder {
        /**
         * Stays null until assigned. build() does not reset it, so one Builder can produce several
         * instances with the same message.
         */
        public String message;

        public ThrottlingError build() {
            return new ThrottlingError(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ThrottlingError> {
        private final SimpleParsers.StringParser stringParser =
        SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /** Parses the given JsonNode as an object of type ThrottlingError. */
        @Nonnull
        @Override
        public ThrottlingError parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must go back to endTrace. The finally block closes the
            // trace even when parsing throws.
            final Object traceToken = serviceTypesProxy.beginTrace("ThrottlingError:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public ThrottlingError parse(@Nonnull final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("ThrottlingError:Parse");
            try {
                return parseInternal(p);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private ThrottlingError parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Checks that the node is a JSON object before any field lookup, naming the type in
            // the failure.
            JsonParsingUtils.throwIfNotObject(node, "ThrottlingError");

            final ThrottlingError.Builder throttlingErrorBuilder =
                    new ThrottlingError.Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message": {
                            // A JSON null leaves message null, so {"message": null} gets past this
                            // switch and is rejected by the required-field check after the loop.
                            throttlingErrorBuilder.message =
                                                                                      fieldValue.isNull() ? null : stringParser.parse(fieldValue);
                            break;
                        }
                        // Unknown keys are ignored. The tree is already in memory, so nothing has
                        // to be consumed.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught and logged. The field keeps its earlier
                    // value and the loop moves on. IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                                                                 "ThrottlingError so we may drop this from the response (if field was required). Will try " +
                                                                 "to continue parsing.");
                }
            }
            // Runs after every field is read, so key order does not matter. Any missing, null or
            // unparsable message is reported here, once.
            JsonParsingUtils.checkNotNull(throttlingErrorBuilder.message,
                                                              this, "message");

            return throttlingErrorBuilder.build();
        }

        @Nonnull
        private ThrottlingError parseInternal(@Nonnull final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            final ThrottlingError.Builder throttlingErrorBuilder =
                    new ThrottlingError.Builder();

            // The caller must leave the parser on the object's opening brace. This loop reads
            // forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            JsonToken currToken = null;
            // Advances one token per pass and stops once isInsideObject is false for the token
            // just read. Only FIELD_NAME tokens are acted on.
            while (JsonValidator.isInsideObject(currToken = p.nextToken())) {
                if (currToken == JsonToken.FIELD_NAME) {
                    String fieldName = p.getCurrentName();
                    // Moves from the field name onto its value, so both the VALUE_NULL test and
                    // stringParser see the value token.
                    p.nextToken();
                    final JsonToken fieldToken = p.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "message": {
                            throttlingErrorBuilder.message =
                                                                                      (fieldToken == JsonToken.VALUE_NULL) ? null : stringParser.parse(p);
                            break;
                        }
                        default:
                            // For an unknown field holding an object or array, skipChildren jumps
                            // to its closing token, so the next nextToken lands on the following
                            // field name. For example, in {"x": {"a": 1}, "message": "slow"}, x is
                            // skipped whole. For a scalar value it does nothing.
                            p.skipChildren();
                            break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                                                                                 "ThrottlingError so we may drop this from the response (if field was required). Will try " +
                                                                                 "to continue parsing.");
                    }
                }
            }
            // Same required-field rule as the tree parser: the check comes after the whole object
            // has been consumed.
            JsonParsingUtils.checkNotNull(throttlingErrorBuilder.message,
                                                              this, "message");

            return throttlingErrorBuilder.build();
        }
    }
}
