/*
 * Holds an optional lookback window, an optional reference price type string and an optional
 * amount, read from a JSON object into an immutable value. Its Parser reads a tree node or a
 * streaming JsonParser, fills a mutable Builder key by key and builds the result, wrapping each
 * field in an Optional. It owns and reuses two nested parsers, Period.Parser for lookbackWindow
 * and Price.Parser for amount, and the amount parse runs inside this parser's trace. A key that
 * fails with JsonContractException is logged while the other keys are still read, and unknown keys
 * are ignored.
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
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable value whose three final fields are set only through a Builder.
 */
public class ReferencePrice {

    /**
     * Constructor that takes in a builder object.
     */
    private ReferencePrice(@Nonnull final Builder builder) {
        // fromNullable turns each null builder field into absent, so the three public fields are
        // never null.
        this.lookbackWindow = Optional.fromNullable(builder.lookbackWindow);
        this.referencePriceType = Optional.fromNullable(builder.referencePriceType);
        this.amount = Optional.fromNullable(builder.amount);
    }


    @Nonnull
    public final Optional<Period> lookbackWindow;

    @Nonnull
    public final Optional<String> referencePriceType;

    @Nonnull
    public final Optional<Price> amount;


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReferencePrice)) {
            return false;
        }
        final ReferencePrice other = (ReferencePrice) obj;
        // Equality compares all three Optionals, delegating to Period.equals for lookbackWindow
        // and Price.equals for amount, so equality here is only as strict as those methods.
        return Objects.equal(this.lookbackWindow, other.lookbackWindow) && Objects
                .equal(this.referencePriceType, other.referencePriceType)
                && Objects.equal(this.amount, other.amount);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal instances hash alike.
        return Objects.hashCode(lookbackWindow, referencePriceType, amount);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("lookbackWindow", lookbackWindow)
                .add("referencePriceType", referencePriceType)
                .add("amount", amount)
                .toString();
    }



    /**
     * Builder class to help constructing a ReferencePrice object.
     */
    public static class Builder {

        /**
         * A null here, from a missing key, a JSON null or a failed parse, becomes absent in the
         * built value.
         */
        public Period lookbackWindow;

        public String referencePriceType;

        /**
         * Set from the nested Price parser when the amount key holds a non-null value.
         */
        public Price amount;

        /**
         * Each call produces a new ReferencePrice from the current builder fields.
         */
        public ReferencePrice build() {
            return new ReferencePrice(this);
        }
    }


    /**
     * Reads a ReferencePrice from a tree node or a streaming parser, handing structured values to
     * nested parsers.
     */
    public static class Parser extends JacksonJsonParserBase<ReferencePrice> {
        private final Period.Parser mPeriodParser;

        private final Price.Parser mPriceParser;

        private final SimpleParsers.StringParser mStringParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Built once with the shared ObjectMapper and reused for every lookbackWindow value.
            this.mPeriodParser = new Period.Parser(objectMapper);

            // Built once with the shared ObjectMapper and reused for every amount value.
            this.mPriceParser = new Price.Parser(objectMapper);

            this.mStringParser = SimpleParsers.StringParser.INSTANCE;

        }


        @Nonnull
        @Override
        public ReferencePrice parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ends the trace in finally so it closes even when the tree parse throws.
            final Object tokenParseTrace = proxy.beginTrace("ReferencePrice:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tokenParseTrace);
            }
        }

        @Nonnull
        @Override
        public ReferencePrice parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Streaming entry point with its own trace tag, closed in finally as on the tree path.
            final Object tokenParseTrace = proxy.beginTrace("ReferencePrice:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(tokenParseTrace);
            }
        }

        @Nonnull
        private ReferencePrice parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Outside the per-key try, so anything it throws ends this parse instead of being
            // logged.
            JsonParsingUtils.throwIfNotObject(node, "ReferencePrice");


            final Builder instanceBuilder = new ReferencePrice.Builder();
            final Iterator<String> fieldNameIter = node.fieldNames();

            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                // Each value is looked up by the key just taken from the node's own field list.
                final JsonNode fieldValueNode = node.get(fieldName);

                try {


                    switch (fieldName) {

                        case "lookbackWindow":

                            Period lookbackWindowForLookbackWindow = null;
                            if (!fieldValueNode.isNull()) {
                                // Only a non-null value reaches the Period parser; JSON null
                                // leaves lookbackWindow absent.
                                lookbackWindowForLookbackWindow = mPeriodParser.parse(fieldValueNode);
                            }
                            instanceBuilder.lookbackWindow = lookbackWindowForLookbackWindow;

                            break;


                        case "referencePriceType":

                            String referencePriceTypeForReferencePriceType = null;
                            if (!fieldValueNode.isNull()) {
                                // A null value skips the string parser and leaves
                                // referencePriceType absent.
                                referencePriceTypeForReferencePriceType = mStringParser.parse(fieldValueNode);
                            }
                            instanceBuilder.referencePriceType = referencePriceTypeForReferencePriceType;

                            break;


                        case "amount":

                            Price amountForAmount = null;
                            if (!fieldValueNode.isNull()) {
                                // The Price parser runs its own object check and trace; a
                                // JsonContractException it throws is caught below and leaves
                                // amount unset.
                                amountForAmount = mPriceParser.parse(fieldValueNode);
                            }
                            instanceBuilder.amount = amountForAmount;

                            break;


                        default:
                            // unknown field; do nothing
                    }


                } catch (final JsonContractException ex) {
                    // Logs which key failed and continues, so the result may lack that field while
                    // keeping the others.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing ReferencePrice"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Example: {"referencePriceType":"list","amount":{"currencyCode":"EUR"},"extra":1}
            // gives an absent lookbackWindow, a present type, and an amount with currencyCode
            // present and value absent; "extra" is ignored.
            return instanceBuilder.build();
        }


        @Nonnull
        private ReferencePrice parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final ReferencePrice.Builder instanceBuilder = new ReferencePrice.Builder();

            // The caller must place the parser on this object's START_OBJECT before the loop
            // starts.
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
                        // Now on the value token, which the nested parsers treat as their starting
                        // point.
                        final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                        try {


                            switch (fieldName) {

                                case "lookbackWindow":

                                    Period lookbackWindowForLookbackWindow = null;
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        // The Period parser receives the parser on the value
                                        // token; JSON null bypasses it and leaves lookbackWindow
                                        // null.
                                        lookbackWindowForLookbackWindow = mPeriodParser.parse(jsonParser);
                                    }
                                    instanceBuilder.lookbackWindow = lookbackWindowForLookbackWindow;

                                    break;


                                case "referencePriceType":

                                    String referencePriceTypeForReferencePriceType = null;
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        // Compares the token to VALUE_NULL, so JSON null never
                                        // reaches the string parser.
                                        referencePriceTypeForReferencePriceType = mStringParser.parse(jsonParser);
                                    }
                                    instanceBuilder.referencePriceType = referencePriceTypeForReferencePriceType;

                                    break;


                                case "amount":

                                    Price amountForAmount = null;
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        // The current token is the amount's START_OBJECT, which
                                        // Price's streaming path requires; it returns on the token
                                        // that stopped its own loop.
                                        amountForAmount = mPriceParser.parse(jsonParser);
                                    }
                                    // A repeated amount key replaces the earlier one, so the last
                                    // occurrence wins.
                                    instanceBuilder.amount = amountForAmount;

                                    break;


                                // Skipping an unknown structured value keeps its inner keys and
                                // closing token from being read at this level.
                                default:
                                    // unknown field
                                    jsonParser.skipChildren();
                            }


                        } catch (final JsonContractException ex) {
                            // Skips the rest of a structured value if the parser still sits on its
                            // opening token, so reading resumes at the next key of this object.
                            jsonParser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing ReferencePrice"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    // Only FIELD_NAME tokens carry data at this level; other tokens are passed
                    // over.
                    default:
                        break;
                }
            }

            // Returns with the parser on the token that ended the loop, where an enclosing parser
            // resumes.
            return instanceBuilder.build();
        }

    }

}
