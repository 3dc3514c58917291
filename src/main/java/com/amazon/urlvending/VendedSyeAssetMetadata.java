/*
 * Holds thirteen optional attributes of a vended asset and parses them from JSON, either from an
 * already-built tree or from a streaming parser. Both parse entry points wrap the work in a trace
 * and then hand off to a matching parseInternal. parseInternal walks the object's fields and fills
 * a mutable Builder with each converted value. build() then freezes those values into this
 * immutable class, turning every null into an absent Optional. A field whose value breaks its
 * contract is logged and left unset, so one bad field does not fail the whole object; equals,
 * hashCode and toString all cover the same thirteen fields.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.AdInsertion;
import com.amazon.urlvending.types.AudioFormat;
import com.amazon.urlvending.types.BitrateAdaptation;
import com.amazon.urlvending.types.Drm;
import com.amazon.urlvending.types.Encode;
import com.amazon.urlvending.types.FrameRate;
import com.amazon.urlvending.types.HdrFormat;
import com.amazon.urlvending.types.StreamingTechnology;
import com.amazon.urlvending.types.ThumbnailRepresentation;
import com.amazon.urlvending.types.VideoQuality;
import com.amazon.urlvending.types.VideoResolution;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Metadata about a vended Sye asset.
 */
public class VendedSyeAssetMetadata {

    /**
     * Each reference-typed field is absent when the JSON left the key out, sent an explicit null,
     * or held a value that failed to parse. These three cases can't be told apart after parsing.
     */
    public final Optional<FrameRate> frameRate;
    /**
     * ivaEnabled is a primitive, so the same missing, null or failed cases all read as false here
     * rather than as absent.
     */
    public final boolean ivaEnabled;
    public final Optional<Encode> compressionStandard;
    public final Optional<AudioFormat> audioFormat;
    public final Optional<StreamingTechnology> streamingTechnology;
    public final Optional<Drm> drm;
    public final Optional<AdInsertion> adInsertion;
    public final Optional<ThumbnailRepresentation> thumbnailRepresentation;
    public final Optional<VideoQuality> assetVideoDefinition;
    /**
     * duration keeps whatever string the JSON held. No format or unit is checked or converted
     * here.
     */
    public final Optional<String> duration;
    public final Optional<HdrFormat> dynamicRangeFormat;
    public final Optional<BitrateAdaptation> bitrateAdaptation;
    public final Optional<VideoResolution> videoResolution;

    /**
     * Called only through Builder.build(). It copies each builder reference at that moment, so
     * later writes to the same builder do not reach an instance already built.
     * Optional.fromNullable maps each null builder field to Optional.absent().
     */
    private VendedSyeAssetMetadata(Builder builder) {
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.ivaEnabled = builder.ivaEnabled;
        this.compressionStandard = Optional.fromNullable(builder.compressionStandard);
        this.audioFormat = Optional.fromNullable(builder.audioFormat);
        this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
        this.drm = Optional.fromNullable(builder.drm);
        this.adInsertion = Optional.fromNullable(builder.adInsertion);
        this.thumbnailRepresentation = Optional.fromNullable(builder.thumbnailRepresentation);
        this.assetVideoDefinition = Optional.fromNullable(builder.assetVideoDefinition);
        this.duration = Optional.fromNullable(builder.duration);
        this.dynamicRangeFormat = Optional.fromNullable(builder.dynamicRangeFormat);
        this.bitrateAdaptation = Optional.fromNullable(builder.bitrateAdaptation);
        this.videoResolution = Optional.fromNullable(builder.videoResolution);
    }

