/*
 * Reads a JSON object of the form {"value": 7.5, "count": 1200} into an immutable Rating that
 * holds a double value and a long count. Parser has a tree entry point and a streaming entry
 * point. Each opens a trace span and fills a Builder whose primitive fields start at 0.0 and 0.
 * Unlike the fragment parsers, no field is required: anything missing, null or malformed is logged
 * and left at its zero default, so {"value": 7.5} yields value 7.5 and count 0.
 */
package com.amazon.atv.title.v1.fragment.imdb.v1;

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

public class Rating {
    /**
     * Defaults to 0.0 whenever the JSON didn't supply a usable value, so 0.0 can't be told apart
     * from a missing rating value.
     */
    public final double value;
    public final long count;

    private Rating(@Nonnull final Builder builder) {
        this.value = builder.value;
        this.count = builder.count;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Rating)) {
            return false;
        }
        Rating that = (Rating) other;
        // Objects.equal boxes the primitives and uses Double.equals, so two NaN values count as
        // equal while 0.0 and -0.0 do not.
        return Objects.equal(value, that.value) &&
                Objects.equal(count, that.count);
    }

    @Override
    public int hashCode() {
        // Boxing here matches the boxed comparison in equals, so equal ratings hash alike.
        return Objects.hashCode(value, count);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("value", value).add("count", count).toString();
    }

    public static class Parser extends JacksonJsonParserBase<Rating> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public Rating parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("Rating:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
        
        @Nonnull
        @Override
        public Rating parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("Rating:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private Rating parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // A non-object node, such as a bare number, is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Rating");

            final Rating.Builder builder = new Rating.Builder();
            final Iterator<String> fieldIter = jsonNode.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode node = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "value":
                            // A null can't be stored in a primitive, so it is turned into a
                            // contract exception. The catch below logs it, and value keeps its 0.0
                            // default.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field value can't be null");
                            }
                            // Numeric conversion is delegated to SimpleParsers; a contract failure
                            // there is logged by the catch below like any other field error.
                            builder.value = SimpleParsers.parsePrimitiveDouble(node);
                            break;
                        case "count":
                            // Same rule as value: an explicit null for count is reported and count
                            // stays 0.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field count can't be null");
                            }
                            builder.count = SimpleParsers.parsePrimitiveLong(node);
                            break;
                        default:
                            // ignore unknown fields.
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing Rating so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field check follows, so an empty object {} builds a Rating of 0.0 and 0.
            return builder.build();
        }
        
        @Nonnull
        private Rating parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Rating.Builder builder = new Rating.Builder();
            // The parser has to be on this object's START_OBJECT token before the loop starts.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value token, so the null checks below look at the value rather
                // than at the field name.
                jsonParser.nextToken();
                final JsonToken currentToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "value":
                            // A VALUE_NULL token is rejected before any conversion, so the
                            // primitive is never given a null.
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field value can't be null");
                            }
                            builder.value = SimpleParsers.parsePrimitiveDouble(jsonParser);
                            break;
                        case "count":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field count can't be null");
                            }
                            // A repeated count key is converted again, and the later number
                            // replaces the earlier one.
                            builder.count = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;
                        default:
                            // Skips an unknown field's whole nested object or array, so its inner
                            // field names cannot be taken for value or count.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing Rating so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }
            // Like the tree path, this builds even if neither field was seen, giving 0.0 and 0.
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Primitive defaults of 0.0 and 0 are what the built Rating reports for any field the
         * parser could not fill.
         */
        public double value;
        public long count;

        public Rating build() {
            return new Rating(this);
        }
    }
}
