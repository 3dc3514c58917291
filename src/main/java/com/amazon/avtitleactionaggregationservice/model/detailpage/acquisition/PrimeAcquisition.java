/*
 * Carries the Prime acquisition details of an offer and reads them from JSON. The details are
 * benefit identity, offer token, offer stages, rank, offer-level suppressions, a free-trial flag
 * and the Prime offer type. The nested Parser holds one sub-parser per kind of value and writes
 * each recognised field into a mutable Builder. build() then passes the builder to the private
 * constructor, which wraps every value in an Optional. Input can come as a JsonNode tree or a
 * streaming JsonParser. Both paths accept the same eight field names and treat missing, JSON null
 * and contract-failing values alike as absent.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.detailpage.OfferStage;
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
 * For an acquisition to know if the content is eligible
 * for Prime redemption
 */
public class PrimeAcquisition {
    /**
     * Benefit ID
     */
    public final Optional<String> benefitId;

    /**
     * Offer Token
     */
    public final Optional<String> offerToken;

    /**
     * Benefit Name
     */
    public final Optional<String> benefitName;

    /**
     * A list of all possible offer stages
     */
    public final Optional<ImmutableList<OfferStage>> offerStages;

    /**
     * Prime Rank
     */
    public final Optional<Integer> rank;

    /**
     * Prime Suppression Level - A list of offer level suppressions
     */
    public final Optional<ImmutableList<PrimeAcquisitionOfferLevelSuppression>> suppression;

    /**
     * Is Free Trial Offered
     */
    public final Optional<Boolean> isFreeTrialOffered;

    /**
     * Prime Offer Type
     */
    public final Optional<PrimeOfferType> offerType;

