/*
 * Holds nine optional playback attributes read from a JSON object, and parses them through either
 * of two routes: a JsonNode tree or a streaming JsonParser. Both routes of the nested Parser fill
 * a mutable Builder one field at a time, handing each value to an enum, boolean, long or list
 * sub-parser, and then call build, which wraps every builder field in an Optional. A field that is
 * missing, explicitly null, or fails with JsonContractException ends up absent instead of aborting
 * the parse, and the failure is reported to ServiceTypesProxy. equals, hashCode and toString all
 * cover the same nine fields.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.BitrateAdaptation;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build, since the constructor is private; every public field is
 * final and non-null, and Optional.absent stands for a value that was missing, null or failed to
 * parse.
 */
public class PlaybackUrlSetMapV2Metadata {
    /**
     * Optional.fromNullable captures each builder field's current reference, so later assignments
     * to the builder leave this instance unchanged; a null builder field becomes Optional.absent.
     */
    private PlaybackUrlSetMapV2Metadata(@Nonnull final Builder builder) {
        this.compressionStandard = Optional.fromNullable(builder.compressionStandard);
        this.streamingProtocol = Optional.fromNullable(builder.streamingProtocol);
        this.bitrateAdaptation = Optional.fromNullable(builder.bitrateAdaptation);
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.isFmmCompatible = Optional.fromNullable(builder.isFmmCompatible);
        this.mainContentDurationMs = Optional.fromNullable(builder.mainContentDurationMs);
        this.dynamicRangeFormat = Optional.fromNullable(builder.dynamicRangeFormat);
        this.allAudioTracks = Optional.fromNullable(builder.allAudioTracks);
        this.assetVideoDefinition = Optional.fromNullable(builder.assetVideoDefinition);
    }

    /**
     * Compares the nine Optionals pairwise, so two instances built from empty builders are equal,
     * and an absent field never equals a present one.
     */
    @Override
    public boolean equals( final Object obj ) {
        if ( obj == this ) {
            return true;
        }

        if ( !( obj instanceof PlaybackUrlSetMapV2Metadata ) ) {
            return false;
        }

        final PlaybackUrlSetMapV2Metadata other = ( PlaybackUrlSetMapV2Metadata ) obj;

        return Objects.equal( this.compressionStandard, other.compressionStandard )
            && Objects.equal( this.streamingProtocol, other.streamingProtocol )
            && Objects.equal( this.bitrateAdaptation, other.bitrateAdaptation )
            && Objects.equal( this.frameRate, other.frameRate )
            && Objects.equal( this.isFmmCompatible, other.isFmmCompatible )
            && Objects.equal( this.mainContentDurationMs, other.mainContentDurationMs )
            && Objects.equal( this.dynamicRangeFormat, other.dynamicRangeFormat )
            && Objects.equal( this.allAudioTracks, other.allAudioTracks )
            && Objects.equal( this.assetVideoDefinition, other.assetVideoDefinition );
    }

    /**
     * Hashes exactly the fields that equals compares, so equal instances get equal hash codes; a
     * new field must be added here, in equals and in toString.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode( this.compressionStandard,
                                 this.streamingProtocol,
                                 this.bitrateAdaptation,
                                 this.frameRate,
                                 this.isFmmCompatible,
                                 this.mainContentDurationMs,
                                 this.dynamicRangeFormat,
                                 this.allAudioTracks,
                                 this.assetVideoDefinition );
    }

    /**
     * Prints each Optional as it is, so absent fields show as Optional.absent() instead of being
     * left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper( this )
                          .add( "compressionStandard", this.compressionStandard )
                          .add( "streamingProtocol", this.streamingProtocol )
                          .add( "bitrateAdaptation", this.bitrateAdaptation )
                          .add( "frameRate", this.frameRate )
                          .add( "isFmmCompatible", this.isFmmCompatible )
                          .add( "mainContentDurationMs", this.mainContentDurationMs )
                          .add( "dynamicRangeFormat", this.dynamicRangeFormat )
                          .add( "allAudioTracks", this.allAudioTracks )
                          .add( "assetVideoDefinition", this.assetVideoDefinition )
                          .toString();
    }

    /**
     * Parser for {@link PlaybackUrlSetMapV2Metadata}. Handles instantiation of {@link PlaybackUrlSetMapV2Metadata} instances.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackUrlSetMapV2Metadata> {
        /**
         * These three are set at declaration rather than in the constructor; Java runs field
         * initializers before the constructor body, so every sub-parser is ready before parse can
         * be called.
         */
        private final EnumParser<HdrFormat> mHdrFormatParser = EnumParser.newParser(HdrFormat.class);
        private final EnumParser<FrameRate> mFrameRateParser = EnumParser.newParser(FrameRate.class);
        private final EnumParser<Encode> mEncodeParser = EnumParser.newParser(Encode.class);

        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataListParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final EnumParser<BitrateAdaptation> mBitrateAdaptationParser;
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser;
        private final SimpleParsers.LongParser mLongParser;
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser;

