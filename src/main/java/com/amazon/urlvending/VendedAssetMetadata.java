/*
 * Turns a JSON object describing a vended asset into an immutable VendedAssetMetadata of fourteen
 * Optional fields, by way of a mutable Builder. Parser accepts either a JsonNode tree or a
 * streaming JsonParser. Each public parse opens a trace span, hands off to the matching
 * parseInternal, and closes the span in a finally block. Both parseInternal variants walk the
 * object's fields, send each known name to a per-type parser held on the Parser instance, store
 * the result on a Builder, and finish with build(). A field whose value fails with
 * JsonContractException is reported and left unset, so one bad field does not abort the rest of
 * the object.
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
import com.amazon.urlvending.types.LiveTimeshifting;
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
 * A data object defining the characteristics of a vended asset.
 * Field names must exactly match the contract.
 */
public class VendedAssetMetadata {
    /**
     * Every field is an Optional so callers can tell an absent value from a present one. Absent
     * covers both a field missing from the JSON and one whose value was JSON null, because the
     * parsers store null for both and the constructor wraps it with fromNullable.
     */
    public final Optional<Drm> drm;
    public final Optional<FrameRate> frameRate;
    public final Optional<AdInsertion> adInsertion;
    public final Optional<Encode> compressionStandard;
    public final Optional<VideoResolution> videoResolution;
    public final Optional<HdrFormat> dynamicRangeFormat;
    public final Optional<String> duration;
    public final Optional<BitrateAdaptation> bitrateAdaptation;
    public final Optional<AudioFormat> audioFormat;
    public final Optional<String> fulfillmentId;
    public final Optional<VideoQuality> assetVideoDefinition;
    public final Optional<LiveTimeshifting> liveTimeshifting;
    public final Optional<StreamingTechnology> streamingTechnology;
    public final Optional<ThumbnailRepresentation> thumbnailRepresentation;

    /**
     * Copies each Builder field at call time, turning null into Optional.absent(). Enum and String
     * values are immutable, so later writes to the Builder do not reach an object already built.
     * The constructor is private, so Builder.build is the only way to create an instance.
     */
    private VendedAssetMetadata(final Builder builder) {
        this.adInsertion = Optional.fromNullable(builder.adInsertion);
        this.compressionStandard = Optional.fromNullable(builder.compressionStandard);
        this.drm = Optional.fromNullable(builder.drm);
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.duration = Optional.fromNullable(builder.duration);
        this.liveTimeshifting = Optional.fromNullable(builder.liveTimeshifting);
        this.videoResolution = Optional.fromNullable(builder.videoResolution);
        this.dynamicRangeFormat = Optional.fromNullable(builder.dynamicRangeFormat);
        this.thumbnailRepresentation = Optional.fromNullable(builder.thumbnailRepresentation);
        this.bitrateAdaptation = Optional.fromNullable(builder.bitrateAdaptation);
        this.audioFormat = Optional.fromNullable(builder.audioFormat);
        this.fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
        this.assetVideoDefinition = Optional.fromNullable(builder.assetVideoDefinition);
        this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
    }

