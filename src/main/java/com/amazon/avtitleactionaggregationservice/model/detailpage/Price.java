/*
 * Holds an optional currency code and an optional decimal amount, and turns a JSON object into
 * that immutable value. The nested Parser reads either a prebuilt Jackson tree or a streaming
 * JsonParser. Both paths fill a mutable Builder key by key, then call build, which wraps each
 * field in a Guava Optional. Each public parse call opens a ServiceTypesProxy trace and closes it
 * in finally. A key that fails with JsonContractException is logged and skipped instead of failing
 * the whole object, and unknown keys are ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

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
 * Immutable value: both fields are final and set only in the private constructor, so instances
 * come only from Builder.build.
 */
public class Price {

    /**
     * Constructor that takes in a builder object.
     */
    private Price(@Nonnull final Builder builder) {
        // fromNullable maps a null builder field to absent, so a missing key and an explicit JSON
        // null both end up as an empty Optional, and the public fields themselves are never null.
        this.currencyCode = Optional.fromNullable(builder.currencyCode);
        this.value = Optional.fromNullable(builder.value);
    }


    @Nonnull
    public final Optional<String> currencyCode;

    @Nonnull
    public final Optional<BigDecimal> value;


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Price)) {
            return false;
        }
        final Price other = (Price) obj;
        // Compares the Optionals, so two prices with both fields absent are equal; value uses
        // BigDecimal.equals, which counts scale, so 1.0 and 1.00 are unequal here.
        return Objects.equal(this.currencyCode, other.currencyCode) && Objects
                .equal(this.value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal prices give equal hash codes.
        return Objects.hashCode(currencyCode, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("currencyCode", currencyCode)
                .add("value", value)
                .toString();
    }



    /**
     * Builder class to help constructing a Price object.
     */
    public static class Builder {

        /**
         * Null means absent in the built Price; the parsers assign this field directly.
         */
        public String currencyCode;

        public BigDecimal value;

        /**
         * Each call makes a new Price from the fields as they stand at that moment, so later
         * changes to the builder leave earlier results untouched.
         */
        public Price build() {
            return new Price(this);
        }
    }


    /**
     * Two entry points, one for a tree node and one for a streaming parser, each delegating to its
     * matching parseInternal.
     */
    public static class Parser extends JacksonJsonParserBase<Price> {
        private final SimpleParsers.BigDecimalParser mValueParser;

        private final SimpleParsers.StringParser mStringParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Uses the shared INSTANCE objects rather than creating new ones for each parser.
            this.mValueParser = SimpleParsers.BigDecimalParser.INSTANCE;

            this.mStringParser = SimpleParsers.StringParser.INSTANCE;

        }


        @Nonnull
        @Override
        public Price parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace ends in finally even when parseInternal throws; its tag differs from the
            // streaming entry point, so the two paths can be told apart.
            final Object tokenParseTrace = proxy.beginTrace("Price:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tokenParseTrace);
            }
        }

        @Nonnull
        @Override
        public Price parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tokenParseTrace = proxy.beginTrace("Price:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(tokenParseTrace);
            }
        }

        @Nonnull
        private Price parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // This call sits outside the per-field try below, so anything it throws reaches the
            // caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(node, "Price");


            final Builder instanceBuilder = new Price.Builder();
            final Iterator<String> fieldNameIter = node.fieldNames();

            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldValueNode = node.get(fieldName);

                try {


                    switch (fieldName) {

                        case "currencyCode":

                            String currencyCodeForCurrencyCode = null;
                            // An explicit JSON null skips the string parser and leaves the builder
                            // field null, which becomes an absent Optional.
                            if (!fieldValueNode.isNull()) {
                                currencyCodeForCurrencyCode = mStringParser.parse(fieldValueNode);
                            }
                            // Assigned only after parse returns, so if parse throws, the builder
                            // keeps whatever it held before.
                            instanceBuilder.currencyCode = currencyCodeForCurrencyCode;

                            break;


                        case "value":

                            BigDecimal valueForValue = null;
                            if (!fieldValueNode.isNull()) {
                                valueForValue = mValueParser.parse(fieldValueNode);
                            }
                            instanceBuilder.value = valueForValue;

                            break;


                        // The tree is not consumed while it is read, so nothing has to be skipped
                        // here, unlike on the streaming path.
                        default:
                            // unknown field; do nothing
                    }


                } catch (final JsonContractException ex) {
                    // One bad key is logged and the loop moves on, so the result may lack that
                    // field; an IOException is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Price"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Example: {"currencyCode":null,"value":5} gives an absent currencyCode and a value
            // holding what the BigDecimal parser returned for 5.
            return instanceBuilder.build();
        }


        @Nonnull
        private Price parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final Price.Builder instanceBuilder = new Price.Builder();

            // The caller must leave the parser on this object's START_OBJECT; each nextToken below
            // then walks through its contents.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            boolean insideObject = true;
            while (insideObject) {
                final JsonToken currentToken = jsonParser.nextToken();

                // Check if we are still inside the object.
                insideObject = JsonValidator.isInsideObject(currentToken);
                if (!insideObject) {
                    break;
                }

                switch (currentToken) {
                    case FIELD_NAME:
                        final String fieldName = jsonParser.getCurrentName();

                        // Move to the next token after the field name and get the token.
                        jsonParser.nextToken();
                        // After the advance, the current token is the field's value (a scalar,
                        // START_OBJECT or START_ARRAY), and the value parsers read from it.
                        final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                        try {


                            switch (fieldName) {

                                case "currencyCode":

                                    String currencyCodeForCurrencyCode = null;
                                    // Tests the token instead of parsing, so JSON null leaves the
                                    // field null without calling the string parser.
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        currencyCodeForCurrencyCode = mStringParser.parse(jsonParser);
                                    }
                                    // A repeated key overwrites the earlier value, including with
                                    // null, so the last occurrence wins.
                                    instanceBuilder.currencyCode = currencyCodeForCurrencyCode;

                                    break;


                                case "value":

                                    BigDecimal valueForValue = null;
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        valueForValue = mValueParser.parse(jsonParser);
                                    }
                                    instanceBuilder.value = valueForValue;

                                    break;


                                // skipChildren moves past a nested object or array value, so its
                                // inner keys and closing token are not read as this object's; on a
                                // scalar it does nothing.
                                default:
                                    // unknown field
                                    jsonParser.skipChildren();
                            }


                        } catch (final JsonContractException ex) {
                            // Moves past the rest of a structured value if the parser is still on
                            // its opening token, so the loop resumes at the next key.
                            jsonParser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Price"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    // Tokens other than FIELD_NAME inside the object are ignored.
                    default:
                        break;
                }
            }

            // Returns with the parser on the token that stopped the loop, which is where an
            // enclosing parser continues from.
            return instanceBuilder.build();
        }

    }

}
