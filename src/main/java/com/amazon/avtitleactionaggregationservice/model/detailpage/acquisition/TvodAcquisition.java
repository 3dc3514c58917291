/*
 * Models one TVOD acquisition offer as an immutable value and builds it from JSON. The nested
 * Parser reads either a Jackson tree or a streaming JsonParser. It fills a mutable Builder key by
 * key through one child parser per field type, then calls build, which wraps each builder value in
 * a Guava Optional. A JSON null, a missing key and a value whose parser throws
 * JsonContractException all end as an absent Optional; such a failure is reported through
 * ServiceTypesProxy and parsing goes on with the next key. Unknown keys are ignored.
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
import com.amazon.avtitleactionaggregationservice.model.acquisitions.TvodOfferType;
import com.amazon.avtitleactionaggregationservice.model.detailpage.Price;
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
 * Equality and hashing cover all twelve fields, so two instances parsed from inputs that differ
 * only in key order or in unknown keys compare equal.
 */
public class TvodAcquisition {
    /**
     * Each field holds an Optional and is never null itself; absent means the key was missing, was
     * JSON null, or failed to parse.
     */
    public final Optional<String> offerAsin;
    public final Optional<String> contractId;
    public final Optional<String> offerToken;
    public final Optional<ReferencePrice> referencePrice;
    public final Optional<Price> originalPrice;
    public final Optional<Long> offerStartDate;
    public final Optional<Treatments> treatments;
    public final Optional<ImmutableList<TvodAcquisitionOfferLevelSuppression>> suppressionList;
    public final Optional<TvodOfferMetadata> metadata;
    public final Optional<Price> finalPrice;
    public final Optional<TvodOfferType> offerType;
    public final Optional<Integer> rank;

    /**
     * Each builder field goes into an Optional as-is, with fromNullable turning null into absent.
     * The referenced objects are shared rather than cloned, but reassigning a builder field after
     * build does not reach this instance.
     */
    private TvodAcquisition(final Builder builder) {
        //if fixing up object creation routines, consider highlighting relationships with class properties (like code block below)
        offerAsin = Optional.fromNullable(builder.offerAsin);
        contractId = Optional.fromNullable(builder.contractId);
        offerToken = Optional.fromNullable(builder.offerToken);
        referencePrice = Optional.fromNullable(builder.referencePrice);
        originalPrice = Optional.fromNullable(builder.originalPrice);
        offerStartDate = Optional.fromNullable(builder.offerStartDate);
        treatments = Optional.fromNullable(builder.treatments);
        suppressionList = Optional.fromNullable(builder.suppressionList);
        metadata = Optional.fromNullable(builder.metadata);
        finalPrice = Optional.fromNullable(builder.finalPrice);
        offerType = Optional.fromNullable(builder.offerType);
        rank = Optional.fromNullable(builder.rank);
    }

    /**
     * Guava Optionals compare by content: absent equals absent, and present values are compared
     * with their own equals. The instanceof check also accepts subclass instances.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TvodAcquisition)) {
            return false;
        }
        final TvodAcquisition other = (TvodAcquisition) obj;
        return Objects.equal(offerAsin, other.offerAsin)
            && Objects.equal(contractId, other.contractId)
            && Objects.equal(offerToken, other.offerToken)
            && Objects.equal(referencePrice, other.referencePrice)
            && Objects.equal(originalPrice, other.originalPrice)
            && Objects.equal(offerStartDate, other.offerStartDate)
            && Objects.equal(treatments, other.treatments)
            && Objects.equal(suppressionList, other.suppressionList)
            && Objects.equal(metadata, other.metadata)
            && Objects.equal(finalPrice, other.finalPrice)
            && Objects.equal(offerType, other.offerType)
            && Objects.equal(rank, other.rank);
    }

    /**
     * Hashes exactly the twelve fields that equals compares, which keeps the two consistent;
     * adding a field means updating equals, hashCode and toString together.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(offerAsin,
                                contractId,
                                offerToken,
                                referencePrice,
                                originalPrice,
                                offerStartDate,
                                treatments,
                                suppressionList,
                                metadata,
                                finalPrice,
                                offerType,
                                rank);
    }

    @Override
    public String toString() {
        // Optionals print in Guava's form, such as Optional.of(5) or Optional.absent(), so absent
        // fields still appear in the output.
        return MoreObjects.toStringHelper(this)
            .add("offerAsin", offerAsin)
            .add("contractId", contractId)
            .add("offerToken", offerToken)
            .add("referencePrice", referencePrice)
            .add("originalPrice", originalPrice)
            .add("offerStartDate", offerStartDate)
            .add("treatments", treatments)
            .add("suppressionList", suppressionList)
            .add("metadata", metadata)
            .add("finalPrice", finalPrice)
            .add("offerType", offerType)
            .add("rank", rank)
            .toString();
    }

    /**
     * Mutable staging area whose public fields the parser assigns directly; anything not set stays
     * null. build may be called more than once, and each call returns a new instance reflecting
     * the fields at that moment.
     */
    public static class Builder {
        public String offerAsin;
        public String contractId;
        public String offerToken;
        public ReferencePrice referencePrice;
        public Price originalPrice;
        public Long offerStartDate;
        public Treatments treatments;
        public ImmutableList<TvodAcquisitionOfferLevelSuppression> suppressionList;
        public TvodOfferMetadata metadata;
        public Price finalPrice;
        public TvodOfferType offerType;
        public Integer rank;