        /**
         * Constructs a new {@link Parser} for parsing {@link PlaybackUrlSetMapV2Metadata}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each element of allAudioTracks goes through an AudioTrackMetadata.Parser built on
            // the same ObjectMapper, wrapped in a ListParser.
            this.mAudioTrackMetadataListParser = ListParser.newParser(new AudioTrackMetadata.Parser(objectMapper));
            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mBitrateAdaptationParser = EnumParser.newParser(BitrateAdaptation.class);
            this.mStreamingTechnologyParser = EnumParser.newParser(StreamingTechnology.class);
            this.mLongParser = SimpleParsers.LongParser.INSTANCE;
            this.mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
        }

        @Override
        @Nonnull
        public PlaybackUrlSetMapV2Metadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The token from beginTrace is closed in finally, so the trace ends even when
            // parseInternal throws; the ParseTree label tells this route apart from the streaming
            // one.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object object = proxy.beginTrace("PlaybackUrlSetMapV2Metadata:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(object);
            }
        }

        @Override
        @Nonnull
        public PlaybackUrlSetMapV2Metadata parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Same trace wrapping under the Parse label; the JsonParser must already sit on the
            // object's START_OBJECT token, which parseInternal checks.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object object = proxy.beginTrace("PlaybackUrlSetMapV2Metadata:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(object);
            }
        }

        @Nonnull
        private PlaybackUrlSetMapV2Metadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read, so an array or scalar
            // fails here instead of yielding an all-absent instance.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackUrlSetMapV2Metadata");
            final Builder builder = new Builder();

            // Visits only the keys present in the node; keys missing from the JSON leave their
            // builder field null, which build turns into Optional.absent.
            for (final Iterator<String> iterator = node.fieldNames(); iterator.hasNext();) {
                final String fieldName = iterator.next();
                final JsonNode jsonNode = node.get(fieldName);

                // The try covers a single field, so a JsonContractException loses only that field:
                // if frameRate throws but mainContentDurationMs is 5400000, the result has
                // frameRate absent and mainContentDurationMs present as 5400000. IOException is
                // not caught and ends the whole parse.
                try {
                    switch (fieldName) {
                        case "compressionStandard":
                            // An explicit JSON null is tested before the sub-parser runs, so it
                            // yields an absent field without calling the parser; every case below
                            // uses the same pattern.
                            builder.compressionStandard = jsonNode.isNull() ? null : this.mEncodeParser.parse(jsonNode);
                            break;
                        case "streamingProtocol":
                            builder.streamingProtocol = jsonNode.isNull() ? null : this.mStreamingTechnologyParser.parse(jsonNode);
                            break;
                        case "bitrateAdaptation":
                            builder.bitrateAdaptation = jsonNode.isNull() ? null : this.mBitrateAdaptationParser.parse(jsonNode);
                            break;
                        case "frameRate":
                            builder.frameRate = jsonNode.isNull() ? null : this.mFrameRateParser.parse(jsonNode);
                            break;
                        case "isFmmCompatible":
                            builder.isFmmCompatible = jsonNode.isNull() ? null : this.mBooleanParser.parse(jsonNode);
                            break;
                        case "mainContentDurationMs":
                            builder.mainContentDurationMs = jsonNode.isNull() ? null : this.mLongParser.parse(jsonNode);
                            break;
                        case "dynamicRangeFormat":
                            builder.dynamicRangeFormat = jsonNode.isNull() ? null : this.mHdrFormatParser.parse(jsonNode);
                            break;
                        case "allAudioTracks":
                            builder.allAudioTracks = jsonNode.isNull() ? null : this.mAudioTrackMetadataListParser.parse(jsonNode);
                            break;
                        case "assetVideoDefinition":
                            builder.assetVideoDefinition = jsonNode.isNull() ? null : this.mVideoQualitySupportedParser.parse(jsonNode);
                            break;
                        default:
                    }
                } catch (final JsonContractException ex) {
                    // Reports the failure with the field name and moves on to the next key; the
                    // builder field stays null, so that field comes out absent.
                    ServiceTypesProxy.getInstance().exception(
                        ex,
                        fieldName + " failed to parse when parsing PlaybackUrlSetMapV2Metadata so we may drop this from the response (if field was required). Will try to "
                            + "continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PlaybackUrlSetMapV2Metadata parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller has already advanced the parser onto the object's
            // START_OBJECT token; a parser still before it fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass reads one more token and the loop goes on while isInsideObject accepts it;
            // tokens that are not FIELD_NAME are passed over by the test below.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the key onto its value, so each sub-parser starts on the value's
                    // first token and fieldValue can be tested for VALUE_NULL.
                    jsonParser.nextToken();
                    final JsonToken fieldValue = jsonParser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "compressionStandard":
                                // A key repeated in the stream overwrites the builder field, so
                                // the last occurrence wins, and an explicit null resets the field
                                // to null.
                                builder.compressionStandard = fieldValue == JsonToken.VALUE_NULL ? null : this.mEncodeParser.parse(jsonParser);
                                break;
                            case "streamingProtocol":
                                builder.streamingProtocol = fieldValue == JsonToken.VALUE_NULL ? null : this.mStreamingTechnologyParser.parse(jsonParser);
                                break;
                            case "bitrateAdaptation":
                                builder.bitrateAdaptation = fieldValue == JsonToken.VALUE_NULL ? null : this.mBitrateAdaptationParser.parse(jsonParser);
                                break;
                            case "frameRate":
                                builder.frameRate = fieldValue == JsonToken.VALUE_NULL ? null : this.mFrameRateParser.parse(jsonParser);
                                break;
                            case "isFmmCompatible":
                                builder.isFmmCompatible = fieldValue == JsonToken.VALUE_NULL ? null : this.mBooleanParser.parse(jsonParser);
                                break;
                            case "mainContentDurationMs":
                                builder.mainContentDurationMs = fieldValue == JsonToken.VALUE_NULL ? null : this.mLongParser.parse(jsonParser);
                                break;
                            case "dynamicRangeFormat":
                                builder.dynamicRangeFormat = fieldValue == JsonToken.VALUE_NULL ? null : this.mHdrFormatParser.parse(jsonParser);
                                break;
                            case "allAudioTracks":
                                builder.allAudioTracks =
                                    fieldValue == JsonToken.VALUE_NULL ? null : this.mAudioTrackMetadataListParser.parse(jsonParser);
                                break;
                            case "assetVideoDefinition":
                                builder.assetVideoDefinition =
                                    fieldValue == JsonToken.VALUE_NULL ? null : this.mVideoQualitySupportedParser.parse(jsonParser);
                                break;
                            // skipChildren moves only when the current token opens an object or
                            // array, jumping to its matching close; for a scalar value it does
                            // nothing, and the next nextToken already steps past it.
                            default:
                                // Skip the value of an unknown field
                                jsonParser.skipChildren();
                        }
                    } catch (final JsonContractException ex) {
                        // If the failing sub-parser left the cursor on the opening token of an
                        // object or array, this jumps to its matching close so the loop resumes at
                        // the next key; on any other token it has no effect.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(
                            ex,
                            fieldName + " failed to parse when parsing PlaybackUrlSetMapV2Metadata so we may drop this from the response (if field was required). Will try to "
                                + "continue parsing.");
                    }
                }
            }

            // Fields that were never seen, were null or failed are still null in the builder and
            // become Optional.absent here.
            return builder.build();
        }
    }

    /**
     * Used to build {@link PlaybackUrlSetMapV2Metadata} instances.
     */
    public static class Builder {
        /**
         * Public and mutable so both parse routes can assign straight into them; null means unset.
         */
        public Encode compressionStandard;
        public StreamingTechnology streamingProtocol;
        public BitrateAdaptation bitrateAdaptation;
        public FrameRate frameRate;
        public Boolean isFmmCompatible;
        public Long mainContentDurationMs;
        public HdrFormat dynamicRangeFormat;
        public ImmutableList<AudioTrackMetadata> allAudioTracks;
        public VideoQuality assetVideoDefinition;

        @Nonnull
        public PlaybackUrlSetMapV2Metadata build() {
            // May be called more than once; each call makes a new instance from the fields as they
            // stand at that moment.
            return new PlaybackUrlSetMapV2Metadata(this);
        }
    }

    /**
     * isFmmCompatible and mainContentDurationMs are wrapped boxed types, so an absent value stays
     * distinct from false or 0.
     */
    @Nonnull
    public final Optional<Encode> compressionStandard;
    @Nonnull
    public final Optional<StreamingTechnology> streamingProtocol;
    @Nonnull
    public final Optional<BitrateAdaptation> bitrateAdaptation;
    @Nonnull
    public final Optional<FrameRate> frameRate;
    @Nonnull
    public final Optional<Boolean> isFmmCompatible;
    @Nonnull
    public final Optional<Long> mainContentDurationMs;
    @Nonnull
    public final Optional<HdrFormat> dynamicRangeFormat;
    @Nonnull
    public final Optional<ImmutableList<AudioTrackMetadata>> allAudioTracks;
    @Nonnull
    public final Optional<VideoQuality> assetVideoDefinition;
}
