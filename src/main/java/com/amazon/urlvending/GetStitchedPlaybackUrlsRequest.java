/*
 * Defines the request object for a stitched playback URL call, a JSON parser that builds it, and a
 * mutable builder that the parser fills in. Both parse entry points wrap their work in a trace,
 * check that the input is a JSON object, and hand each known field to a sub-parser created once in
 * the parser's constructor. Each result is stored on a Builder, and build() hands the builder to
 * the private constructor, which wraps every field except withDebInfo in an Optional. A field that
 * fails its contract is reported and skipped, so parsing goes on and returns a request that may
 * lack that field.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.AdStitchingSegmentInfoType;
import com.amazon.urlvending.types.AdStitchingType;
import com.amazon.urlvending.types.ConsumptionType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable-by-reference request: every field is final and set once from a Builder, and the only
 * constructor is private, so instances come from Builder.build() or the Parser.
 */
public class GetStitchedPlaybackUrlsRequest {
    /**
     * Each Optional field is absent when its builder field was null, which covers both a JSON key
     * that was missing and one whose value was JSON null.
     */
    public final Optional<String> tenantId;
    public final Optional<Asset> asset;
    public final Optional<AssetProperties> assetProperties;
    public final Optional<Entitlements> entitlements;
    public final Optional<Customer> customer;
    public final Optional<Device> device;
    public final Optional<String> marketplaceId;
    public final Optional<String> passthroughAdParams;
    public final Optional<String> videoServiceProvider;
    public final Optional<ImmutableMap<String, String>> adParams;
    public final Optional<ConsumptionType> consumptionType;
    public final Optional<String> sessionId;
    public final Optional<String> siteSectionId;
    public final Optional<String> fulfillmentId;
    public final Optional<AdStitchingType> adStitchingType;
    public final Optional<ImmutableList<AdStitchingSegmentInfoType>> adStitchingSegmentInfoTypes;
    /**
     * Kept as a primitive rather than an Optional, so a request that never set it reads false; a
     * missing or rejected withDebInfo in the JSON therefore cannot be told apart from an explicit
     * false.
     */
    public final boolean withDebInfo;
    public final Optional<String> materialType;
    public final Optional<CompressedAssetProperties> compressedAssetProperties;

    /**
     * Copies the builder's current values by reference; later writes to the builder's fields do
     * not reach this instance, but the referenced objects themselves are shared.
     */
    private GetStitchedPlaybackUrlsRequest(Builder builder) {
        tenantId = Optional.fromNullable(builder.tenantId);
        asset = Optional.fromNullable(builder.asset);
        assetProperties = Optional.fromNullable(builder.assetProperties);
        entitlements = Optional.fromNullable(builder.entitlements);
        customer = Optional.fromNullable(builder.customer);
        device = Optional.fromNullable(builder.device);
        marketplaceId = Optional.fromNullable(builder.marketplaceId);
        passthroughAdParams = Optional.fromNullable(builder.passthroughAdParams);
        videoServiceProvider = Optional.fromNullable(builder.videoServiceProvider);
        adParams = Optional.fromNullable(builder.adParams);
        consumptionType = Optional.fromNullable(builder.consumptionType);
        sessionId = Optional.fromNullable(builder.sessionId);
        siteSectionId = Optional.fromNullable(builder.siteSectionId);
        fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
        adStitchingType = Optional.fromNullable(builder.adStitchingType);
        adStitchingSegmentInfoTypes = Optional.fromNullable(builder.adStitchingSegmentInfoTypes);
        withDebInfo = builder.withDebInfo;
        materialType = Optional.fromNullable(builder.materialType);
        compressedAssetProperties = Optional.fromNullable(builder.compressedAssetProperties);
    }

