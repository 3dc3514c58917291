/*
 * Holds the optional playback attributes of one asset as an immutable value and reads it from
 * JSON, either from a Jackson tree or from a Jackson streaming parser. Both parse paths fill a
 * mutable Builder one field at a time and end with build(), which wraps each builder field in a
 * Guava Optional, so a field that was omitted, sent as JSON null or failed to parse becomes
 * absent. Each public parse call opens a trace on the shared ServiceTypesProxy and closes it when
 * parsing ends. A field whose value breaks its contract is reported through that proxy instead of
 * failing the whole object, and unknown field names are ignored.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Representation of the rapidRecapAssetMetadata object.
 *
 * A RapidRecapAssetMetadata object represents the metadata for a specific asset.
 */
public class RapidRecapAssetMetadata {

    /**
     * Each attribute is absent when the matching builder field was still null at build time;
     * equals, hashCode and toString all cover the same eleven fields in the same order.
     */
    public final com.google.common.base.Optional<com.amazon.urlvending.types.FrameRate> frameRate;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.HdrFormat> dynamicRange;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.Encode> compressionStandard;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.ThumbnailRepresentation> thumbnailRepresentation;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.VideoQuality> videoDefinition;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.AudioFormat> audioFormat;
    /**
     * Kept as the raw JSON string; nothing here checks its unit or format.
     */
    public final com.google.common.base.Optional<java.lang.String> duration;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.StreamingTechnology> streamingTechnology;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.BitrateAdaptation> bitrateAdaptation;
    public final com.google.common.base.Optional<com.amazon.urlvending.types.Drm> drm;
    /**
     * Parsed by the same string parser instance as duration, so no format check on the value
     * happens in this class.
     */
    public final com.google.common.base.Optional<java.lang.String> assetUuid;

    /**
     * fromNullable turns each null builder field into Optional.absent(). The builder's values are
     * read once here, so assigning to builder fields after build() does not change this object.
     */
    private RapidRecapAssetMetadata(@Nonnull final Builder builder) {
        this.frameRate = com.google.common.base.Optional.fromNullable(builder.frameRate);
        this.dynamicRange = com.google.common.base.Optional.fromNullable(builder.dynamicRange);
        this.compressionStandard = com.google.common.base.Optional.fromNullable(builder.compressionStandard);
        this.thumbnailRepresentation = com.google.common.base.Optional.fromNullable(builder.thumbnailRepresentation);
        this.videoDefinition = com.google.common.base.Optional.fromNullable(builder.videoDefinition);
        this.audioFormat = com.google.common.base.Optional.fromNullable(builder.audioFormat);
        this.duration = com.google.common.base.Optional.fromNullable(builder.duration);
        this.streamingTechnology = com.google.common.base.Optional.fromNullable(builder.streamingTechnology);
        this.bitrateAdaptation = com.google.common.base.Optional.fromNullable(builder.bitrateAdaptation);
        this.drm = com.google.common.base.Optional.fromNullable(builder.drm);
        this.assetUuid = com.google.common.base.Optional.fromNullable(builder.assetUuid);
    }

    /**
     * Objects.equal compares the Optionals, and Guava Optionals compare their contained values.
     * Two objects parsed from payloads that differ only in unknown fields therefore compare equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RapidRecapAssetMetadata)) {
            return false;
        }

        final RapidRecapAssetMetadata that = (RapidRecapAssetMetadata) other;
        return Objects.equal(this.frameRate, that.frameRate)
           && Objects.equal(this.dynamicRange, that.dynamicRange)
           && Objects.equal(this.compressionStandard, that.compressionStandard)
           && Objects.equal(this.thumbnailRepresentation, that.thumbnailRepresentation)
           && Objects.equal(this.videoDefinition, that.videoDefinition)
           && Objects.equal(this.audioFormat, that.audioFormat)
           && Objects.equal(this.duration, that.duration)
           && Objects.equal(this.streamingTechnology, that.streamingTechnology)
           && Objects.equal(this.bitrateAdaptation, that.bitrateAdaptation)
           && Objects.equal(this.drm, that.drm)
           && Objects.equal(this.assetUuid, that.assetUuid);

    }

    /**
     * Uses the same eleven fields as equals, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(frameRate, dynamicRange, compressionStandard, thumbnailRepresentation, videoDefinition, audioFormat, duration, streamingTechnology, bitrateAdaptation, drm, assetUuid);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("frameRate", frameRate)
                .add("dynamicRange", dynamicRange)
                .add("compressionStandard", compressionStandard)
                .add("thumbnailRepresentation", thumbnailRepresentation)
                .add("videoDefinition", videoDefinition)
                .add("audioFormat", audioFormat)
                .add("duration", duration)
                .add("streamingTechnology", streamingTechnology)
                .add("bitrateAdaptation", bitrateAdaptation)
                .add("drm", drm)
                .add("assetUuid", assetUuid)
            .toString();
    }

    /**
     * For creating the {@link RapidRecapAssetMetadata} object in a safe and readable way.
     */
    public static class Builder {
        /**
         * Builder fields are public and nullable, and the parsers assign them directly; null means
         * the attribute will be absent in the built object.
         */
        public com.amazon.urlvending.types.FrameRate frameRate;
        public com.amazon.urlvending.types.HdrFormat dynamicRange;
        public com.amazon.urlvending.types.Encode compressionStandard;
        public com.amazon.urlvending.types.ThumbnailRepresentation thumbnailRepresentation;
        public com.amazon.urlvending.types.VideoQuality videoDefinition;
        public com.amazon.urlvending.types.AudioFormat audioFormat;
        public java.lang.String duration;
        public com.amazon.urlvending.types.StreamingTechnology streamingTechnology;
        public com.amazon.urlvending.types.BitrateAdaptation bitrateAdaptation;
        public com.amazon.urlvending.types.Drm drm;
        public java.lang.String assetUuid;

