/*
 * Holds an optional currency code string and an optional BigDecimal amount read from a JSON
 * object. The JSON can come from a JsonNode tree or from a streaming JsonParser. Both routes fill
 * the same mutable Builder key by key, and build turns nulls into absent Optionals, so an omitted
 * key and an explicit JSON null cannot be told apart afterwards. A value that throws
 * JsonContractException is logged through ServiceTypesProxy and skipped, and the remaining keys
 * are still read. Other exceptions leave the parse unfinished and reach the caller.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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
import java.math.BigDecimal;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Model class for Price
 */
public class Price {

    /**
     * currencyCode field
     */
    public final Optional<String> currencyCode;

    /**
     * value field
     */
    public final Optional<BigDecimal> value;

    /**
     * Wraps each Builder value in Optional, turning null into absent. A Price is never constructed
     * without going through a Builder.
     */
    private Price(@Nonnull Builder builder) {
        currencyCode = Optional.fromNullable(builder.currencyCode);
        value = Optional.fromNullable(builder.value);
    }

    
    /**
     * value is compared with BigDecimal.equals, which is scale-sensitive, so 1.0 and 1.00 in the
     * same currency make two Price objects unequal even though the amounts match numerically.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Price)) {
            return false;
        }
        Price other = (Price) obj;
        return Objects.equal(currencyCode, other.currencyCode)
                && Objects.equal(value, other.value);
    }

    /**
     * Hashes the same two Optionals that equals compares, so the scale rule above also holds here:
     * 1.0 and 1.00 hash as different BigDecimals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                currencyCode,
                value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("currencyCode", currencyCode)
                .add("value", value)
                .toString();
    }

    /**
     * Public fields are written directly by the parsers; any field left null becomes absent in the
     * built Price.
     */
    public static class Builder {
        
        public String currencyCode;
        
        public BigDecimal value;
        
        public Builder() {
        }

        public Price build() {
            return new Price(this);
        }
    }
    
    /**
     * Both parsing routes go through tracing wrappers into the private parseInternal overloads;
     * the two value parsers are shared singleton INSTANCE objects.
     */
    public static class Parser extends JacksonJsonParserBase<Price> {
        private final SimpleParsers.BigDecimalParser mBigDecimalValueParser = SimpleParsers.BigDecimalParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public Price parse(@Nonnull JsonNode parseTree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace label tells the tree route apart from the streaming route; the finally
            // block ends the trace on both success and failure.
            final Object token = proxy.beginTrace("Price:ParseTree");
            try {
                return parseInternal(parseTree);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Price parse(@Nonnull JsonParser jParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("Price:Parse");
            try {
                return parseInternal(jParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private Price parseInternal(@Nonnull JsonNode parseTree) throws IOException, JsonContractException {
            // Requires an object node; throwIfNotObject is called before any field is read.
            JsonParsingUtils.throwIfNotObject(parseTree, "Price");

            final Builder builder = new Builder();
            final Iterator<String> fieldNamesIterator = parseTree.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldNode = parseTree.get(fieldName);
                try {
                    // Keys other than currencyCode and value fall through the switch untouched,
                    // since tree iteration has no stream position to keep aligned.
                    switch(fieldName) {
                        case "currencyCode":
                            builder.currencyCode = fieldNode.isNull() ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                        case "value":
                            builder.value = fieldNode.isNull() ? null
                                    : mBigDecimalValueParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Per-key recovery: the failed field stays as it was and the next key is read,
                    // so a bad value alone yields a Price with that field absent rather than no
                    // Price.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Price so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();

        }

        @Nonnull
        private Price parseInternal(@Nonnull JsonParser jParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the stream on START_OBJECT; checkEqual compares that token
            // before anything is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jParser.getCurrentToken(), jParser);
            JsonToken currentToken;
            String fieldName;
            while (JsonValidator.isInsideObject(currentToken = jParser.nextToken())) {
                // Only FIELD_NAME tokens begin a key/value pair; any other token inside the object
                // is passed over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                fieldName = jParser.getCurrentName();
                // Steps onto the value token; getCurrentToken then reports it for the VALUE_NULL
                // test below.
                jParser.nextToken();
                currentToken = jParser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "currencyCode":
                            builder.currencyCode = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mStringParser.parse(jParser);
                            break;
                        case "value":
                            // A JSON null is stored as null and never reaches
                            // mBigDecimalValueParser; for example, "value": null gives value
                            // absent while currencyCode is still read.
                            builder.value = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mBigDecimalValueParser.parse(jParser);
                            break;
                        default:
                            // Consumes the value of an unrecognized key, including any nested
                            // object or array, so that the next nextToken lands on this object's
                            // next key or its closing token.
                            jParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Price so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns whatever was gathered; a Price is produced even when every field failed or
            // the object was empty, in which case both fields are absent.
            return builder.build();

        }
    }
}
