/*
 * Holds the stream metadata of a vended Sye element as an immutable value and reads it from JSON.
 * The nested Parser accepts either a Jackson tree node or a streaming JsonParser. Both routes fill
 * a mutable Builder one field at a time and then call build, which wraps each nullable enum in a
 * Guava Optional and copies the primitive flag. A field that fails with a JsonContractException is
 * reported through ServiceTypesProxy and left at its builder default, so one bad field does not
 * stop the rest from loading. The enum parsers are created once per Parser instance and reused
 * across calls.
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
 * The metadata provided for a vended Sye element
 */
public class VendedSyeMetadata {
    /**
     * The type of bitrate adaption for the stream
     */
    public final Optional<BitrateAdaptation> bitrateAdaption;

    /**
     * The frame rate for the stream
     */
    public final Optional<FrameRate> frameRate;

    /**
     * The video quality of the stream
     */
    public final Optional<VideoQuality> videoQuality;

    /**
     * The ad insertion format for the stream
     */
    public final Optional<AdInsertion> adInsertion;

    /**
     * The dynamic range of the HDR content
     */
    public final Optional<HdrFormat> dynamicRange;

    /**
     * True if IVA is enabled for this stream
     */
    public final boolean ivaEnabled;

    /**
     * The streaming technology used for the stream
     */
    public final Optional<StreamingTechnology> streamingTechnology;

    /**
     * The audio format for the stream
     */
    public final Optional<AudioFormat> audioFormat;

    /**
     * The type of compression for the stream
     */
    public final Optional<Encode> compressionStandard;