    /**
     * Compares all fourteen Optionals with Objects.equal. Two Optionals match when both are absent
     * or both hold equal values, so a field parsed from JSON null equals one that was never
     * present.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(other instanceof VendedAssetMetadata)) {
            return false;
        }

        final VendedAssetMetadata rhs = (VendedAssetMetadata) other;
        return Objects.equal(this.adInsertion, rhs.adInsertion)
            && Objects.equal(this.compressionStandard, rhs.compressionStandard)
            && Objects.equal(this.drm, rhs.drm)
            && Objects.equal(this.frameRate, rhs.frameRate)
            && Objects.equal(this.duration, rhs.duration)
            && Objects.equal(this.liveTimeshifting, rhs.liveTimeshifting)
            && Objects.equal(this.videoResolution, rhs.videoResolution)
            && Objects.equal(this.dynamicRangeFormat, rhs.dynamicRangeFormat)
            && Objects.equal(this.thumbnailRepresentation, rhs.thumbnailRepresentation)
            && Objects.equal(this.bitrateAdaptation, rhs.bitrateAdaptation)
            && Objects.equal(this.fulfillmentId, rhs.fulfillmentId)
            && Objects.equal(this.assetVideoDefinition, rhs.assetVideoDefinition)
            && Objects.equal(this.audioFormat, rhs.audioFormat)
            && Objects.equal(this.streamingTechnology, rhs.streamingTechnology);
    }

    /**
     * Hashes the same fourteen fields that equals compares, which keeps the equals/hashCode
     * contract. Adding a field to one method without the other would break use as a map key or set
     * member.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.adInsertion,
            this.compressionStandard,
            this.drm,
            this.frameRate,
            this.duration,
            this.liveTimeshifting,
            this.videoResolution,
            this.dynamicRangeFormat,
            this.thumbnailRepresentation,
            this.bitrateAdaptation,
            this.fulfillmentId,
            this.assetVideoDefinition,
            this.audioFormat,
            this.streamingTechnology);
    }

    /**
     * Lists each field under its contract name with its Optional wrapper, so absent values show as
     * absent rather than being left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("adInsertion", this.adInsertion)
            .add("compressionStandard", this.compressionStandard)
            .add("drm", this.drm)
            .add("frameRate", this.frameRate)
            .add("duration", this.duration)
            .add("liveTimeshifting", this.liveTimeshifting)
            .add("videoResolution", this.videoResolution)
            .add("dynamicRangeFormat", this.dynamicRangeFormat)
            .add("thumbnailRepresentation", this.thumbnailRepresentation)
            .add("bitrateAdaptation", this.bitrateAdaptation)
            .add("fulfillmentId", this.fulfillmentId)
            .add("assetVideoDefinition", this.assetVideoDefinition)
            .add("audioFormat", this.audioFormat)
            .add("streamingTechnology", this.streamingTechnology)
            .toString();
    }

    /**
     * Mutable holder with public fields that the Parser fills one field at a time. Any field left
     * untouched stays null and becomes Optional.absent() once built. build() may be called more
     * than once; each call snapshots the current values into a new instance.
     */
    public static class Builder {
        public Drm drm;
        public FrameRate frameRate;
        public AdInsertion adInsertion;
        public Encode compressionStandard;
        public VideoResolution videoResolution;
        public HdrFormat dynamicRangeFormat;
        public String duration;
        public ThumbnailRepresentation thumbnailRepresentation;
        public BitrateAdaptation bitrateAdaptation;
        public AudioFormat audioFormat;
        public String fulfillmentId;
        public VideoQuality assetVideoDefinition;
        public LiveTimeshifting liveTimeshifting;
        public StreamingTechnology streamingTechnology;

        public VendedAssetMetadata build() {
            return new VendedAssetMetadata(this);
        }
    }

