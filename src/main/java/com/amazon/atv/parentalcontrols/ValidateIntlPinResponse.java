/*
 * Models the result of a PIN check as one boolean and parses it from JSON. Parser reads a JsonNode
 * tree or a streaming JsonParser on START_OBJECT, sets valid on a Builder and builds. Because
 * valid is a primitive, any case that leaves it unassigned (missing key, null value, a value that
 * fails to parse) keeps the Builder's default of false. Each public parse call runs inside a trace
 * that finally ends. JsonContractExceptions on single fields are reported through
 * ServiceTypesProxy, and parsing continues.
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

public class ValidateIntlPinResponse {
    /**
     * True only when the JSON supplied a value that parsed as true; a missing or null value gives
     * false.
     */
    public final boolean valid;

    private ValidateIntlPinResponse(@Nonnull final Builder builder) {
        this.valid = builder.valid;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ValidateIntlPinResponse)) {
            return false;
        }
        final ValidateIntlPinResponse other = (ValidateIntlPinResponse) obj;
        // Objects.equal boxes the two booleans; the result matches comparing them with ==.
        return Objects.equal(this.valid, other.valid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(valid);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("valid", valid)
            .toString();
    }

    public static class Builder {
        /**
         * Defaults to false, and build uses that value if the parser never assigns it.
         */
        public boolean valid;

        public ValidateIntlPinResponse build() {
            return new ValidateIntlPinResponse(this);
        }
    }

    /**
     * Both overloads read only the valid key and fall back to false rather than failing when it
     * cannot be read.
     */
    public static class Parser extends JacksonJsonParserBase<ValidateIntlPinResponse> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public ValidateIntlPinResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is closed in finally even when parsing throws.
            final Object traceId = serviceTypes.beginTrace("ValidateIntlPinResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public ValidateIntlPinResponse parse(@Nonnull final JsonParser p) throws IOException,
        JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypes.beginTrace("ValidateIntlPinResponse:Parse");
            try {
                return parseInternal(p);
            } finally {
                serviceTypes.endTrace(traceId);
            }
        }

        @Nonnull
        private ValidateIntlPinResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "ValidateIntlPinResponse");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);

                try {
                    // Keys other than valid are ignored in the tree form.
                    switch (fieldName) {
                    case "valid":
                        // A null cannot be stored in a boolean, so it becomes a
                        // JsonContractException that the catch below reports; with {'valid':null}
                        // the built response has valid == false.
                        if (child.isNull()) {
                            throw new JsonContractException("primitive field valid can't be null");
                        }
                        builder.valid = SimpleParsers.parsePrimitiveBoolean(child);
                        break;
                    }
                } catch (final JsonContractException jcex) {
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    serviceTypes.exception(jcex, fieldName
                            + " failed to parse when parsing ValidateIntlPinResponse so we may drop "
                            + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.valid, this, "valid");
            return builder.build();
        }

        @Nonnull
        private ValidateIntlPinResponse parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream must already sit on START_OBJECT; the caller positions it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Tokens other than FIELD_NAME are passed over; each value is consumed up to its last
            // token, so the next nextToken reaches the following field.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentFieldName = parser.getCurrentName();
                // Steps from the field name onto its value.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (currentFieldName) {

                    case "valid":
                        // Same null rule as the tree path, so a null value in the stream also
                        // leaves valid false.
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field valid can't be null");
                        }
                        builder.valid = SimpleParsers.parsePrimitiveBoolean(parser);
                        break;

                    default:
                        /* skip this level if there is one */
                        parser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jcex) {
                    // Moves past any object or array the failed value still sits on, then reports
                    // the error and continues with the next field.
                    parser.skipChildren();
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    serviceTypes.exception(jcex, currentFieldName
                            + " failed to parse when parsing ValidateIntlPinResponse so we may drop "
                            + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.valid, this, "valid");
            return builder.build();
        }
    }
}