    /**
     * Mutable accumulator whose fields are public and nullable, filled one key at a time by the
     * parser. build() may be called more than once; each call snapshots the current field values
     * into a new instance.
     */
    public static class Builder {
        public FrameRate frameRate;
        /**
         * This starts as false and stays false unless a non-null ivaEnabled value is parsed
         * successfully.
         */
        public boolean ivaEnabled;
        public Encode compressionStandard;
        public AudioFormat audioFormat;
        public StreamingTechnology streamingTechnology;
        public Drm drm;
        public AdInsertion adInsertion;
        public ThumbnailRepresentation thumbnailRepresentation;
        public VideoQuality assetVideoDefinition;
        public String duration;
        public HdrFormat dynamicRangeFormat;
        public BitrateAdaptation bitrateAdaptation;
        public VideoResolution videoResolution;
        /**
         * Performs no validation, so a builder with nothing set still yields an instance where
         * every Optional is absent and ivaEnabled is false.
         */
        public VendedSyeAssetMetadata build(){ return new VendedSyeAssetMetadata(this);}
    }

    /**
     * Turns a JSON object into VendedSyeAssetMetadata. Each enum-typed field gets its own
     * EnumParser instance, created once per Parser and reused for every object this Parser reads.
     */
    public static class Parser extends JacksonJsonParserBase<VendedSyeAssetMetadata> {
        private final EnumParser<HdrFormat> mHdrFormatParser =EnumParser
            .newParser(HdrFormat.class);
        private final EnumParser<Drm> mDrmSupportedParser =EnumParser
            .newParser(Drm.class);
        private final EnumParser<AdInsertion> mAdInsertionParser =EnumParser
            .newParser(AdInsertion.class);
        private final EnumParser<AudioFormat> mAudioFormatSupportedParser =EnumParser
            .newParser(AudioFormat.class);
        private final EnumParser<VideoResolution> mVideoResolutionParser =EnumParser
            .newParser(VideoResolution.class);
        private final EnumParser<FrameRate> mFrameRateParser =EnumParser
            .newParser(FrameRate.class);
        private final EnumParser<ThumbnailRepresentation> mThumbnailRepresentationParser =EnumParser
            .newParser(ThumbnailRepresentation.class);
        private final EnumParser<Encode> mEncodeParser =EnumParser
            .newParser(Encode.class);
        private final EnumParser<BitrateAdaptation> mBitrateAdaptationParser =EnumParser
            .newParser(BitrateAdaptation.class);
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser =EnumParser
            .newParser(StreamingTechnology.class);
        /**
         * Shared string parser, used only for the duration field on both the tree and streaming
         * paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser =EnumParser
            .newParser(VideoQuality.class);

        /**
         * The mapper is passed straight to JacksonJsonParserBase; this class adds no state of its
         * own beyond the per-field parsers above.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Tree-based entry point. The finally block ends the trace even when parseInternal throws,
         * so every beginTrace is matched by an endTrace.
         */
        @Nonnull
        @Override
        public VendedSyeAssetMetadata parse(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The label differs from the streaming entry point ("ParseTree" versus "Parse"), so
            // the two paths show up separately in traces.
            Object traceToken = serviceTypesProxy.beginTrace("VendedSyeAssetMetadata:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming entry point. It uses the same begin/try/finally trace pattern, so the trace is
         * closed on success and on every exception.
         */
        @Nonnull
        @Override
        public VendedSyeAssetMetadata parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceToken = serviceTypesProxy.beginTrace("VendedSyeAssetMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Builds the result by looking at every key of an already-parsed object node. Each known
         * key is handled by one switch case that converts the child node and stores it on the
         * builder.
         */
        @SuppressWarnings("IfCanBeSwitch")
        @Nonnull
        private VendedSyeAssetMetadata parseInternal(@Nonnull JsonNode rootNode)
            throws IOException, JsonContractException   {
            // A root that is not a JSON object is rejected before any field is looked at. That
            // failure escapes the method instead of being logged and skipped like the per-field
            // errors below.
            JsonParsingUtils.throwIfNotObject(rootNode, "VendedSyeAssetMetadata");
            Builder builder = new Builder();
        // Keys are visited in the node's own order. Each visit overwrites only the builder field
        // for that key, so visiting order does not change the outcome.
        Iterator<String> fieldNames = rootNode.fieldNames();
        while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                // The name came from this same node's field iterator, so get returns that field's
                // child node.
                JsonNode childNode = rootNode.get(fieldName);
                // The try sits inside the loop so that a contract failure on one key is caught per
                // field and parsing moves on to the next key.
                try {
                    switch (fieldName) {
                        case "frameRate":
                            FrameRate frameRate = null;
                            // An explicit JSON null is not passed to the enum parser. It leaves
                            // the builder field null, which build() turns into an absent Optional,
                            // just as when the key is missing.
                            if (!childNode.isNull()) {
                                frameRate = mFrameRateParser
                                    .parse(childNode);
                            }
                        builder.frameRate = frameRate;
                            break;
                        // A primitive boolean cannot hold "absent", so a null value is treated as
                        // a contract error. The throw is caught at the bottom of this loop: with
                        // {"ivaEnabled":null,"drm":...} the result has ivaEnabled false and drm
                        // still parsed.
                        case "ivaEnabled":
                            if(childNode.isNull()) {
                                throw new JsonContractException("primitive field ivaEnabled can't be null");
                            }
                            boolean ivaEnabled =
                                SimpleParsers.parsePrimitiveBoolean(childNode);
                            builder.ivaEnabled = ivaEnabled;
                            break;
                        case "compressionStandard":
                            Encode compressionStandard = null;
                            if (!childNode.isNull()) {
                                compressionStandard = mEncodeParser
                                    .parse(childNode);
                            }
                            builder.compressionStandard = compressionStandard;
                            break;
                        case "audioFormat":
                            AudioFormat audioFormat = null;
                            if (!childNode.isNull()) {
                                audioFormat = mAudioFormatSupportedParser
                                    .parse(childNode);
                            }
                            builder.audioFormat = audioFormat;
                            break;
                        case "streamingTechnology":
                            StreamingTechnology streamingTechnology = null;
                            if (!childNode.isNull()) {
                                streamingTechnology = mStreamingTechnologyParser
                                    .parse(childNode);
                            }
                            builder.streamingTechnology = streamingTechnology;
                            break;
                        case "drm":
                            Drm drm = null;
                            if (!childNode.isNull()) {
                                drm = mDrmSupportedParser
                                    .parse(childNode);
                            }
                            builder.drm = drm;
                            break;
                        case "adInsertion":
                            AdInsertion adInsertion = null;
                            if (!childNode.isNull()) {
                                adInsertion = mAdInsertionParser
                                    .parse(childNode);
                            }
                            builder.adInsertion = adInsertion;
                            break;
                        case "thumbnailRepresentation":
                            ThumbnailRepresentation thumbnailRepresentation = null;
                            if (!childNode.isNull()) {
                                thumbnailRepresentation = mThumbnailRepresentationParser
                                    .parse(childNode);
                            }
                            builder.thumbnailRepresentation = thumbnailRepresentation;
                            break;
                        case "assetVideoDefinition":
                            VideoQuality assetVideoDefinition = null;
                            if (!childNode.isNull()) {
                                assetVideoDefinition = mVideoQualitySupportedParser
                                    .parse(childNode);
                            }
                            builder.assetVideoDefinition = assetVideoDefinition;
                            break;
                        // This is the only non-enum field; it follows the same null handling and
                        // goes through the shared string parser.
                        case "duration":
                            String duration = null;
                            if (!childNode.isNull()) {
                                duration = mStringParser
                                    .parse(childNode);
                            }
                            builder.duration = duration;
                            break;
                        case "dynamicRangeFormat":
                            HdrFormat dynamicRangeFormat = null;
                            if (!childNode.isNull()) {
                                dynamicRangeFormat = mHdrFormatParser
                                    .parse(childNode);
                            }
                            builder.dynamicRangeFormat = dynamicRangeFormat;
                            break;
                        case "bitrateAdaptation":
                            BitrateAdaptation bitrateAdaptation = null;
                            if (!childNode.isNull()) {
                                bitrateAdaptation = mBitrateAdaptationParser
                                    .parse(childNode);
                            }
                            builder.bitrateAdaptation = bitrateAdaptation;
                            break;
                        case "videoResolution":
                            VideoResolution videoResolution = null;
                            if (!childNode.isNull()) {
                                videoResolution = mVideoResolutionParser
                                    .parse(childNode);
                            }
                            builder.videoResolution = videoResolution;
                            break;
                        // Keys with no matching case are ignored. Unknown or newer fields
                        // therefore never cause a failure on the tree path.
                        default:
                    }
                } catch (JsonContractException ex) {
                    //Unexpected, just trace and continue so we try to parse as much as possible
                ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing VendedSyeAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }
        // Only JsonContractException is caught inside the loop. An IOException thrown while
        // converting any field leaves the method, and no partial result is returned.
        return builder.build();
    }

        /**
         * Streaming counterpart of the tree-based method. It consumes tokens from the current
         * START_OBJECT through the rest of the object and applies the same per-field rules.
         */
        @SuppressWarnings("IfCanBeSwitch")
        @Nonnull
        private VendedSyeAssetMetadata parseInternal(@Nonnull JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser positioned on the object's START_OBJECT token.
            // checkEqual validates that position before any token is read, and the builder is
            // already created at that point.
            Builder builder = new Builder();
            //The parser must be positioned at the start of the object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each loop test advances the parser by one token and passes it to
            // JsonValidator.isInsideObject to decide whether to keep going.
            JsonToken token;
        while (JsonValidator.isInsideObject((token = parser.nextToken()))) {
                // Any token that is not a field name is passed over. This covers a VALUE_NULL left
                // behind by a null branch, since the null branches below read no further tokens
                // themselves.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // This step moves onto the value, so fieldValue is the value's first token and
                // each child parser starts positioned on the value it has to read.
                parser.nextToken();
                // On this path null is detected by the VALUE_NULL token rather than by inspecting
                // a node. The effect is the same as on the tree path: the builder field stays
                // null.
                final JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "frameRate":
                            FrameRate frameRate = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                frameRate = mFrameRateParser
                                    .parse(parser);
                            }
                            builder.frameRate = frameRate;
                            break;
                        case "ivaEnabled":
                            // Same rule as on the tree path: a null ivaEnabled is reported and
                            // skipped, and the builder keeps false.
                            if (fieldValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field ivaEnabled can't be null");
                            }
                            boolean ivaEnabled = SimpleParsers.parsePrimitiveBoolean(parser);
                            builder.ivaEnabled = ivaEnabled;
                            break;
                        case "compressionStandard":
                            Encode compressionStandard = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                compressionStandard = mEncodeParser
                                    .parse(parser);
                            }
                            builder.compressionStandard = compressionStandard;
                            break;
                        case "audioFormat":
                            AudioFormat audioFormat = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                audioFormat = mAudioFormatSupportedParser
                                    .parse(parser);
                            }
                            builder.audioFormat = audioFormat;
                            break;
                        case "streamingTechnology":
                            StreamingTechnology streamingTechnology = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                streamingTechnology = mStreamingTechnologyParser
                                    .parse(parser);
                            }
                            builder.streamingTechnology = streamingTechnology;
                            break;
                        case "drm":
                            Drm drm = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                drm = mDrmSupportedParser
                                    .parse(parser);
                            }
                            builder.drm = drm;
                            break;
                        case "adInsertion":
                            AdInsertion adInsertion = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                adInsertion = mAdInsertionParser
                                    .parse(parser);
                            }
                            builder.adInsertion = adInsertion;
                            break;
                        case "thumbnailRepresentation":
                            ThumbnailRepresentation thumbnailRepresentation = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                thumbnailRepresentation = mThumbnailRepresentationParser
                                    .parse(parser);
                            }
                            builder.thumbnailRepresentation = thumbnailRepresentation;
                            break;
                        case "assetVideoDefinition":
                            VideoQuality assetVideoDefinition = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                assetVideoDefinition = mVideoQualitySupportedParser
                                    .parse(parser);
                            }
                            builder.assetVideoDefinition = assetVideoDefinition;
                            break;
                        // duration is read through the shared string parser from the current value
                        // token, the same as on the tree path.
                        case "duration":
                            String duration = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                duration = mStringParser
                                    .parse(parser);
                            }
                            builder.duration = duration;
                            break;
                        case "dynamicRangeFormat":
                            HdrFormat dynamicRangeFormat = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                dynamicRangeFormat = mHdrFormatParser
                                    .parse(parser);
                            }
                            builder.dynamicRangeFormat = dynamicRangeFormat;
                            break;
                        case "bitrateAdaptation":
                            BitrateAdaptation bitrateAdaptation = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                bitrateAdaptation = mBitrateAdaptationParser
                                    .parse(parser);
                            }
                            builder.bitrateAdaptation = bitrateAdaptation;
                            break;
                        case "videoResolution":
                            VideoResolution videoResolution = null;
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                videoResolution = mVideoResolutionParser
                                    .parse(parser);
                            }
                            builder.videoResolution = videoResolution;
                            break;
                        default:
                // Unknown keys are skipped whole. skipChildren jumps over a nested object or
                // array, so with {"extra":{"drm":"x"},"drm":"y"} the inner "drm" is never mistaken
                // for a field of this object. For a scalar value it does nothing, and the loop's
                // next token is the following key.
                parser.skipChildren();
            }
                } catch (JsonContractException ex) {
                    // The message names the failing key. Parsing then goes on with the next token,
                    // and the builder field for that key keeps whatever it held before, normally
                    // its default.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing VendedSyeAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // This is reached when the loop stops after the object's tokens. The result holds
            // every field that parsed successfully; the others are absent, or false for
            // ivaEnabled.
            return builder.build();
        }
    }
    /**
     * Instances are equal only when all thirteen fields match. Optionals compare by their
     * contents, so two absent values are equal, and ivaEnabled is boxed before being compared.
     */
    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof VendedSyeAssetMetadata)) {
            return false;
        }
        VendedSyeAssetMetadata other = (VendedSyeAssetMetadata)o;
        // An instance of a subclass can pass the instanceof check, so equality here rests only on
        // the thirteen fields and not on the exact runtime class.
        return Objects.equal(frameRate, other.frameRate) && Objects.equal(ivaEnabled, other.ivaEnabled) && Objects.equal(compressionStandard, other.compressionStandard) && Objects.equal(audioFormat, other.audioFormat) && Objects.equal(streamingTechnology, other.streamingTechnology) && Objects.equal(drm, other.drm) && Objects.equal(adInsertion, other.adInsertion) && Objects.equal(thumbnailRepresentation, other.thumbnailRepresentation) && Objects.equal(assetVideoDefinition, other.assetVideoDefinition) && Objects.equal(duration, other.duration) && Objects.equal(dynamicRangeFormat, other.dynamicRangeFormat) && Objects.equal(bitrateAdaptation, other.bitrateAdaptation) && Objects.equal(videoResolution, other.videoResolution);
    }

    /**
     * Hashes the same thirteen fields that equals compares, so any two equal instances always
     * produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(frameRate, ivaEnabled, compressionStandard, audioFormat, streamingTechnology, drm, adInsertion, thumbnailRepresentation, assetVideoDefinition, duration, dynamicRangeFormat, bitrateAdaptation, videoResolution);
    }

    /**
     * Lists each field with its Optional wrapper as printed, for example drm=Optional.absent()
     * when the value was missing, null or failed to parse.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("frameRate",frameRate).add("ivaEnabled",ivaEnabled).add("compressionStandard",compressionStandard).add("audioFormat",audioFormat).add("streamingTechnology",streamingTechnology).add("drm",drm).add("adInsertion",adInsertion).add("thumbnailRepresentation",thumbnailRepresentation).add("assetVideoDefinition",assetVideoDefinition).add("duration",duration).add("dynamicRangeFormat",dynamicRangeFormat).add("bitrateAdaptation",bitrateAdaptation).add("videoResolution",videoResolution).toString();
    }
};
