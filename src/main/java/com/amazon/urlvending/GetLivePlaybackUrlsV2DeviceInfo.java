/*
 * Describes a device's playback capabilities as an immutable value object, with a mutable Builder
 * and a Parser that fills the builder from JSON. The JSON can come as a JsonNode tree or as a
 * streaming JsonParser. The constructor wraps each of the seventeen builder fields with
 * Optional.fromNullable, so a field that JSON omitted, sent as null, or failed to parse ends up as
 * Optional.absent(). Both public parse methods open a trace and close it in a finally block, then
 * hand off to the matching parseInternal. A JsonContractException on one field is logged and
 * skipped, so the remaining fields still load. Unknown field names are ignored. equals, hashCode
 * and toString all cover the same seventeen fields in the same order.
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
import com.amazon.urlvending.types.DaiLiveManifestType;
import com.amazon.urlvending.types.Hdcp;
import com.amazon.urlvending.types.LiveManifestType;
import com.amazon.urlvending.types.ProtocolType;
import com.amazon.urlvending.types.ThumbnailRepresentation;
import com.amazon.urlvending.types.VideoResolution;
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
 * Fields are final and set only by the private constructor, so an instance can only be made
 * through Builder.build() or a Parser.
 */
public class GetLivePlaybackUrlsV2DeviceInfo
{
    /**
     * Absent when the JSON had no hdcpLevel, had null, or had a value the Hdcp enum parser
     * rejected; callers cannot tell these three cases apart.
     */
    @Nonnull
    public final Optional<Hdcp> hdcpLevel;

    @Nonnull
    public final Optional<String> devicePlatform;

    /**
     * Although deprecated, this field is still parsed from both JSON forms and still counts in
     * equals, hashCode and toString, so removing it changes equality between instances.
     */
    @Deprecated
    @Nonnull
    public final Optional<VideoResolution> maxVideoResolution;

    @Nonnull
    public final Optional<String> deviceCategory;

    @Nonnull
    public final Optional<String> deviceId;

    @Nonnull
    public final Optional<String> deviceCapabilityToken;

    /**
     * Each list element is parsed by StreamingTechnologyInfoV2.Parser, built with the same
     * ObjectMapper that was given to this Parser.
     */
    @Nonnull
    public final Optional<ImmutableList<StreamingTechnologyInfoV2>> streamingTechnologies;

    @Nonnull
    public final Optional<ProtocolType> networkProtocol;

    @Nonnull
    public final Optional<String> operatingSystem;

    @Nonnull
    public final Optional<ImmutableList<ThumbnailRepresentation>> thumbnailRepresentations;

    @Nonnull
    public final Optional<String> firmware;

    /**
     * Keys are parsed as LiveManifestType enum constants and values by
     * PlayableLiveManifestTypeFeatures.Parser, through the map parser set up in the Parser
     * constructor.
     */
    @Nonnull
    public final Optional<ImmutableMap<LiveManifestType, PlayableLiveManifestTypeFeatures>> playableLiveManifestTypes;

    @Nonnull
    public final Optional<String> deviceTypeId;

    @Nonnull
    public final Optional<String> userAgent;

    @Nonnull
    public final Optional<String> advertisingId;

    @Nonnull
    public final Optional<ImmutableList<LiveManifestType>> liveManifestTypes;

    @Nonnull
    public final Optional<ImmutableList<DaiLiveManifestType>> daiLiveManifestTypes;

    /**
     * Create a new instance from the supplied {@link GetLivePlaybackUrlsV2DeviceInfo.Builder}.
     *
     * @param builder The {@link GetLivePlaybackUrlsV2DeviceInfo.Builder} used in constructing this object.
     */
    private GetLivePlaybackUrlsV2DeviceInfo(@Nonnull final Builder builder)
    {
        // The constructor reads each builder field exactly once. Assigning new values to the
        // builder after build() therefore does not change an instance that was already built.
        this.hdcpLevel = Optional.fromNullable(builder.hdcpLevel);
        this.devicePlatform = Optional.fromNullable(builder.devicePlatform);
        this.maxVideoResolution = Optional.fromNullable(builder.maxVideoResolution);
        this.deviceCategory = Optional.fromNullable(builder.deviceCategory);
        this.deviceId = Optional.fromNullable(builder.deviceId);
        this.deviceCapabilityToken = Optional.fromNullable(builder.deviceCapabilityToken);
        this.streamingTechnologies = Optional.fromNullable(builder.streamingTechnologies);
        this.networkProtocol = Optional.fromNullable(builder.networkProtocol);
        this.operatingSystem = Optional.fromNullable(builder.operatingSystem);
        this.thumbnailRepresentations = Optional.fromNullable(builder.thumbnailRepresentations);
        this.firmware = Optional.fromNullable(builder.firmware);
        this.playableLiveManifestTypes = Optional.fromNullable(builder.playableLiveManifestTypes);
        this.deviceTypeId = Optional.fromNullable(builder.deviceTypeId);
        this.userAgent = Optional.fromNullable(builder.userAgent);
        this.advertisingId = Optional.fromNullable(builder.advertisingId);
        this.liveManifestTypes = Optional.fromNullable(builder.liveManifestTypes);
        this.daiLiveManifestTypes = Optional.fromNullable(builder.daiLiveManifestTypes);
    }

