/*
 * Holds one immutable request to retrieve an asset URL: twenty-one fields, three of them plain
 * booleans and the rest Guava Optionals, compared, hashed and printed field by field. Callers, or
 * the nested Parser, fill the public fields of a mutable Builder and call build(), which wraps
 * each nullable reference so that a missing value becomes an absent Optional. Parser reads a JSON
 * object either from a Jackson JsonNode tree or from a streaming JsonParser into a fresh Builder,
 * handing nested values to sub-parsers it creates once per ObjectMapper. When one field breaks its
 * JSON contract, the error is reported through ServiceTypesProxy and parsing goes on, so that
 * field ends up absent, or keeps its boolean value, instead of failing the whole request.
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
 * Request used to retrieve asset url
 *
 * <p>This class is immutable</p>
 */
public class GetAssetsRequest
{
    /* An object that wraps properties that needed to resolve the asset. */
    public final Optional<AssetProperties> assetProperties;

    /* Map of CDN providers to the session id they should use. Key is the service provider id, value is the session id
     * to be passed to the service provider.
     */
    @Deprecated
    public final Optional<ImmutableMap<String, String>> cdnSessionIds;

    /* True if debug information is also returned */
    public final boolean withDebInfo;

    /** An (optional) object holding the surrogate ad assets.
     */
    @Deprecated
    public final Optional<ImmutableList<AdAsset>> adAssets;

    /**
     * The desired ConsumptionType for the requested asset
     */
    public final Optional<ConsumptionType> consumptionType;

    /**
     * The desired ad stitching type for the requested asset.
     */
    public final Optional<AdStitchingType> adStitchingType;

    /**
     * External video service provider id, it represents the service provider used by external system.
     */
    public final Optional<String> videoServiceProvider;

    /**
     * The desired material type of asset
     */
    public final Optional<String> materialType;

    /**
     * Determines which marketplace the content is being requested from.
     */
    public final Optional<String> marketplaceId;

    /**
     * Determine if DAI is a desired feature.
     */
    public final boolean daiDesired;

    /**
     * Cuepoints map, key is the service provider id, value is the cuepoint list
     */
    public final Optional<ImmutableMap<String, ImmutableList<PlaylistComponent>>> cuepoints;

    /**
     * The customer associated with the request
     */
    public final Optional<Customer> customer;

    /**
     * Passthrough ad parameters for client
     */
    public final Optional<String> passthroughAdParams;

    /**
     * Parameters for ad playback
     */
    public final Optional<ImmutableMap<String, String>> adParams;

    /**
     * The asset being requested
     */
    public final Optional<Asset> asset;

    /**
     * The device the asset is requested for
     */
    public final Optional<Device> device;

    /**
     * Optional compressed asset properties for the asset.
     */
    public final Optional<CompressedAssetProperties> compressedAssetProperties;

    /**
     * Boolean to indicate whether or not to disable resolving holdbacks
     */
    @Deprecated
    public final boolean disableHoldbacks;

    /**
     * List of tracker types that a client may want in the segment info of ssai playlists.
     */

    public final Optional<ImmutableList<AdStitchingSegmentInfoType>> adStitchingSegmentInfoTypes;

    /**
     * The tenant id of caller
     */
    public final Optional<String> tenantId;

    /** The fulfillment id for fetching asset.
     */
    public final Optional<String> fulfillmentId;