    /**
     * Private constructor.
     */
    private VendedSyeMetadata(Builder builder) {
        // Fields that are missing or JSON null reach here as null and become Optional.absent(), so
        // none of the public Optional fields is itself null.
        bitrateAdaption = Optional.fromNullable(builder.bitrateAdaption);
        frameRate = Optional.fromNullable(builder.frameRate);
        videoQuality = Optional.fromNullable(builder.videoQuality);
        adInsertion = Optional.fromNullable(builder.adInsertion);
        dynamicRange = Optional.fromNullable(builder.dynamicRange);
        // The primitive flag has no absent state: if the JSON never set it, it keeps the builder's
        // default of false.
        ivaEnabled = builder.ivaEnabled;
        streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
        audioFormat = Optional.fromNullable(builder.audioFormat);
        compressionStandard = Optional.fromNullable(builder.compressionStandard);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof VendedSyeMetadata)) {
            return false;
        } else {
            final VendedSyeMetadata that = (VendedSyeMetadata) obj;
            // Compares all nine fields. Optionals compare by presence and contained value, so two
            // instances whose frame rates are both absent match on that field.
            return Objects.equal(this.bitrateAdaption, that.bitrateAdaption) &&
                    Objects.equal(this.frameRate, that.frameRate) &&
                    Objects.equal(this.videoQuality, that.videoQuality) &&
                    Objects.equal(this.adInsertion, that.adInsertion) &&
                    Objects.equal(this.dynamicRange, that.dynamicRange) &&
                    Objects.equal(this.ivaEnabled, that.ivaEnabled) &&
                    Objects.equal(this.streamingTechnology, that.streamingTechnology) &&
                    Objects.equal(this.audioFormat, that.audioFormat) &&
                    Objects.equal(this.compressionStandard, that.compressionStandard);
        }
    }

    @Override
    public int hashCode() {
        // Hashes exactly the nine fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(bitrateAdaption, frameRate, videoQuality, adInsertion, dynamicRange, ivaEnabled,
                streamingTechnology, audioFormat, compressionStandard);
    }

    @Override
    public String toString() {
        // Optionals print in Guava's form, Optional.of(...) or Optional.absent(), so the output
        // shows which fields were actually sent.
        return MoreObjects.toStringHelper(this)
                .add("bitrateAdaption", bitrateAdaption)
                .add("frameRate", frameRate)
                .add("videoQuality", videoQuality)
                .add("adInsertion", adInsertion)
                .add("dynamicRange", dynamicRange)
                .add("ivaEnabled", ivaEnabled)
                .add("streamingTechnology", streamingTechnology)
                .add("audioFormat", audioFormat)
                .add("compressionStandard", compressionStandard)
                .toString();
    }

    /**
     * The builder class for {@link VendedSyeMetadata}.
     */
    public static class Builder {
        /**
         * The type of bitrate adaption for the stream
         */
        public BitrateAdaptation bitrateAdaption;

        /**
         * The frame rate for the stream
         */
        public FrameRate frameRate;

        /**
         * The video quality of the stream
         */
        public VideoQuality videoQuality;

        /**
         * The ad insertion format for the stream
         */
        public AdInsertion adInsertion;

        /**
         * The dynamic range of the HDR content
         */
        public HdrFormat dynamicRange;

        /**
         * True if IVA is enabled for this stream
         */
        public boolean ivaEnabled;

        /**
         * The streaming technology used for the stream
         */
        public StreamingTechnology streamingTechnology;

        /**
         * The audio format for the stream
         */
        public AudioFormat audioFormat;

        /**
         * The type of compression for the stream
         */
        public Encode compressionStandard;

        /**
         * Instantiate the new {@link VendedSyeMetadata}
         */
        public VendedSyeMetadata build() {
            // The constructor reads the builder's values at this moment. Changing the builder
            // afterwards does not affect the built instance, and one builder can produce several
            // instances.
            return new VendedSyeMetadata(this);
        }
    }

    /**
    * Parser for {@link VendedSyeMetadata}.
    */
    public static class Parser extends JacksonJsonParserBase<VendedSyeMetadata> {

        // Fields without default-parsers (cannot extract directly from parser) will have cached parsers
        private final EnumParser<HdrFormat> mHdrFormatParser = EnumParser.newParser(HdrFormat.class);
        private final EnumParser<FrameRate> mFrameRateParser = EnumParser.newParser(FrameRate.class);
        private final EnumParser<Encode> mEncodeParser = EnumParser.newParser(Encode.class);
        private final EnumParser<AdInsertion> mAdInsertionParser = EnumParser.newParser(AdInsertion.class);
        private final EnumParser<BitrateAdaptation> mBitrateAdaptationParser = EnumParser.newParser(BitrateAdaptation.class);
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser = EnumParser.newParser(StreamingTechnology.class);
        private final EnumParser<AudioFormat> mAudioFormatSupportedParser = EnumParser.newParser(AudioFormat.class);
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
        
        /**
         * The mapper is handed to JacksonJsonParserBase; nothing in this class reads it directly.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public VendedSyeMetadata parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The trace opened here is closed in the finally block, so it ends whether
            // parseInternal returns or throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("VendedSyeMetadata:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public VendedSyeMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Uses the same tracing as the tree form, under a separate label, around the streaming
            // parse.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("VendedSyeMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private VendedSyeMetadata parseInternal(@Nonnull final JsonNode root) throws IOException,
                JsonContractException {

            // A root that is not an object is rejected here, before the per-field try, so that
            // error reaches the caller instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(root, "VendedSyeMetadata");
            Builder builder = new Builder();
            // Fields are visited in the node's own order. Names that do not match a case below are
            // passed over.
            final Iterator<String> fieldNames = root.fieldNames();

            while (fieldNames.hasNext()) {
                String field = fieldNames.next();
                final JsonNode node = root.get(field);
                // Only JsonContractException is caught for each field. IOException and unchecked
                // exceptions still end the whole parse.
                try {
                    switch(field) {
                    case "bitrateAdaption":
                        // A JSON null is mapped to null without calling the enum parser, so the
                        // resulting Optional is absent. Every enum field below follows the same
                        // pattern.
                        builder.bitrateAdaption = node.isNull() ? null : mBitrateAdaptationParser.parse(node);
                        break;
                    case "frameRate":
                        builder.frameRate = node.isNull() ? null : mFrameRateParser.parse(node);
                        break;
                    case "videoQuality":
                        builder.videoQuality = node.isNull() ? null : mVideoQualitySupportedParser.parse(node);
                        break;
                    case "adInsertion":
                        builder.adInsertion = node.isNull() ? null : mAdInsertionParser.parse(node);
                        break;
                    case "dynamicRange":
                        builder.dynamicRange = node.isNull() ? null : mHdrFormatParser.parse(node);
                        break;
                    case "ivaEnabled":
                        // A null cannot be stored in the primitive, so it is raised as a contract
                        // error. The catch logs it, and ivaEnabled keeps false or any value an
                        // earlier key set.
                        if (node.isNull()) {
                            throw new JsonContractException("primitive field ivaEnabled can't be null");
                        }
                        builder.ivaEnabled = SimpleParsers.parsePrimitiveBoolean(node);
                        break;
                    case "streamingTechnology":
                        builder.streamingTechnology = node.isNull() ? null : mStreamingTechnologyParser.parse(node);
                        break;
                    case "audioFormat":
                        builder.audioFormat = node.isNull() ? null : mAudioFormatSupportedParser.parse(node);
                        break;
                    case "compressionStandard":
                        builder.compressionStandard = node.isNull() ? null : mEncodeParser.parse(node);
                        break;
                    // Unknown field names are ignored; in tree form nothing has to be consumed to
                    // move past them.
                    default:
                    }
                } catch (JsonContractException e) {
                    // After logging, the loop moves on to the next field. Example: in
                    // {"frameRate": X, "ivaEnabled": true}, if the frame rate parser throws on X,
                    // frameRate stays absent and ivaEnabled is still true.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing VendedSyeMetadata so we " +
                            "may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");

                }
            }

            // An instance is returned even if every field failed; in that case all Optionals are
            // absent and ivaEnabled is false.
            return builder.build();
        }

        @Nonnull
        private VendedSyeMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {

            Builder builder = new Builder();
            // The caller must leave the parser positioned on START_OBJECT. This check rejects any
            // other current token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each pass advances one token, and the loop runs while JsonValidator.isInsideObject
            // accepts that token.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only a field name starts a field; any other token at this level is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so that the null test and the value parsers below see the
                // value token, not the field name.
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "bitrateAdaption":
                            // As in tree form, a VALUE_NULL token leaves the field null without
                            // calling the enum parser.
                            builder.bitrateAdaption = token == JsonToken.VALUE_NULL ? null : mBitrateAdaptationParser.parse(parser);
                            break;
                        case "frameRate":
                            builder.frameRate = token == JsonToken.VALUE_NULL ? null : mFrameRateParser.parse(parser);
                            break;
                        case "videoQuality":
                            builder.videoQuality = token == JsonToken.VALUE_NULL ? null : mVideoQualitySupportedParser.parse(parser);
                            break;
                        case "adInsertion":
                            builder.adInsertion = token == JsonToken.VALUE_NULL ? null : mAdInsertionParser.parse(parser);
                            break;
                        case "dynamicRange":
                            builder.dynamicRange = token == JsonToken.VALUE_NULL ? null : mHdrFormatParser.parse(parser);
                            break;
                        case "ivaEnabled":
                            // Rejects null for the primitive in the same way as the tree form;
                            // ivaEnabled is left unchanged when this is caught.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field ivaEnabled can't be null");
                            }
                            builder.ivaEnabled = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology = token == JsonToken.VALUE_NULL ? null : mStreamingTechnologyParser.parse(parser);
                            break;
                        case "audioFormat":
                            builder.audioFormat = token == JsonToken.VALUE_NULL ? null : mAudioFormatSupportedParser.parse(parser);
                            break;
                        case "compressionStandard":
                            builder.compressionStandard = token == JsonToken.VALUE_NULL ? null : mEncodeParser.parse(parser);
                            break;
                        default:
                            // Skips the whole nested object or array of an unknown field. Without
                            // this, field names inside that value would be read as this object's
                            // own fields. For scalar values it does nothing, because the parser
                            // already sits on the value.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Reports the failure in the same way as the tree form, after which the loop
                    // reads the next token.
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName
                                    + " failed to parse when parsing VendedSyeMetadata so we "
                                    + "may drop this from the response (if field was required). Will try to "
                                    + "continue parsing.");
                }
            }

            // When a key repeats in the stream, each copy is parsed in turn, so the last copy that
            // does not fail sets the value.
            return builder.build();
        }
    }
}