    @Override
    public boolean equals(final Object obj)
    {
        // The identity check is a shortcut. Without it, the field-by-field comparison below would
        // still return true for the same object.
        if (obj == this)
        {
            return true;
        }

        // Uses instanceof rather than a class comparison, so a null argument returns false here
        // without a separate null check.
        if (!(obj instanceof GetLivePlaybackUrlsV2DeviceInfo))
        {
            return false;
        }

        final GetLivePlaybackUrlsV2DeviceInfo that = (GetLivePlaybackUrlsV2DeviceInfo) obj;

        // Every field is an Optional and never Java null after construction. Two absent values
        // compare equal, and two present values compare by their contents.
        return Objects.equal(this.hdcpLevel, that.hdcpLevel)
                && Objects.equal(this.devicePlatform, that.devicePlatform)
                && Objects.equal(this.maxVideoResolution, that.maxVideoResolution)
                && Objects.equal(this.deviceCategory, that.deviceCategory)
                && Objects.equal(this.deviceId, that.deviceId)
                && Objects.equal(this.deviceCapabilityToken, that.deviceCapabilityToken)
                && Objects.equal(this.streamingTechnologies, that.streamingTechnologies)
                && Objects.equal(this.networkProtocol, that.networkProtocol)
                && Objects.equal(this.operatingSystem, that.operatingSystem)
                && Objects.equal(this.thumbnailRepresentations, that.thumbnailRepresentations)
                && Objects.equal(this.firmware, that.firmware)
                && Objects.equal(this.playableLiveManifestTypes, that.playableLiveManifestTypes)
                && Objects.equal(this.deviceTypeId, that.deviceTypeId)
                && Objects.equal(this.userAgent, that.userAgent)
                && Objects.equal(this.advertisingId, that.advertisingId)
                && Objects.equal(this.liveManifestTypes, that.liveManifestTypes)
                && Objects.equal(this.daiLiveManifestTypes, that.daiLiveManifestTypes)
                ;
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields that equals compares, so instances that are equal always
        // produce the same hash code.
        return Objects.hashCode(
                this.hdcpLevel,
                this.devicePlatform,
                this.maxVideoResolution,
                this.deviceCategory,
                this.deviceId,
                this.deviceCapabilityToken,
                this.streamingTechnologies,
                this.networkProtocol,
                this.operatingSystem,
                this.thumbnailRepresentations,
                this.firmware,
                this.playableLiveManifestTypes,
                this.deviceTypeId,
                this.userAgent,
                this.advertisingId,
                this.liveManifestTypes,
                this.daiLiveManifestTypes
        );
    }

    @Override
    public String toString()
    {
        // Each value is printed in its Optional wrapper, so an unset field appears as
        // Optional.absent() and a set one as Optional.of(...).
        return MoreObjects.toStringHelper(this)
                .add("hdcpLevel", this.hdcpLevel)
                .add("devicePlatform", this.devicePlatform)
                .add("maxVideoResolution", this.maxVideoResolution)
                .add("deviceCategory", this.deviceCategory)
                .add("deviceId", this.deviceId)
                .add("deviceCapabilityToken", this.deviceCapabilityToken)
                .add("streamingTechnologies", this.streamingTechnologies)
                .add("networkProtocol", this.networkProtocol)
                .add("operatingSystem", this.operatingSystem)
                .add("thumbnailRepresentations", this.thumbnailRepresentations)
                .add("firmware", this.firmware)
                .add("playableLiveManifestTypes", this.playableLiveManifestTypes)
                .add("deviceTypeId", this.deviceTypeId)
                .add("userAgent", this.userAgent)
                .add("advertisingId", this.advertisingId)
                .add("liveManifestTypes", this.liveManifestTypes)
                .add("daiLiveManifestTypes", this.daiLiveManifestTypes)
                .toString();
    }