    /**
     * Private, so Builder.build() is the only way to get an instance. Each builder field is read
     * exactly once here, and no check is made on any of them.
     */
    private GetAssetsRequest(final Builder builder)
    {
        // Optional.fromNullable turns a null builder field into Optional.absent(), so these public
        // fields are never null themselves. For example, a builder whose assetProperties was never
        // set yields an absent assetProperties rather than a null reference.
        assetProperties = Optional.fromNullable(builder.assetProperties);
        cdnSessionIds = Optional.fromNullable(builder.cdnSessionIds);
        // The three booleans (withDebInfo, daiDesired, disableHoldbacks) are primitives in both
        // Builder and request, so they have no absent state. An unset value reads as false and
        // can't be told apart from an explicit false.
        withDebInfo = builder.withDebInfo;
        adAssets = Optional.fromNullable(builder.adAssets);
        consumptionType = Optional.fromNullable(builder.consumptionType);
        adStitchingType = Optional.fromNullable(builder.adStitchingType);
        videoServiceProvider = Optional.fromNullable(builder.videoServiceProvider);
        materialType = Optional.fromNullable(builder.materialType);
        marketplaceId = Optional.fromNullable(builder.marketplaceId);
        daiDesired = builder.daiDesired;
        cuepoints = Optional.fromNullable(builder.cuepoints);
        customer = Optional.fromNullable(builder.customer);
        passthroughAdParams = Optional.fromNullable(builder.passthroughAdParams);
        adParams = Optional.fromNullable(builder.adParams);
        asset = Optional.fromNullable(builder.asset);
        device = Optional.fromNullable(builder.device);
        compressedAssetProperties = Optional.fromNullable(builder.compressedAssetProperties);
        disableHoldbacks = builder.disableHoldbacks;
        adStitchingSegmentInfoTypes = Optional.fromNullable(builder.adStitchingSegmentInfoTypes);
        tenantId = Optional.fromNullable(builder.tenantId);
        // The builder is only read here, so assigning its fields after build() does not change
        // this request. The request does hold the same nested object references the builder held
        // at that moment.
        fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
    }

    /**
     * Mutable holder with public fields, set directly by callers or by Parser. Any field may stay
     * null, or false for the booleans, and build() can be called more than once to produce several
     * independent requests from the same state.
     */
    public static class Builder
    {
        /* The properties needed to resolve the asset */
        public AssetProperties assetProperties;

        /* Map of CDN providers to the session id they need to use */
        @Deprecated
        public ImmutableMap<String, String> cdnSessionIds;

        /* Indicating whether debug info should be returned */
        public boolean withDebInfo;

        /* The surrogate ad assets */
        @Deprecated
        public ImmutableList<AdAsset> adAssets;

        /* The desired consumption type */
        public ConsumptionType consumptionType;

        /* The desired ad stitching type */
        public AdStitchingType adStitchingType;

        /* External video service provider id */
        public String videoServiceProvider;

        /* Material type */
        public String materialType;

        /* Marketplace id which is informed by callers */
        public String marketplaceId;

        /* Indicated whether DAI solution is desired */
        public boolean daiDesired;

        /* Cuepoints map, key is the service provider id, value is cuepoint list */
        public ImmutableMap<String, ImmutableList<PlaylistComponent>> cuepoints;

        /* Customer info */
        public Customer customer;

        /* Passthrough ad params for client */
        public String passthroughAdParams;

        /* Parameters for ad playback */
        public ImmutableMap<String, String> adParams;

        /* Asset info */
        public Asset asset;

        /* Device info */
        public Device device;

        /* Compressed asset properties for the asset.*/
        public CompressedAssetProperties compressedAssetProperties;

        /* Boolean to indicate whether or not to disable resolving holdbacks */
        @Deprecated
        public boolean disableHoldbacks;

        /* List of segment info types in the ssai playlist that the client requests */
        public ImmutableList<AdStitchingSegmentInfoType> adStitchingSegmentInfoTypes;

        /* The tenant id of caller */
        public String tenantId;

        /* The fulfillment id for fetching asset */
        public String fulfillmentId;

        /**
         * Starts with every reference null and every boolean false. This is the state each Parser
         * call begins from, before any JSON field is applied.
         */
        public Builder()
        {
        }

        public GetAssetsRequest build()
        {
            // No validation, so a builder with nothing set still yields a valid request in which
            // all eighteen Optionals are absent and all three booleans are false.
            return new GetAssetsRequest(this);
        }
    }