    /**
     * Holds one parser per field type, created with the Parser and reused for every parse call
     * made on it. duration and fulfillmentId share the single string parser because both fields
     * are plain strings.
     */
    public static class Parser extends JacksonJsonParserBase<VendedAssetMetadata> {
        private final EnumParser<HdrFormat> mHdrFormatParser = EnumParser.newParser(HdrFormat.class);
        private final EnumParser<Drm> mDrmSupportedParser = EnumParser.newParser(Drm.class);
        private final EnumParser<AdInsertion> mAdInsertionParser = EnumParser.newParser(AdInsertion.class);
        private final EnumParser<AudioFormat> mAudioFormatSupportedParser = EnumParser.newParser(AudioFormat.class);
        private final EnumParser<VideoResolution> mVideoResolutionParser = EnumParser.newParser(VideoResolution.class);
        private final EnumParser<FrameRate> mFrameRateParser = EnumParser.newParser(FrameRate.class);
        private final EnumParser<ThumbnailRepresentation> mThumbnailRepresentationParser = EnumParser.newParser(ThumbnailRepresentation.class);
        private final EnumParser<Encode> mEncodeParser = EnumParser.newParser(Encode.class);
        private final EnumParser<BitrateAdaptation> mBitrateAdaptationParser = EnumParser.newParser(BitrateAdaptation.class);
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser = EnumParser.newParser(StreamingTechnology.class);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
        private final EnumParser<LiveTimeshifting> mLiveTimeshiftingParser = EnumParser.newParser(LiveTimeshifting.class);

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public VendedAssetMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The span is opened before the try so the finally block always has a span to close,
            // even when parseInternal throws IOException or JsonContractException.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object span = serviceTypesProxy.beginTrace("VendedAssetMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(span);
            }
        }

        @Nonnull
        @Override
        public VendedAssetMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same tracing pattern as the tree overload, under a separate span name so tree parses
            // and streaming parses can be told apart.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object span = serviceTypesProxy.beginTrace("VendedAssetMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(span);
            }
        }

        /**
         * Reads a JsonNode tree. Unknown field names fall through to the default case and are
         * ignored, so extra keys in the response neither fail the parse nor appear in the result.
         */
        @Nonnull
        private VendedAssetMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // This check sits outside the per-field try, so whatever it throws reaches the caller
            // instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(node, "VendedAssetMetadata");

            final Builder dataObjectBuilder = new Builder();

            // Parse all fields of the object
            final Iterator<String> iterator = node.fieldNames();
            // Fields are handled in the order the node yields them, not in switch order. Each
            // assignment touches only its own Builder field, so the order does not change the
            // outcome.
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldNode = node.get(fieldName);

                // The try wraps a single field, so a JsonContractException from one value is
                // caught and the loop moves on to the next name with the rest of the Builder
                // intact.
                try {
                    switch (fieldName) {
                        case "adInsertion":
                            // JSON null is checked before calling the enum parser, so an explicit
                            // null stores null rather than being passed to the parser. The
                            // resulting field is absent, the same as if the key were missing.
                            dataObjectBuilder.adInsertion = fieldNode.isNull() ? null : mAdInsertionParser.parse(fieldNode);
                            break;
                        case "drm":
                            dataObjectBuilder.drm = fieldNode.isNull() ? null : mDrmSupportedParser.parse(fieldNode);
                            break;
                        case "duration":
                            dataObjectBuilder.duration = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "dynamicRangeFormat":
                            dataObjectBuilder.dynamicRangeFormat = fieldNode.isNull() ? null : mHdrFormatParser.parse(fieldNode);
                            break;
                        case "videoResolution":
                            dataObjectBuilder.videoResolution = fieldNode.isNull() ? null : mVideoResolutionParser.parse(fieldNode);
                            break;
                        case "frameRate":
                            dataObjectBuilder.frameRate = fieldNode.isNull() ? null : mFrameRateParser.parse(fieldNode);
                            break;
                        case "thumbnailRepresentation":
                            dataObjectBuilder.thumbnailRepresentation = fieldNode.isNull() ? null : mThumbnailRepresentationParser.parse(fieldNode);
                            break;
                        case "compressionStandard":
                            dataObjectBuilder.compressionStandard = fieldNode.isNull() ? null : mEncodeParser.parse(fieldNode);
                            break;
                        case "bitrateAdaptation":
                            dataObjectBuilder.bitrateAdaptation = fieldNode.isNull() ? null : mBitrateAdaptationParser.parse(fieldNode);
                            break;
                        case "audioFormat":
                            dataObjectBuilder.audioFormat = fieldNode.isNull() ? null : mAudioFormatSupportedParser.parse(fieldNode);
                            break;
                        case "fulfillmentId":
                            dataObjectBuilder.fulfillmentId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "assetVideoDefinition":
                            dataObjectBuilder.assetVideoDefinition = fieldNode.isNull() ? null : mVideoQualitySupportedParser.parse(fieldNode);
                            break;
                        case "liveTimeshifting":
                            dataObjectBuilder.liveTimeshifting = fieldNode.isNull() ? null : mLiveTimeshiftingParser.parse(fieldNode);
                            break;
                        case "streamingTechnology":
                            dataObjectBuilder.streamingTechnology = fieldNode.isNull() ? null : mStreamingTechnologyParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The assignment happens only after parse returns, so a failed field keeps
                    // whatever the Builder already held, normally null. For example, if
                    // frameRate's value is rejected, frameRate ends up absent while drm, duration
                    // and later fields are still read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing VendedAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Always returns an object, even when every field failed or the JSON object was empty;
            // in that case all fourteen fields are absent.
            return dataObjectBuilder.build();
        }

        /**
         * Streaming variant: the parser must already sit on the START_OBJECT token of this object
         * when called, and each pass through the loop body consumes one field name and its value.
         */
        @Nonnull
        private VendedAssetMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder dataObjectBuilder = new Builder();

            // verify this is the beginning of an object, and iterate to the first field name, or end object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Steps from START_OBJECT to the first field name, or straight to END_OBJECT for an
            // empty object such as {}, in which case no field is assigned and every field is
            // absent.
            JsonToken currentToken = parser.nextToken();
            while (JsonValidator.isInsideObject(currentToken)) {
                // Tokens other than FIELD_NAME are stepped over one at a time. The loop runs only
                // while JsonValidator.isInsideObject accepts the current token.
                if (currentToken != JsonToken.FIELD_NAME) {
                    currentToken = parser.nextToken();
                    continue;
                }
                // set current field name
                final String fieldName = parser.getCurrentName();

                // move to field value
                parser.nextToken();
                // After this step the parser sits on the value token, which is what both the
                // VALUE_NULL test and the type parsers below read from.
                currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "adInsertion":
                            // If the same name appears twice in the stream, the later occurrence
                            // overwrites the earlier value in the Builder.
                            dataObjectBuilder.adInsertion = currentToken == JsonToken.VALUE_NULL ? null : mAdInsertionParser.parse(parser);
                            break;
                        case "drm":
                            dataObjectBuilder.drm = currentToken == JsonToken.VALUE_NULL ? null : mDrmSupportedParser.parse(parser);
                            break;
                        case "duration":
                            dataObjectBuilder.duration = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "dynamicRangeFormat":
                            dataObjectBuilder.dynamicRangeFormat = currentToken == JsonToken.VALUE_NULL ? null : mHdrFormatParser.parse(parser);
                            break;
                        case "videoResolution":
                            dataObjectBuilder.videoResolution = currentToken == JsonToken.VALUE_NULL ? null : mVideoResolutionParser.parse(parser);
                            break;
                        case "frameRate":
                            dataObjectBuilder.frameRate = currentToken == JsonToken.VALUE_NULL ? null : mFrameRateParser.parse(parser);
                            break;
                        case "thumbnailRepresentation":
                            dataObjectBuilder.thumbnailRepresentation = currentToken == JsonToken.VALUE_NULL ? null : mThumbnailRepresentationParser.parse(parser);
                            break;
                        case "compressionStandard":
                            dataObjectBuilder.compressionStandard = currentToken == JsonToken.VALUE_NULL ? null : mEncodeParser.parse(parser);
                            break;
                        case "bitrateAdaptation":
                            dataObjectBuilder.bitrateAdaptation = currentToken == JsonToken.VALUE_NULL ? null : mBitrateAdaptationParser.parse(parser);
                            break;
                        case "audioFormat":
                            dataObjectBuilder.audioFormat = currentToken == JsonToken.VALUE_NULL ? null : mAudioFormatSupportedParser.parse(parser);
                            break;
                        case "fulfillmentId":
                            dataObjectBuilder.fulfillmentId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "assetVideoDefinition":
                            dataObjectBuilder.assetVideoDefinition = currentToken == JsonToken.VALUE_NULL ? null : mVideoQualitySupportedParser.parse(parser);
                            break;
                        case "liveTimeshifting":
                            dataObjectBuilder.liveTimeshifting = currentToken == JsonToken.VALUE_NULL ? null : mLiveTimeshiftingParser.parse(parser);
                            break;
                        case "streamingTechnology":
                            dataObjectBuilder.streamingTechnology = currentToken == JsonToken.VALUE_NULL ? null : mStreamingTechnologyParser.parse(parser);
                            break;
                        default:
                            // For an unknown field whose value is an object or array, skipChildren
                            // moves the parser to the matching end token, so the nextToken at the
                            // bottom of the loop lands on the next field name. For example,
                            // "extra":{"a":[1,2]} is passed over in one call. For a scalar value
                            // skipChildren does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skipping here keeps the stream aligned after a failure. If the parser is
                    // still on the start of an object or array value, Jackson's skipChildren
                    // advances to its matching end, so the following nextToken does not read the
                    // bad value's contents as fields of this object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing VendedAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

                // end of this object property
                currentToken = parser.nextToken();
            }

            // Returns whatever the Builder holds once the loop stops. The parser is left on the
            // token that ended the loop, not advanced past it, so an enclosing parser can continue
            // from there.
            return dataObjectBuilder.build();
        }
    }
}
