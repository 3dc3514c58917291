/*
 * Holds an immutable snapshot of a client device's capabilities and identifiers, and turns a JSON
 * object into one. Parser reads either a streaming JsonParser or a JsonNode tree. It fills a
 * mutable Builder field by field through per-field sub-parsers, then calls build(), whose private
 * Device constructor wraps each nullable builder value in a Guava Optional and copies the two
 * primitive booleans. A field that is omitted or given JSON null ends up as an absent Optional. A
 * field whose value throws JsonContractException is reported to ServiceTypesProxy and keeps its
 * prior builder value while parsing goes on. equals, hashCode and toString all cover the same full
 * field list, so a new field must be added to the constructor, Builder, both parse loops, equals,
 * hashCode and toString together.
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
import com.amazon.urlvending.types.AudioFormat;
import com.amazon.urlvending.types.BitrateAdaptation;
import com.amazon.urlvending.types.DRMKeyScheme;
import com.amazon.urlvending.types.Drm;
import com.amazon.urlvending.types.Encode;
import com.amazon.urlvending.types.HdrFormat;
import com.amazon.urlvending.types.ProtocolType;
import com.amazon.urlvending.types.StaticStitchingTypeSupported;
import com.amazon.urlvending.types.StreamingTechnology;
import com.amazon.urlvending.types.VastTimelineType;
import com.amazon.urlvending.types.VideoQuality;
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
 * A description of a Client device.
 */
public class Device {

    /**
     * The set of supported High Dynamic Range formats
     */
    @Deprecated public final Optional<ImmutableList<HdrFormat>> hdrFormats;

    /**
     * The supported High Dynamic Range format.
     */
    @Deprecated public final Optional<HdrFormat> hdrFormatSupported;

    /**
     * The type of targeting timeline the device is capable of playing.
     */
    public final Optional<VastTimelineType> vastTimelineType;
    /**
     * The audio format the device considers itself capable of.
     */
    @Deprecated public final Optional<AudioFormat> audioFormatSupported;

    /**
     * The version of the client agent (normally a Video Player).
     */
    public final Optional<String> clientVersion;

    /**
     * The maximum video quality that the Client is capable of.
     */
    @Deprecated public final Optional<VideoQuality> videoQualitySupported;
    /**
     * A short string Identifying the Device client platform.
     */
    public final Optional<String> devicePlatform;

    /**
     * The protocol in use by the Client for each of the stream types.
     */
    public final Optional<ImmutableMap<String, ProtocolType>> protocolByResource;

    /**
     * A short string Identifying the Device Category.
     */
    public final Optional<String> deviceCategory;

    /**
     * The set of thumbnail representations supported by DAI VOD.
     */
    public final Optional<ImmutableList<String>> daiSupportedThumbnailRepresentations;
    /**
     * The formats of the DAI Live Stream manifests that can be supported.
     */
    public final Optional<ImmutableList<String>> daiLiveManifestTypes;
    /**
     * A preferred codec to use while streaming.
     */
    @Deprecated public final Optional<Encode> codecPrefered;
    /**
     * True, if ad tracking information should not be used for personalized purposes.
     */
    public final boolean optOutAdTracking;
    /**
     * The user agent of the device.
     */
    public final Optional<String> userAgent;
    /**
     * True if DAI supports display-based vending.
     */
    public final Optional<Boolean> supportsDisplayBasedVending;
    /**
     * The DRM key scheme supported by this Client.
     */
    public final Optional<DRMKeyScheme> supportedDRMKeyScheme;
    /**
     * The set of streaming technologies supported by the Client.
     */
    @Deprecated public final Optional<ImmutableList<StreamingTechnology>> streamingTechnologies;
    /**
     * True, if device supports PAR/DAR scaling of video.
     */
    public final Optional<Boolean> supportsFlexibleAspectRatios;
    /**
     * The preferred bitrate adaptation for streaming.
     */
    @Deprecated public final Optional<BitrateAdaptation> bitrateAdaptationPrefered;
    /**
     * The type of DRM supported by the Client.
     */
    @Deprecated public final Optional<Drm> drmSupported;

    /**
     * Protocol from the manifest used to stream this content to the device.
     */
    public final Optional<ProtocolType> protocol;

    /**
     * The site page url, which is the url of the page showing the movie.
     */
    public final Optional<String> sitePageUrl;

    /**
     * The kind of static stitching the device can support.
     */
    public final Optional<StaticStitchingTypeSupported> staticStitchingTypeSupported;

    /**
     * If TRUE, the device does not support late-arriving subtitles.
     */
    public final boolean legacySubtitleDevice;

    /**
     * The application bundle id for this device, i.e. the id of the application that is playing the video.
     */
    public final Optional<String> appBundleId;

    /**
     * The device type id of the device.
     */
    public final Optional<String> deviceTypeId;

    /**
     * The DisplayProperties object associated with the device.
     */
    public final Optional<DisplayProperties> displayProperties;