    @Override
    public boolean equals(final Object o)
    {
        // The identity check short-circuits the twenty-one field comparisons when an object is
        // compared with itself.
        if (o == this)
        {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false without a
        // NullPointerException. It also accepts subclasses of GetAssetsRequest.
        if (!(o instanceof GetAssetsRequest))
        {
            return false;
        }
        final GetAssetsRequest that = (GetAssetsRequest) o;
        // Optionals compare by content: two absent values are equal, and two present values are
        // equal when their contents are. The boolean fields are autoboxed for Objects.equal. The
        // && chain stops at the first field that differs.
        return Objects.equal(assetProperties, that.assetProperties) &&
            Objects.equal(cdnSessionIds, that.cdnSessionIds) &&
            Objects.equal(withDebInfo, that.withDebInfo) &&
            Objects.equal(adAssets, that.adAssets) &&
            Objects.equal(consumptionType, that.consumptionType) &&
            Objects.equal(adStitchingType, that.adStitchingType) &&
            Objects.equal(videoServiceProvider, that.videoServiceProvider) &&
            Objects.equal(materialType, that.materialType) &&
            Objects.equal(marketplaceId, that.marketplaceId) &&
            Objects.equal(daiDesired, that.daiDesired) &&
            Objects.equal(cuepoints, that.cuepoints) &&
            Objects.equal(customer, that.customer) &&
            Objects.equal(passthroughAdParams, that.passthroughAdParams) &&
            Objects.equal(adParams, that.adParams) &&
            Objects.equal(asset, that.asset) &&
            Objects.equal(device, that.device) &&
            Objects.equal(compressedAssetProperties, that.compressedAssetProperties) &&
            Objects.equal(disableHoldbacks, that.disableHoldbacks) &&
            Objects.equal(adStitchingSegmentInfoTypes, that.adStitchingSegmentInfoTypes) &&
            Objects.equal(tenantId, that.tenantId) &&
            Objects.equal(fulfillmentId, that.fulfillmentId);
    }

    @Override
    public int hashCode()
    {
        // Uses exactly the twenty-one fields that equals compares, so equal requests produce equal
        // hash codes. A field added to the class has to be added here, in equals and in toString
        // together, or that contract breaks.
        return Objects.hashCode(assetProperties, cdnSessionIds, withDebInfo, adAssets, consumptionType,
            adStitchingType, videoServiceProvider, materialType, marketplaceId, daiDesired, cuepoints, customer,
            passthroughAdParams, adParams, asset, device, compressedAssetProperties, disableHoldbacks,
            adStitchingSegmentInfoTypes, tenantId, fulfillmentId);
    }

    @Override
    public String toString()
    {
        // Each Optional prints through its own toString, so an absent field shows as
        // Optional.absent() and a present one as Optional.of(value). Nested values such as
        // customer and device appear as their own toString renders them.
        return MoreObjects.toStringHelper(this)
            .add("assetProperties", assetProperties)
            .add("cdnSessionIds", cdnSessionIds)
            .add("withDebInfo", withDebInfo)
            .add("adAssets", adAssets)
            .add("consumptionType", consumptionType)
            .add("adStitchingType", adStitchingType)
            .add("videoServiceProvider", videoServiceProvider)
            .add("materialType", materialType)
            .add("marketplaceId", marketplaceId)
            .add("daiDesired", daiDesired)
            .add("cuepoints", cuepoints)
            .add("customer", customer)
            .add("passthroughAdParams", passthroughAdParams)
            .add("adParams", adParams)
            .add("asset", asset)
            .add("device", device)
            .add("compressedAssetProperties", compressedAssetProperties)
            .add("disableHoldbacks", disableHoldbacks)
            .add("adStitchingSegmentInfoTypes", adStitchingSegmentInfoTypes)
            .add("tenantId", tenantId)
            .add("fulfillmentId", fulfillmentId)
            .toString();
    }

    /**
     * Turns JSON into a GetAssetsRequest through two public entry points, one taking a JsonNode
     * tree and one taking a streaming JsonParser. Both funnel into a private parseInternal that
     * fills a new Builder. The sub-parser fields are final and built once in the constructor.
     * Per-call state lives only in the local builder, so one Parser instance can be reused for
     * successive parses.
     */
    public static class Parser extends JacksonJsonParserBase<GetAssetsRequest>
    {
        /**
         * Each object-valued field has a sub-parser built from the same ObjectMapper that was
         * given to this parser.
         */
        private final Asset.Parser mAssetParser;

        /**
         * Enum sub-parsers map a JSON value to a constant of the given enum class through
         * EnumParser.
         */
        private final EnumParser<ConsumptionType> mConsumptionTypeParser;

        private final AssetProperties.Parser mAssetPropertiesParser;

        private final CompressedAssetProperties.Parser mCompressedAssetPropertiesParser;

        private final EnumParser<AdStitchingType> mAdStitchingTypeParser;

        private final ListParser<AdAsset> mAdAssetListParser;

        private final ListParser<AdStitchingSegmentInfoType> mAdStitchingSegmentInfoTypesParser;

        private final Customer.Parser mCustomerParser;

        /**
         * Maps each key of the cdnSessionIds object to a string value. It is built separately from
         * mAdParamMapParser, though both have the same string-to-string shape.
         */
        private final MapParser<String, String> mCdnSessionIdMapParser;

        /**
         * Keys are read as strings, and each value is a JSON array whose elements
         * PlaylistComponent.Parser reads one by one into an ImmutableList.
         */
        private final MapParser<String, ImmutableList<PlaylistComponent>> mCuepointMapParser;

        private final MapParser<String, String> mAdParamMapParser;

        private final Device.Parser mDeviceParser;

        /**
         * Shared by videoServiceProvider, marketplaceId, passthroughAdParams, tenantId and
         * fulfillmentId.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * The same StringParser.INSTANCE as mStringParser, so materialType is read exactly like
         * the other string fields despite having a field of its own.
         */
        private final SimpleParsers.StringParser mMaterialTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            // The base class keeps the ObjectMapper, and every object sub-parser below receives it
            // too, so nested values are read with the same mapper settings.
            super(objectMapper);
            mAssetParser = new Asset.Parser(objectMapper);
            mConsumptionTypeParser = EnumParser.newParser(ConsumptionType.class);
            mAssetPropertiesParser = new AssetProperties.Parser(objectMapper);
            mCompressedAssetPropertiesParser = new CompressedAssetProperties.Parser(objectMapper);
            mAdStitchingTypeParser = EnumParser.newParser(AdStitchingType.class);
            // ListParser applies the AdAsset parser to each element of the JSON array.
            mAdAssetListParser = ListParser.newParser(new AdAsset.Parser(objectMapper));
            // Two levels of wrapping: the outer ListParser walks the array and the inner
            // EnumParser converts each element to an AdStitchingSegmentInfoType constant.
            mAdStitchingSegmentInfoTypesParser =
                ListParser.newParser(EnumParser.newParser(AdStitchingSegmentInfoType.class));
            mCustomerParser = new Customer.Parser(objectMapper);
            mCdnSessionIdMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            // The value parser is itself a ListParser, so the cuepoints JSON is an object of
            // arrays. For example {"p1": [c1, c2]} becomes a map from "p1" to a two-element list.
            mCuepointMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                            ListParser.newParser(new PlaylistComponent.Parser(objectMapper)));
            mAdParamMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mDeviceParser = new Device.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mMaterialTypeParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public GetAssetsRequest parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            // The same proxy singleton is used for tracing here and for reporting field errors
            // inside parseInternal.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle returned by beginTrace has to be passed back to endTrace. The label
            // "ParseTree" tells tree parses apart from streaming parses, which use "Parse".
            final Object traceHandle = proxy.beginTrace("GetAssetsRequest:ParseTree");

            try
            {
                return parseInternal(tree);
            }
            finally
            {
                // In finally, so the trace is closed whether parseInternal returns or throws an
                // IOException or an uncaught JsonContractException.
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public GetAssetsRequest parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing pattern as the tree overload, under the label "GetAssetsRequest:Parse".
            final Object traceHandle = proxy.beginTrace("GetAssetsRequest:Parse");

            try
            {
                return parseInternal(parser);
            }
            finally
            {
                // Closes the trace on every exit path, just as the tree overload does.
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private GetAssetsRequest parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            // This is the only check that fails the whole tree parse on its shape. Once past it,
            // per-field contract errors are caught and logged inside the loop.
            JsonParsingUtils.throwIfNotObject(tree, "GetAssetsRequest");

            // A fresh builder for each call, so nothing leaks between parses through the shared
            // sub-parsers.
            final GetAssetsRequest.Builder builder = new GetAssetsRequest.Builder();

            // Walks the object's field names in the order the node yields them. A name that
            // matches no case falls through the switch and is ignored. No skipping is needed here
            // because the whole tree is already in memory.
            Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext())
            {
                final String currentName = fieldNames.next();
                // get(currentName) returns the value stored under that name. A JSON null arrives
                // as a null node, which the isNull checks below test for.
                final JsonNode currentValue = tree.get(currentName);

                // The try wraps one field at a time, so a JsonContractException from one field
                // leaves the others untouched. An IOException is not caught and aborts the whole
                // parse.
                try
                {
                    switch (currentName)
                    {
                        case "assetProperties":
                        {
                            // Resetting to null first means that if the sub-parser throws, the
                            // field stays null and becomes absent, rather than keeping any value
                            // set earlier. An explicit JSON null also ends as absent:
                            // {"assetProperties": null} gives assetProperties ==
                            // Optional.absent().
                            builder.assetProperties = null;
                            if (!currentValue.isNull())
                            {
                                builder.assetProperties = mAssetPropertiesParser.parse(currentValue);
                            }
                            break;
                        }
                        case "cdnSessionIds":
                        {
                            builder.cdnSessionIds = null;
                            if (!currentValue.isNull())
                            {
                                builder.cdnSessionIds = mCdnSessionIdMapParser.parse(currentValue);
                            }
                            break;
                        }
                        case "withDebInfo":
                        {
                            // A null cannot be stored in a primitive boolean, so it is treated as
                            // a contract error. The catch below logs it, and withDebInfo keeps its
                            // current value, false if no earlier value was read.
                            if (currentValue.isNull())
                            {
                                throw new JsonContractException("primitive field withDebInfo can't be null");
                            }
                            // The assignment happens only after parsePrimitiveBoolean returns, so
                            // if it throws, the builder keeps the value it already had.
                            builder.withDebInfo = SimpleParsers.parsePrimitiveBoolean(currentValue);
                            break;
                        }
                        case "adAssets":
                        {
                            builder.adAssets = null;
                            if (!currentValue.isNull())
                            {
                                builder.adAssets = mAdAssetListParser.parse(currentValue);
                            }
                            break;
                        }
                        case "consumptionType":
                        {
                            builder.consumptionType = null;
                            if (!currentValue.isNull())
                            {
                                builder.consumptionType = mConsumptionTypeParser.parse(currentValue);
                            }
                            break;
                        }
                        case "adStitchingType":
                        {
                            builder.adStitchingType = null;
                            if (!currentValue.isNull())
                            {
                                builder.adStitchingType = mAdStitchingTypeParser.parse(currentValue);
                            }
                            break;
                        }
                        case "videoServiceProvider":
                        {
                            builder.videoServiceProvider = null;
                            if (!currentValue.isNull())
                            {
                                builder.videoServiceProvider = mStringParser.parse(currentValue);
                            }
                            break;
                        }
                        case "materialType":
                        {
                            builder.materialType = null;
                            if (!currentValue.isNull())
                            {
                                // Goes through mMaterialTypeParser, which is the same StringParser
                                // instance as mStringParser.
                                builder.materialType = mMaterialTypeParser.parse(currentValue);
                            }
                            break;
                        }
                        case "marketplaceId":
                        {
                            builder.marketplaceId = null;
                            if (!currentValue.isNull())
                            {
                                builder.marketplaceId = mStringParser.parse(currentValue);
                            }
                            break;
                        }
                        case "daiDesired":
                        {
                            // Same null rule as withDebInfo. {"daiDesired": null} is logged and
                            // daiDesired stays false unless an earlier value was read.
                            if (currentValue.isNull())
                            {
                                throw new JsonContractException("primitive field daiDesired can't be null");
                            }
                            builder.daiDesired = SimpleParsers.parsePrimitiveBoolean(currentValue);
                            break;
                        }
                        case "cuepoints":
                        {
                            builder.cuepoints = null;
                            if (!currentValue.isNull())
                            {
                                // A failure anywhere inside the nested map or lists leaves
                                // cuepoints null, because of the reset above, so the map is either
                                // fully parsed or absent.
                                builder.cuepoints = mCuepointMapParser.parse(currentValue);
                            }
                            break;
                        }
                        case "customer":
                        {
                            builder.customer = null;
                            if (!currentValue.isNull())
                            {
                                builder.customer = mCustomerParser.parse(currentValue);
                            }
                            break;
                        }
                        case "passthroughAdParams":
                        {
                            builder.passthroughAdParams = null;
                            if (!currentValue.isNull())
                            {
                                builder.passthroughAdParams = mStringParser.parse(currentValue);
                            }
                            break;
                        }
                        case "adParams":
                        {
                            builder.adParams = null;
                            if (!currentValue.isNull())
                            {
                                builder.adParams = mAdParamMapParser.parse(currentValue);
                            }
                            break;
                        }
                        case "asset":
                        {
                            builder.asset = null;
                            if (!currentValue.isNull())
                            {
                                builder.asset = mAssetParser.parse(currentValue);
                            }
                            break;
                        }
                        case "device":
                        {
                            builder.device = null;
                            if (!currentValue.isNull())
                            {
                                builder.device = mDeviceParser.parse(currentValue);
                            }
                            break;
                        }
                        case "compressedAssetProperties":
                        {
                            builder.compressedAssetProperties = null;
                            if (!currentValue.isNull())
                            {
                                builder.compressedAssetProperties = mCompressedAssetPropertiesParser.parse(currentValue);
                            }
                            break;
                        }
                        case "disableHoldbacks":
                        {
                            // disableHoldbacks follows the same null rule as the other two
                            // booleans.
                            if (currentValue.isNull())
                            {
                                throw new JsonContractException("primitive field disableHoldbacks can't be null");
                            }
                            builder.disableHoldbacks = SimpleParsers.parsePrimitiveBoolean(currentValue);
                            break;
                        }
                        case "adStitchingSegmentInfoTypes":
                        {
                            builder.adStitchingSegmentInfoTypes = null;
                            if (!currentValue.isNull())
                            {
                                // A failing element makes the list parser throw, and
                                // adStitchingSegmentInfoTypes then stays null from the reset
                                // above.
                                builder.adStitchingSegmentInfoTypes =
                                        mAdStitchingSegmentInfoTypesParser.parse(currentValue);
                            }
                            break;
                        }
                        case "tenantId":
                        {
                            builder.tenantId = null;
                            if (!currentValue.isNull())
                            {
                                builder.tenantId = mStringParser.parse(currentValue);
                            }
                            break;
                        }
                        case "fulfillmentId":
                        {
                            builder.fulfillmentId = null;
                            if (!currentValue.isNull())
                            {
                                builder.fulfillmentId = mStringParser.parse(currentValue);
                            }
                            break;
                        }
                    }
                }
                catch (final JsonContractException e)
                {
                    // The exception is reported and not rethrown, so one bad field never fails the
                    // request. The caller sees that field as absent, or as its prior boolean
                    // value. currentName in the message identifies which field failed.
                    ServiceTypesProxy.getInstance().exception(e,
                        currentName + " failed to parse when parsing GetAssetsRequest " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }
            // Built even after one or more field failures. An empty JSON object, or one with no
            // recognized names, yields a request with every Optional absent and every boolean
            // false.
            return builder.build();
        }

        @Nonnull
        private GetAssetsRequest parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            // A new builder per call, which, as in the tree overload, keeps separate parses
            // independent.
            final GetAssetsRequest.Builder builder = new GetAssetsRequest.Builder();
            // Precondition: the caller must already have advanced the parser onto the object's
            // START_OBJECT token. A parser still positioned before the object fails this check and
            // the whole parse throws.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token, and the loop runs only while
            // JsonValidator.isInsideObject accepts the token just read.
            while (JsonValidator.isInsideObject(parser.nextToken()))
            {
                // Only FIELD_NAME tokens start a field. Any other token reached at this point is
                // passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentName = parser.getCurrentName();
                // Moves from the name to the first token of its value, so each sub-parser starts
                // on the value it has to read, such as START_OBJECT, START_ARRAY or a scalar.
                parser.nextToken();
                // Captured once and used for the VALUE_NULL tests below, which take the place of
                // the tree version's isNull checks.
                final JsonToken currentToken = parser.getCurrentToken();
                try
                {
                    switch (currentName)
                    {
                        case "assetProperties":
                        {
                            // Reset before parsing for the same reason as in the tree version. In
                            // a stream a repeated key is handled once for each occurrence, so the
                            // last occurrence wins. If that last occurrence fails, the field ends
                            // null even when an earlier one parsed.
                            builder.assetProperties = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.assetProperties = mAssetPropertiesParser.parse(parser);
                            }
                            break;
                        }
                        case "cdnSessionIds":
                        {
                            builder.cdnSessionIds = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.cdnSessionIds = mCdnSessionIdMapParser.parse(parser);
                            }
                            break;
                        }
                        case "withDebInfo":
                        {
                            // A JSON null for a primitive is rejected before anything is assigned,
                            // so the catch below leaves the earlier value in place.
                            if (currentToken == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field withDebInfo can't be null");
                            }
                            // The boolean is read from the parser's current value token, which the
                            // nextToken call above put in place.
                            builder.withDebInfo = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        }
                        case "adAssets":
                        {
                            builder.adAssets = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.adAssets = mAdAssetListParser.parse(parser);
                            }
                            break;
                        }
                        case "consumptionType":
                        {
                            builder.consumptionType = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                // For a non-null value, the enum sub-parser reads the current
                                // token and maps it to a ConsumptionType.
                                builder.consumptionType = mConsumptionTypeParser.parse(parser);
                            }
                            break;
                        }
                        case "adStitchingType":
                        {
                            builder.adStitchingType = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.adStitchingType = mAdStitchingTypeParser.parse(parser);
                            }
                            break;
                        }
                        case "videoServiceProvider":
                        {
                            builder.videoServiceProvider = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.videoServiceProvider = mStringParser.parse(parser);
                            }
                            break;
                        }
                        case "materialType":
                        {
                            builder.materialType = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                // Uses the same StringParser instance as the other string fields,
                                // through its own field.
                                builder.materialType = mMaterialTypeParser.parse(parser);
                            }
                            break;
                        }
                        case "marketplaceId":
                        {
                            builder.marketplaceId = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.marketplaceId = mStringParser.parse(parser);
                            }
                            break;
                        }
                        case "daiDesired":
                        {
                            if (currentToken == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field daiDesired can't be null");
                            }
                            // Same null rule as withDebInfo in the streaming path.
                            builder.daiDesired = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        }
                        case "cuepoints":
                        {
                            builder.cuepoints = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                // The map parser consumes the whole nested object, including each
                                // array of playlist components, before the loop reads the next
                                // field name.
                                builder.cuepoints = mCuepointMapParser.parse(parser);
                            }
                            break;
                        }
                        case "customer":
                        {
                            builder.customer = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.customer = mCustomerParser.parse(parser);
                            }
                            break;
                        }
                        case "passthroughAdParams":
                        {
                            builder.passthroughAdParams = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.passthroughAdParams = mStringParser.parse(parser);
                            }
                            break;
                        }
                        case "adParams":
                        {
                            builder.adParams = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.adParams = mAdParamMapParser.parse(parser);
                            }
                            break;
                        }
                        case "asset":
                        {
                            builder.asset = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.asset = mAssetParser.parse(parser);
                            }
                            break;
                        }
                        case "device":
                        {
                            builder.device = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.device = mDeviceParser.parse(parser);
                            }
                            break;
                        }
                        case "compressedAssetProperties":
                        {
                            builder.compressedAssetProperties = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                // For a non-null value the whole nested object is handed to the
                                // CompressedAssetProperties sub-parser.
                                builder.compressedAssetProperties = mCompressedAssetPropertiesParser.parse(parser);
                            }
                            break;
                        }
                        case "disableHoldbacks":
                        {
                            if (currentToken == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field disableHoldbacks can't be null");
                            }
                            // disableHoldbacks follows the same null rule as the other two
                            // booleans in this path.
                            builder.disableHoldbacks = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        }
                        case "adStitchingSegmentInfoTypes":
                        {
                            builder.adStitchingSegmentInfoTypes = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                // For a non-null value the list parser reads the array and
                                // converts each element through the enum parser.
                                builder.adStitchingSegmentInfoTypes = mAdStitchingSegmentInfoTypesParser.parse(parser);
                            }
                            break;
                        }
                        case "tenantId":
                        {
                            builder.tenantId = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.tenantId = mStringParser.parse(parser);
                            }
                            break;
                        }
                        case "fulfillmentId":
                        {
                            builder.fulfillmentId = null;
                            if (currentToken != JsonToken.VALUE_NULL)
                            {
                                builder.fulfillmentId = mStringParser.parse(parser);
                            }
                            break;
                        }
                        // Only the streaming version needs a default. An unknown field's value has
                        // to be consumed here or the loop would read inside it.
                        default:
                            // skipChildren jumps from a START_OBJECT or START_ARRAY to its
                            // matching end token and leaves a scalar where it is. Without it,
                            // {"extra": {"tenantId": "x"}} would have its inner tenantId picked up
                            // as a top-level field.
                            parser.skipChildren();
                    }
                }
                catch (final JsonContractException e)
                {
                    // Same reporting as the tree version. The field keeps null, or its earlier
                    // boolean, and the loop goes on to the next token.
                    ServiceTypesProxy.getInstance().exception(e,
                        currentName + " failed to parse when parsing GetAssetsRequest " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }
            // As in the tree version, the request is built from whatever fields parsed, even when
            // some of them failed.
            return builder.build();
        }
    }
}