        public TvodAcquisition build() {
            return new TvodAcquisition(this);
        }
    }

    /**
     * One child parser per field type, created once in the constructor and reused for every parse
     * call on this instance.
     */
    public static class Parser extends JacksonJsonParserBase<TvodAcquisition> {
        private final Treatments.Parser mTreatmentsParser;
        private final ListParser<TvodAcquisitionOfferLevelSuppression> mTvodAcquisitionOfferLevelSuppressionListParser;
        private final SimpleParsers.IntegerParser mIntegerParser;
        /**
         * Shared by originalPrice and finalPrice.
         */
        private final Price.Parser mPriceParser;
        private final EnumParser<TvodOfferType> mTvodOfferTypeParser;
        private final ReferencePrice.Parser mReferencePriceParser;
        private final SimpleParsers.StringParser mStringParser;
        private final SimpleParsers.LongParser mLongParser;
        private final TvodOfferMetadata.Parser mTvodOfferMetadataParser;

        /**
         * The string, integer and long parsers are shared singletons, while the object and list
         * parsers are built on the same ObjectMapper passed to this parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTreatmentsParser = new Treatments.Parser(objectMapper);
            mTvodAcquisitionOfferLevelSuppressionListParser = ListParser.newParser(new TvodAcquisitionOfferLevelSuppression.Parser(objectMapper));
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mPriceParser = new Price.Parser(objectMapper);
            mTvodOfferTypeParser = EnumParser.newParser(TvodOfferType.class);
            mReferencePriceParser = new ReferencePrice.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mLongParser = SimpleParsers.LongParser.INSTANCE;
            mTvodOfferMetadataParser = new TvodOfferMetadata.Parser(objectMapper);
        }

        /**
         * Tree entry point: runs the parse under the ParseTree trace name, and endTrace sits in
         * finally so the trace is closed even when parseInternal throws.
         */
        @Override
        @Nonnull
        public TvodAcquisition parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisition:ParseTree");
            try {
                //noinspection ConstantConditions
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point with the same tracing under the Parse name; the parser must
         * already sit on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public TvodAcquisition parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisition:Parse");
            try {
                //noinspection ConstantConditions
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Walks the node's keys and dispatches on each name. The tree is already fully built, so
         * unknown keys fall to default with nothing to skip. Only JsonContractException is caught
         * per key; an IOException from a child parser escapes and aborts the whole parse.
         */
        @Nonnull
        private TvodAcquisition parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any builder work, so an array or scalar
            // does not quietly yield an all-absent result.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TvodAcquisition");
            final TvodAcquisition.Builder builder = new TvodAcquisition.Builder();
            final Iterator<String> fieldIter = jsonNode.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                // An explicit JSON null arrives here as a null node, not as Java null, which is
                // why each case tests isNull.
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "offerAsin":
                            // Same pattern in every case: JSON null leaves the builder field null,
                            // which build turns into absent; any other value goes to that type's
                            // parser.
                            builder.offerAsin = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "contractId":
                            builder.contractId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "offerToken":
                            builder.offerToken = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "referencePrice":
                            builder.referencePrice = fieldValue.isNull() ? null : mReferencePriceParser.parse(fieldValue);
                            break;
                        case "originalPrice":
                            builder.originalPrice = fieldValue.isNull() ? null : mPriceParser.parse(fieldValue);
                            break;
                        case "offerStartDate":
                            builder.offerStartDate = fieldValue.isNull() ? null : mLongParser.parse(fieldValue);
                            break;
                        case "treatments":
                            builder.treatments = fieldValue.isNull() ? null : mTreatmentsParser.parse(fieldValue);
                            break;
                        case "suppressionList":
                            builder.suppressionList = fieldValue.isNull() ? null : mTvodAcquisitionOfferLevelSuppressionListParser.parse(fieldValue);
                            break;
                        case "metadata":
                            builder.metadata = fieldValue.isNull() ? null : mTvodOfferMetadataParser.parse(fieldValue);
                            break;
                        case "finalPrice":
                            builder.finalPrice = fieldValue.isNull() ? null : mPriceParser.parse(fieldValue);
                            break;
                        case "offerType":
                            builder.offerType = fieldValue.isNull() ? null : mTvodOfferTypeParser.parse(fieldValue);
                            break;
                        case "rank":
                            builder.rank = fieldValue.isNull() ? null : mIntegerParser.parse(fieldValue);
                            break;
                        default: break;
                    }
                } catch (final JsonContractException jce) {
                    //NOSONAR, don't assign fields from the builder that are required and fail
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    // Logs and swallows the failure. The assignment in the switch never ran, so
                    // the field keeps its earlier builder value. For example, if rank's value
                    // fails with JsonContractException, rank ends absent while every other key is
                    // still parsed.
                    serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TvodAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // When no exception escapes, an instance is returned even if no key was recognised: {}
            // yields an object whose twelve fields are all absent.
            return builder.build(); //NOSONAR, don't assign fields from the builder that are required and fail
        }

