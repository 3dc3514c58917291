/*
 * Holds a discount treatment, made of a price after discount and a list of promotion-reason
 * strings, each optional, and reads it from JSON. The nested Parser accepts either a Jackson tree
 * node or a streaming JsonParser. It times the call through ServiceTypesProxy, fills a Builder
 * field by field, and then calls build, which wraps each Builder field in a Guava Optional. A JSON
 * null and a missing key both end as an absent Optional. A field whose value breaks its contract
 * is reported and left unset, and the rest of the object is still read.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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
 * Details of a discount treatment for offer in terms of price after discount and promotion reasons
 *  for the type of discount.
 */
public class DiscountTreatment {
    /** Price with discount applied. */
    public final Optional<Price> priceAfterDiscount;

    /** Explanations for why the discount is applied is expressed as a list of strings. */
    public final Optional<ImmutableList<String>> promotionReasons;

    /**
     * Reads the Builder's fields once, at construction, so changes made to the Builder after build
     * do not reach this instance; a null Builder field becomes Optional.absent().
     */
    private DiscountTreatment(Builder builder) {
        this.priceAfterDiscount = Optional.fromNullable(builder.priceAfterDiscount);
        this.promotionReasons = Optional.fromNullable(builder.promotionReasons);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DiscountTreatment)) {
            return false;
        }

        final DiscountTreatment that = (DiscountTreatment)obj;
        // Guava's Optional compares by content, so two instances with an absent price and equal
        // reason lists are equal; hashCode must hash the same two fields to stay consistent with
        // this.
        return Objects.equal(this.priceAfterDiscount, that.priceAfterDiscount) &&
                Objects.equal(this.promotionReasons, that.promotionReasons);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(priceAfterDiscount, promotionReasons);
    }

    @Override
    @Nonnull
    public String toString() {
        // Prints the Optional wrappers themselves, so an absent field shows as Optional.absent()
        // rather than being left out.
        return MoreObjects.toStringHelper(this).
                add("priceAfterDiscount", priceAfterDiscount).
                add("promotionReasons", promotionReasons).
                toString();
    }

    /**
     * Builds its sub-parsers once, in the constructor, and reuses them for every parse call on
     * this instance.
     */
    public static class Parser extends JacksonJsonParserBase<DiscountTreatment> {
        private final Price.Parser mPriceParser;
        private final ListParser<String> mPromotionReasonListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mPriceParser = new Price.Parser(objectMapper);
            this.mPromotionReasonListParser =
                    ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        }

        @Nonnull
        @Override
        public DiscountTreatment parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace token returned here is closed in the finally block, so the timing ends
            // even when parsing throws.
            final Object timer = proxy.beginTrace("DiscountTreatment:ParseTree");
            try {
                return parseInternal(node);
            }  finally {
                proxy.endTrace(timer);
            }
        }

        @Nonnull
        @Override
        public DiscountTreatment parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timer = proxy.beginTrace("DiscountTreatment:Parse");
            try {
                return parseInternal(parser);
            }  finally {
                proxy.endTrace(timer);
            }
        }

        @Nonnull
        private DiscountTreatment parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects non-object input before any field is read; fields are visited in the node's
            // own order, and keys other than the two known ones fall to the empty default branch.
            JsonParsingUtils.throwIfNotObject(node, "DiscountTreatment");
            final Builder builder = new Builder();
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode currentNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "priceAfterDiscount":
                            // A JSON null sets the field to null, which the constructor turns into
                            // an absent Optional, just like a missing key; for example,
                            // {"priceAfterDiscount": null, "promotionReasons": ["a", "b"]} builds
                            // an absent price and a present list of two strings.
                            builder.priceAfterDiscount = currentNode.isNull() ? null :
                                    this.mPriceParser.parse(currentNode);
                            break;
                        case "promotionReasons":
                            builder.promotionReasons = currentNode.isNull() ? null :
                                    this.mPromotionReasonListParser.parse(currentNode);
                            break;
                        default:
                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught, and only per field: that field keeps
                    // its earlier value (null unless set before) and the loop goes on, while an
                    // IOException still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing " +
                            "DiscountTreatment so we may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private DiscountTreatment parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's START_OBJECT token; each loop turn
            // advances one token and stops once the token is no longer inside the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (;;) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break; // we are done
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value, so that the sub-parser or skipChildren starts at
                // the value's first token.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    // If a key repeats in the stream, the later value overwrites the earlier one
                    // in the builder.
                    switch (fieldName) {
                        case "priceAfterDiscount":
                            // VALUE_NULL is a single token, so leaving the parser on it lets the
                            // loop's next nextToken move straight on to the following field.
                            builder.priceAfterDiscount = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mPriceParser.parse(parser);
                            break;
                        case "promotionReasons":
                            builder.promotionReasons = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mPromotionReasonListParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped whole: without skipChildren, a nested
                            // object's field names would be read as this object's, and its
                            // END_OBJECT would end this loop early.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing " +
                            "DiscountTreatment so we may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields that both parse paths fill; null means absent, and each
     * build call creates a new DiscountTreatment from the current field values.
     */
    public static class Builder {
        public Price priceAfterDiscount;
        public ImmutableList<String> promotionReasons;

        public DiscountTreatment build() {
            return new DiscountTreatment(this);
        }
    }
}