    /**
     * Version of the client application
     */
    public final Optional<String> appVersion;

    /**
     * The app store url for the application.
     */
    public final Optional<String> appStoreUrl;

    /**
     * The device id value.
     */
    public final Optional<String> deviceId;

    /**
     * The advertising id value.
     */
    public final Optional<String> advertisingId;

    /**
     * The preferred bitrate adaptations for streaming.
     */
    @Deprecated public final Optional<ImmutableList<BitrateAdaptation>> bitrateAdaptations;
    /**
     * The operating system identifier of the device.
     */
    public final Optional<String> operatingSystem;

    /**
     * Only Builder.build() calls this private constructor, so a Device exists only as a snapshot
     * of a Builder. Each reference field goes through Optional.fromNullable, which turns a null
     * builder field into Optional.absent() and accepts null without throwing. An empty Builder
     * therefore gives a Device with every Optional absent and both booleans false.
     */
    private Device(@Nonnull final Builder builder) {
        // The builder's ImmutableList reference is stored as is; because the list is immutable,
        // later reassigning builder.hdrFormats or building again does not affect this Device.
        this.hdrFormats = Optional.<ImmutableList<HdrFormat>>fromNullable(builder.hdrFormats);
        this.hdrFormatSupported = Optional.<HdrFormat>fromNullable(builder.hdrFormatSupported);
        this.vastTimelineType = Optional.<VastTimelineType>fromNullable(builder.vastTimelineType);
        this.audioFormatSupported = Optional.<AudioFormat>fromNullable(builder.audioFormatSupported);
        this.clientVersion = Optional.<String>fromNullable(builder.clientVersion);
        this.videoQualitySupported = Optional.<VideoQuality>fromNullable(builder.videoQualitySupported);
        this.devicePlatform = Optional.<String>fromNullable(builder.devicePlatform);
        // Only a null builder value makes this absent; any non-null map the parser returned, even
        // an empty one, is kept as a present Optional.
        this.protocolByResource = Optional.<ImmutableMap<String, ProtocolType>>fromNullable(builder.protocolByResource);
        this.deviceCategory = Optional.<String>fromNullable(builder.deviceCategory);
        this.daiSupportedThumbnailRepresentations = Optional.<ImmutableList<String>>fromNullable(builder.daiSupportedThumbnailRepresentations);
        this.daiLiveManifestTypes = Optional.<ImmutableList<String>>fromNullable(builder.daiLiveManifestTypes);
        this.codecPrefered = Optional.<Encode>fromNullable(builder.codecPrefered);
        // Primitive fields have no absent state: a Builder that never set optOutAdTracking yields
        // false, which cannot be told apart from an explicit false.
        this.optOutAdTracking = builder.optOutAdTracking;
        this.userAgent = Optional.<String>fromNullable(builder.userAgent);
        this.supportsDisplayBasedVending = Optional.<Boolean>fromNullable(builder.supportsDisplayBasedVending);
        this.supportedDRMKeyScheme = Optional.<DRMKeyScheme>fromNullable(builder.supportedDRMKeyScheme);
        this.streamingTechnologies = Optional.<ImmutableList<StreamingTechnology>>fromNullable(builder.streamingTechnologies);
        this.supportsFlexibleAspectRatios = Optional.<Boolean>fromNullable(builder.supportsFlexibleAspectRatios);
        this.bitrateAdaptationPrefered = Optional.<BitrateAdaptation>fromNullable(builder.bitrateAdaptationPrefered);
        this.drmSupported = Optional.<Drm>fromNullable(builder.drmSupported);
        this.protocol = Optional.<ProtocolType>fromNullable(builder.protocol);
        this.sitePageUrl = Optional.<String>fromNullable(builder.sitePageUrl);
        this.staticStitchingTypeSupported = Optional.<StaticStitchingTypeSupported>fromNullable(builder.staticStitchingTypeSupported);
        // Copied as a plain boolean like optOutAdTracking; it stays false when the JSON omitted it
        // or when its value failed to parse.
        this.legacySubtitleDevice = builder.legacySubtitleDevice;
        this.appBundleId = Optional.<String>fromNullable(builder.appBundleId);
        this.deviceTypeId = Optional.<String>fromNullable(builder.deviceTypeId);
        // Held by reference as produced by the nested DisplayProperties parser, so
        // DisplayProperties equality decides whether two Devices match on this field.
        this.displayProperties = Optional.<DisplayProperties>fromNullable(builder.displayProperties);
        this.appVersion = Optional.<String>fromNullable(builder.appVersion);
        this.appStoreUrl = Optional.<String>fromNullable(builder.appStoreUrl);
        this.deviceId = Optional.<String>fromNullable(builder.deviceId);
        this.advertisingId = Optional.<String>fromNullable(builder.advertisingId);
        this.bitrateAdaptations = Optional.<ImmutableList<BitrateAdaptation>>fromNullable(builder.bitrateAdaptations);
        this.operatingSystem = Optional.<String>fromNullable(builder.operatingSystem);
    }

