/*
 * Models an error body with an optional message and builds it from JSON. Both parse paths, over a
 * Jackson tree node or a streaming JsonParser, put the message string into a fresh Builder and
 * build. No field is required, so an object with no message, or with a null one, still yields an
 * error whose message is absent. If the message cannot be read as a string, the failure is
 * reported through ServiceTypesProxy and the message stays unset instead of failing the parse.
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

public class InvalidStateError {
    /**
     * Never null itself; a missing or null message becomes Optional.absent().
     */
    public final Optional<String> message;

    private InvalidStateError(Builder builder) {
        // fromNullable maps null to absent, so the builder's null default is a valid state here,
        // unlike types with required fields.
        message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InvalidStateError)) {
            return false;
        }
        final InvalidStateError that = (InvalidStateError)obj;
        // Optional equality compares the wrapped strings, and two absent messages count as equal.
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

    public static class Builder {
        public String message;

        public InvalidStateError build() {
            return new InvalidStateError(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<InvalidStateError> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        public @Nonnull InvalidStateError parse(final @Nonnull JsonNode jLeaf) throws IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it is closed even when parsing throws.
            final Object trace = serviceTypes.beginTrace("InvalidStateError:ParseTree");
            try {
                return parseInternal(jLeaf);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Override
        public @Nonnull InvalidStateError parse(final @Nonnull JsonParser jParser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("InvalidStateError:Parse");
            try {
                return parseInternal(jParser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        private @Nonnull InvalidStateError parseInternal(final @Nonnull JsonNode jLeaf) throws IOException,
                JsonContractException {
            // Only a JSON object is accepted; other node kinds are rejected before any field is
            // read.
            JsonParsingUtils.throwIfNotObject(jLeaf, "InvalidStateError");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jLeaf.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jField = jLeaf.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A JSON null gives a null message, which the constructor turns into
                            // absent.
                            builder.message = jField.isNull() ? null :
                                    mStringParser.parse(jField);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "InvalidStateError so we may drop this from the response (if field was required). Will try" +
                            " to continue parsing.");
                }
            }


            // There is no required-field check because message is optional, so the parse succeeds
            // with whatever was read.
            return builder.build();
        }

        private @Nonnull InvalidStateError parseInternal(final @Nonnull JsonParser jParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jParser.getCurrentToken(), jParser);

            for (JsonToken jToken = jParser.nextToken(); JsonValidator.isInsideObject(jToken);
                 jToken = jParser.nextToken()) {
                if (jToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jParser.getCurrentName();
                // Moves from the field name to its value before dispatching.
                jParser.nextToken();
                final JsonToken jField = jParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "message":
                            builder.message = jField == JsonToken.VALUE_NULL ? null : mStringParser.parse(jParser);
                            break;
                        default:
                            // Unknown fields are skipped; for an object or array skipChildren
                            // jumps to the matching end token, so their contents are not taken as
                            // fields of this object.
                            jParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips any remaining structure of the failed value when the parser is still
                    // on its opening token, then reports the error and carries on.
                    jParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "InvalidStateError so we may drop this from the response (if field was required). Will try" +
                            " to continue parsing.");
                }
            }


            return builder.build();
        }
    }
}
