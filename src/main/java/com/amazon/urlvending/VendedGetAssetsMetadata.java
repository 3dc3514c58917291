/*
 * Holds one set of media stream attributes: nine optional enum values and two booleans, filled in
 * by a mutable Builder and frozen into public final fields. The nested Parser reads the same JSON
 * object two ways, from a JsonNode tree or from a streaming JsonParser, and each public parse
 * wraps a private parseInternal in a trace begin/end pair. In both paths a JSON null on an enum
 * field leaves it absent, while a null on either boolean raises a JsonContractException. That
 * exception is caught per field and reported, so one bad field never aborts the object and the
 * field keeps its default. Equality, hashing and toString all cover the same eleven fields.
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
import com.amazon.urlvending.types.Encode;
import com.amazon.urlvending.types.FrameRate;
import com.amazon.urlvending.types.HdrFormat;
import com.amazon.urlvending.types.LiveTimeshifting;
import com.amazon.urlvending.types.StreamingTechnology;
import com.amazon.urlvending.types.VideoQuality;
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
 * Instances are built only through Builder.build(), since the constructor is private. Every field
 * is public and final and set once there.
 */
public class VendedGetAssetsMetadata {
    /**
     * Absent when the key was missing, was JSON null, was rejected by the enum parser, or the enum
     * parser returned null; the same holds for each Optional field below.
     */
    public final Optional<AudioFormat> audioFormat;
    public final Optional<LiveTimeshifting> liveTimeshifting;
    public final Optional<StreamingTechnology> streamingTechnology;
    public final Optional<FrameRate> frameRate;
    public final Optional<AdInsertion> adInsertion;
    /**
     * Primitive, so a missing key or a rejected null both leave it false. A caller cannot tell
     * "not sent" from "false".
     */
    public final boolean isCardStitchedManifestUrl;
    public final Optional<HdrFormat> dynamicRange;
    public final Optional<BitrateAdaptation> bitrateAdaption;
    public final Optional<VideoQuality> videoQuality;
    public final Optional<Encode> compressionStandard;
    public final boolean staticStitchedManifestDelivered;

    /**
     * Wraps each nullable builder field in Optional.fromNullable, so null becomes absent. The two
     * booleans are copied as they are. The instance keeps no reference to the builder, so later
     * changes to the builder do not reach objects already built.
     */
    private VendedGetAssetsMetadata(@Nonnull final Builder builder) {
        this.audioFormat = Optional.fromNullable(builder.audioFormat);
        this.liveTimeshifting = Optional.fromNullable(builder.liveTimeshifting);
        this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.adInsertion = Optional.fromNullable(builder.adInsertion);
        this.isCardStitchedManifestUrl = builder.isCardStitchedManifestUrl;
        this.dynamicRange = Optional.fromNullable(builder.dynamicRange);
        this.bitrateAdaption = Optional.fromNullable(builder.bitrateAdaption);
        this.videoQuality = Optional.fromNullable(builder.videoQuality);
        this.compressionStandard = Optional.fromNullable(builder.compressionStandard);
        this.staticStitchedManifestDelivered = builder.staticStitchedManifestDelivered;
    }

    @Override
     public boolean equals(final Object obj) {
        // Identity shortcut; it also covers comparing an instance with itself when fields hold
        // equal Optionals.
        if (obj == this) {
          return true;
        }
        // Uses instanceof, so a null argument falls into this branch and returns false.
        if (!(obj instanceof VendedGetAssetsMetadata)) {
          return false;
        }
        final VendedGetAssetsMetadata that = (VendedGetAssetsMetadata) obj;
        // Guava Optionals compare by their contained values, and absent equals absent. The two
        // booleans are autoboxed here and compared by value.
        return Objects.equal(this.audioFormat, that.audioFormat)
            && Objects.equal(this.liveTimeshifting, that.liveTimeshifting)
            && Objects.equal(this.streamingTechnology, that.streamingTechnology)
            && Objects.equal(this.frameRate, that.frameRate)
            && Objects.equal(this.adInsertion, that.adInsertion)
            && Objects.equal(this.isCardStitchedManifestUrl, that.isCardStitchedManifestUrl)
            && Objects.equal(this.dynamicRange, that.dynamicRange)
            && Objects.equal(this.bitrateAdaption, that.bitrateAdaption)
            && Objects.equal(this.videoQuality, that.videoQuality)
            && Objects.equal(this.compressionStandard, that.compressionStandard)
            && Objects.equal(this.staticStitchedManifestDelivered, that.staticStitchedManifestDelivered);
      }