        /**
         * Token-stream version of the same mapping. It checks once that the current token is
         * START_OBJECT, then reads token by token until JsonValidator.isInsideObject rejects the
         * next one, acting only on FIELD_NAME tokens. A repeated key overwrites the earlier value,
         * because each case simply reassigns the builder field.
         */
        @Nonnull
        private TvodAcquisition parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final TvodAcquisition.Builder builder = new TvodAcquisition.Builder();
            for (JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
                 JsonValidator.isInsideObject(jsonParser.nextToken());) {
                switch (jsonParser.getCurrentToken()) {
                    case FIELD_NAME: {
                        final String fieldName = jsonParser.getCurrentName();
                        // Moves from the key to its value, so each child parser starts on the
                        // value token; capturing currentToken lets a JSON null be detected without
                        // reading it.
                        jsonParser.nextToken();
                        final JsonToken currentToken = jsonParser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "offerAsin":
                                    // A VALUE_NULL value is not read; the loop's next nextToken
                                    // steps past it.
                                    builder.offerAsin = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                case "contractId":
                                    builder.contractId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                case "offerToken":
                                    builder.offerToken = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                case "referencePrice":
                                    builder.referencePrice = currentToken == JsonToken.VALUE_NULL ? null : mReferencePriceParser.parse(jsonParser);
                                    break;
                                case "originalPrice":
                                    builder.originalPrice = currentToken == JsonToken.VALUE_NULL ? null : mPriceParser.parse(jsonParser);
                                    break;
                                case "offerStartDate":
                                    builder.offerStartDate = currentToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(jsonParser);
                                    break;
                                case "treatments":
                                    builder.treatments = currentToken == JsonToken.VALUE_NULL ? null : mTreatmentsParser.parse(jsonParser);
                                    break;
                                case "suppressionList":
                                    builder.suppressionList = currentToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionOfferLevelSuppressionListParser.parse(jsonParser);
                                    break;
                                case "metadata":
                                    builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : mTvodOfferMetadataParser.parse(jsonParser);
                                    break;
                                case "finalPrice":
                                    builder.finalPrice = currentToken == JsonToken.VALUE_NULL ? null : mPriceParser.parse(jsonParser);
                                    break;
                                case "offerType":
                                    builder.offerType = currentToken == JsonToken.VALUE_NULL ? null : mTvodOfferTypeParser.parse(jsonParser);
                                    break;
                                case "rank":
                                    builder.rank = currentToken == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(jsonParser);
                                    break;
                                default:
                                    // unknown field: skip its value
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException jce) {
                            // When the parser still sits on an opening START_OBJECT or START_ARRAY
                            // token, this skips the rest of the failed value so the loop can
                            // resume at the next key. The builder field keeps its prior value.
                            jsonParser.skipChildren();
                            //NOSONAR, don't assign fields from the builder that are required and fail
                            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                            serviceTypesProxy.exception(jce, fieldName
                                + " failed to parse when parsing TvodAcquisition so we may "
                                + "drop this from the response (if field was required). "
                                + "Will try to continue parsing.");
                        }
                        break;
                    }
                    // Any token other than a field name is passed over; the for-loop's nextToken
                    // then reads the next one.
                    default:
                        continue;
                }
            }
            // As in the tree path, returns an instance even when no key parsed.
            return builder.build();//NOSONAR, don't assign fields from the builder that are required and fail
        }
    }

}