        public Builder() {
        }


        /**
         * Constructs a {@link RapidRecapAssetMetadata} object from the state of this builder.
         *
         * @return A new instance of {@link RapidRecapAssetMetadata} populated with the state of this builder.
         */
        public RapidRecapAssetMetadata build() {
            // Each call makes a new instance from the builder's current state, so a builder can be
            // reused or changed after building.
            return new RapidRecapAssetMetadata(this);
        }
    }

    /**
     * JSON parser for the {@link RapidRecapAssetMetadata} type.
     */
    public static class Parser extends JacksonJsonParserBase<RapidRecapAssetMetadata> {       
        /**
         * One enum parser per attribute type, created once per Parser instance and reused by every
         * parse call on it.
         */
        private final EnumParser<com.amazon.urlvending.types.HdrFormat> mHdrFormatParser = EnumParser.newParser(com.amazon.urlvending.types.HdrFormat.class);
        private final EnumParser<com.amazon.urlvending.types.FrameRate> mFrameRateParser = EnumParser.newParser(com.amazon.urlvending.types.FrameRate.class);
        private final EnumParser<com.amazon.urlvending.types.Drm> mDrmSupportedParser = EnumParser.newParser(com.amazon.urlvending.types.Drm.class);
        private final EnumParser<com.amazon.urlvending.types.ThumbnailRepresentation> mThumbnailRepresentationParser = EnumParser.newParser(com.amazon.urlvending.types.ThumbnailRepresentation.class);
        private final EnumParser<com.amazon.urlvending.types.Encode> mEncodeParser = EnumParser.newParser(com.amazon.urlvending.types.Encode.class);
        private final EnumParser<com.amazon.urlvending.types.BitrateAdaptation> mBitrateAdaptationParser = EnumParser.newParser(com.amazon.urlvending.types.BitrateAdaptation.class);
        private final EnumParser<com.amazon.urlvending.types.StreamingTechnology> mStreamingTechnologyParser = EnumParser.newParser(com.amazon.urlvending.types.StreamingTechnology.class);
        private final EnumParser<com.amazon.urlvending.types.AudioFormat> mAudioFormatSupportedParser = EnumParser.newParser(com.amazon.urlvending.types.AudioFormat.class);
        /**
         * This field and mUuidParser below hold the same shared StringParser singleton.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mUuidParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<com.amazon.urlvending.types.VideoQuality> mVideoQualitySupportedParser = EnumParser.newParser(com.amazon.urlvending.types.VideoQuality.class);
        

        /**
         * Creates a parser backed by the given {@link ObjectMapper}.
         *
         * @param objectMapper A non-null {@link ObjectMapper} instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public RapidRecapAssetMetadata parse(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // The trace is ended in the finally block, so it is closed even when parseInternal
            // throws IOException or JsonContractException.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("RapidRecapAssetMetadata:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public RapidRecapAssetMetadata parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same trace handling as the tree overload, under a separate trace name so the two
            // paths can be told apart.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("RapidRecapAssetMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Tree path: visits every field name of root once and routes known names to their parser.
         * Example: {"drm": null, "duration": "abc", "extra": 1} builds an object with drm absent,
         * duration "abc", extra ignored and the other nine fields absent.
         */
        @Nonnull
        private RapidRecapAssetMetadata parseInternal(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // A root that is not an object is rejected here, outside the per-field catch, so that
            // failure reaches the caller.
            JsonParsingUtils.throwIfNotObject(root, "RapidRecapAssetMetadata");

            Builder builder = new Builder();
            String fieldName;
            JsonNode value;
            for (Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                fieldName = it.next();
                value = root.get(fieldName);

                try {
                    switch (fieldName) {
                        case "frameRate":
                            // The JSON null check comes first, so an explicit null gives an absent
                            // attribute and never reaches the enum parser.
                            builder.frameRate = value.isNull() ? null : mFrameRateParser.parse(value);
                            break;
                        case "dynamicRange":
                            builder.dynamicRange = value.isNull() ? null : mHdrFormatParser.parse(value);
                            break;
                        case "compressionStandard":
                            builder.compressionStandard = value.isNull() ? null : mEncodeParser.parse(value);
                            break;
                        case "thumbnailRepresentation":
                            builder.thumbnailRepresentation = value.isNull() ? null : mThumbnailRepresentationParser.parse(value);
                            break;
                        case "videoDefinition":
                            builder.videoDefinition = value.isNull() ? null : mVideoQualitySupportedParser.parse(value);
                            break;
                        case "audioFormat":
                            builder.audioFormat = value.isNull() ? null : mAudioFormatSupportedParser.parse(value);
                            break;
                        case "duration":
                            builder.duration = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology = value.isNull() ? null : mStreamingTechnologyParser.parse(value);
                            break;
                        case "bitrateAdaptation":
                            builder.bitrateAdaptation = value.isNull() ? null : mBitrateAdaptationParser.parse(value);
                            break;
                        case "drm":
                            builder.drm = value.isNull() ? null : mDrmSupportedParser.parse(value);
                            break;
                        case "assetUuid":
                            builder.assetUuid = value.isNull() ? null : mUuidParser.parse(value);
                            break;
                        // Unknown fields need no skipping here, because the tree already holds
                        // them whole.
                        default: 
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A contract failure on one field is only logged, and the loop moves on to the
                    // next field, so that field keeps whatever the builder held, normally null and
                    // so absent. IOException is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing RapidRecapAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds even when every field failed or was missing, giving an object with all
            // attributes absent.
            return builder.build();
        }

        /**
         * Streaming path: the caller must already have moved the parser onto the object's
         * START_OBJECT token, because this method checks the current token before calling
         * nextToken.
         */
        @Nonnull
        private RapidRecapAssetMetadata parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            String fieldName;
            JsonToken token;
            JsonToken valueToken;

            // Verifies the starting position against START_OBJECT before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                token = parser.nextToken();

                // The loop ends at the first token JsonValidator.isInsideObject rejects. Nested
                // values of unknown fields are skipped whole below, so the tokens reached here
                // belong to this object's own level.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else {
                    if (token != JsonToken.FIELD_NAME) {
                        // skip tokens that aren't field names
                        continue;
                    }
                }

                fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so valueToken and the field parsers see
                // the value and not the name.
                parser.nextToken();
                valueToken = parser.getCurrentToken();

                try {
                    // Each occurrence of a field name reassigns its builder field, so with
                    // repeated keys the last occurrence that parses wins, and a later null clears
                    // an earlier value.
                    switch (fieldName) {
                        case "frameRate":
                            // A VALUE_NULL is a single token, so leaving the parser on it is
                            // enough: the next nextToken call moves past it.
                            builder.frameRate = valueToken == JsonToken.VALUE_NULL ? null : mFrameRateParser.parse(parser);
                            break;
                        case "dynamicRange":
                            builder.dynamicRange = valueToken == JsonToken.VALUE_NULL ? null : mHdrFormatParser.parse(parser);
                            break;
                        case "compressionStandard":
                            builder.compressionStandard = valueToken == JsonToken.VALUE_NULL ? null : mEncodeParser.parse(parser);
                            break;
                        case "thumbnailRepresentation":
                            builder.thumbnailRepresentation = valueToken == JsonToken.VALUE_NULL ? null : mThumbnailRepresentationParser.parse(parser);
                            break;
                        case "videoDefinition":
                            builder.videoDefinition = valueToken == JsonToken.VALUE_NULL ? null : mVideoQualitySupportedParser.parse(parser);
                            break;
                        case "audioFormat":
                            builder.audioFormat = valueToken == JsonToken.VALUE_NULL ? null : mAudioFormatSupportedParser.parse(parser);
                            break;
                        case "duration":
                            builder.duration = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology = valueToken == JsonToken.VALUE_NULL ? null : mStreamingTechnologyParser.parse(parser);
                            break;
                        case "bitrateAdaptation":
                            builder.bitrateAdaptation = valueToken == JsonToken.VALUE_NULL ? null : mBitrateAdaptationParser.parse(parser);
                            break;
                        case "drm":
                            builder.drm = valueToken == JsonToken.VALUE_NULL ? null : mDrmSupportedParser.parse(parser);
                            break;
                        case "assetUuid":
                            builder.assetUuid = valueToken == JsonToken.VALUE_NULL ? null : mUuidParser.parse(parser);
                            break;
                        default: 
                            // skipChildren moves past a whole nested object or array of an unknown
                            // field, so its inner field names are not read as this object's. On a
                            // scalar it does nothing, which is enough because a scalar is one
                            // token.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Same handling as the tree path: the failure is logged, the field keeps its
                    // previous builder value and parsing goes on with the next token.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing RapidRecapAssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Reached once the object's tokens are exhausted; unset fields become absent.
            return builder.build();
        }
    }
}