    /**
     * Two Devices are equal when every field matches. Optionals compare by presence and contained
     * value, so absent equals absent, and Optional.of(x) equals Optional.of(y) only when x equals
     * y. For example, two Devices built from empty Builders are equal, while setting
     * optOutAdTracking to true on one of them makes them differ.
     */
    @Override
    public boolean equals(Object obj) {
        // Identity short-cut: an object compared with itself is equal without checking any field.
        if (obj == this) {
            return true;
        } else if (obj instanceof Device) {
            // instanceof also rejects null, so equals(null) falls through to false.
            Device model = (Device) obj;
            // The two boolean fields are autoboxed for Objects.equal, which then compares Boolean
            // values. The && chain stops at the first mismatch, so field order only affects how
            // soon an unequal pair is detected.
            return Objects.equal(this.hdrFormats, model.hdrFormats) &&
                    Objects.equal(this.hdrFormatSupported, model.hdrFormatSupported) &&
                    Objects.equal(this.vastTimelineType, model.vastTimelineType) &&
                    Objects.equal(this.audioFormatSupported, model.audioFormatSupported) &&
                    Objects.equal(this.clientVersion, model.clientVersion) &&
                    Objects.equal(this.videoQualitySupported, model.videoQualitySupported) &&
                    Objects.equal(this.devicePlatform, model.devicePlatform) &&
                    Objects.equal(this.protocolByResource, model.protocolByResource) &&
                    Objects.equal(this.deviceCategory, model.deviceCategory) &&
                    Objects.equal(this.daiSupportedThumbnailRepresentations, model.daiSupportedThumbnailRepresentations) &&
                    Objects.equal(this.daiLiveManifestTypes, model.daiLiveManifestTypes) &&
                    Objects.equal(this.codecPrefered, model.codecPrefered) &&
                    Objects.equal(this.optOutAdTracking, model.optOutAdTracking) &&
                    Objects.equal(this.userAgent, model.userAgent) &&
                    Objects.equal(this.supportsDisplayBasedVending, model.supportsDisplayBasedVending) &&
                    Objects.equal(this.supportedDRMKeyScheme, model.supportedDRMKeyScheme) &&
                    Objects.equal(this.streamingTechnologies, model.streamingTechnologies) &&
                    Objects.equal(this.supportsFlexibleAspectRatios, model.supportsFlexibleAspectRatios) &&
                    Objects.equal(this.bitrateAdaptationPrefered, model.bitrateAdaptationPrefered) &&
                    Objects.equal(this.drmSupported, model.drmSupported) &&
                    Objects.equal(this.protocol, model.protocol) &&
                    Objects.equal(this.sitePageUrl, model.sitePageUrl) &&
                    Objects.equal(this.staticStitchingTypeSupported, model.staticStitchingTypeSupported) &&
                    Objects.equal(this.legacySubtitleDevice, model.legacySubtitleDevice) &&
                    Objects.equal(this.appBundleId, model.appBundleId) &&
                    Objects.equal(this.deviceTypeId, model.deviceTypeId) &&
                    Objects.equal(this.displayProperties, model.displayProperties) &&
                    Objects.equal(this.appVersion, model.appVersion) &&
                    Objects.equal(this.appStoreUrl, model.appStoreUrl) &&
                    Objects.equal(this.deviceId, model.deviceId) &&
                    Objects.equal(this.advertisingId, model.advertisingId) &&
                    Objects.equal(this.bitrateAdaptations, model.bitrateAdaptations) &&
                    Objects.equal(this.operatingSystem, model.operatingSystem);
        }
        // Reached for null or for any object that is not a Device.
        return false;
    }

