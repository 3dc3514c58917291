/*
 * Holds one discounted acquisition price together with the promotion reasons behind it, and reads
 * that pair from JSON. The nested Parser reads either a ready JsonNode tree or a streaming
 * JsonParser. It fills a mutable Builder field by field, and Builder.build() passes the builder to
 * the private constructor, which wraps each value in an Optional. A field that is missing, is JSON
 * null or fails with a JsonContractException ends up absent, so callers must check both Optionals
 * before using them.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.detailpage.Price;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An acquisition discount treatment
 */
public class DiscountTreatment {
    /**
     * Price a customer will see for this treatment
     */
    public final Optional<Price> priceAfterDiscount;

    /**
     * List of all promotion types applied during the promotion calculation
     */
    public final Optional<ImmutableList<String>> promotionReasons;

    /**
     * Only Builder.build() reaches this constructor. Nulls left in the builder become
     * Optional.absent(), so neither public field is ever null.
     */
    private DiscountTreatment(final Builder builder) {
        priceAfterDiscount = Optional.fromNullable(builder.priceAfterDiscount);
        promotionReasons = Optional.fromNullable(builder.promotionReasons);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DiscountTreatment)) {
            return false;
        }

        DiscountTreatment other = (DiscountTreatment) obj;
        // Equality compares the values inside both Optionals, so two treatments parsed from the
        // same JSON are equal and hash alike through hashCode below.
        return Objects.equal(priceAfterDiscount, other.priceAfterDiscount)
            && Objects.equal(promotionReasons, other.promotionReasons);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(priceAfterDiscount, promotionReasons);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("priceAfterDiscount", priceAfterDiscount)
            .add("promotionReasons", promotionReasons)
            .toString();
    }

    /**
     * The fields are public and unchecked, and any field left unset stays null and becomes absent
     * in the built object. build() may be called more than once; each call gives a new instance
     * holding the same Price and list references the builder had at that moment.
     */
    public static class Builder {
        /**
         * Price a customer will see for this treatment
         */
        public Price priceAfterDiscount;

        /**
         * List of all promotion types applied during the promotion calculation
         */
        public ImmutableList<String> promotionReasons;

        public DiscountTreatment build() {
            return new DiscountTreatment(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DiscountTreatment> {

        /**
         * Both sub-parsers are created once in the constructor and reused for every object this
         * Parser reads.
         */
        private final ListParser<String> mPromotionReasonListParser;

        private final Price.Parser mPriceParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mPromotionReasonListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            // The nested Price parser gets the same ObjectMapper, so prices inside a treatment are
            // read with the same configuration as the treatment itself.
            mPriceParser = new Price.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public DiscountTreatment parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it is closed even when parseInternal
            // throws. The tree path and the stream path use different trace names, so they are
            // recorded separately.
            final Object parseTreeTrace = stProxy.beginTrace("DiscountTreatment:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stProxy.endTrace(parseTreeTrace);
            }
        }

        @Nonnull
        @Override
        public DiscountTreatment parse(@Nonnull final JsonParser jsp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = stProxy.beginTrace("DiscountTreatment:Parse");
            try {
                return parseInternal(jsp);
            } finally {
                stProxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private DiscountTreatment parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "DiscountTreatment");

            final Builder builder = new Builder();
            // Field names that no case matches fall through the switch untouched. For example,
            // {"priceAfterDiscount": null, "promotionReasons": ["A"], "other": 1} yields an absent
            // price, promotionReasons holding ["A"], and nothing from "other".
            final Iterator<String> itr = root.fieldNames();
            while(itr.hasNext()) {
                final String fieldname = itr.next();
                final JsonNode value = root.get(fieldname);
                try {
                    switch(fieldname) {
                        case "priceAfterDiscount":
                            // An explicit JSON null is caught here before the Price parser is
                            // called, so it ends up the same as a missing field.
                            builder.priceAfterDiscount = value.isNull() ? null : mPriceParser.parse(value);
                            break;
                        case "promotionReasons":
                            builder.promotionReasons = value.isNull() ? null : mPromotionReasonListParser.parse(value);
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldname
                        + " failed to parse when parsing DiscountTreatment so we may drop this from the response"
                        + " (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private DiscountTreatment parseInternal(@Nonnull final JsonParser jsp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have positioned the parser on this object's START_OBJECT token. The
            // loop below then reads tokens for as long as JsonValidator.isInsideObject accepts
            // them.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsp.getCurrentToken(), jsp);
            JsonToken token;
            while(JsonValidator.isInsideObject(token = jsp.nextToken())) {
                // Only field-name tokens start a field; any other token at this level is passed
                // over.
                if(token != JsonToken.FIELD_NAME)
                    continue;
                final String fieldName = jsp.getCurrentName();
                // Moves onto the value token, so the null check and the sub-parsers start at the
                // value rather than at the field name.
                jsp.nextToken();
                final JsonToken fieldValue = jsp.getCurrentToken();
                try {
                    // If the same field name appears twice in the stream, the later value
                    // overwrites the earlier one in the builder.
                    switch(fieldName) {
                        case "priceAfterDiscount":
                            builder.priceAfterDiscount = fieldValue == JsonToken.VALUE_NULL ? null : mPriceParser.parse(jsp);
                            break;
                        case "promotionReasons":
                            builder.promotionReasons = fieldValue == JsonToken.VALUE_NULL ? null : mPromotionReasonListParser.parse(jsp);
                            break;
                        default:
                            // skipChildren consumes a nested object or array whole and leaves a
                            // scalar as it is, which keeps the stream aligned on the next field
                            // name.
                            jsp.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                        + " failed to parse when parsing DiscountTreatment so we may drop this from the response"
                        + " (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }
}