    /**
     * Builder class for GetLivePlaybackUrlsV2DeviceInfo.
     */
    public static class Builder
    {
        /**
         * A null builder field means the field is unset and becomes absent in the built object.
         * Parsing assigns these fields directly, one per recognised JSON key.
         */
        public Hdcp hdcpLevel;

        public String devicePlatform;

        /**
         * Kept on the builder so the deprecated maxVideoResolution can still be filled from JSON.
         */
        @Deprecated
        public VideoResolution maxVideoResolution;

        public String deviceCategory;

        public String deviceId;

        public String deviceCapabilityToken;

        /**
         * The list types on the builder are immutable, so a built instance shares the same list
         * objects the builder holds without risk of later change through them.
         */
        public ImmutableList<StreamingTechnologyInfoV2> streamingTechnologies;

        public ProtocolType networkProtocol;

        public String operatingSystem;

        public ImmutableList<ThumbnailRepresentation> thumbnailRepresentations;

        public String firmware;

        public ImmutableMap<LiveManifestType, PlayableLiveManifestTypeFeatures> playableLiveManifestTypes;

        public String deviceTypeId;

        public String userAgent;

        public String advertisingId;

        public ImmutableList<LiveManifestType> liveManifestTypes;

        public ImmutableList<DaiLiveManifestType> daiLiveManifestTypes;

        /**
         * @return a new instance of GetLivePlaybackUrlsV2DeviceInfo using the parameters set on this builder.
         */
        public GetLivePlaybackUrlsV2DeviceInfo build()
        {
            // Each call creates a new instance from the builder's current fields. One builder can
            // be reused, and each build reflects the values assigned at that moment.
            return new GetLivePlaybackUrlsV2DeviceInfo(this);
        }
    }

    /**
     * Parser of GetLivePlaybackUrlsV2DeviceInfo.
     */
    public static class Parser extends JacksonJsonParserBase<GetLivePlaybackUrlsV2DeviceInfo>
    {
        /**
         * Constructor for GetLivePlaybackUrlsV2DeviceInfo.Parser.
         *
         * @param mapper An {@link ObjectMapper} instance to be used for parsing.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            // The field initialisers below run after super(mapper) and before the rest of this
            // body. So the mapper-free parsers exist first, and the parsers that need the mapper
            // or a nested parser are assigned here.
            super(mapper);
            // The list parser reuses one element parser for every array entry. That parser is
            // built with this mapper so nested objects are read the same way as this one.
            this.mStreamingTechnologyInfoListV2Parser = ListParser.newParser(new StreamingTechnologyInfoV2.Parser(mapper));
            this.mThumbnailRepresentationsParser = ListParser.newParser(EnumParser.newParser(ThumbnailRepresentation.class));
            this.mGetLivePlaybackUrlsLiveManifestTypesParser = ListParser.newParser(EnumParser.newParser(LiveManifestType.class));
            this.mGetLivePlaybackUrlsDaiLiveManifestTypesParser = ListParser.newParser(EnumParser.newParser(DaiLiveManifestType.class));
            // The map parser pairs an enum key parser with a nested object parser. A JSON object
            // such as {"<manifest type>": {...}} becomes a LiveManifestType-keyed ImmutableMap.
            this.mGetLivePlaybackUrlsPlayableLiveManifestTypesParser = MapParser.newParser(EnumParser.newParser(LiveManifestType.class), new PlayableLiveManifestTypeFeatures.Parser(mapper));
        }

        /**
         * The Hdcp, VideoResolution and ProtocolType enum parsers are built once per Parser and
         * reused for every parse.
         */
        private final EnumParser<Hdcp> mHdcpParser = EnumParser.newParser(Hdcp.class);