    /**
     * Hashes the same fields equals compares, which keeps the rule that equal Devices share a hash
     * code; a field added to one of the two lists must be added to the other.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode combines the array through Arrays.hashCode, so field order changes the
        // resulting value. The booleans are boxed, and Boolean.hashCode gives 1231 for true and
        // 1237 for false. The trailing comma inside the array initializer is legal Java and adds
        // no element.
        return Objects.hashCode(new Object[] {this.hdrFormats,
                this.hdrFormatSupported,
                this.vastTimelineType,
                this.audioFormatSupported,
                this.clientVersion,
                this.videoQualitySupported,
                this.devicePlatform,
                this.protocolByResource,
                this.deviceCategory,
                this.daiSupportedThumbnailRepresentations,
                this.daiLiveManifestTypes,
                this.codecPrefered,
                this.optOutAdTracking,
                this.userAgent,
                this.supportsDisplayBasedVending,
                this.supportedDRMKeyScheme,
                this.streamingTechnologies,
                this.supportsFlexibleAspectRatios,
                this.bitrateAdaptationPrefered,
                this.drmSupported,
                this.protocol,
                this.sitePageUrl,
                this.staticStitchingTypeSupported,
                this.legacySubtitleDevice,
                this.appBundleId,
                this.deviceTypeId,
                this.displayProperties,
                this.appVersion,
                this.appStoreUrl,
                this.deviceId,
                this.advertisingId,
                this.bitrateAdaptations,
                this.operatingSystem,
        });
    }

    @Override
    public String toString() {
        // Prints every field by name. Optional values render through Guava's Optional.toString,
        // for example Optional.of(...) or Optional.absent(), and the two primitives print as true
        // or false.
        return MoreObjects.toStringHelper(this)
                .add("hdrFormats", hdrFormats)
                .add("hdrFormatSupported", hdrFormatSupported)
                .add("vastTimelineType", vastTimelineType)
                .add("audioFormatSupported", audioFormatSupported)
                .add("clientVersion", clientVersion)
                .add("videoQualitySupported", videoQualitySupported)
                .add("devicePlatform", devicePlatform)
                .add("protocolByResource", protocolByResource)
                .add("deviceCategory", deviceCategory)
                .add("daiSupportedThumbnailRepresentations", daiSupportedThumbnailRepresentations)
                .add("daiLiveManifestTypes", daiLiveManifestTypes)
                .add("codecPrefered", codecPrefered)
                .add("optOutAdTracking", optOutAdTracking)
                .add("userAgent", userAgent)
                .add("supportsDisplayBasedVending", supportsDisplayBasedVending)
                .add("supportedDRMKeyScheme", supportedDRMKeyScheme)
                .add("streamingTechnologies", streamingTechnologies)
                .add("supportsFlexibleAspectRatios", supportsFlexibleAspectRatios)
                .add("bitrateAdaptationPrefered", bitrateAdaptationPrefered)
                .add("drmSupported", drmSupported)
                .add("protocol", protocol)
                .add("sitePageUrl", sitePageUrl)
                .add("staticStitchingTypeSupported", staticStitchingTypeSupported)
                .add("legacySubtitleDevice", legacySubtitleDevice)
                .add("appBundleId", appBundleId)
                .add("deviceTypeId", deviceTypeId)
                .add("displayProperties", displayProperties)
                .add("appVersion", appVersion)
                .add("appStoreUrl", appStoreUrl)
                .add("deviceId", deviceId)
                .add("advertisingId", advertisingId)
                .add("bitrateAdaptations", bitrateAdaptations)
                .add("operatingSystem", operatingSystem)
                .toString();
    }

    /**
     * Parser for {@link Device} objects.
     * <ul>
     *     <li>Unknown fields are skipped.</li>
     *     <li>Fields that fail to parse are reported and dropped; parsing continues with the next field.</li>
     *     <li>Omitted fields translate to either their default value (if primitive) or to an absent Optional.</li>
     * </ul>
     */
    public static class Parser extends JacksonJsonParserBase<Device> {
        /**
         * One sub-parser per field type, built once per Parser and reused for every parse call.
         * The enum parsers yield values of the given enum class, and the list and map parsers wrap
         * an element parser.
         */
        private final ListParser<HdrFormat> mhdrFormatsParser;
        /**
         * Set by a field initializer rather than in the constructor; field initializers run right
         * after super(mapper) and before the constructor body, so it is ready like the others.
         */
        private final EnumParser<HdrFormat> mHdrFormatParser = EnumParser.newParser(HdrFormat.class);
        private final EnumParser<VastTimelineType> mVastTimelineTypeParser;
        private final EnumParser<AudioFormat> mAudioFormatSupportedParser;
        /**
         * Shared by every plain string field: clientVersion, devicePlatform, deviceCategory,
         * userAgent, sitePageUrl, appBundleId, deviceTypeId, appVersion, appStoreUrl, deviceId,
         * advertisingId and operatingSystem.
         */
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser;
        /**
         * Reads keys as strings and sends each value through its own ProtocolType enum parser,
         * producing the ImmutableMap stored in protocolByResource.
         */
        private final MapParser<String, ProtocolType> mProtocolByResourceParser;
        /**
         * Two separate string list parsers built the same way; they differ only in which builder
         * field they feed.
         */
        private final ListParser<String> mThumbnailRepresentationListParser;
        private final ListParser<String> mDaiLiveManifestTypeListParser;
        private final EnumParser<Encode> mEncodeParser;
        /**
         * Used for the two nullable Boolean fields; the primitive booleans instead go through
         * SimpleParsers.parsePrimitiveBoolean, which has no null outcome.
         */
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final EnumParser<DRMKeyScheme> mDRMKeySchemeParser;
        private final ListParser<StreamingTechnology> mStreamingTechnologiesParser;
        /**
         * Like mHdrFormatParser, set by a field initializer before the constructor body runs.
         */
        private final EnumParser<Drm> mDrmSupportedParser = EnumParser.newParser(Drm.class);
        /**
         * Reads the single bitrateAdaptationPrefered value; the bitrateAdaptations list uses
         * mBitrateAdaptationsParser, which wraps a separate BitrateAdaptation enum parser.
         */
        private final EnumParser<BitrateAdaptation> mBitrateAdaptationParser;
        private final EnumParser<ProtocolType> mProtocolTypeParser;
        private final EnumParser<StaticStitchingTypeSupported> mStaticStitchingTypeSupportedParser;
        /**
         * Nested object parser, built in the constructor with the same ObjectMapper this Parser
         * receives.
         */
        private final DisplayProperties.Parser mDisplayPropertiesParser;
        private final ListParser<BitrateAdaptation> mBitrateAdaptationsParser;

