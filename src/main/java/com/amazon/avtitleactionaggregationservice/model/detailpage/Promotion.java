/*
 * Holds an optional id, an optional price without the promotion and an optional end date, read
 * from a JSON object into an immutable value. Its Parser follows the same pattern as Price's: a
 * tree path and a streaming path each fill a mutable Builder key by key and call build, which
 * wraps every field in an Optional. The nonPromoPrice value goes to an owned Price.Parser, so each
 * Promotion parse with that key runs a nested Price parse inside its own trace. Per-key
 * JsonContractException failures are logged and skipped, and unknown keys are ignored.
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable value whose three fields are final and assigned only from a Builder.
 */
public class Promotion {

    /**
     * Constructor that takes in a builder object.
     */
    private Promotion(@Nonnull final Builder builder) {
        // A null builder field becomes absent, so none of the public fields is ever null.
        this.id = Optional.fromNullable(builder.id);
        this.nonPromoPrice = Optional.fromNullable(builder.nonPromoPrice);
        this.promotionEndDate = Optional.fromNullable(builder.promotionEndDate);
    }


    @Nonnull
    public final Optional<String> id;

    @Nonnull
    public final Optional<Price> nonPromoPrice;

    @Nonnull
    public final Optional<Date> promotionEndDate;


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Promotion)) {
            return false;
        }
        final Promotion other = (Promotion) obj;
        // nonPromoPrice is compared through Price.equals, so a scale difference in the nested
        // value makes two promotions unequal; promotionEndDate uses Date.equals, which compares
        // the millisecond instant.
        return Objects.equal(this.id, other.id) && Objects
                .equal(this.nonPromoPrice, other.nonPromoPrice)
                && Objects.equal(this.promotionEndDate, other.promotionEndDate);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals uses, keeping hashCode consistent with it.
        return Objects.hashCode(id, nonPromoPrice, promotionEndDate);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("nonPromoPrice", nonPromoPrice)
                .add("promotionEndDate", promotionEndDate)
                .toString();
    }



    /**
     * Builder class to help constructing a Promotion object.
     */
    public static class Builder {

        /**
         * Each builder field starts null, and a field still null at build time is absent in the
         * result.
         */
        public String id;

        /**
         * Filled by the nested Price parser when the key is present and not null.
         */
        public Price nonPromoPrice;

        public Date promotionEndDate;

        /**
         * Each call creates a fresh Promotion from the current field values.
         */
        public Promotion build() {
            return new Promotion(this);
        }
    }


    /**
     * Reads a Promotion from either a tree node or a streaming parser, delegating the nested price
     * to a Price parser.
     */
    public static class Parser extends JacksonJsonParserBase<Promotion> {
        private final Price.Parser mPriceParser;

        private final SimpleParsers.DateParser mTimeStampParser;

        private final SimpleParsers.StringParser mStringParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Created once with the same ObjectMapper and reused for every nonPromoPrice value
            // this parser reads.
            this.mPriceParser = new Price.Parser(objectMapper);

            // Shared date parser instance used for promotionEndDate.
            this.mTimeStampParser = SimpleParsers.DateParser.INSTANCE;

            this.mStringParser = SimpleParsers.StringParser.INSTANCE;

        }


        @Nonnull
        @Override
        public Promotion parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Closed in finally so the trace ends on both success and failure; the tag marks the
            // tree path.
            final Object tokenParseTrace = proxy.beginTrace("Promotion:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tokenParseTrace);
            }
        }

        @Nonnull
        @Override
        public Promotion parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Tagged separately from the tree path; a nested Price trace opens and closes inside
            // this one.
            final Object tokenParseTrace = proxy.beginTrace("Promotion:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(tokenParseTrace);
            }
        }

        @Nonnull
        private Promotion parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs before any field is read and outside the per-key try, so its failure is not
            // swallowed here.
            JsonParsingUtils.throwIfNotObject(node, "Promotion");


            final Builder instanceBuilder = new Promotion.Builder();
            final Iterator<String> fieldNameIter = node.fieldNames();

            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                // Keys come from the node's own field list, so get always finds a value for them.
                final JsonNode fieldValueNode = node.get(fieldName);

                try {


                    switch (fieldName) {

                        case "id":

                            String idForId = null;
                            if (!fieldValueNode.isNull()) {
                                // JSON null skips parsing and leaves id null, which becomes
                                // absent.
                                idForId = mStringParser.parse(fieldValueNode);
                            }
                            instanceBuilder.id = idForId;

                            break;


                        case "nonPromoPrice":

                            Price nonPromoPriceForNonPromoPrice = null;
                            if (!fieldValueNode.isNull()) {
                                // A non-null value goes to the nested Price parser, which runs its
                                // own throwIfNotObject check; a JsonContractException thrown there
                                // is caught below and leaves nonPromoPrice unset.
                                nonPromoPriceForNonPromoPrice = mPriceParser.parse(fieldValueNode);
                            }
                            instanceBuilder.nonPromoPrice = nonPromoPriceForNonPromoPrice;

                            break;


                        case "promotionEndDate":

                            Date promotionEndDateForPromotionEndDate = null;
                            if (!fieldValueNode.isNull()) {
                                // Whatever shapes of date value DateParser accepts or rejects, a
                                // rejection that surfaces as JsonContractException is logged and
                                // leaves this field absent.
                                promotionEndDateForPromotionEndDate = mTimeStampParser.parse(fieldValueNode);
                            }
                            instanceBuilder.promotionEndDate = promotionEndDateForPromotionEndDate;

                            break;


                        default:
                            // unknown field; do nothing
                    }


                } catch (final JsonContractException ex) {
                    // Logs the failing key and continues with the rest, so one malformed field
                    // does not discard the whole promotion.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Promotion"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Example: {"id":"p1","nonPromoPrice":{"value":3},"promotionEndDate":null} gives a
            // present id, a present nonPromoPrice whose currencyCode is absent, and an absent
            // promotionEndDate.
            return instanceBuilder.build();
        }


        @Nonnull
        private Promotion parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            final Promotion.Builder instanceBuilder = new Promotion.Builder();

            // Precondition: the current token must be this object's START_OBJECT.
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
                        // The current token is now the value, so nested parsers start on the token
                        // they expect.
                        final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                        try {


                            switch (fieldName) {

                                case "id":

                                    String idForId = null;
                                    // Checks the token instead of parsing, so JSON null leaves id
                                    // null.
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        idForId = mStringParser.parse(jsonParser);
                                    }
                                    instanceBuilder.id = idForId;

                                    break;


                                case "nonPromoPrice":

                                    Price nonPromoPriceForNonPromoPrice = null;
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        // The current token here is the value's START_OBJECT,
                                        // which is what Price's streaming path checks for; it
                                        // returns with the parser on the token that stopped its
                                        // own loop, and the nextToken at the top of this loop
                                        // continues from there.
                                        nonPromoPriceForNonPromoPrice = mPriceParser.parse(jsonParser);
                                    }
                                    instanceBuilder.nonPromoPrice = nonPromoPriceForNonPromoPrice;

                                    break;


                                case "promotionEndDate":

                                    Date promotionEndDateForPromotionEndDate = null;
                                    if (fieldValueToken != JsonToken.VALUE_NULL) {
                                        promotionEndDateForPromotionEndDate = mTimeStampParser.parse(jsonParser);
                                    }
                                    // A repeated key overwrites the earlier value, so the last
                                    // occurrence wins, even if it is null.
                                    instanceBuilder.promotionEndDate = promotionEndDateForPromotionEndDate;

                                    break;


                                // Skipping a nested object or array keeps its inner keys from
                                // being read as Promotion keys and its closing token from ending
                                // this loop early.
                                default:
                                    // unknown field
                                    jsonParser.skipChildren();
                            }


                        } catch (final JsonContractException ex) {
                            // Skips whatever structured value remains if the parser is still on
                            // its opening token, then logs; the failed field keeps its earlier
                            // builder value.
                            jsonParser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Promotion"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    // Non-field tokens seen inside the object are ignored.
                    default:
                        break;
                }
            }

            // Leaves the parser on the token that ended the loop for any enclosing parser.
            return instanceBuilder.build();
        }

    }

}