    /**
     * Compares all 19 fields through Guava Objects.equal, which handles nulls. Guava Optional
     * compares contents, so two absent values are equal. For example, two requests built from
     * fresh builders are equal, because every Optional is absent and both withDebInfo values are
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetStitchedPlaybackUrlsRequest)) {
            return false;
        }
        GetStitchedPlaybackUrlsRequest that = (GetStitchedPlaybackUrlsRequest) obj;
        // withDebInfo is autoboxed here to Boolean, so the comparison is by value.
        return Objects.equal(tenantId, that.tenantId)
                && Objects.equal(asset, that.asset)
                && Objects.equal(assetProperties, that.assetProperties)
                && Objects.equal(entitlements, that.entitlements)
                && Objects.equal(customer, that.customer)
                && Objects.equal(device, that.device)
                && Objects.equal(marketplaceId, that.marketplaceId)
                && Objects.equal(passthroughAdParams, that.passthroughAdParams)
                && Objects.equal(videoServiceProvider, that.videoServiceProvider)
                && Objects.equal(adParams, that.adParams)
                && Objects.equal(consumptionType, that.consumptionType)
                && Objects.equal(sessionId, that.sessionId)
                && Objects.equal(siteSectionId, that.siteSectionId)
                && Objects.equal(fulfillmentId, that.fulfillmentId)
                && Objects.equal(adStitchingType, that.adStitchingType)
                && Objects.equal(adStitchingSegmentInfoTypes, that.adStitchingSegmentInfoTypes)
                && Objects.equal(withDebInfo, that.withDebInfo)
                && Objects.equal(materialType, that.materialType)
                && Objects.equal(compressedAssetProperties, that.compressedAssetProperties);
    }

    /**
     * Hashes the same 19 fields that equals compares, in a different order. That keeps equal
     * requests with equal hashes; any field added to equals must also be added here.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(asset, adParams, entitlements, adStitchingSegmentInfoTypes,
                videoServiceProvider, device, adStitchingType, withDebInfo, customer,
                materialType, sessionId, passthroughAdParams, siteSectionId, tenantId,
                marketplaceId, fulfillmentId, compressedAssetProperties, assetProperties,
                consumptionType);
    }

    /**
     * Prints each Optional as its own toString, so absent fields appear as absent values rather
     * than being left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("asset", asset)
                .add("adParams", adParams)
                .add("entitlements", entitlements)
                .add("adStitchingSegmentInfoTypes", adStitchingSegmentInfoTypes)
                .add("videoServiceProvider", videoServiceProvider)
                .add("device", device)
                .add("adStitchingType", adStitchingType)
                .add("withDebInfo", withDebInfo)
                .add("customer", customer)
                .add("materialType", materialType)
                .add("sessionId", sessionId)
                .add("passthroughAdParams", passthroughAdParams)
                .add("siteSectionId", siteSectionId)
                .add("tenantId", tenantId)
                .add("marketplaceId", marketplaceId)
                .add("fulfillmentId", fulfillmentId)
                .add("compressedAssetProperties", compressedAssetProperties)
                .add("assetProperties", assetProperties)
                .add("consumptionType", consumptionType)
                .toString();
    }

    /**
     * Turns JSON into a request, either from a JsonNode tree or from a streaming JsonParser. Both
     * paths share one set of sub-parsers and the same field rules.
     */
    public static class Parser extends JacksonJsonParserBase<GetStitchedPlaybackUrlsRequest> {

        /**
         * Nested object parsers are built once per Parser with the same ObjectMapper, so one
         * Parser instance can parse many requests.
         */
        private final Asset.Parser mAssetParser;

        private final AssetProperties.Parser mAssetPropertiesParser;

        private final Entitlements.Parser mEntitlementsParser;

        private final Customer.Parser mCustomerParser;

        private final Device.Parser mDeviceParser;

        /**
         * Parses a JSON object whose keys and values are both read with the shared string parser.
         */
        private final MapParser<String, String> mAdParamMapParser;

        private final EnumParser<ConsumptionType> mConsumptionTypeParser;

        private final EnumParser<AdStitchingType> mAdStitchingTypeParser;

        private final ListParser<AdStitchingSegmentInfoType> mAdStitchingSegmentInfoTypesParser;

        /**
         * mStringParser and mMaterialTypeParser refer to the same StringParser.INSTANCE; only
         * materialType is routed through the second field.
         */
        private final SimpleParsers.StringParser mStringParser;

        private final SimpleParsers.StringParser mMaterialTypeParser;

        private final CompressedAssetProperties.Parser mCompressedAssetPropertiesParser;