        /**
         * Constructor that accept custom object mapper
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            // Passes the mapper to JacksonJsonParserBase; the same mapper is also given to the
            // nested DisplayProperties parser below.
            super(mapper);
            // List and map parsers get their own fresh EnumParser instances rather than reusing
            // the single-value parser fields; this HdrFormat element parser is a separate object
            // from mHdrFormatParser.
            mhdrFormatsParser = ListParser.newParser(EnumParser.newParser(HdrFormat.class));
            mVastTimelineTypeParser = EnumParser.newParser(VastTimelineType.class);
            mAudioFormatSupportedParser = EnumParser.newParser(AudioFormat.class);
            // StringParser and BooleanParser come from their INSTANCE fields, so no new parser
            // object is created for them per Parser.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
            mProtocolByResourceParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, EnumParser.newParser(ProtocolType.class));
            mThumbnailRepresentationListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mDaiLiveManifestTypeListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mEncodeParser = EnumParser.newParser(Encode.class);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mDRMKeySchemeParser = EnumParser.newParser(DRMKeyScheme.class);
            mStreamingTechnologiesParser = ListParser.newParser(EnumParser.newParser(StreamingTechnology.class));
            mBitrateAdaptationParser = EnumParser.newParser(BitrateAdaptation.class);
            mProtocolTypeParser = EnumParser.newParser(ProtocolType.class);
            mStaticStitchingTypeSupportedParser = EnumParser.newParser(StaticStitchingTypeSupported.class);
            mDisplayPropertiesParser = new DisplayProperties.Parser(mapper);
            mBitrateAdaptationsParser = ListParser.newParser(EnumParser.newParser(BitrateAdaptation.class));
        }

        /**
         * Tree entry point: it brackets parseInternal(JsonNode) between beginTrace and endTrace
         * under the name Device:ParseTree, so nested sub-parser work falls inside that trace.
         */
        @Nonnull
        @Override
        public Device parse(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            // The proxy is fetched with getInstance() on every call rather than kept in a Parser
            // field.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("Device:ParseTree");
            // The try/finally makes endTrace run with the token from beginTrace whether
            // parseInternal returns or throws, so each begun trace is ended once.
            try {
                return parseInternal(treeNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming entry point with the same trace bracketing as the tree variant, under the name
         * Device:Parse, which keeps the two input kinds apart in traces.
         */
        @Nonnull
        @Override
        public Device parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceToken = proxy.beginTrace("Device:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Precondition: the parser's current token is the START_OBJECT of the Device, which
         * checkEqual compares against. Trace for
         * {"clientVersion":null,"optOutAdTracking":null,"extra":[1,2]}: clientVersion is set to
         * null and ends up absent. optOutAdTracking throws, is reported, and stays false. extra is
         * skipped whole by skipChildren, so the result is a Device with only default values.
         */
        @Nonnull
        private Device parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // A fresh Builder per call keeps parses independent, so one Parser can be reused for
            // many objects.
            final Builder builder = new Builder();
            // Checks the current token without advancing. The first nextToken in the loop then
            // moves to the first field name, or straight to the end for an empty object {}, which
            // yields a Device with every field at its default.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // Each pass advances one token; after a value's last token, that is the next
                // FIELD_NAME or the token that closes the object.
                final JsonToken token = parser.nextToken();
                // The loop stops at the first token JsonValidator.isInsideObject rejects; apart
                // from this break, only an exception leaves the loop.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Only FIELD_NAME tokens start work; any other token still inside the object is
                // passed over by the next loop turn.
                if (token == JsonToken.FIELD_NAME) {
                    // Kept in a local so the failure message in the catch below can still name the
                    // field.
                    final String name = parser.getCurrentName();
                    // Moves onto the value. The null checks read this value token before any
                    // sub-parser runs, and each sub-parser starts with it as the current token.
                    parser.nextToken();
                    final JsonToken valueToken = parser.getCurrentToken();
                    // The try covers one field only, so a JsonContractException from one value
                    // drops just that field and the loop continues with the next one.
                    try {
                        // Matching is exact and case-sensitive on the JSON key. Each case
                        // overwrites its builder field, so with a duplicate key the last value
                        // that parses wins.
                        switch (name) {
                            case "hdrFormats":
                                // Pattern used by every nullable field: JSON null sets the builder
                                // field to null, which the Device constructor turns into an absent
                                // Optional, the same result as omitting the key. Any other value
                                // goes to the field's sub-parser, and the builder is assigned only
                                // after parse returns, so a failure leaves the old value.
                                builder.hdrFormats = (valueToken == JsonToken.VALUE_NULL) ? null : mhdrFormatsParser.parse(parser);
                                break;
                            case "hdrFormatSupported":
                                builder.hdrFormatSupported = (valueToken == JsonToken.VALUE_NULL) ? null : mHdrFormatParser.parse(parser);
                                break;
                            case "vastTimelineType":
                                builder.vastTimelineType = (valueToken == JsonToken.VALUE_NULL) ? null : mVastTimelineTypeParser.parse(parser);
                                break;
                            case "audioFormatSupported":
                                builder.audioFormatSupported = (valueToken == JsonToken.VALUE_NULL) ? null : mAudioFormatSupportedParser.parse(parser);
                                break;
                            case "clientVersion":
                                builder.clientVersion = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "videoQualitySupported":
                                builder.videoQualitySupported = (valueToken == JsonToken.VALUE_NULL) ? null : mVideoQualitySupportedParser.parse(parser);
                                break;
                            case "devicePlatform":
                                builder.devicePlatform = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "protocolByResource":
                                builder.protocolByResource = (valueToken == JsonToken.VALUE_NULL) ? null : mProtocolByResourceParser.parse(parser);
                                break;
                            case "deviceCategory":
                                builder.deviceCategory = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "daiSupportedThumbnailRepresentations":
                                builder.daiSupportedThumbnailRepresentations = (valueToken == JsonToken.VALUE_NULL) ? null : mThumbnailRepresentationListParser.parse(parser);
                                break;
                            case "daiLiveManifestTypes":
                                builder.daiLiveManifestTypes = (valueToken == JsonToken.VALUE_NULL) ? null : mDaiLiveManifestTypeListParser.parse(parser);
                                break;
                            case "codecPrefered":
                                builder.codecPrefered = (valueToken == JsonToken.VALUE_NULL) ? null : mEncodeParser.parse(parser);
                                break;
                            case "optOutAdTracking":
                                // A primitive boolean cannot hold null, so JSON null is rejected
                                // with JsonContractException. The catch below reports it, and the
                                // builder keeps false or the value from an earlier duplicate key.
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field optOutAdTracking can't be null");
                                } else {
                                    // Reads the current value token into a plain boolean.
                                    builder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean(parser);
                                }
                                break;
                            case "userAgent":
                                builder.userAgent = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "supportsDisplayBasedVending":
                                // Nullable Boolean: here JSON null gives an absent Optional,
                                // unlike the primitive booleans, where null is an error.
                                builder.supportsDisplayBasedVending = (valueToken == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(parser);
                                break;
                            case "supportedDRMKeyScheme":
                                builder.supportedDRMKeyScheme = (valueToken == JsonToken.VALUE_NULL) ? null : mDRMKeySchemeParser.parse(parser);
                                break;
                            case "streamingTechnologies":
                                builder.streamingTechnologies = (valueToken == JsonToken.VALUE_NULL) ? null : mStreamingTechnologiesParser.parse(parser);
                                break;
                            case "supportsFlexibleAspectRatios":
                                builder.supportsFlexibleAspectRatios = (valueToken == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(parser);
                                break;
                            case "bitrateAdaptationPrefered":
                                builder.bitrateAdaptationPrefered = (valueToken == JsonToken.VALUE_NULL) ? null : mBitrateAdaptationParser.parse(parser);
                                break;
                            case "drmSupported":
                                builder.drmSupported = (valueToken == JsonToken.VALUE_NULL) ? null : mDrmSupportedParser.parse(parser);
                                break;
                            case "protocol":
                                builder.protocol = (valueToken == JsonToken.VALUE_NULL) ? null : mProtocolTypeParser.parse(parser);
                                break;
                            case "sitePageUrl":
                                builder.sitePageUrl = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "staticStitchingTypeSupported":
                                builder.staticStitchingTypeSupported = (valueToken == JsonToken.VALUE_NULL) ? null : mStaticStitchingTypeSupportedParser.parse(parser);
                                break;
                            case "legacySubtitleDevice":
                                // Same null rule as optOutAdTracking: null is reported and the
                                // field stays false.
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field legacySubtitleDevice can't be null");
                                } else {
                                    builder.legacySubtitleDevice = SimpleParsers.parsePrimitiveBoolean(parser);
                                }
                                break;
                            case "appBundleId":
                                builder.appBundleId = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "deviceTypeId":
                                builder.deviceTypeId = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "displayProperties":
                                // Hands the same stream to the nested DisplayProperties parser,
                                // with the value's first token as the current token.
                                builder.displayProperties = (valueToken == JsonToken.VALUE_NULL) ? null : mDisplayPropertiesParser.parse(parser);
                                break;
                            case "appVersion":
                                builder.appVersion = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "appStoreUrl":
                                builder.appStoreUrl = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "deviceId":
                                builder.deviceId = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "advertisingId":
                                builder.advertisingId = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            case "bitrateAdaptations":
                                // The list counterpart of bitrateAdaptationPrefered; both fields
                                // are parsed and stored independently, and neither overrides the
                                // other.
                                builder.bitrateAdaptations = (valueToken == JsonToken.VALUE_NULL) ? null : mBitrateAdaptationsParser.parse(parser);
                                break;
                            case "operatingSystem":
                                builder.operatingSystem = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                break;
                            default:
                                // skipChildren jumps past an object or array value to its matching
                                // end token and does nothing for a scalar. An unknown field of any
                                // shape is therefore passed over, and the next nextToken reaches
                                // the following field.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If the failing value's opening token is still current, this skips the
                        // rest of that value so the loop can resume at the next field. When the
                        // current token is a scalar, such as the VALUE_NULL of a primitive field,
                        // it does nothing.
                        parser.skipChildren();
                        // Reports the exception with the field name through ServiceTypesProxy
                        // instead of rethrowing. Only JsonContractException is caught here, so
                        // IOException and JsonParseException from the stream still end the whole
                        // parse.
                        ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing Device so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // No field is required, so a Device is returned even if every field was absent or
            // failed.
            return builder.build();
        }

        /**
         * Tree variant of the same contract: the same field names, null handling and per-field
         * recovery, but it walks an already-built JsonNode, so there is no stream position to keep
         * in step.
         */
        @Nonnull
        private Device parseInternal(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            // Handles the non-object case before any field work, passing "Device" as the type
            // label.
            JsonParsingUtils.throwIfNotObject(treeNode, "Device");

            final Builder builder = new Builder();
            // fieldNames() iterates the keys of this object node, which drive the loop below.
            Iterator<String> elementNames = treeNode.fieldNames();

            while (elementNames.hasNext()) {
                String name = elementNames.next();
                // Since name comes from the node's own fieldNames, get finds it, and a JSON null
                // arrives as a NullNode whose isNull() is true rather than as a Java null.
                JsonNode node = treeNode.get(name);
                // As in the streaming loop, the try spans one field, so a contract failure drops
                // only that field.
                try {
                    switch (name) {
                        case "hdrFormats":
                            // Same rule as the streaming path: JSON null clears the field to
                            // absent, and anything else goes to the JsonNode overload of the same
                            // sub-parser.
                            builder.hdrFormats = (node.isNull()) ? null : mhdrFormatsParser.parse(node);
                            break;
                        case "hdrFormatSupported":
                            builder.hdrFormatSupported = (node.isNull()) ? null : mHdrFormatParser.parse(node);
                            break;
                        case "vastTimelineType":
                            builder.vastTimelineType = (node.isNull()) ? null : mVastTimelineTypeParser.parse(node);
                            break;
                        case "audioFormatSupported":
                            builder.audioFormatSupported = (node.isNull()) ? null : mAudioFormatSupportedParser.parse(node);
                            break;
                        case "clientVersion":
                            builder.clientVersion = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "videoQualitySupported":
                            builder.videoQualitySupported = (node.isNull()) ? null : mVideoQualitySupportedParser.parse(node);
                            break;
                        case "devicePlatform":
                            builder.devicePlatform = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "protocolByResource":
                            builder.protocolByResource = (node.isNull()) ? null : mProtocolByResourceParser.parse(node);
                            break;
                        case "deviceCategory":
                            builder.deviceCategory = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "daiSupportedThumbnailRepresentations":
                            builder.daiSupportedThumbnailRepresentations = (node.isNull()) ? null : mThumbnailRepresentationListParser.parse(node);
                            break;
                        case "daiLiveManifestTypes":
                            builder.daiLiveManifestTypes = (node.isNull()) ? null : mDaiLiveManifestTypeListParser.parse(node);
                            break;
                        case "codecPrefered":
                            builder.codecPrefered = (node.isNull()) ? null : mEncodeParser.parse(node);
                            break;
                        case "optOutAdTracking":
                            if (node.isNull()) {
                                // Primitive null is rejected here too; after the report,
                                // optOutAdTracking keeps its earlier builder value, false by
                                // default.
                                throw new JsonContractException("primitive field optOutAdTracking can't be null");
                            } else {
                                builder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean(node);
                            }
                            break;
                        case "userAgent":
                            builder.userAgent = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "supportsDisplayBasedVending":
                            builder.supportsDisplayBasedVending = (node.isNull()) ? null : mBooleanParser.parse(node);
                            break;
                        case "supportedDRMKeyScheme":
                            builder.supportedDRMKeyScheme = (node.isNull()) ? null : mDRMKeySchemeParser.parse(node);
                            break;
                        case "streamingTechnologies":
                            builder.streamingTechnologies = (node.isNull()) ? null : mStreamingTechnologiesParser.parse(node);
                            break;
                        case "supportsFlexibleAspectRatios":
                            builder.supportsFlexibleAspectRatios = (node.isNull()) ? null : mBooleanParser.parse(node);
                            break;
                        case "bitrateAdaptationPrefered":
                            builder.bitrateAdaptationPrefered = (node.isNull()) ? null : mBitrateAdaptationParser.parse(node);
                            break;
                        case "drmSupported":
                            builder.drmSupported = (node.isNull()) ? null : mDrmSupportedParser.parse(node);
                            break;
                        case "protocol":
                            builder.protocol = (node.isNull()) ? null : mProtocolTypeParser.parse(node);
                            break;
                        case "sitePageUrl":
                            builder.sitePageUrl = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "staticStitchingTypeSupported":
                            builder.staticStitchingTypeSupported = (node.isNull()) ? null : mStaticStitchingTypeSupportedParser.parse(node);
                            break;
                        case "legacySubtitleDevice":
                            // Same primitive null rule as optOutAdTracking in this tree loop.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field legacySubtitleDevice can't be null");
                            } else {
                                builder.legacySubtitleDevice = SimpleParsers.parsePrimitiveBoolean(node);
                            }
                            break;
                        case "appBundleId":
                            builder.appBundleId = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "deviceTypeId":
                            builder.deviceTypeId = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "displayProperties":
                            // The nested DisplayProperties parser receives the sub-node directly.
                            builder.displayProperties = (node.isNull()) ? null : mDisplayPropertiesParser.parse(node);
                            break;
                        case "appVersion":
                            builder.appVersion = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "appStoreUrl":
                            builder.appStoreUrl = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "deviceId":
                            builder.deviceId = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "advertisingId":
                            builder.advertisingId = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "bitrateAdaptations":
                            builder.bitrateAdaptations = (node.isNull()) ? null : mBitrateAdaptationsParser.parse(node);
                            break;
                        case "operatingSystem":
                            builder.operatingSystem = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        // Unknown keys need no skipping in a tree, because moving to the next key
                        // never depends on the size of the current value.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Reports and continues. There is no skipChildren here because there is no
                    // stream position to repair, and exception types other than
                    // JsonContractException still propagate out of parse.
                    ServiceTypesProxy.getInstance().exception(e, name +
                            " failed to parse when parsing Device so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns a Device even when the object was empty or every field failed.
            return builder.build();

        }
    }

    /**
     * Mutable holder that the parsers fill one field at a time, where null means not set for
     * reference fields. Fields are public and assigned directly, with no validation before
     * build().
     */
    public static class Builder {
        /**
         * Deprecated fields stay writable, and both parse loops still read them and copy them into
         * Device.
         */
        @Deprecated
        public ImmutableList<HdrFormat> hdrFormats;
        @Deprecated
        public HdrFormat hdrFormatSupported;
        public VastTimelineType vastTimelineType;
        @Deprecated
        public AudioFormat audioFormatSupported;
        public String clientVersion;
        @Deprecated
        public VideoQuality videoQualitySupported;
        public String devicePlatform;
        public ImmutableMap<String, ProtocolType> protocolByResource;
        public String deviceCategory;
        public ImmutableList<String> daiSupportedThumbnailRepresentations;
        public ImmutableList<String> daiLiveManifestTypes;
        @Deprecated
        public Encode codecPrefered;
        /**
         * Primitive: defaults to false and cannot express not set, so Device carries it as a plain
         * boolean.
         */
        public boolean optOutAdTracking;
        public String userAgent;
        /**
         * Boxed Boolean, so null means not set and becomes an absent Optional in Device.
         */
        public Boolean supportsDisplayBasedVending;
        public DRMKeyScheme supportedDRMKeyScheme;
        @Deprecated
        public ImmutableList<StreamingTechnology> streamingTechnologies;
        public Boolean supportsFlexibleAspectRatios;
        @Deprecated
        public BitrateAdaptation bitrateAdaptationPrefered;
        @Deprecated
        public Drm drmSupported;
        public ProtocolType protocol;
        public String sitePageUrl;
        public StaticStitchingTypeSupported staticStitchingTypeSupported;
        /**
         * Primitive like optOutAdTracking, with a default of false.
         */
        public boolean legacySubtitleDevice;
        public String appBundleId;
        public String deviceTypeId;
        public DisplayProperties displayProperties;
        public String appVersion;
        public String appStoreUrl;
        public String deviceId;
        public String advertisingId;
        @Deprecated
        public ImmutableList<BitrateAdaptation> bitrateAdaptations;
        public String operatingSystem;

        /**
         * Each call builds a new Device from the current field values without resetting the
         * Builder, so it can be changed and built again.
         */
        public Device build() {
            return new Device(this);
        }
    }
}