      @Override
      public int hashCode() {
        // Hashes exactly the eleven fields that equals compares, in declaration order, so equal
        // instances always get equal hash codes.
        return Objects.hashCode(this.audioFormat, this.liveTimeshifting, this.streamingTechnology,
                this.frameRate, this.adInsertion, this.isCardStitchedManifestUrl, this.dynamicRange,
                this.bitrateAdaption, this.videoQuality, this.compressionStandard, this.staticStitchedManifestDelivered);
      }

      @Override
      public String toString() {
        // Guava Optional prints as Optional.of(value) or Optional.absent(), so the output shows
        // absent fields rather than omitting them.
        return MoreObjects.toStringHelper(this)
            .add("audioFormat", audioFormat)
            .add("liveTimeshifting", liveTimeshifting)
            .add("streamingTechnology", streamingTechnology)
            .add("frameRate", frameRate)
            .add("adInsertion", adInsertion)
            .add("isCardStitchedManifestUrl", isCardStitchedManifestUrl)
            .add("dynamicRange", dynamicRange)
            .add("bitrateAdaption", bitrateAdaption)
            .add("videoQuality", videoQuality)
            .add("compressionStandard", compressionStandard)
            .add("staticStitchedManifestDelivered", staticStitchedManifestDelivered)
            .toString();
      }

    /**
     * Mutable staging object with public fields and no validation. Null means "not set" and is
     * turned into absent by the constructor. Each call to build() returns a new instance, so one
     * builder can produce several.
     */
    public static class Builder {
        public AudioFormat audioFormat;
        public LiveTimeshifting liveTimeshifting;
        public StreamingTechnology streamingTechnology;
        public FrameRate frameRate;
        public AdInsertion adInsertion;
        public boolean isCardStitchedManifestUrl;
        public HdrFormat dynamicRange;
        public BitrateAdaptation bitrateAdaption;
        public VideoQuality videoQuality;
        public Encode compressionStandard;
        public boolean staticStitchedManifestDelivered;

        public Builder() {
        }

        /**
         * Takes a snapshot of the current field values. Later writes to the builder do not affect
         * the returned object.
         */
        public VendedGetAssetsMetadata build() {
            return new VendedGetAssetsMetadata(this);
        }
    }

    /**
     * Turns a JSON object into VendedGetAssetsMetadata, through either a tree node or a streaming
     * parser. Each Parser instance holds its own set of enum parsers, one per enum type.
     */
    public static class Parser extends JacksonJsonParserBase<VendedGetAssetsMetadata> {
        /**
         * Each EnumParser is bound to one enum class. Its result is wrapped in
         * Optional.fromNullable at every call site, so a null return is tolerated and stored as
         * absent.
         */
        private final EnumParser<HdrFormat> mHdrFormatParser = EnumParser.newParser(HdrFormat.class);
        private final EnumParser<FrameRate> mFrameRateParser = EnumParser.newParser(FrameRate.class);
        private final EnumParser<Encode> mEncodeParser = EnumParser.newParser(Encode.class);
        private final EnumParser<AdInsertion> mAdInsertionParser = EnumParser.newParser(AdInsertion.class);
        private final EnumParser<BitrateAdaptation> mBitrateAdaptationParser = EnumParser.newParser(BitrateAdaptation.class);
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser = EnumParser.newParser(StreamingTechnology.class);
        private final EnumParser<AudioFormat> mAudioFormatSupportedParser = EnumParser.newParser(AudioFormat.class);
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
        private final EnumParser<LiveTimeshifting> mLiveTimeshiftingParser= EnumParser.newParser(LiveTimeshifting.class);

