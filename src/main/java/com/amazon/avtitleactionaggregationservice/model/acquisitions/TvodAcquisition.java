/*
 * Turns one JSON object that describes a rent or buy offer into an immutable TvodAcquisition. The
 * Parser walks either a JsonNode tree or a streaming JsonParser key by key. It hands each known
 * key's value to a nested parser and stores the result on a mutable Builder, whose build() wraps
 * every field in Optional. A JSON null, or a value whose parser throws JsonContractException,
 * leaves the Builder field null. One bad field is logged and dropped while the rest of the offer
 * survives. The Parser and its nested parsers are built once and reused, and each parse call makes
 * its own Builder.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 * One transactional (rent or buy) offer of a title: its offer identifiers and type, the product
 * family it is sold as, its prices and start date, the rental, discount and credits treatments
 * applied to it, its offer stages and its rank among the offers. Every field is Optional and is
 * absent when the key is missing, holds JSON null, or its value failed to parse.
 */
public class TvodAcquisition {
    /**
     * Callers read these public final fields directly. The Optional wrapper itself is never null,
     * so callers test isPresent() rather than comparing to null.
     */
    public final Optional<String> offerAsin;
    public final Optional<String> offerToken;
    public final Optional<TvodOfferType> offerType;
    public final Optional<Family> family;
    public final Optional<ReferencePrice> referencePrice;
    /**
     * originalPrice and finalPrice share one Price.Parser, so both keys are read as the same JSON
     * shape.
     */
    public final Optional<Price> originalPrice;
    public final Optional<Price> finalPrice;
    public final Optional<Long> offerStartDate;
    public final Optional<RentalTreatment> rentalTreatment;
    public final Optional<DiscountTreatment> discountTreatment;
    public final Optional<CreditsTreatment> creditsTreatment;
    /**
     * If the list parser throws for any reason, the assignment is skipped and the whole list stays
     * absent, not just the bad stage.
     */
    public final Optional<ImmutableList<OfferStage>> offerStages;
    public final Optional<Integer> rank;

    /**
     * Each null builder field becomes Optional.absent(). A builder with nothing set yields an
     * instance whose thirteen fields are all absent.
     */
    private TvodAcquisition(@Nonnull final Builder builder) {
        this.offerAsin = Optional.fromNullable(builder.offerAsin);
        this.offerToken = Optional.fromNullable(builder.offerToken);
        this.offerType = Optional.fromNullable(builder.offerType);
        this.family = Optional.fromNullable(builder.family);
        this.referencePrice = Optional.fromNullable(builder.referencePrice);
        this.originalPrice = Optional.fromNullable(builder.originalPrice);
        this.finalPrice = Optional.fromNullable(builder.finalPrice);
        this.offerStartDate = Optional.fromNullable(builder.offerStartDate);
        this.rentalTreatment = Optional.fromNullable(builder.rentalTreatment);
        this.discountTreatment = Optional.fromNullable(builder.discountTreatment);
        this.creditsTreatment = Optional.fromNullable(builder.creditsTreatment);
        this.offerStages = Optional.fromNullable(builder.offerStages);
        this.rank = Optional.fromNullable(builder.rank);
    }

    /**
     * Compares all thirteen Optionals. Two absents are equal, and present values compare with
     * their own equals. It must cover the same fields as hashCode, or equal instances could hash
     * differently.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TvodAcquisition)) {
            return false;
        }
        final TvodAcquisition o = (TvodAcquisition) other;
        return Objects.equal(offerAsin, o.offerAsin)
            && Objects.equal(offerToken, o.offerToken)
            && Objects.equal(offerType, o.offerType)
            && Objects.equal(family, o.family)
            && Objects.equal(referencePrice, o.referencePrice)
            && Objects.equal(originalPrice, o.originalPrice)
            && Objects.equal(finalPrice, o.finalPrice)
            && Objects.equal(offerStartDate, o.offerStartDate)
            && Objects.equal(rentalTreatment, o.rentalTreatment)
            && Objects.equal(discountTreatment, o.discountTreatment)
            && Objects.equal(creditsTreatment, o.creditsTreatment)
            && Objects.equal(offerStages, o.offerStages)
            && Objects.equal(rank, o.rank);
    }

    /**
     * Hashes exactly the fields equals compares, so instances that are equal always give the same
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(offerAsin,
                offerToken,
                offerType,
                family,
                referencePrice,
                originalPrice,
                finalPrice,
                offerStartDate,
                rentalTreatment,
                discountTreatment,
                creditsTreatment,
                offerStages,
                rank);
    }

    @Override
    public String toString() {
        // Absent fields are printed too, so the output always names every key whether it was set
        // or not.
        return MoreObjects.toStringHelper(this)
            .add("offerAsin", offerAsin)
            .add("offerToken", offerToken)
            .add("offerType", offerType)
            .add("family", family)
            .add("referencePrice", referencePrice)
            .add("originalPrice", originalPrice)
            .add("finalPrice", finalPrice)
            .add("offerStartDate", offerStartDate)
            .add("rentalTreatment", rentalTreatment)
            .add("discountTreatment", discountTreatment)
            .add("creditsTreatment", creditsTreatment)
            .add("offerStages", offerStages)
            .add("rank", rank)
            .toString();
    }

    /**
     * Fields are public and start null. Any field never set comes out absent.
     */
    public static class Builder {
        /**
         * Fields stay null until a parse path assigns them. A later assignment to the same field
         * replaces the earlier one.
         */
        public String offerAsin;
        public String offerToken;
        public TvodOfferType offerType;
        public Family family;
        public ReferencePrice referencePrice;
        public Price originalPrice;
        public Price finalPrice;
        public Long offerStartDate;
        public RentalTreatment rentalTreatment;
        public DiscountTreatment discountTreatment;
        public CreditsTreatment creditsTreatment;
        public ImmutableList<OfferStage> offerStages;
        public Integer rank;

