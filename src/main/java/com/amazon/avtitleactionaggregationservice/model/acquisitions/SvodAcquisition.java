/*
 * Holds one SVOD acquisition offer as an immutable value and builds it from JSON. The nested
 * Builder collects nullable field values, and the private constructor wraps each one in Optional,
 * so a missing key or a JSON null ends up as Optional.absent(). The Parser accepts either a parsed
 * JsonNode tree or a streaming JsonParser. Each public parse method opens a tracing span around a
 * matching parseInternal overload, which reads known keys into a Builder, hands nested values to
 * child parsers and passes over unknown keys. When one field breaks its contract, the error is
 * reported and the remaining fields are still read.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.LanguageProperties;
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

public class SvodAcquisition {

    /**
     * Indicates whether free trial is offered.
     */
    public final Optional<Boolean> isFreeTrialOffered;
    /**
     * Rule for when we should show which variant of SVOD offer.
     */
    public final Optional<BenefitAvailabilityWindow> benefitAvailabilityWindow;
    /**
     * Rank of the offer.
     */
    public final Optional<Integer> rank;
    /**
     * Reference Price for the user/marketplace for SVOD purchase option.
     */
    public final Optional<ReferencePrice> referencePrice;
    /**
     * Representative name for this SvodAcquisition.
     */
    public final Optional<String> benefitName;
    /**
     * Svod offer token to use in ingress requests for this offer.
     */
    public final Optional<String> offerToken;
    /**
     * Svod benefit Id.
     */
    public final Optional<String> benefitId;
    /**
     * LanguageProperties to display relevant to localization.
     */
    public final Optional<LanguageProperties> languageProperties;
    /**
     * Tracking token & rank information across multiple offer stages.
     */
    public final Optional<ImmutableList<OfferStage>> offerStages;


    private SvodAcquisition(@Nonnull final Builder builder) {

        // Optional.fromNullable turns each null Builder field into Optional.absent(), so callers
        // test isPresent() rather than null. The Builder is read only here, so reassigning its
        // fields after build() does not change this instance.
        isFreeTrialOffered = Optional.fromNullable(builder.isFreeTrialOffered);
        benefitAvailabilityWindow = Optional.fromNullable(builder.benefitAvailabilityWindow);
        rank = Optional.fromNullable(builder.rank);
        referencePrice = Optional.fromNullable(builder.referencePrice);
        benefitName = Optional.fromNullable(builder.benefitName);
        offerToken = Optional.fromNullable(builder.offerToken);
        benefitId = Optional.fromNullable(builder.benefitId);
        languageProperties = Optional.fromNullable(builder.languageProperties);
        offerStages = Optional.fromNullable(builder.offerStages);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;

        } else if (!(obj instanceof SvodAcquisition)) {
            return false;

        } else {
            final SvodAcquisition that = (SvodAcquisition) obj;
            // Optional values compare by their contents, and two absent fields compare equal.
            // offerStages compares element by element as a list.
            return Objects.equal(this.isFreeTrialOffered, that.isFreeTrialOffered)
                    && Objects.equal(this.benefitAvailabilityWindow, that.benefitAvailabilityWindow)
                    && Objects.equal(this.rank, that.rank)
                    && Objects.equal(this.referencePrice, that.referencePrice)
                    && Objects.equal(this.benefitName, that.benefitName)
                    && Objects.equal(this.offerToken, that.offerToken)
                    && Objects.equal(this.benefitId, that.benefitId)
                    && Objects.equal(this.languageProperties, that.languageProperties)
                    && Objects.equal(this.offerStages, that.offerStages);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal instances produce equal hash
        // codes.
        return Objects.hashCode(
                isFreeTrialOffered, benefitAvailabilityWindow, rank, referencePrice, benefitName, offerToken, benefitId,
                languageProperties, offerStages);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("isFreeTrialOffered", isFreeTrialOffered)
                .add("benefitAvailabilityWindow", benefitAvailabilityWindow).add("rank", rank)
                .add("referencePrice", referencePrice).add("benefitName", benefitName).add("offerToken", offerToken)
                .add("benefitId", benefitId).add("languageProperties", languageProperties)
                .add("offerStages", offerStages).toString();
    }

    /**
     * Simple builder for SvodAcquisition pojos.
     */
    public static class Builder {

        /**
         * Null means absent. parseInternal assigns these fields directly, and build() may run with
         * any subset set; with none set, every field of the result is absent.
         */
        public Boolean isFreeTrialOffered;
        public BenefitAvailabilityWindow benefitAvailabilityWindow;
        public Integer rank;
        public ReferencePrice referencePrice;
        public String benefitName;
        public String offerToken;
        public String benefitId;
        public LanguageProperties languageProperties;
        public ImmutableList<OfferStage> offerStages;

        /**
         * Build immutable SvodAcquisition pojo.
         */
        public SvodAcquisition build() {
            // Each call creates a new instance from the Builder's current values, so one Builder
            // can produce several instances.
            return new SvodAcquisition(this);
        }
    }

    /**
     * Parses JSON into our POJO.
     */
    public static class Parser extends JacksonJsonParserBase<SvodAcquisition> {

        /**
         * Child parsers are created once per Parser and reused for every object parsed. The three
         * string fields share one StringParser.
         */
        private final ReferencePrice.Parser mReferencePriceParser;
        private final ListParser<OfferStage> mOfferStageListParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final SimpleParsers.IntegerParser mIntegerParser;
        private final BenefitAvailabilityWindow.Parser mBenefitAvailabilityWindowParser;
        private final SimpleParsers.StringParser mStringParser;
        private final LanguageProperties.Parser mLanguagePropertiesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mReferencePriceParser = new ReferencePrice.Parser(objectMapper);
            // ListParser wraps the OfferStage parser, so offerStages is read as a JSON array of
            // OfferStage values.
            mOfferStageListParser = ListParser.newParser(new OfferStage.Parser(objectMapper));
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mBenefitAvailabilityWindowParser = new BenefitAvailabilityWindow.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mLanguagePropertiesParser = new LanguageProperties.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public SvodAcquisition parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so the span closes even when parseInternal throws.
            final Object trace = serviceTypesProxy.beginTrace("SvodAcquisition:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public SvodAcquisition parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("SvodAcquisition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private SvodAcquisition parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A root that is not an object fails the whole parse here, before any field is read,
            // unlike the per-field failures handled below.
            JsonParsingUtils.throwIfNotObject(node, "SvodAcquisition");

            final Builder builder = new Builder();

            // fieldNames() yields each key once, so each field is set at most once. Keys not named
            // in the switch fall to default and are ignored.
            for (final Iterator<String> iterator = node.fieldNames(); iterator.hasNext(); ) {

                final String name = iterator.next();
                final JsonNode value = node.get(name);

                try {
                    switch (name) {
                        case ("isFreeTrialOffered"):
                            // An explicit JSON null is checked before the child parser runs and
                            // leaves the field null. That gives the same Optional.absent() as a
                            // missing key.
                            builder.isFreeTrialOffered =
                                    value.isNull() ? null : this.mBooleanParser.parse(value);
                            break;
                        case ("benefitAvailabilityWindow"):
                            builder.benefitAvailabilityWindow =
                                    value.isNull() ? null : this.mBenefitAvailabilityWindowParser.parse(value);
                            break;
                        case ("rank"):
                            builder.rank =
                                    value.isNull() ? null : this.mIntegerParser.parse(value);
                            break;
                        case ("referencePrice"):
                            builder.referencePrice =
                                    value.isNull() ? null : this.mReferencePriceParser.parse(value);
                            break;
                        case ("benefitName"):
                            builder.benefitName =
                                    value.isNull() ? null : this.mStringParser.parse(value);
                            break;
                        case ("offerToken"):
                            builder.offerToken =
                                    value.isNull() ? null : this.mStringParser.parse(value);
                            break;
                        case ("benefitId"):
                            builder.benefitId =
                                    value.isNull() ? null : this.mStringParser.parse(value);
                            break;
                        case ("languageProperties"):
                            builder.languageProperties =
                                    value.isNull() ? null : this.mLanguagePropertiesParser.parse(value);
                            break;
                        case ("offerStages"):
                            builder.offerStages =
                                    value.isNull() ? null : this.mOfferStageListParser.parse(value);
                            break;
                        default:
                            break;
                    }

                } catch (final JsonContractException ex) {

                    // Only JsonContractException is caught. The failing field stays null, the
                    // error is reported, and the loop moves on to the next key. IOException still
                    // propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(ex,
                            name + " failed to parse when parsing SvodAcquisition" +
                                    " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private SvodAcquisition parseInternal(@Nonnull final JsonParser parser) throws
                IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on the object's START_OBJECT token. A caller that has
            // not advanced to it fails here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each nextToken() moves to the next field name or past the object's end. The loop
            // stops once JsonValidator.isInsideObject rejects the token.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String unparsedFieldName = parser.getCurrentName();
                // Advancing from the field name to its value means each child parser starts on the
                // value's first token, such as START_ARRAY when offerStages holds an array.
                parser.nextToken();
                final JsonToken token = parser.getCurrentToken();

                try {

                    switch (unparsedFieldName) {
                        case ("isFreeTrialOffered"):
                            // The null token is checked before any child parser runs, so JSON null
                            // yields an absent field. In this streaming path a repeated key is
                            // parsed again and the last value wins.
                            builder.isFreeTrialOffered =
                                    token == JsonToken.VALUE_NULL ? null : this.mBooleanParser.parse(parser);
                            break;
                        case ("benefitAvailabilityWindow"):
                            builder.benefitAvailabilityWindow =
                                    token == JsonToken.VALUE_NULL ? null : this.mBenefitAvailabilityWindowParser.parse(parser);
                            break;
                        case ("rank"):
                            builder.rank =
                                    token == JsonToken.VALUE_NULL ? null : this.mIntegerParser.parse(parser);
                            break;
                        case ("referencePrice"):
                            builder.referencePrice =
                                    token == JsonToken.VALUE_NULL ? null : this.mReferencePriceParser.parse(parser);
                            break;
                        case ("benefitName"):
                            builder.benefitName =
                                    token == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case ("offerToken"):
                            builder.offerToken =
                                    token == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case ("benefitId"):
                            builder.benefitId =
                                    token == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case ("languageProperties"):
                            builder.languageProperties =
                                    token == JsonToken.VALUE_NULL ? null : this.mLanguagePropertiesParser.parse(parser);
                            break;
                        case ("offerStages"):
                            builder.offerStages =
                                    token == JsonToken.VALUE_NULL ? null : this.mOfferStageListParser.parse(parser);
                            break;
                        default:
                            // Unknown values must be consumed here. For a nested object or array,
                            // skipChildren moves to its closing token, so the next nextToken()
                            // lands on the following field name. For a scalar it does nothing,
                            // because the value is already a single token.
                            parser.skipChildren();
                            break;
                    }

                } catch (final JsonContractException ex) {
// If the parser still sits on the value's START_OBJECT or START_ARRAY, skipChildren moves past
// that value; on any other token it does nothing. The failed field keeps its earlier value, which
// is null unless a repeated key set it.
parser.skipChildren();

                    ServiceTypesProxy.getInstance().exception(ex,
                            unparsedFieldName + " failed to parse when parsing SvodAcquisition" +
                                    " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Fields that were never seen, were null or failed to parse all become
            // Optional.absent() in the result.
            return builder.build();
        }
    }
}