        /**
         * The mapper goes to JacksonJsonParserBase. This class reads it nowhere itself.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public VendedGetAssetsMetadata parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The same proxy singleton is used for tracing and for reporting field-level contract
            // failures in parseInternal.
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The label "ParseTree" marks the tree path, and the streaming overload uses "Parse",
            // so traces show which input form was used.
            final Object beginTrace = typesProxy.beginTrace("VendedGetAssetsMetadata:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                typesProxy.endTrace(beginTrace);
            }
        }

        @Override
        @Nonnull
        public VendedGetAssetsMetadata parse(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // Same pattern as the tree overload, with a different trace label; the begin handle
            // must be passed back to endTrace.
            final Object beginTrace = typesProxy.beginTrace("VendedGetAssetsMetadata:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                // Runs on both normal return and exception, keeping every beginTrace paired with
                // an endTrace.
                typesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private VendedGetAssetsMetadata parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Checked before the builder is created, so the object check runs ahead of any field
            // access. The checks below all assume jsonNode is an object with named fields.
            JsonParsingUtils.throwIfNotObject(jsonNode, "VendedGetAssetsMetadata");
            VendedGetAssetsMetadata.Builder builder = new VendedGetAssetsMetadata.Builder();

            // Keys are matched exactly and case-sensitively. Unknown keys match no case and are
            // ignored, and the tree form needs no skipping because there is no cursor to move past
            // them.
            final Iterator<String> jsonNodeFieldNames = jsonNode.fieldNames();
            while (jsonNodeFieldNames.hasNext()) {
                final String fieldName = jsonNodeFieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                // The try is inside the loop, so a JsonContractException affects only the current
                // field. An IOException is not caught and ends the whole parse.
                try {
                    switch (fieldName) {
                        case "audioFormat":
                            final Optional<AudioFormat> audioFormat1;
                            // A JSON null becomes absent without calling the enum parser. Any
                            // other node, even one of the wrong type, goes to
                            // mAudioFormatSupportedParser.
                            if (fieldNode.isNull()) {
                                audioFormat1 = Optional.absent();
                            } else {
                                audioFormat1 = Optional.fromNullable(mAudioFormatSupportedParser.parse(fieldNode));
                            }
                            // orNull turns absent back into null, the builder's "not set" value,
                            // which the constructor wraps again.
                            builder.audioFormat = audioFormat1.orNull();
                            break;
                        // Same null-to-absent pattern as audioFormat, using the LiveTimeshifting
                        // parser.
                        case "liveTimeshifting":
                            final Optional<LiveTimeshifting> liveTimeshifting1;
                            if (fieldNode.isNull()) {
                                liveTimeshifting1 = Optional.absent();
                            } else {
                                liveTimeshifting1 = Optional.fromNullable(mLiveTimeshiftingParser.parse(fieldNode));
                            }
                            builder.liveTimeshifting = liveTimeshifting1.orNull();
                            break;
                        // Same pattern, with the StreamingTechnology parser.
                        case "streamingTechnology":
                            final Optional<StreamingTechnology> streamingTechnology1;
                            if (fieldNode.isNull()) {
                                streamingTechnology1 = Optional.absent();
                            } else {
                                streamingTechnology1 = Optional.fromNullable(mStreamingTechnologyParser.parse(fieldNode));
                            }
                            builder.streamingTechnology = streamingTechnology1.orNull();
                            break;
                        // Same pattern, with the FrameRate parser.
                        case "frameRate":
                            final Optional<FrameRate> frameRate;
                            if (fieldNode.isNull()) {
                                frameRate = Optional.absent();
                            } else {
                                frameRate = Optional.fromNullable(mFrameRateParser.parse(fieldNode));
                            }
                            builder.frameRate = frameRate.orNull();
                            break;
                        // Same pattern, with the AdInsertion parser.
                        case "adInsertion":
                            final Optional<AdInsertion> adInsertion;
                            if (fieldNode.isNull()) {
                                adInsertion = Optional.absent();
                            } else {
                                adInsertion = Optional.fromNullable(mAdInsertionParser.parse(fieldNode));
                            }
                            builder.adInsertion = adInsertion.orNull();
                            break;
                        // A primitive boolean cannot hold null, so a JSON null is turned into a
                        // contract exception. The catch below logs it, and the builder keeps
                        // false.
                        case "isCardStitchedManifestUrl":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field isCardStitchedManifestUrl can't be null");
                            } else {
                                // Any parse failure thrown as JsonContractException here is also
                                // caught per field, leaving the builder value unchanged.
                                builder.isCardStitchedManifestUrl = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            }
                            break;
                        // The JSON key "dynamicRange" maps to the HdrFormat enum; the key name and
                        // the type name differ.
                        case "dynamicRange":
                            final Optional<HdrFormat> hdrFormat1;
                            if (fieldNode.isNull()) {
                                hdrFormat1 = Optional.absent();
                            } else {
                                hdrFormat1 = Optional.fromNullable(mHdrFormatParser.parse(fieldNode));
                            }
                            builder.dynamicRange = hdrFormat1.orNull();
                            break;
                        // The key is spelled "bitrateAdaption" while the enum is
                        // BitrateAdaptation. Only this exact key spelling is matched.
                        case "bitrateAdaption":
                            final Optional<BitrateAdaptation> bitrateAdaptation;
                            if (fieldNode.isNull()) {
                                bitrateAdaptation = Optional.absent();
                            } else {
                                bitrateAdaptation = Optional.fromNullable(mBitrateAdaptationParser.parse(fieldNode));
                            }
                            builder.bitrateAdaption = bitrateAdaptation.orNull();
                            break;
                        // Same pattern, with the VideoQuality parser.
                        case "videoQuality":
                            final Optional<VideoQuality> videoQuality;
                            if (fieldNode.isNull()) {
                                videoQuality = Optional.absent();
                            } else {
                                videoQuality = Optional.fromNullable(mVideoQualitySupportedParser.parse(fieldNode));
                            }
                            builder.videoQuality = videoQuality.orNull();
                            break;
                        // The key "compressionStandard" maps to the Encode enum.
                        case "compressionStandard":
                            final Optional<Encode> compressionStandard;
                            if (fieldNode.isNull()) {
                                compressionStandard = Optional.absent();
                            } else {
                                compressionStandard = Optional.fromNullable(mEncodeParser.parse(fieldNode));
                            }
                            builder.compressionStandard = compressionStandard.orNull();
                            break;
                        // Same null rule as isCardStitchedManifestUrl: null is reported and the
                        // field stays false.
                        case "staticStitchedManifestDelivered":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field staticStitchedManifestDelivered can't be null");
                            } else {
                                builder.staticStitchedManifestDelivered = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            }
                            break;
                    }
                } catch (JsonContractException jce) {
                    // The failure is reported with the field name and parsing moves on to the next
                    // key. The field keeps whatever the builder held before, null or false.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing VendedGetAssetsMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Always returns an object, even when every field failed or the JSON object was empty,
            // in which case all Optionals are absent and both booleans are false.
            return builder.build();

        }

        @Nonnull
        private VendedGetAssetsMetadata parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // The builder starts with every field null or false, so unmatched or failed fields end
            // up absent or false.
            VendedGetAssetsMetadata.Builder builder = new VendedGetAssetsMetadata.Builder();
            // Precondition: the caller must have advanced the parser so its current token is
            // START_OBJECT. This method does not advance to it itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass moves the cursor one token and stops once isInsideObject reports the
            // object has ended.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken currentToken = jsonParser.getCurrentToken();
                // Only FIELD_NAME tokens start a field. Any other token reaching here is passed
                // over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name to its value, so each value parser below starts on the
                // value token. fieldTokenType is read once here and used for the null checks.
                jsonParser.nextToken();
                final JsonToken fieldTokenType = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "audioFormat":
                            final Optional<AudioFormat> audioFormat1;
                            // Unlike the tree path, the null test looks at the token type,
                            // VALUE_NULL, before the enum parser is called.
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                audioFormat1 = Optional.absent();
                            } else {
                                // Reads from the shared cursor, so the parser's position
                                // afterwards decides where the next nextToken lands.
                                audioFormat1 = Optional.fromNullable(mAudioFormatSupportedParser.parse(jsonParser));
                            }
                            builder.audioFormat = audioFormat1.orNull();
                            break;
                        // Same streaming pattern as audioFormat, with the LiveTimeshifting parser.
                        case "liveTimeshifting":
                            final Optional<LiveTimeshifting> liveTimeshifting1;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                liveTimeshifting1 = Optional.absent();
                            } else {
                                liveTimeshifting1 = Optional.fromNullable(mLiveTimeshiftingParser.parse(jsonParser));
                            }
                            builder.liveTimeshifting = liveTimeshifting1.orNull();
                            break;
                        // Same pattern, with the StreamingTechnology parser.
                        case "streamingTechnology":
                            final Optional<StreamingTechnology> streamingTechnology1;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                streamingTechnology1 = Optional.absent();
                            } else {
                                streamingTechnology1 = Optional.fromNullable(mStreamingTechnologyParser.parse(jsonParser));
                            }
                            builder.streamingTechnology = streamingTechnology1.orNull();
                            break;
                        // Same pattern, with the FrameRate parser.
                        case "frameRate":
                            final Optional<FrameRate> frameRate;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                frameRate = Optional.absent();
                            } else {
                                frameRate = Optional.fromNullable(mFrameRateParser.parse(jsonParser));
                            }
                            builder.frameRate = frameRate.orNull();
                            break;
                        // Same pattern, with the AdInsertion parser.
                        case "adInsertion":
                            final Optional<AdInsertion> adInsertion;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                adInsertion = Optional.absent();
                            } else {
                                adInsertion = Optional.fromNullable(mAdInsertionParser.parse(jsonParser));
                            }
                            builder.adInsertion = adInsertion.orNull();
                            break;
                        // A VALUE_NULL token is rejected as a contract exception and caught below,
                        // leaving false in the builder.
                        case "isCardStitchedManifestUrl":
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field isCardStitchedManifestUrl can't be null");
                            } else {
                                builder.isCardStitchedManifestUrl = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            }
                            break;
                        // "dynamicRange" is parsed with the HdrFormat parser, matching the tree
                        // path.
                        case "dynamicRange":
                            final Optional<HdrFormat> hdrFormat1;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                hdrFormat1 = Optional.absent();
                            } else {
                                hdrFormat1 = Optional.fromNullable(mHdrFormatParser.parse(jsonParser));
                            }
                            builder.dynamicRange = hdrFormat1.orNull();
                            break;
                        // Matches only the key spelled "bitrateAdaption", as in the tree path.
                        case "bitrateAdaption":
                            final Optional<BitrateAdaptation> bitrateAdaptation;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                bitrateAdaptation = Optional.absent();
                            } else {
                                bitrateAdaptation = Optional.fromNullable(mBitrateAdaptationParser.parse(jsonParser));
                            }
                            builder.bitrateAdaption = bitrateAdaptation.orNull();
                            break;
                        // Same pattern, with the VideoQuality parser.
                        case "videoQuality":
                            final Optional<VideoQuality> videoQuality;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                videoQuality = Optional.absent();
                            } else {
                                videoQuality = Optional.fromNullable(mVideoQualitySupportedParser.parse(jsonParser));
                            }
                            builder.videoQuality = videoQuality.orNull();
                            break;
                        // "compressionStandard" uses the Encode parser.
                        case "compressionStandard":
                            final Optional<Encode> compressionStandard;
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                compressionStandard = Optional.absent();
                            } else {
                                compressionStandard = Optional.fromNullable(mEncodeParser.parse(jsonParser));
                            }
                            builder.compressionStandard = compressionStandard.orNull();
                            break;
                        // Same null rule as the other boolean, so a null leaves false.
                        case "staticStitchedManifestDelivered":
                            if (fieldTokenType == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field staticStitchedManifestDelivered can't be null");
                            } else {
                                builder.staticStitchedManifestDelivered = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            }
                            break;
                        // Unlike the tree path, unknown keys need explicit handling here, because
                        // their value tokens are still on the stream.
                        default:
                            // For an object or array value, skipChildren moves to its matching end
                            // token so nested field names are not read as fields of this object;
                            // for a scalar value nothing moves. If a key repeats, each occurrence
                            // is processed and the last successful one wins.
                            jsonParser.skipChildren();
                            continue;
                    }
                } catch (JsonContractException jce) {
                    // Same per-field reporting as the tree path. The loop then carries on from the
                    // parser's current position.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing VendedGetAssetsMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns whatever the builder collected, with defaults for anything missing or
            // rejected.
            return builder.build();
        }
    }
}