        /**
         * Makes a new instance from the builder's current fields without resetting them, so the
         * builder can be changed and built again.
         */
        @Nonnull
        public TvodAcquisition build() {
            return new TvodAcquisition(this);
        }
    }

    /**
     * Reads the offer from either a JsonNode tree or a streaming JsonParser; both paths know the
     * same field names and treat null and failures the same way.
     */
    public static class Parser extends JacksonJsonParserBase<TvodAcquisition> {
        /**
         * All of these are created once in the constructor and reused by both parse paths for
         * every call.
         */
        private final SimpleParsers.StringParser mStringParser;
        private final SimpleParsers.LongParser mLongParser;
        private final SimpleParsers.IntegerParser mIntegerParser;
        private final EnumParser<TvodOfferType> mTvodOfferTypeParser;
        private final EnumParser<Family> mFamilyParser;
        private final ReferencePrice.Parser mReferencePriceParser;
        private final Price.Parser mPriceParser;
        private final RentalTreatment.Parser mRentalTreatmentParser;
        private final DiscountTreatment.Parser mDiscountTreatmentParser;
        private final CreditsTreatment.Parser mCreditsTreatmentParser;
        private final ListParser<OfferStage> mOfferStagesParser;

        /**
         * The same ObjectMapper goes to the base class and to every nested object parser.
         * ListParser wraps a single OfferStage.Parser for the offerStages elements.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mLongParser = SimpleParsers.LongParser.INSTANCE;
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mTvodOfferTypeParser = EnumParser.newParser(TvodOfferType.class);
            mFamilyParser = EnumParser.newParser(Family.class);
            mReferencePriceParser = new ReferencePrice.Parser(objectMapper);
            mPriceParser = new Price.Parser(objectMapper);
            mRentalTreatmentParser = new RentalTreatment.Parser(objectMapper);
            mDiscountTreatmentParser = new DiscountTreatment.Parser(objectMapper);
            mCreditsTreatmentParser = new CreditsTreatment.Parser(objectMapper);
            mOfferStagesParser = ListParser.newParser(new OfferStage.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public TvodAcquisition parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The handle from beginTrace is closed in finally, so the trace ends whether
            // parseInternal returns or throws. The label marks the tree path apart from the
            // streaming one.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisition:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public TvodAcquisition parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            // Same tracing as the tree path under its own label. IOException and
            // JsonParseException from the stream pass to the caller after the trace is closed.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisition:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private TvodAcquisition parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A root that is not an object throws here, before the per-field catch is entered, so
            // the caller gets the exception instead of an empty offer.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TvodAcquisition");
            final Builder builder = new Builder();
            // get(fieldName) cannot return null inside this loop, because each name comes from the
            // same node. The isNull() tests below therefore check only for JSON null.
            final Iterator<String> fieldIter = jsonNode.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    // Unknown keys fall to default and are ignored. When a parser throws, the
                    // assignment never happens, so that field stays null.
                    switch (fieldName) {
                        case "offerAsin":
                            builder.offerAsin = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "offerToken":
                            builder.offerToken = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "offerType":
                            builder.offerType = fieldValue.isNull() ? null : mTvodOfferTypeParser.parse(fieldValue);
                            break;
                        case "family":
                            builder.family = fieldValue.isNull() ? null : mFamilyParser.parse(fieldValue);
                            break;
                        case "referencePrice":
                            builder.referencePrice = fieldValue.isNull() ? null : mReferencePriceParser.parse(fieldValue);
                            break;
                        case "originalPrice":
                            builder.originalPrice = fieldValue.isNull() ? null : mPriceParser.parse(fieldValue);
                            break;
                        case "finalPrice":
                            builder.finalPrice = fieldValue.isNull() ? null : mPriceParser.parse(fieldValue);
                            break;
                        case "offerStartDate":
                            builder.offerStartDate = fieldValue.isNull() ? null : mLongParser.parse(fieldValue);
                            break;
                        case "rentalTreatment":
                            builder.rentalTreatment = fieldValue.isNull() ? null : mRentalTreatmentParser.parse(fieldValue);
                            break;
                        case "discountTreatment":
                            builder.discountTreatment = fieldValue.isNull() ? null : mDiscountTreatmentParser.parse(fieldValue);
                            break;
                        case "creditsTreatment":
                            builder.creditsTreatment = fieldValue.isNull() ? null : mCreditsTreatmentParser.parse(fieldValue);
                            break;
                        case "offerStages":
                            builder.offerStages = fieldValue.isNull() ? null : mOfferStagesParser.parse(fieldValue);
                            break;
                        case "rank":
                            builder.rank = fieldValue.isNull() ? null : mIntegerParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing TvodAcquisition "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs even if every field failed, which gives an instance with all fields absent.
            return builder.build();
        }

        @Nonnull
        private TvodAcquisition parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // The stream must already sit on the object's START_OBJECT before any token is
            // consumed. Otherwise checkEqual rejects it and no field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass reads one token. Tokens inside the object that are not field names are
            // passed over, and the loop ends when isInsideObject rejects a token.
            while (true) {
                JsonToken token = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Steps from the key onto its value, so the null test and the nested parser both
                // start at the value token. Each nested parser must leave the stream on the
                // value's last token, so that the next nextToken() lands on the following key.
                jsonParser.nextToken();
                token = jsonParser.getCurrentToken();
                try {
                    // Example: for {"rank":null,"extra":{"a":1},"rank":3}, rank is first set to
                    // null. The extra object is skipped whole by default, then rank becomes 3,
                    // because a repeated key overwrites. If the second rank failed to parse, the
                    // null would stay.
                    switch (fieldName) {
                        case "offerAsin":
                            builder.offerAsin = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "offerToken":
                            builder.offerToken = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "offerType":
                            builder.offerType = token == JsonToken.VALUE_NULL ? null : mTvodOfferTypeParser.parse(jsonParser);
                            break;
                        case "family":
                            builder.family = token == JsonToken.VALUE_NULL ? null : mFamilyParser.parse(jsonParser);
                            break;
                        case "referencePrice":
                            builder.referencePrice = token == JsonToken.VALUE_NULL ? null : mReferencePriceParser.parse(jsonParser);
                            break;
                        case "originalPrice":
                            builder.originalPrice = token == JsonToken.VALUE_NULL ? null : mPriceParser.parse(jsonParser);
                            break;
                        case "finalPrice":
                            builder.finalPrice = token == JsonToken.VALUE_NULL ? null : mPriceParser.parse(jsonParser);
                            break;
                        case "offerStartDate":
                            builder.offerStartDate = token == JsonToken.VALUE_NULL ? null : mLongParser.parse(jsonParser);
                            break;
                        case "rentalTreatment":
                            builder.rentalTreatment = token == JsonToken.VALUE_NULL ? null : mRentalTreatmentParser.parse(jsonParser);
                            break;
                        case "discountTreatment":
                            builder.discountTreatment = token == JsonToken.VALUE_NULL ? null : mDiscountTreatmentParser.parse(jsonParser);
                            break;
                        case "creditsTreatment":
                            builder.creditsTreatment = token == JsonToken.VALUE_NULL ? null : mCreditsTreatmentParser.parse(jsonParser);
                            break;
                        case "offerStages":
                            builder.offerStages = token == JsonToken.VALUE_NULL ? null : mOfferStagesParser.parse(jsonParser);
                            break;
                        case "rank":
                            builder.rank = token == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(jsonParser);
                            break;
                        default:
                            // Skips an unknown object or array as one unit, so its inner keys are
                            // not read as keys of this offer. For a scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // If the stream still sits on the failed value's START_OBJECT or START_ARRAY,
                    // this skips the rest of it so the loop resumes at the next key. On any other
                    // token skipChildren does nothing.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing TvodAcquisition "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Reached once the loop leaves the object. Keys that never appeared leave their
            // builder fields null, so they come out absent.
            return builder.build();
        }
    }
}