    /**
     * Each builder value passes through Optional.fromNullable, so none of the eight public fields
     * is null. A builder left untouched yields an instance whose fields are all absent.
     */
    private PrimeAcquisition(final Builder builder) {
        benefitId = Optional.fromNullable(builder.benefitId);
        offerToken = Optional.fromNullable(builder.offerToken);
        benefitName = Optional.fromNullable(builder.benefitName);
        offerStages = Optional.fromNullable(builder.offerStages);
        rank = Optional.fromNullable(builder.rank);
        suppression = Optional.fromNullable(builder.suppression);
        isFreeTrialOffered = Optional.fromNullable(builder.isFreeTrialOffered);
        offerType = Optional.fromNullable(builder.offerType);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PrimeAcquisition)) {
            return false;
        }

        PrimeAcquisition other = (PrimeAcquisition) obj;
        // Compares all eight Optionals by their wrapped values, and ImmutableList compares element
        // by element. So rank 3 in one instance equals rank 3 in another, while an absent field
        // never equals a present one.
        return Objects.equal(benefitId, other.benefitId)
            && Objects.equal(offerToken, other.offerToken)
            && Objects.equal(benefitName, other.benefitName)
            && Objects.equal(offerStages, other.offerStages)
            && Objects.equal(rank, other.rank)
            && Objects.equal(suppression, other.suppression)
            && Objects.equal(isFreeTrialOffered, other.isFreeTrialOffered)
            && Objects.equal(offerType, other.offerType);
        }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, which keeps the two consistent; a
        // field added to one must also be added to the other.
        return Objects.hashCode(benefitId, offerToken, benefitName, offerStages, rank, suppression, isFreeTrialOffered, offerType);
    }

    @Override
    public String toString() {
        // Absent fields still appear, printed as Optional.absent(), so log output tells them apart
        // from present values.
        return MoreObjects.toStringHelper(this)
            .add("benefitId", benefitId)
            .add("offerToken", offerToken)
            .add("benefitName", benefitName)
            .add("offerStages", offerStages)
            .add("rank", rank)
            .add("suppression", suppression)
            .add("isFreeTrialOffered", isFreeTrialOffered)
            .add("offerType", offerType)
            .toString();
    }

    /**
     * The fields are public and unvalidated. Integer and Boolean are boxed, so null can mean the
     * value was not supplied. build() can be called repeatedly, and each result holds the
     * references the builder had at that moment.
     */
    public static class Builder {
        /**
         * Benefit ID
         */
        public String benefitId;

        /**
         * Offer Token
         */
        public String offerToken;

        /**
         * Benefit Name
         */
        public String benefitName;

        /**
         * A list of all possible offer stages
         */
        public ImmutableList<OfferStage> offerStages;

        /**
         * Prime Rank
         */
        public Integer rank;

        /**
         * Prime Suppression Level - A list of offer level suppressions
         */
        public ImmutableList<PrimeAcquisitionOfferLevelSuppression> suppression;

        /**
         * Is Free Trial Offered
         */
        public Boolean isFreeTrialOffered;

        /**
         * Prime Offer Type
         */
        public PrimeOfferType offerType;

        public PrimeAcquisition build() {
            return new PrimeAcquisition(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PrimeAcquisition> {
        /**
         * All six sub-parsers are set up once in the constructor and reused for every parse. The
         * scalar ones are the shared INSTANCE singletons.
         */
        private final ListParser<OfferStage> mOfferStageListParser;
    
        private final ListParser<PrimeAcquisitionOfferLevelSuppression> mPrimeAcquisitionOfferLevelSuppressionListParser;

        private final SimpleParsers.IntegerParser mIntegerParser;

        private final SimpleParsers.BooleanParser mBooleanParser;

        private final SimpleParsers.StringParser mStringParser;

        private final EnumParser<PrimeOfferType> mPrimeOfferTypeParser;
    
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested OfferStage and suppression parsers get the same ObjectMapper, so every
            // level of the document is read with one configuration.
            mOfferStageListParser = ListParser.newParser(new OfferStage.Parser(objectMapper));
            mPrimeAcquisitionOfferLevelSuppressionListParser = ListParser.newParser(new PrimeAcquisitionOfferLevelSuppression.Parser(objectMapper));
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            // offerType values go through an EnumParser bound to PrimeOfferType. If it throws a
            // JsonContractException for a value, the catch below leaves offerType absent.
            mPrimeOfferTypeParser = EnumParser.newParser(PrimeOfferType.class);
        }
    
        @Nonnull
        @Override
        public PrimeAcquisition parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block even when parseInternal throws. The tree
            // path and the stream path use separate trace names, so they are recorded separately.
            final Object parseTreeTrace = stProxy.beginTrace("PrimeAcquisition:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stProxy.endTrace(parseTreeTrace);
            }
        }
    
        @Nonnull
        @Override
        public PrimeAcquisition parse(@Nonnull final JsonParser jsp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = stProxy.beginTrace("PrimeAcquisition:Parse");
            try {
                return parseInternal(jsp);
            } finally {
                stProxy.endTrace(parseTrace);
            }
        }
    
        @Nonnull
        private PrimeAcquisition parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is examined.
            JsonParsingUtils.throwIfNotObject(root, "PrimeAcquisition");

            final Builder builder = new Builder();
            // Walks the object's field names, and a name that matches no case is ignored. For
            // example, {"rank": 2, "benefitName": null, "extra": true} gives rank Optional.of(2),
            // an absent benefitName, and the other six fields absent as well.
            final Iterator<String> itr = root.fieldNames();
            while(itr.hasNext()) {
                final String fieldname = itr.next();
                final JsonNode value = root.get(fieldname);
                try {
                    switch(fieldname) {
                        case "benefitId":
                            // Each case checks for an explicit JSON null before calling its
                            // sub-parser, so null never reaches a parser and is stored the same
                            // way as a missing field.
                            builder.benefitId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "offerToken":
                            builder.offerToken = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "benefitName":
                            builder.benefitName = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "offerStages":
                            builder.offerStages = value.isNull() ? null : mOfferStageListParser.parse(value);
                            break;
                        case "rank":
                            builder.rank = value.isNull() ? null : mIntegerParser.parse(value);
                            break;
                        case "suppression":
                            builder.suppression = value.isNull() ? null : mPrimeAcquisitionOfferLevelSuppressionListParser.parse(value);
                            break;
                        case "isFreeTrialOffered":
                            builder.isFreeTrialOffered = value.isNull() ? null : mBooleanParser.parse(value);
                            break;
                        case "offerType":
                            builder.offerType = value.isNull() ? null : mPrimeOfferTypeParser.parse(value);
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldname
                        + " failed to parse when parsing PrimeAcquisition so we may drop this from the response (if field was required)."
                        + " Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }
    
        @Nonnull
        private PrimeAcquisition parseInternal(final @Nonnull JsonParser jsp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have placed the parser on this object's START_OBJECT token. The loop
            // then reads tokens for as long as JsonValidator.isInsideObject accepts them.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsp.getCurrentToken(), jsp);
            JsonToken token;
            while(JsonValidator.isInsideObject(token = jsp.nextToken())) {
                // Tokens other than field names at this level are passed over without touching the
                // builder.
                if(token != JsonToken.FIELD_NAME)
                    continue;
                final String fieldName = jsp.getCurrentName();
                // Steps from the field name onto its value, so both the VALUE_NULL test and the
                // sub-parser see the value token.
                jsp.nextToken();
                final JsonToken fieldValue = jsp.getCurrentToken();
                try {
                    // If a field name appears twice in the stream, the later value overwrites the
                    // earlier one in the builder.
                    switch(fieldName) {
                        case "benefitId":
                            builder.benefitId = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsp);
                            break;
                        case "offerToken":
                            builder.offerToken = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsp);
                            break;
                        case "benefitName":
                            builder.benefitName = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsp);
                            break;
                        case "offerStages":
                            builder.offerStages = fieldValue == JsonToken.VALUE_NULL ? null : mOfferStageListParser.parse(jsp);
                            break;
                        case "rank":
                            builder.rank = fieldValue == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(jsp);
                            break;
                        case "suppression":
                            builder.suppression = fieldValue == JsonToken.VALUE_NULL ? null : mPrimeAcquisitionOfferLevelSuppressionListParser.parse(jsp);
                            break;
                        case "isFreeTrialOffered":
                            builder.isFreeTrialOffered = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsp);
                            break;
                        case "offerType":
                            builder.offerType = fieldValue == JsonToken.VALUE_NULL ? null : mPrimeOfferTypeParser.parse(jsp);
                            break;
                        default:
                            // skipChildren consumes an unknown field's nested object or array in
                            // full and leaves a scalar as it is, so the next loop step lands on
                            // the following field name.
                            jsp.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                        + " failed to parse when parsing PrimeAcquisition so we may drop this from the response (if field was required)."
                        + " Will try to continue parsing."
                    );
                }
            }

            return builder.build();
        }
    }
}