        /**
         * The ObjectMapper is passed to the base class and to each nested object parser; the enum,
         * list, map and string parsers need no mapper.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mAssetParser = new Asset.Parser(objectMapper);
            mAssetPropertiesParser = new AssetProperties.Parser(objectMapper);
            mEntitlementsParser = new Entitlements.Parser(objectMapper);
            mCustomerParser = new Customer.Parser(objectMapper);
            mDeviceParser = new Device.Parser(objectMapper);
            mAdParamMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mConsumptionTypeParser = EnumParser.newParser(ConsumptionType.class);
            mAdStitchingTypeParser = EnumParser.newParser(AdStitchingType.class);
            // Each element of the JSON array is parsed as an AdStitchingSegmentInfoType enum value
            // by its own EnumParser, and the ListParser gathers the results into an ImmutableList.
            mAdStitchingSegmentInfoTypesParser = ListParser.newParser(EnumParser.newParser(AdStitchingSegmentInfoType.class));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mMaterialTypeParser = SimpleParsers.StringParser.INSTANCE;
            mCompressedAssetPropertiesParser = new CompressedAssetProperties.Parser(objectMapper);
        }

        /**
         * Tree entry point: runs parseInternal between a begin and end trace named for the tree
         * path. The finally block ends the trace even when parsing throws.
         */
        @Override
        @Nonnull
        public GetStitchedPlaybackUrlsRequest parse(@Nonnull JsonNode jsonTree)
                throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("GetStitchedPlaybackUrlsRequest:ParseTree");
            try {
                return parseInternal(jsonTree);
            }
            finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming entry point, traced under a different name from the tree path so the two can
         * be told apart. The parser's current token must already be the START_OBJECT of the
         * request.
         */
        @Override
        @Nonnull
        public GetStitchedPlaybackUrlsRequest parse(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("GetStitchedPlaybackUrlsRequest:Parse");
            try {
                return parseInternal(jsonParser);
            }
            finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Walks the tree's field names in iteration order and dispatches each one by exact,
         * case-sensitive name. A key that matches no case is ignored.
         */
        @Nonnull
        private GetStitchedPlaybackUrlsRequest parseInternal(@Nonnull JsonNode jsonTree)
                throws IOException, JsonContractException {
            // The object check runs before the builder is made, so a non-object root fails the
            // whole parse instead of being handled field by field.
            JsonParsingUtils.throwIfNotObject(jsonTree, "GetStitchedPlaybackUrlsRequest");
            Builder builder = new Builder();
            for (Iterator<String> iterator = jsonTree.fieldNames();
                 iterator.hasNext();
            ) {
                String fieldName = iterator.next();
                // get is safe here because fieldName came from the same node's fieldNames(), so
                // the value is never Java null; a JSON null shows up as a NullNode, which the
                // isNull() checks catch.
                JsonNode fieldValue = jsonTree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "tenantId": {
                            // The same pattern repeats for every nullable field: a JSON null
                            // stores Java null on the builder, which the constructor turns into an
                            // absent Optional; any other value goes to the field's sub-parser.
                            builder.tenantId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }

                        case "asset": {
                            builder.asset = fieldValue.isNull() ? null : mAssetParser.parse(fieldValue);
                            break;
                        }

                        case "assetProperties": {
                            builder.assetProperties = fieldValue.isNull() ? null : mAssetPropertiesParser.parse(fieldValue);
                            break;
                        }

                        case "entitlements": {
                            builder.entitlements = fieldValue.isNull() ? null : mEntitlementsParser.parse(fieldValue);
                            break;
                        }

                        case "customer": {
                            builder.customer = fieldValue.isNull() ? null : mCustomerParser.parse(fieldValue);
                            break;
                        }

                        case "device": {
                            builder.device = fieldValue.isNull() ? null : mDeviceParser.parse(fieldValue);
                            break;
                        }

                        case "marketplaceId": {
                            builder.marketplaceId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }

                        case "passthroughAdParams": {
                            builder.passthroughAdParams = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }

                        case "videoServiceProvider": {
                            builder.videoServiceProvider = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }

                        case "adParams": {
                            // The map parser turns adParams into an ImmutableMap, so the request's
                            // map is stored as-is with no further copy.
                            builder.adParams = fieldValue.isNull() ? null : mAdParamMapParser.parse(fieldValue);
                            break;
                        }

                        case "consumptionType": {
                            builder.consumptionType = fieldValue.isNull() ? null : mConsumptionTypeParser.parse(fieldValue);
                            break;
                        }

                        case "sessionId": {
                            builder.sessionId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }

                        case "siteSectionId": {
                            builder.siteSectionId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }

                        case "fulfillmentId": {
                            builder.fulfillmentId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }

                        case "adStitchingType": {
                            builder.adStitchingType = fieldValue.isNull() ? null : mAdStitchingTypeParser.parse(fieldValue);
                            break;
                        }

                        case "adStitchingSegmentInfoTypes": {
                            // An empty JSON array gives a present Optional holding an empty list,
                            // which is distinct from a JSON null, which gives an absent Optional.
                            builder.adStitchingSegmentInfoTypes = fieldValue.isNull() ? null : mAdStitchingSegmentInfoTypesParser.parse(fieldValue);
                            break;
                        }

                        // A JSON null cannot be stored in the primitive builder field, so it is
                        // rejected. The per-field catch below logs the rejection and leaves
                        // withDebInfo at its previous value, which is false unless an earlier key
                        // set it.
                        case "withDebInfo": {
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field withDebInfo can't be null");
                            }
                            builder.withDebInfo = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            break;
                        }

                        case "materialType": {
                            builder.materialType = fieldValue.isNull() ? null : mMaterialTypeParser.parse(fieldValue);
                            break;
                        }

                        case "compressedAssetProperties": {
                            builder.compressedAssetProperties = fieldValue.isNull() ? null : mCompressedAssetPropertiesParser.parse(fieldValue);
                            break;
                        }

                        // The tree is random-access, so an unknown field needs no skipping; the
                        // next iteration simply reads the next name.
                        default: {
                            // ignore unsupported field
                            break;
                        }

                    }
                } catch (JsonContractException e1) {
                    // Only JsonContractException is caught per field; an IOException from a
                    // sub-parser still ends the whole parse. After a caught failure, that builder
                    // field keeps whatever it held before, usually null, so the request ends up
                    // with that Optional absent.
                    ServiceTypesProxy.getInstance().exception(e1, (fieldName + " failed to parse when parsing GetStitchedPlaybackUrlsRequest so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            // No required-field check happens here; a request is built even if every key was
            // missing or failed.
            return builder.build();
        }

        /**
         * Reads tokens one at a time from the current START_OBJECT up to its matching end. Each
         * known field is handed to a sub-parser that consumes its value, so the parser lands on
         * the next field name or on the closing brace.
         */
        @Nonnull
        private GetStitchedPlaybackUrlsRequest parseInternal(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The caller must have advanced the parser onto the object's opening brace; parsing
            // starts from this token instead of calling nextToken first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken token = jsonParser.nextToken();
                // Leaves the loop once a token no longer counts as inside the object, such as the
                // closing END_OBJECT, after which no more fields are read. Other non-FIELD_NAME
                // tokens fall through and the loop reads on.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    String fieldName = jsonParser.getCurrentName();
                    // Advances from the field name to its value, so each case below starts with
                    // the parser positioned on the first token of the value.
                    jsonParser.nextToken();
                    JsonToken fieldValueToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "tenantId": {
                                // For a JSON null the parser stays on VALUE_NULL, and the next
                                // loop iteration's nextToken moves past it. Unlike the tree path,
                                // a key repeated in the stream is assigned again, so its last
                                // occurrence wins.
                                builder.tenantId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }

                            case "asset": {
                                builder.asset = fieldValueToken == JsonToken.VALUE_NULL ? null : mAssetParser.parse(jsonParser);
                                break;
                            }

                            case "assetProperties": {
                                builder.assetProperties = fieldValueToken == JsonToken.VALUE_NULL ? null : mAssetPropertiesParser.parse(jsonParser);
                                break;
                            }

                            case "entitlements": {
                                builder.entitlements = fieldValueToken == JsonToken.VALUE_NULL ? null : mEntitlementsParser.parse(jsonParser);
                                break;
                            }

                            case "customer": {
                                builder.customer = fieldValueToken == JsonToken.VALUE_NULL ? null : mCustomerParser.parse(jsonParser);
                                break;
                            }

                            case "device": {
                                builder.device = fieldValueToken == JsonToken.VALUE_NULL ? null : mDeviceParser.parse(jsonParser);
                                break;
                            }

                            case "marketplaceId": {
                                builder.marketplaceId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }

                            case "passthroughAdParams": {
                                builder.passthroughAdParams = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }

                            case "videoServiceProvider": {
                                builder.videoServiceProvider = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }

                            case "adParams": {
                                builder.adParams = fieldValueToken == JsonToken.VALUE_NULL ? null : mAdParamMapParser.parse(jsonParser);
                                break;
                            }

                            case "consumptionType": {
                                builder.consumptionType = fieldValueToken == JsonToken.VALUE_NULL ? null : mConsumptionTypeParser.parse(jsonParser);
                                break;
                            }

                            case "sessionId": {
                                builder.sessionId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }

                            case "siteSectionId": {
                                builder.siteSectionId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }

                            case "fulfillmentId": {
                                builder.fulfillmentId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }

                            case "adStitchingType": {
                                builder.adStitchingType = fieldValueToken == JsonToken.VALUE_NULL ? null : mAdStitchingTypeParser.parse(jsonParser);
                                break;
                            }

                            case "adStitchingSegmentInfoTypes": {
                                builder.adStitchingSegmentInfoTypes = fieldValueToken == JsonToken.VALUE_NULL ? null : mAdStitchingSegmentInfoTypesParser.parse(jsonParser);
                                break;
                            }

                            case "withDebInfo": {
                                // Same rule as the tree path: the rejection is caught below, and
                                // withDebInfo keeps its prior value, false by default.
                                if (fieldValueToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field withDebInfo can't be null");
                                }
                                builder.withDebInfo = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                                break;
                            }

                            case "materialType": {
                                builder.materialType = fieldValueToken == JsonToken.VALUE_NULL ? null : mMaterialTypeParser.parse(jsonParser);
                                break;
                            }

                            case "compressedAssetProperties": {
                                builder.compressedAssetProperties = fieldValueToken == JsonToken.VALUE_NULL ? null : mCompressedAssetPropertiesParser.parse(jsonParser);
                                break;
                            }

                            // In streaming mode an unknown value must still be consumed.
                            // skipChildren jumps over a whole object or array to its matching end
                            // token and does nothing for a scalar, so the next nextToken reads the
                            // following field name.
                            default: {
                                // ignore unsupported field
                                jsonParser.skipChildren();
                                break;
                            }

                        }
                    } catch (JsonContractException e1) {
                        // Reported the same way as in the tree path, and the loop goes on with the
                        // next token. Only contract failures are absorbed; I/O and JSON syntax
                        // errors from Jackson still propagate.
                        ServiceTypesProxy.getInstance().exception(e1, (fieldName + " failed to parse when parsing GetStitchedPlaybackUrlsRequest so we may drop this from the response (if field was required). Will try to continue parsing."));
                    }
                }
            }
            // Reached once the loop sees the object's end token; the builder may be missing any
            // number of fields.
            return builder.build();
        }

    }

    /**
     * Mutable holder with public fields that the Parser assigns directly; every field starts as
     * null, or false for withDebInfo, so any field not set becomes absent in the built request.
     */
    public static class Builder {

        public String tenantId;
        public Asset asset;
        public AssetProperties assetProperties;
        public Entitlements entitlements;
        public Customer customer;
        public Device device;
        public String marketplaceId;
        public String passthroughAdParams;
        public String videoServiceProvider;
        public ImmutableMap<String, String> adParams;
        public ConsumptionType consumptionType;
        public String sessionId;
        public String siteSectionId;
        public String fulfillmentId;
        public AdStitchingType adStitchingType;
        public ImmutableList<AdStitchingSegmentInfoType> adStitchingSegmentInfoTypes;
        /**
         * A primitive, so it cannot express absence; see the matching field on the request.
         */
        public boolean withDebInfo;
        public String materialType;
        public CompressedAssetProperties compressedAssetProperties;

        /**
         * Can be called again after more edits; each call makes a new request from the builder's
         * values at that moment.
         */
        public GetStitchedPlaybackUrlsRequest build() {
            return new GetStitchedPlaybackUrlsRequest(this);
        }
    }
}
