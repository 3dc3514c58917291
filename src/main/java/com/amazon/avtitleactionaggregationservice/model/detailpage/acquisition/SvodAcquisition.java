/*
 * Models one subscription acquisition offer as fourteen optional values (three flags, five
 * strings, a rank, a reference price, an availability window and three lists) and reads it from
 * JSON in streaming or tree form. The Parser builds its nested parsers for prices, windows,
 * suppressions and offer stages once from the shared ObjectMapper, then hands each recognised key
 * to the matching one. Both entry points trace the call, fill a mutable Builder, and build, which
 * turns every null into an absent Optional. A value that raises JsonContractException is reported
 * and left unset while parsing continues; I/O and syntax errors abort the whole object.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.detailpage.OfferStage;
import com.amazon.avtitleactionaggregationservice.model.detailpage.ReferencePrice;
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
 * Every field is final and each holds an Optional, so an instance cannot be changed after build;
 * the three list fields are typed as Guava ImmutableList.
 */
public class SvodAcquisition {
    public final Optional<Boolean> isLinear;

    /**
     * Absent when the key was missing, was JSON null, or failed to parse; the three cases cannot
     * be told apart afterwards.
     */
    public final Optional<ImmutableList<String>> benefitList;

    public final Optional<BenefitAvailabilityWindow> benefitAvailabilityWindow;

    public final Optional<ReferencePrice> referencePrice;

    public final Optional<Boolean> isFreeTrialOffered;

    /**
     * Parsed with the integer parser, so a JSON number that the integer parser rejects leaves rank
     * absent rather than failing the whole object.
     */
    public final Optional<Integer> rank;

    public final Optional<String> benefitId;

    public final Optional<String> changeReason;

    public final Optional<String> benefitName;

    public final Optional<String> offerToken;

    public final Optional<String> subscriptionProductId;

    public final Optional<Boolean> familyHasMultipleEligibleOffers;

    /**
     * Each element is parsed by the nested suppression parser; a JsonContractException from any
     * element reaches this class's catch and leaves the whole list absent.
     */
    public final Optional<ImmutableList<SvodAcquisitionOfferLevelSuppression>> suppression;

    public final Optional<ImmutableList<OfferStage>> offerStages;

    /**
     * Wraps each builder value as it is now; later writes to the builder do not reach an object
     * already built.
     */
    private SvodAcquisition(final Builder builder) {
        this.isLinear = Optional.fromNullable(builder.isLinear);
        this.benefitList = Optional.fromNullable(builder.benefitList);
        this.benefitAvailabilityWindow = Optional.fromNullable(builder.benefitAvailabilityWindow);
        this.referencePrice = Optional.fromNullable(builder.referencePrice);
        this.isFreeTrialOffered = Optional.fromNullable(builder.isFreeTrialOffered);
        this.rank = Optional.fromNullable(builder.rank);
        this.benefitId = Optional.fromNullable(builder.benefitId);
        this.changeReason = Optional.fromNullable(builder.changeReason);
        this.benefitName = Optional.fromNullable(builder.benefitName);
        this.offerToken = Optional.fromNullable(builder.offerToken);
        this.subscriptionProductId = Optional.fromNullable(builder.subscriptionProductId);
        this.familyHasMultipleEligibleOffers = Optional.fromNullable(builder.familyHasMultipleEligibleOffers);
        this.suppression = Optional.fromNullable(builder.suppression);
        this.offerStages = Optional.fromNullable(builder.offerStages);
    }

    /**
     * Compares all fourteen Optional fields, so absent matches absent; an object from {} equals
     * one from {"rank": null}.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SvodAcquisition)) {
            return false;
        }
        final SvodAcquisition that = (SvodAcquisition) other;
        return Objects.equal(this.isLinear, that.isLinear)
                && Objects.equal(this.benefitList, that.benefitList)
                && Objects.equal(this.benefitAvailabilityWindow, that.benefitAvailabilityWindow)
                && Objects.equal(this.referencePrice, that.referencePrice)
                && Objects.equal(this.isFreeTrialOffered, that.isFreeTrialOffered)
                && Objects.equal(this.rank, that.rank)
                && Objects.equal(this.benefitId, that.benefitId)
                && Objects.equal(this.changeReason, that.changeReason)
                && Objects.equal(this.benefitName, that.benefitName)
                && Objects.equal(this.offerToken, that.offerToken)
                && Objects.equal(this.subscriptionProductId, that.subscriptionProductId)
                && Objects.equal(this.familyHasMultipleEligibleOffers, that.familyHasMultipleEligibleOffers)
                && Objects.equal(this.suppression, that.suppression)
                && Objects.equal(this.offerStages, that.offerStages);
    }

    /**
     * Hashes exactly the fields equals compares, in the same order, which keeps equal objects on
     * equal hash codes when a field is added to one and not the other.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(isLinear, benefitList, benefitAvailabilityWindow, referencePrice, isFreeTrialOffered,
                rank, benefitId, changeReason, benefitName, offerToken, subscriptionProductId,
                familyHasMultipleEligibleOffers, suppression, offerStages);
    }

    @Override
    public String toString() {
        // Absent fields print as Optional.absent(), so the output shows which keys were missing or
        // failed.
        return MoreObjects.toStringHelper(this)
                .add("isLinear", isLinear)
                .add("benefitList", benefitList)
                .add("benefitAvailabilityWindow", benefitAvailabilityWindow)
                .add("referencePrice", referencePrice)
                .add("isFreeTrialOffered", isFreeTrialOffered)
                .add("rank", rank)
                .add("benefitId", benefitId)
                .add("changeReason", changeReason)
                .add("benefitName", benefitName)
                .add("offerToken", offerToken)
                .add("subscriptionProductId", subscriptionProductId)
                .add("familyHasMultipleEligibleOffers", familyHasMultipleEligibleOffers)
                .add("suppression", suppression)
                .add("offerStages", offerStages)
                .toString();
    }

    /**
     * Holds raw, nullable values while parsing; the parsers assign these fields directly and never
     * read them back except through build.
     */
    public static class Builder {
        public Boolean isLinear;

