/*
 * Holds optional metadata about a media asset, such as frame rate, DRM, dynamic range, compression
 * standard, streaming protocol and cuepoints, and reads it from a JSON object given either as a
 * parsed tree or as a streaming parser. Both Parser paths fill a mutable Builder field by field
 * and then call build, whose private constructor wraps each builder value with
 * Optional.fromNullable, so a key that is missing, JSON null or failed to parse ends up as an
 * absent Optional. A field whose value breaks its contract is reported through ServiceTypesProxy
 * and the remaining keys are still parsed. Equality, hashing and the string form all cover the
 * same eleven fields.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.BitrateAdaptation;
import com.amazon.urlvending.types.Drm;
import com.amazon.urlvending.types.Encode;
import com.amazon.urlvending.types.FrameRate;
import com.amazon.urlvending.types.HdrFormat;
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

// Contains a set of fields, listed below, and their values
public class VendedAssetMetadata {

    /**
     * Filled by the nested VendedCuepointsAssetMetadata.Parser; absent when the key is missing,
     * null, or its value fails to parse.
     */
    public final Optional<VendedCuepointsAssetMetadata> cuepoints;

    /**
     * Like every field here, this is never null itself, only possibly absent, because the
     * constructor wraps the builder value with Optional.fromNullable.
     */
    public final Optional<Drm> drm;

    // The frame rate of the video asset.
    public final Optional<FrameRate> frameRate;

    // The ID of the fulfillment
    public final Optional<String> fulfillmentId;

    // The main content duration, in milliseconds
    public final Optional<Long> mainContentDurationMs;

    /**
     * Read from the JSON key assetVideoDefinition as a VideoQuality value.
     */
    public final Optional<VideoQuality> assetVideoDefinition;

    /**
     * Read from the JSON key dynamicRangeFormat as an HdrFormat value.
     */
    public final Optional<HdrFormat> dynamicRangeFormat;

    /**
     * Read from the JSON key compressionStandard as an Encode value.
     */
    public final Optional<Encode> compressionStandard;

    /**
     * Read from the JSON key streamingProtocol as a StreamingTechnology value.
     */
    public final Optional<StreamingTechnology> streamingProtocol;

    public final Optional<BitrateAdaptation> bitrateAdaptation;

    // The encoding major version
    public final Optional<String> encodingMajorVersion;

    /**
     * Reachable only through Builder.build. Each builder value is read once here, so changing the
     * builder afterwards does not alter this instance, but objects such as the cuepoints value are
     * shared by reference rather than copied.
     */
    private VendedAssetMetadata(@Nonnull final Builder builder) {
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.encodingMajorVersion = Optional.fromNullable(builder.encodingMajorVersion);
        this.cuepoints = Optional.fromNullable(builder.cuepoints);
        this.drm = Optional.fromNullable(builder.drm);
        this.mainContentDurationMs = Optional.fromNullable(builder.mainContentDurationMs);
        this.bitrateAdaptation = Optional.fromNullable(builder.bitrateAdaptation);
        this.fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
        this.assetVideoDefinition = Optional.fromNullable(builder.assetVideoDefinition);
        this.dynamicRangeFormat = Optional.fromNullable(builder.dynamicRangeFormat);
        this.compressionStandard = Optional.fromNullable(builder.compressionStandard);
        this.streamingProtocol = Optional.fromNullable(builder.streamingProtocol);
    }

    /**
     * Two instances are equal only when all eleven Optional fields are equal; Optional compares
     * the contained values, and two absent Optionals are equal, so two objects parsed from {}
     * compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VendedAssetMetadata)) {
            return false;
        }
        final VendedAssetMetadata o2 = (VendedAssetMetadata) o;
        return Objects.equal(frameRate, o2.frameRate)
                && Objects.equal(encodingMajorVersion, o2.encodingMajorVersion)
                && Objects.equal(cuepoints, o2.cuepoints)
                && Objects.equal(drm, o2.drm)
                && Objects.equal(mainContentDurationMs, o2.mainContentDurationMs)
                && Objects.equal(bitrateAdaptation, o2.bitrateAdaptation)
                && Objects.equal(fulfillmentId, o2.fulfillmentId)
                && Objects.equal(assetVideoDefinition, o2.assetVideoDefinition)
                && Objects.equal(dynamicRangeFormat, o2.dynamicRangeFormat)
                && Objects.equal(compressionStandard, o2.compressionStandard)
                && Objects.equal(streamingProtocol, o2.streamingProtocol);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects hash alike; a new field
     * must be added to both methods together.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(frameRate,
                encodingMajorVersion,
                cuepoints,
                drm,
                mainContentDurationMs,
                bitrateAdaptation,
                fulfillmentId,
                assetVideoDefinition,
                dynamicRangeFormat,
                compressionStandard,
                streamingProtocol);
    }

    /**
     * Prints the Optional wrappers as they are, so absent fields show as absent rather than being
     * left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("frameRate", frameRate)
                .add("encodingMajorVersion", encodingMajorVersion)
                .add("cuepoints", cuepoints)
                .add("drm", drm)
                .add("mainContentDurationMs", mainContentDurationMs)
                .add("bitrateAdaptation", bitrateAdaptation)
                .add("fulfillmentId", fulfillmentId)
                .add("assetVideoDefinition", assetVideoDefinition)
                .add("dynamicRangeFormat", dynamicRangeFormat)
                .add("compressionStandard", compressionStandard)
                .add( "streamingProtocol", streamingProtocol)
                .toString();
    }

    /**
     * Reads one JSON object into a VendedAssetMetadata. The sub-parsers are created once per
     * Parser and reused on every call, and the single string parser serves both fulfillmentId and
     * encodingMajorVersion.
     */
    public static class Parser extends JacksonJsonParserBase<VendedAssetMetadata> {

        private final EnumParser<HdrFormat> mHdrFormatParser = EnumParser
                .newParser(HdrFormat.class);
        private final EnumParser<FrameRate> mFrameRateParser = EnumParser
                .newParser(FrameRate.class);
        private final EnumParser<Drm> mDrmSupportedParser = EnumParser
                .newParser(Drm.class);
        private final EnumParser<Encode> mEncodeParser = EnumParser
                .newParser(Encode.class);
        /**
         * Built in the constructor with the same ObjectMapper that this parser receives, so nested
         * cuepoint objects are read through it too.
         */
        private final VendedCuepointsAssetMetadata.Parser mVendedCuepointsAssetMetadataParser;
        private final EnumParser<BitrateAdaptation> mBitrateAdaptationParser;
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser;
        private final SimpleParsers.StringParser mStringParser;
        private final SimpleParsers.LongParser mLongParser;
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mVendedCuepointsAssetMetadataParser = new VendedCuepointsAssetMetadata.Parser(objectMapper);
            mBitrateAdaptationParser = EnumParser.newParser(BitrateAdaptation.class);
            mStreamingTechnologyParser = EnumParser.newParser(StreamingTechnology.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mLongParser = SimpleParsers.LongParser.INSTANCE;
            mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
        }

        /**
         * Wraps the tree parse in a trace named VendedAssetMetadata:ParseTree; the finally block
         * ends the trace whether parseInternal returns or throws.
         */
        @Nonnull
        @Override
        public VendedAssetMetadata parse(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("VendedAssetMetadata:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Same tracing as the tree overload under the name VendedAssetMetadata:Parse. The parser
         * must already sit on the object's START_OBJECT token when this is called.
         */
        @Nonnull
        @Override
        public VendedAssetMetadata parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("VendedAssetMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private VendedAssetMetadata parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Runs outside the per-field try, so a non-object node is rejected before any key is
            // read and the exception reaches the caller.
            JsonParsingUtils.throwIfNotObject(tree, "VendedAssetMetadata");
            final Builder builder = new Builder();
            // Walks the object's keys in order; keys with no matching case are ignored, and keys
            // that never appear leave the builder field null.
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = tree.get(fieldName);
                try {
                    // The hash picks a candidate case, and the equals check inside each case
                    // confirms the key, since two different strings can share a hash. For example,
                    // {"frameRate": null} sets builder.frameRate to null without calling the enum
                    // parser, and the constructor then turns it into an absent Optional.
                    switch (fieldName.hashCode()) {
                        case -106531371:
                            if (fieldName.equals("dynamicRangeFormat")) {
                                builder.dynamicRangeFormat = fieldValue.isNull() ? null : mHdrFormatParser.parse(fieldValue);
                            }
                            break;
                        case 545057773:
                            if (fieldName.equals("frameRate")) {
                                builder.frameRate = fieldValue.isNull() ? null : mFrameRateParser.parse(fieldValue);
                            }
                            break;
                        case 99743:
                            if (fieldName.equals("drm")) {
                                builder.drm = fieldValue.isNull() ? null : mDrmSupportedParser.parse(fieldValue);
                            }
                            break;
                        case 1341691678:
                            if (fieldName.equals("assetVideoDefinition")) {
                                builder.assetVideoDefinition = fieldValue.isNull() ? null : mVideoQualitySupportedParser.parse(fieldValue);
                            }
                            break;
                        case -1297118950:
                            if (fieldName.equals("streamingProtocol")) {
                                builder.streamingProtocol = fieldValue.isNull() ? null : mStreamingTechnologyParser.parse(fieldValue);
                            }
                            break;
                        case -1957882301:
                            if (fieldName.equals("compressionStandard")) {
                                builder.compressionStandard = fieldValue.isNull() ? null : mEncodeParser.parse(fieldValue);
                            }
                            break;
                        case -1581389358:
                            if (fieldName.equals("encodingMajorVersion")) {
                                builder.encodingMajorVersion = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case -1974059936:
                            if (fieldName.equals("bitrateAdaptation")) {
                                builder.bitrateAdaptation = fieldValue.isNull() ? null : mBitrateAdaptationParser.parse(fieldValue);
                            }
                            break;
                        case 1712872345:
                            if (fieldName.equals("fulfillmentId")) {
                                builder.fulfillmentId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            }
                            break;
                        case 1918898938:
                            if (fieldName.equals("mainContentDurationMs")) {
                                builder.mainContentDurationMs = fieldValue.isNull() ? null : mLongParser.parse(fieldValue);
                            }
                            break;
                        case 1956785366:
                            if (fieldName.equals("cuepoints")) {
                                builder.cuepoints = fieldValue.isNull() ? null
                                        : mVendedCuepointsAssetMetadataParser.parse(fieldValue);
                            }
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught, so a bad value affects just this key:
                    // it is reported, the builder keeps what it already held for that field, and
                    // the loop moves on. An IOException is not caught and ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing VendedAssetMetadata so we may drop this from the response (if field was required). Will" +
                                    " try to continue parsing.");
                }
            }
            // Always returns an object, even for {}, where every field is absent.
            return builder.build();
        }

        @Nonnull
        private VendedAssetMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The current token is checked against START_OBJECT before any token is consumed, so
            // the caller has to position the parser on the opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken nextToken = parser.nextToken();
                // Each pass advances one token, and the loop ends as soon as isInsideObject
                // rejects it, leaving the parser on that token for the caller.
                if (!JsonValidator.isInsideObject(nextToken)) {
                    break;
                }
                // Only FIELD_NAME tokens start work; any other token seen at this level is passed
                // over.
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so fieldToken can be tested for VALUE_NULL and the
                // sub-parser starts on the value's first token.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    // Same hash-then-equals dispatch as the tree path. Here a key repeated in the
                    // stream is assigned again, so the later value wins, and a later null clears
                    // an earlier one.
                    switch (fieldName.hashCode()) {
                        case -106531371:
                            if (fieldName.equals("dynamicRangeFormat")) {
                                builder.dynamicRangeFormat = (fieldToken == JsonToken.VALUE_NULL) ? null : mHdrFormatParser.parse(parser);
                                // continue bypasses the skipChildren call after the switch, which
                                // is only for values that no case read.
                                continue;
                            }
                            break;
                        case 545057773:
                            if (fieldName.equals("frameRate")) {
                                builder.frameRate = (fieldToken == JsonToken.VALUE_NULL) ? null : mFrameRateParser.parse(parser);
                                continue;
                            }
                            break;
                        case 99743:
                            if (fieldName.equals("drm")) {
                                builder.drm = (fieldToken == JsonToken.VALUE_NULL) ? null : mDrmSupportedParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1341691678:
                            if (fieldName.equals("assetVideoDefinition")) {
                                builder.assetVideoDefinition = (fieldToken == JsonToken.VALUE_NULL) ? null : mVideoQualitySupportedParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1297118950:
                            if (fieldName.equals("streamingProtocol")) {
                                builder.streamingProtocol = (fieldToken == JsonToken.VALUE_NULL) ? null : mStreamingTechnologyParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1957882301:
                            if (fieldName.equals("compressionStandard")) {
                                builder.compressionStandard = (fieldToken == JsonToken.VALUE_NULL) ? null : mEncodeParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1581389358:
                            if (fieldName.equals("encodingMajorVersion")) {
                                builder.encodingMajorVersion = (fieldToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1974059936:
                            if (fieldName.equals("bitrateAdaptation")) {
                                builder.bitrateAdaptation = (fieldToken == JsonToken.VALUE_NULL) ? null : mBitrateAdaptationParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1712872345:
                            if (fieldName.equals("fulfillmentId")) {
                                builder.fulfillmentId = (fieldToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1918898938:
                            if (fieldName.equals("mainContentDurationMs")) {
                                builder.mainContentDurationMs = (fieldToken == JsonToken.VALUE_NULL) ? null : mLongParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1956785366:
                            if (fieldName.equals("cuepoints")) {
                                builder.cuepoints = (fieldToken == JsonToken.VALUE_NULL) ? null
                                        : mVendedCuepointsAssetMetadataParser.parse(parser);
                                continue;
                            }
                            break;
                        // Keys with no case, and hash matches whose equals check fails, both break
                        // out of the switch to the skip below, so the parser never mistakes the
                        // inner tokens of an unread object or array for this object's keys.
                        default:
                            break;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (final JsonContractException ex) {
                    // Tries to move past the failed value before reporting; skipChildren only
                    // advances when the current token opens an object or array and does nothing on
                    // a scalar.
                    parser.skipChildren();
                    // Reports the failure and keeps parsing later keys; the builder field keeps
                    // whatever it held before this key.
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing VendedAssetMetadata so we may drop this from the response (if field was required). Will" +
                                    " try to continue parsing.");
                }
            }
            // Reached once the loop leaves the object, so the returned value reflects every key
            // read up to that point.
            return builder.build();
        }
    }

    /**
     * Mutable holder with public nullable fields, where null means absent in the built object. The
     * parsers fill it, and callers may also set fields directly before calling build.
     */
    public static class Builder {

        public HdrFormat dynamicRangeFormat;
        public Encode compressionStandard;
        public FrameRate frameRate;
        public StreamingTechnology streamingProtocol;
        public VideoQuality assetVideoDefinition;
        public VendedCuepointsAssetMetadata cuepoints;
        /**
         * A boxed Long, so null can stand for absent; the parsers fill it through
         * SimpleParsers.LongParser.
         */
        public Long mainContentDurationMs;
        public Drm drm;
        public String fulfillmentId;
        public BitrateAdaptation bitrateAdaptation;
        public String encodingMajorVersion;

        /**
         * Each call creates a new instance from the current field values, so one builder can
         * produce several objects.
         */
        public VendedAssetMetadata build() {
            return new VendedAssetMetadata(this);
        }
    }
}
