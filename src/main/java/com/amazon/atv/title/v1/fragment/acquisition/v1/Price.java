/*
 * Models a price as a float amount plus an optional currency code, read from either a JsonNode
 * tree or a streaming JsonParser. Both parse paths fill a Builder and call build, with the same
 * field mapping in each. The currency code can be absent, but value is a primitive float: when it
 * is missing, null or fails to parse, it falls back to 0.0f.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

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

public class Price {

    /**
     * Stays 0.0f when the JSON lacks the key or its value fails to parse, so here a parsed 0.0f
     * and a missing value look the same.
     */
    public final float value;

    public final Optional<String> currencyCode;

    private Price(Builder builder) {
        
        this.value = builder.value;
        
        this.currencyCode = Optional.fromNullable(builder.currencyCode);
        
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof Price)) {
            return false;
        }

        final Price that = (Price)other;

        
        // Objects.equal boxes value to Float, whose equals compares bit patterns: two NaN values
        // are equal, while 0.0f and -0.0f are not.
        return Objects.equal(this.value, that.value) &&

        
        Objects.equal(this.currencyCode, that.currencyCode);

    }

    @Override
    public int hashCode() {
        // Boxing value here matches equals, so prices that are equal under Float.equals get the
        // same hash code.
        return Objects.hashCode(
            
            value,
            
            currencyCode
        );
    }

    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            
            .add("value", value)
            
            .add("currencyCode", currencyCode)
            
            .toString();
    }

    /**
     * Needs no nested object parsers: currencyCode uses the shared string reader, and value uses
     * SimpleParsers.parsePrimitiveFloat directly.
     */
    public static class Parser extends JacksonJsonParserBase<Price> {
        

        private final SimpleParsers.StringParser mbasicStringParser;

        

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

        }

        @Override
        @Nonnull
        public Price parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy inst = ServiceTypesProxy.getInstance();
            final Object token = inst.beginTrace("Price:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                // Ending the trace in finally closes it even when parsing throws.
                inst.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Price parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy inst = ServiceTypesProxy.getInstance();
            final Object token = inst.beginTrace("Price:Parse");
            try {
                return parseInternal(parser);
            } finally {
                inst.endTrace(token);
            }
        }

        @Nonnull
        private Price parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // A non-object node throws before the loop and is not caught by the per-field handler
            // below.
            JsonParsingUtils.throwIfNotObject(tree, "Price");


            final Builder builder = new Builder();

            final Iterator<String> itr = tree.fieldNames();

            while (itr.hasNext()) {
                final String fieldName = itr.next();

                final JsonNode fieldNode = tree.get(fieldName);

                try {
                    switch (fieldName) {


                        case "currencyCode": {
                            builder.currencyCode = fieldNode.isNull() ? null : mbasicStringParser.parse(fieldNode);
                            break;
                        }


                        case "value": {
                            // A null value is turned into a contract error that the catch below
                            // absorbs. For example, {"value": null, "currencyCode": "USD"} yields
                            // value 0.0f with currencyCode present as "USD".
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field value can't be null");
                            } else {
                                // A JsonContractException from parsePrimitiveFloat is caught below
                                // and leaves value at its default of 0.0f.
                                builder.value = SimpleParsers.parsePrimitiveFloat(fieldNode);
                            }
                            break;
                        }

                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A failed field is reported and skipped, and parsing continues with the next
                    // key; IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Price so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Price parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The parser must be on START_OBJECT, which JsonValidator.checkEqual checks before any
            // field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field names start a new entry; skip any other token.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();

                // in the inner loop, the fieldName has already been consumed
                // so now just start processing the value
                parser.nextToken();
                // currentToken is the value token, and it is checked for VALUE_NULL before any
                // reader consumes it.
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {


                        case "currencyCode": {
                            builder.currencyCode = currentToken == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(parser);
                            break;
                        }


                        case "value": {
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field value can't be null");
                            } else {
                                builder.value = SimpleParsers.parsePrimitiveFloat(parser);
                            }
                            break;
                        }

                        default:
                            // Skips an unknown object or array value as a whole so its inner keys
                            // are not taken as Price fields.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Price so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }

    /**
     * value starts at 0.0f and currencyCode at null. build copies both, wrapping currencyCode with
     * Optional.fromNullable, and may be called more than once.
     */
    public static class Builder {




        public float value;




        public String currencyCode;




        public Price build() {
            return new Price(this);
        }
    }
}