        public ImmutableList<String> benefitList;

        public BenefitAvailabilityWindow benefitAvailabilityWindow;

        public ReferencePrice referencePrice;

        public Boolean isFreeTrialOffered;

        public Integer rank;

        public String benefitId;

        public String changeReason;

        public String benefitName;

        public String offerToken;

        public String subscriptionProductId;

        public Boolean familyHasMultipleEligibleOffers;

        public ImmutableList<SvodAcquisitionOfferLevelSuppression> suppression;

        public ImmutableList<OfferStage> offerStages;

        public SvodAcquisition build() {
            return new SvodAcquisition(this);
        }
    }

    /**
     * The simple parsers are shared singletons; the nested parsers are built once in the
     * constructor and reused for every parse, while the builder is local to each call.
     */
    public static class Parser extends JacksonJsonParserBase<SvodAcquisition> {
        @Nonnull private final ListParser<String> mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        @Nonnull private final ListParser<SvodAcquisitionOfferLevelSuppression> mSvodAcquisitionOfferLevelSuppressionListParser;
        @Nonnull private final ListParser<OfferStage> mOfferStageListParser;
        @Nonnull private final BenefitAvailabilityWindow.Parser mBenefitAvailabilityWindowParser;
        @Nonnull private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        @Nonnull private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        @Nonnull private final ReferencePrice.Parser mReferencePriceParser;
        @Nonnull private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Nested parsers receive the same ObjectMapper as this parser so every level of the
            // object is read with one configuration.
            this.mSvodAcquisitionOfferLevelSuppressionListParser = ListParser.newParser(new SvodAcquisitionOfferLevelSuppression.Parser(objectMapper));
            this.mOfferStageListParser = ListParser.newParser(new OfferStage.Parser(objectMapper));
            this.mBenefitAvailabilityWindowParser = new BenefitAvailabilityWindow.Parser(objectMapper);
            this.mReferencePriceParser = new ReferencePrice.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public SvodAcquisition parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The tag ends in :Parse for the streaming path and :ParseTree for the tree path, so
            // the two can be told apart in traces; finally closes the span even on failure.
            final Object traceHandle1 = proxy.beginTrace("SvodAcquisition:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceHandle1);
            }
        }