        /**
         * One shared StringParser instance reads every plain string field: devicePlatform,
         * deviceCategory, deviceId, deviceCapabilityToken, operatingSystem, firmware,
         * deviceTypeId, userAgent and advertisingId.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        private final EnumParser<VideoResolution> mVideoResolutionParser = EnumParser.newParser(VideoResolution.class);

        private final ListParser<StreamingTechnologyInfoV2> mStreamingTechnologyInfoListV2Parser;

        private final EnumParser<ProtocolType> mProtocolTypeParser = EnumParser.newParser(ProtocolType.class);

        private final ListParser<ThumbnailRepresentation> mThumbnailRepresentationsParser;

        private final ListParser<LiveManifestType> mGetLivePlaybackUrlsLiveManifestTypesParser;

        private final ListParser<DaiLiveManifestType> mGetLivePlaybackUrlsDaiLiveManifestTypesParser;

        private final MapParser<LiveManifestType, PlayableLiveManifestTypeFeatures> mGetLivePlaybackUrlsPlayableLiveManifestTypesParser;

        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2DeviceInfo parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            // The trace label ParseTree marks the tree-based path, while the streaming overload
            // uses Parse, so the two entry points can be told apart in traces.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object parseToken = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2DeviceInfo:ParseTree");

            try
            {
                return parseInternal(rootNode);
            }
            finally
            {
                // endTrace runs in finally, so the trace is closed even when parseInternal throws
                // IOException or JsonContractException.
                serviceTypesProxy.endTrace(parseToken);
            }
        }

        @Nonnull
        @Override
        public GetLivePlaybackUrlsV2DeviceInfo parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The streaming entry point is traced the same way as the tree one; the parser must
            // already be positioned on this object's opening token when it is called.
            final Object parseToken = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2DeviceInfo:Parse");

            try
            {
                return parseInternal(jsonParser);
            }
            finally
            {
                serviceTypesProxy.endTrace(parseToken);
            }
        }

        /**
         * Parses GetLivePlaybackUrlsV2DeviceInfo from a JsonNode using jackson's JSON->Object objectification layer.
         *
         * @param rootNode {@link JsonNode} that contains all the required details of this object.
         */
        @Nonnull
        private GetLivePlaybackUrlsV2DeviceInfo parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            // This check sits outside the per-field try block. A non-object root therefore reaches
            // the caller instead of being logged and skipped like a bad field.
            JsonParsingUtils.throwIfNotObject(rootNode, "GetLivePlaybackUrlsV2DeviceInfo");
            final Builder builder = new Builder();

            // Fields are handled in the order the tree gives them. Each case writes a different
            // builder field, so the order does not change the result.
            for (final Iterator<String> fieldNameIterator = rootNode.fieldNames(); fieldNameIterator.hasNext();)
            {
                final String fieldName = fieldNameIterator.next();
                // The name came from the node's own field names, so get returns that field's node
                // rather than Java null.
                final JsonNode fieldValue = rootNode.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "hdcpLevel":
                            // A JSON null is stored as a Java null, which leaves the field unset.
                            // For example, {"hdcpLevel": null} and {} both produce hdcpLevel equal
                            // to Optional.absent().
                            builder.hdcpLevel = (fieldValue.isNull() ? null : mHdcpParser.parse(fieldValue));
                            break;

                        case "devicePlatform":
                            builder.devicePlatform = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "maxVideoResolution":
                            builder.maxVideoResolution = (fieldValue.isNull() ? null : mVideoResolutionParser.parse(fieldValue));
                            break;

                        case "deviceCategory":
                            builder.deviceCategory = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "deviceId":
                            builder.deviceId = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "deviceCapabilityToken":
                            builder.deviceCapabilityToken = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "streamingTechnologies":
                            // A JSON null list becomes absent rather than an empty list. An empty
                            // array [] is passed to the list parser as usual.
                            builder.streamingTechnologies = (fieldValue.isNull() ? null : mStreamingTechnologyInfoListV2Parser.parse(fieldValue));
                            break;

                        case "networkProtocol":
                            builder.networkProtocol = (fieldValue.isNull() ? null : mProtocolTypeParser.parse(fieldValue));
                            break;

                        case "operatingSystem":
                            builder.operatingSystem = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "thumbnailRepresentations":
                            builder.thumbnailRepresentations = (fieldValue.isNull() ? null : mThumbnailRepresentationsParser.parse(fieldValue));
                            break;

                        case "firmware":
                            builder.firmware = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "playableLiveManifestTypes":
                            // The whole map is parsed by one call. A contract failure anywhere
                            // inside it drops the entire map, not a single entry.
                            builder.playableLiveManifestTypes = (fieldValue.isNull() ? null : mGetLivePlaybackUrlsPlayableLiveManifestTypesParser.parse(fieldValue));
                            break;

                        case "deviceTypeId":
                            builder.deviceTypeId = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "userAgent":
                            builder.userAgent = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "advertisingId":
                            builder.advertisingId = (fieldValue.isNull() ? null : mStringParser.parse(fieldValue));
                            break;

                        case "liveManifestTypes":
                            builder.liveManifestTypes = (fieldValue.isNull() ? null : mGetLivePlaybackUrlsLiveManifestTypesParser.parse(fieldValue));
                            break;

                        case "daiLiveManifestTypes":
                            builder.daiLiveManifestTypes = (fieldValue.isNull() ? null : mGetLivePlaybackUrlsDaiLiveManifestTypesParser.parse(fieldValue));
                            break;

                        // Unknown keys need no skipping here: each tree node is independent, so
                        // ignoring one cannot affect how later fields are read.
                        default:
                            break; // ignore unknown fields
                    }
                }
                catch (JsonContractException e)
                {
                    // Only JsonContractException is caught. The builder field for the failing key
                    // stays null and becomes absent, the loop moves on to the next key, and any
                    // IOException still reaches the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2DeviceInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Built even when some fields failed, so the caller always receives an object,
            // possibly with several fields absent.
            return builder.build();
        }

