package com.amazon.atv.schedule;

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
import javax.annotation.Nullable;

/**
 * Model for a timeout response body with one optional field. Instances are made only through
 * Builder and compare by value: equal messages mean equal instances and equal hash codes.
 */
public class GatewayTimeoutException {
    public final Optional<String> message;

    private GatewayTimeoutException(@Nonnull Builder builder) {
        // A missing or JSON-null message becomes Optional.absent(), so callers never see a null
        // field.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof GatewayTimeoutException)) { return false; }
        GatewayTimeoutException other = (GatewayTimeoutException) obj;
        return Objects.equal(this.message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", this.message)
                .toString();
    }

    public static class Builder {
        public String message;

        @Nonnull
        public GatewayTimeoutException build() {
            return new GatewayTimeoutException(this);
        }
    }

    /**
     * Parses {@link GatewayTimeoutException}s from their JSON representation into instances of model classes.
     */
    public static class Parser extends JacksonJsonParserBase<GatewayTimeoutException> {
        // Create inner parsers for all fields

        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param objectMapper An {@link ObjectMapper} instance that this parser will use to transform
         *                     the JSON text to its object form.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Parses the response in JSON form from the input {@link JsonNode node}.
         * @param jsonObject An instance of {@link JsonNode} representing the whole response object hierarchy.
         * @return An instance of {@link GatewayTimeoutException} corresponding to the response.
         */
        @Override
        @Nonnull
        public GatewayTimeoutException parse(@Nonnull JsonNode jsonObject) throws IOException,
                JsonContractException {
            com.amazon.avod.servicetypes.ServiceTypesProxy serviceTypesProxy =
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object traceContext;

            traceContext = serviceTypesProxy.beginTrace("GatewayTimeoutException:ParseTree");
            try {
                return parseInternal(jsonObject);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        /**
         * A JSON parser for {@link GatewayTimeoutException}s. This method takes in a stream of Json elements
         * from the underlying parser and creates a model object.
         * The {@link JsonParser parser} should be pointing to a START_OBJECT
         * for an {@link GatewayTimeoutException} when this method is called.
         * @param parser An instance of {@link JsonParser} representing the whole response object hierarchy.
         * @return An instance of {@link GatewayTimeoutException} corresponding to the response.
         */
        @Override
        @Nonnull
        public GatewayTimeoutException parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            com.amazon.avod.servicetypes.ServiceTypesProxy serviceTypesProxy =
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object traceContext;

            traceContext = serviceTypesProxy.beginTrace("GatewayTimeoutException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private GatewayTimeoutException parseInternal(@Nonnull final JsonNode jsonObject)
                throws IOException, JsonContractException {
            // Tree input must be a JSON object. Anything else is rejected before a builder is
            // created.
            JsonParsingUtils.throwIfNotObject(jsonObject, "GatewayTimeoutException");
            final Builder builder = new Builder();

            for (Iterator<String> it = jsonObject.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode current = jsonObject.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            builder.message = current.isNull() ? null : mStringParser.parse(current);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing GatewayTimeoutException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GatewayTimeoutException parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken current = parser.getCurrentToken();
            // The stream must already be positioned on START_OBJECT. Nothing is consumed before
            // this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, current, parser);
            // Each pass must leave the parser on the last token of the value it just handled, so
            // the next nextToken() lands on a field name or the closing brace. A repeated field
            // name overwrites the earlier value.
            while (JsonValidator.isInsideObject(current = parser.nextToken())) {
                if (current != JsonToken.FIELD_NAME) {
                    // Unknown token, just skip.
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advance from the field name to its value token. Both the VALUE_NULL test and the
                // field parsers expect the parser to sit on the value.
                current = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "message":
                            builder.message = current == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // skipChildren moves past a whole unknown object or array, so its
                            // inner field names are never read as fields of this object. On a
                            // scalar value it does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing GatewayTimeoutException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }


}