        @Override
        @Nonnull
        public SvodAcquisition parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle1 = proxy.beginTrace("SvodAcquisition:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle1);
            }
        }

        @Nonnull
        private SvodAcquisition parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Fails before building anything if the node is not a JSON object, naming
            // SvodAcquisition in the error.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SvodAcquisition");

            final Builder builder = new Builder();

            // JsonNode exposes each key once, so no duplicate handling is needed here;
            // unrecognised keys fall to the default branch and are ignored.
            final Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode value = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "isLinear":
                            // Each case follows one pattern: JSON null assigns null, which build
                            // turns into absent; any other value goes to the typed parser.
                            builder.isLinear = !value.isNull() ? mBooleanParser.parse(value) : null;
                            break;
                        case "benefitList":
                            builder.benefitList = !value.isNull() ? mStringListParser.parse(value) : null;
                            break;
                        case "benefitAvailabilityWindow":
                            // A nested object goes to its own parser, which applies its own
                            // per-field error handling inside the window.
                            builder.benefitAvailabilityWindow = !value.isNull() ? mBenefitAvailabilityWindowParser.parse(value) : null;
                            break;
                        case "referencePrice":
                            builder.referencePrice = !value.isNull() ? mReferencePriceParser.parse(value) : null;
                            break;
                        case "isFreeTrialOffered":
                            builder.isFreeTrialOffered = !value.isNull() ? mBooleanParser.parse(value) : null;
                            break;
                        case "rank":
                            // Example: {"rank": 3} gives Optional.of(3) after build, and {"rank":
                            // null} gives absent.
                            builder.rank = !value.isNull() ? mIntegerParser.parse(value) : null;
                            break;
                        case "benefitId":
                            builder.benefitId = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "changeReason":
                            builder.changeReason = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "benefitName":
                            builder.benefitName = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "offerToken":
                            builder.offerToken = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "subscriptionProductId":
                            builder.subscriptionProductId = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "familyHasMultipleEligibleOffers":
                            builder.familyHasMultipleEligibleOffers = !value.isNull() ? mBooleanParser.parse(value) : null;
                            break;
                        case "suppression":
                            builder.suppression = !value.isNull() ? mSvodAcquisitionOfferLevelSuppressionListParser.parse(value) : null;
                            break;
                        case "offerStages":
                            builder.offerStages = !value.isNull() ? mOfferStageListParser.parse(value) : null;
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The field keeps the value the builder held before this key, null unless set
                    // earlier, and iteration moves on to the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SvodAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private SvodAcquisition parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the parser must already sit on this object's START_OBJECT; a caller
            // that has not advanced onto it gets a validation failure.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    jsonParser.getCurrentToken(),
                    jsonParser);

            // Steps past START_OBJECT so the loop starts at the first key or at the closing brace
            // of an empty object.
            JsonToken nextToken = jsonParser.nextToken();

            while (JsonValidator.isInsideObject(nextToken)) {
                // Only FIELD_NAME tokens start work; anything else is stepped over until the
                // stream leaves the object.
                if (nextToken != JsonToken.FIELD_NAME) {
                    nextToken = jsonParser.nextToken();
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value so both the null check and the value parser start at the
                // value's first token.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "isLinear":
                            // In the streaming path a repeated key overwrites the earlier value,
                            // so the last successfully parsed occurrence wins.
                            builder.isLinear = value != JsonToken.VALUE_NULL ? mBooleanParser.parse(jsonParser) : null;
                            break;
                        case "benefitList":
                            // The list parser starts on the array's opening token and must stop on
                            // its closing one for the loop to stay aligned.
                            builder.benefitList = value != JsonToken.VALUE_NULL ? mStringListParser.parse(jsonParser) : null;
                            break;
                        case "benefitAvailabilityWindow":
                            builder.benefitAvailabilityWindow = value != JsonToken.VALUE_NULL ? mBenefitAvailabilityWindowParser.parse(jsonParser) : null;
                            break;
                        case "referencePrice":
                            builder.referencePrice = value != JsonToken.VALUE_NULL ? mReferencePriceParser.parse(jsonParser) : null;
                            break;
                        case "isFreeTrialOffered":
                            builder.isFreeTrialOffered = value != JsonToken.VALUE_NULL ? mBooleanParser.parse(jsonParser) : null;
                            break;
                        case "rank":
                            builder.rank = value != JsonToken.VALUE_NULL ? mIntegerParser.parse(jsonParser) : null;
                            break;
                        case "benefitId":
                            builder.benefitId = value != JsonToken.VALUE_NULL ? mStringParser.parse(jsonParser) : null;
                            break;
                        case "changeReason":
                            builder.changeReason = value != JsonToken.VALUE_NULL ? mStringParser.parse(jsonParser) : null;
                            break;
                        case "benefitName":
                            builder.benefitName = value != JsonToken.VALUE_NULL ? mStringParser.parse(jsonParser) : null;
                            break;
                        case "offerToken":
                            builder.offerToken = value != JsonToken.VALUE_NULL ? mStringParser.parse(jsonParser) : null;
                            break;
                        case "subscriptionProductId":
                            builder.subscriptionProductId = value != JsonToken.VALUE_NULL ? mStringParser.parse(jsonParser) : null;
                            break;
                        case "familyHasMultipleEligibleOffers":
                            builder.familyHasMultipleEligibleOffers = value != JsonToken.VALUE_NULL ? mBooleanParser.parse(jsonParser) : null;
                            break;
                        case "suppression":
                            // A failure inside any element aborts the whole list here; the catch
                            // below then tries to move past what remains of the array.
                            builder.suppression = value != JsonToken.VALUE_NULL ? mSvodAcquisitionOfferLevelSuppressionListParser.parse(jsonParser) : null;
                            break;
                        case "offerStages":
                            builder.offerStages = value != JsonToken.VALUE_NULL ? mOfferStageListParser.parse(jsonParser) : null;
                            break;
                        default:
                            // unknown field: skip its value
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the value's opening brace or bracket,
                    // skipChildren jumps to the matching end; on a scalar or mid-structure it
                    // moves nothing.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SvodAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

                // Lands on the next field name or on END_OBJECT, provided each value parser
                // finished on the last token of its value.
                nextToken = jsonParser.nextToken();
            }

            // Keys never seen, and keys that failed, come out absent.
            return builder.build();
        }
    }
}