        @Nonnull
        private GetLivePlaybackUrlsV2DeviceInfo parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token. Otherwise
            // checkEqual rejects it before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass moves to the next token, and the loop runs for as long as
            // JsonValidator.isInsideObject accepts that token as still part of this object.
            for (JsonToken jsonToken = jsonParser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = jsonParser.nextToken())
            {
                // Tokens other than field names are passed over, so work starts only at the
                // beginning of each key/value pair.
                if (jsonToken != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Moves onto the value so that both the null check and the value parsers see the
                // value's first token, not the field name.
                jsonParser.nextToken();
                // The value token is checked for VALUE_NULL before any value parser is called,
                // which mirrors the isNull() check on the tree path.
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                try
                {
                    switch (fieldName)
                    {
                        case "hdcpLevel":
                            // If a key appears twice in the stream, the later assignment wins. If
                            // the later value fails to parse, the earlier value stays in the
                            // builder, because the catch leaves the field untouched.
                            builder.hdcpLevel = (fieldValueToken == JsonToken.VALUE_NULL ? null : mHdcpParser.parse(jsonParser));
                            break;

                        case "devicePlatform":
                            builder.devicePlatform = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "maxVideoResolution":
                            builder.maxVideoResolution = (fieldValueToken == JsonToken.VALUE_NULL ? null : mVideoResolutionParser.parse(jsonParser));
                            break;

                        case "deviceCategory":
                            builder.deviceCategory = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "deviceId":
                            builder.deviceId = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "deviceCapabilityToken":
                            builder.deviceCapabilityToken = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "streamingTechnologies":
                            // The list parser reads the whole array from the stream, consuming all
                            // of the array's element tokens before the loop continues.
                            builder.streamingTechnologies = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStreamingTechnologyInfoListV2Parser.parse(jsonParser));
                            break;

                        case "networkProtocol":
                            builder.networkProtocol = (fieldValueToken == JsonToken.VALUE_NULL ? null : mProtocolTypeParser.parse(jsonParser));
                            break;

                        case "operatingSystem":
                            builder.operatingSystem = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "thumbnailRepresentations":
                            builder.thumbnailRepresentations = (fieldValueToken == JsonToken.VALUE_NULL ? null : mThumbnailRepresentationsParser.parse(jsonParser));
                            break;

                        case "firmware":
                            builder.firmware = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "playableLiveManifestTypes":
                            // A contract failure inside the map, as on the tree path, leaves
                            // playableLiveManifestTypes as it was, which is null unless an earlier
                            // duplicate key set it.
                            builder.playableLiveManifestTypes = (fieldValueToken == JsonToken.VALUE_NULL ? null : mGetLivePlaybackUrlsPlayableLiveManifestTypesParser.parse(jsonParser));
                            break;

                        case "deviceTypeId":
                            builder.deviceTypeId = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "userAgent":
                            builder.userAgent = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "advertisingId":
                            builder.advertisingId = (fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
                            break;

                        case "liveManifestTypes":
                            builder.liveManifestTypes = (fieldValueToken == JsonToken.VALUE_NULL ? null : mGetLivePlaybackUrlsLiveManifestTypesParser.parse(jsonParser));
                            break;

                        case "daiLiveManifestTypes":
                            builder.daiLiveManifestTypes = (fieldValueToken == JsonToken.VALUE_NULL ? null : mGetLivePlaybackUrlsDaiLiveManifestTypesParser.parse(jsonParser));
                            break;

                        default:
                            // Skipping consumes a whole nested object or array for an unknown key,
                            // so its inner keys are not read as this object's fields. For example,
                            // "extra": {"deviceId": "x"} would otherwise set deviceId. For a
                            // scalar value, skipChildren moves nothing.
                            jsonParser.skipChildren(); // skip unknown fields
                            break;
                    }
                }
                catch (JsonContractException e)
                {
                    // Logged in the same way as on the tree path. Parsing then continues from the
                    // current stream position with the next token.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2DeviceInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns whatever fields were set, even when some keys failed to parse, so the caller
            // always gets an instance.
            return builder.build();
        }

    }
}
