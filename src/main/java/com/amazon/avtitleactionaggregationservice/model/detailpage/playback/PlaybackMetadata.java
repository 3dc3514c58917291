/*
 * Holds ten optional playback attributes (strings, flags, two enums and two nested objects) and
 * reads them from JSON, either as a Jackson tree or as a token stream. Parser creates its nested
 * LinearData and LiveLookbackMetadata parsers and its two enum parsers once, and every parse call
 * sends each known key to the matching parser. Each public parse opens a ServiceTypesProxy trace
 * and closes it in finally, around a parseInternal overload that fills a Builder. A
 * JsonContractException on one field is reported and that field is left unset. A null value, a
 * missing key and a failed field all end up as Optional.absent().
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.LinearData;
import com.amazon.avtitleactionaggregationservice.model.VideoMaterialType;
import com.amazon.avtitleactionaggregationservice.model.VideoQuality;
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
 * Every field is final and never null; missing data is Optional.absent().
 */
public class PlaybackMetadata {
    public final Optional<String> playbackConsumptionType;
    public final Optional<String> legacyOfferAsin;
    /**
     * Kept as a raw string; no duration parsing is done on it here.
     */
    public final Optional<String> maxAllowedLookbackDuration;
    public final Optional<LinearData> linearData;
    public final Optional<VideoQuality> videoQuality;
    public final Optional<VideoMaterialType> videoMaterialType;
    /**
     * These flags are Boolean wrappers rather than primitives, so a missing flag stays absent
     * instead of defaulting to false.
     */
    public final Optional<Boolean> isLinear;
    public final Optional<Boolean> dynamicAdEnabled;
    public final Optional<Boolean> rapidRecapWatchable;
    public final Optional<LiveLookbackMetadata> liveLookbackMetadata;

    /**
     * Each builder value is wrapped with fromNullable. For example, a builder with only isLinear =
     * true gives isLinear present(true) and the other nine fields absent.
     */
    private PlaybackMetadata(@Nonnull Builder builder) {
        this.playbackConsumptionType = Optional.fromNullable(builder.playbackConsumptionType);
        this.legacyOfferAsin = Optional.fromNullable(builder.legacyOfferAsin);
        this.maxAllowedLookbackDuration = Optional.fromNullable(builder.maxAllowedLookbackDuration);
        this.linearData = Optional.fromNullable(builder.linearData);
        this.videoQuality = Optional.fromNullable(builder.videoQuality);
        this.videoMaterialType = Optional.fromNullable(builder.videoMaterialType);
        this.isLinear = Optional.fromNullable(builder.isLinear);
        this.dynamicAdEnabled = Optional.fromNullable(builder.dynamicAdEnabled);
        this.rapidRecapWatchable = Optional.fromNullable(builder.rapidRecapWatchable);
        this.liveLookbackMetadata = Optional.fromNullable(builder.liveLookbackMetadata);
    }

    /**
     * Compares all ten Optionals and stops at the first mismatch. hashCode and toString cover the
     * same ten fields, so a new field must be added to all three.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof PlaybackMetadata)) { return false; }

        final PlaybackMetadata target = (PlaybackMetadata) obj;
        return Objects.equal(this.playbackConsumptionType, target.playbackConsumptionType)
                && Objects.equal(this.legacyOfferAsin, target.legacyOfferAsin)
                && Objects.equal(this.maxAllowedLookbackDuration, target.maxAllowedLookbackDuration)
                && Objects.equal(this.linearData, target.linearData)
                && Objects.equal(this.videoQuality, target.videoQuality)
                && Objects.equal(this.videoMaterialType, target.videoMaterialType)
                && Objects.equal(this.isLinear, target.isLinear)
                && Objects.equal(this.dynamicAdEnabled, target.dynamicAdEnabled)
                && Objects.equal(this.rapidRecapWatchable, target.rapidRecapWatchable)
                && Objects.equal(this.liveLookbackMetadata, target.liveLookbackMetadata);
    }

    /**
     * Uses the same fields as equals, so equal objects produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.playbackConsumptionType, this.legacyOfferAsin, this.maxAllowedLookbackDuration,
                this.linearData, this.videoQuality, this.videoMaterialType, this.isLinear,
                this.dynamicAdEnabled, this.rapidRecapWatchable, this.liveLookbackMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("playbackConsumptionType", playbackConsumptionType)
                .add("legacyOfferAsin", legacyOfferAsin)
                .add("maxAllowedLookbackDuration", maxAllowedLookbackDuration)
                .add("linearData", linearData)
                .add("videoQuality", videoQuality)
                .add("videoMaterialType", videoMaterialType)
                .add("isLinear", isLinear)
                .add("dynamicAdEnabled", dynamicAdEnabled)
                .add("rapidRecapWatchable", rapidRecapWatchable)
                .add("liveLookbackMetadata", liveLookbackMetadata)
                .toString();
    }

    /**
     * Public mutable fields that the parsers assign directly. build() may be called after any
     * subset has been set, because unset fields become absent.
     */
    public static class Builder {
        public String playbackConsumptionType;
        public String legacyOfferAsin;
        public String maxAllowedLookbackDuration;
        public LinearData linearData;
        public VideoQuality videoQuality;
        public VideoMaterialType videoMaterialType;
        public Boolean isLinear;
        public Boolean dynamicAdEnabled;
        public Boolean rapidRecapWatchable;
        public LiveLookbackMetadata liveLookbackMetadata;

        @Nonnull
        public PlaybackMetadata build() {
            return new PlaybackMetadata(this);
        }
    }

    /**
     * The nested and enum parsers are created once per Parser instance and reused across every
     * parse call.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackMetadata> {
        private final LinearData.Parser mLinearDataParser;
        private final EnumParser<VideoMaterialType> mVideoMaterialTypeParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final SimpleParsers.StringParser mStringParser;
        private final LiveLookbackMetadata.Parser mLiveLookbackMetadataParser;
        private final EnumParser<VideoQuality> mVideoQualityParser;

        /**
         * The nested parsers receive the same ObjectMapper that this parser's base class gets.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mLinearDataParser = new LinearData.Parser(objectMapper);
            mVideoMaterialTypeParser = EnumParser.newParser(VideoMaterialType.class);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mLiveLookbackMetadataParser = new LiveLookbackMetadata.Parser(objectMapper);
            mVideoQualityParser = EnumParser.newParser(VideoQuality.class);
        }

        /**
         * Ends the trace in finally, so it is closed even when parsing throws.
         */
        @Override
        @Nonnull
        public PlaybackMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PlaybackMetadata:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * The parser must already be on this object's START_OBJECT. When parsing finishes, it sits
         * on the token that ended the field loop.
         */
        @Override
        @Nonnull
        public PlaybackMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PlaybackMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }

        }

        @Nonnull
        private PlaybackMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Throws before the Builder is created if the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackMetadata");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();

                // Keys not listed in the switch are ignored. There is no default case, because a
                // tree needs nothing skipped.
                final JsonNode value = node.get(fieldName);

                try {
                    switch(fieldName) {
                        case "playbackConsumptionType": {
                            builder.playbackConsumptionType = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "legacyOfferAsin": {
                            builder.legacyOfferAsin = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "maxAllowedLookbackDuration": {
                            builder.maxAllowedLookbackDuration = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "linearData": {
                            // The nested node is handed whole to LinearData.Parser. If that parser
                            // throws JsonContractException, linearData stays unset while the
                            // sibling fields are still read.
                            builder.linearData = value.isNull() ? null : mLinearDataParser.parse(value);
                            break;
                        }
                        case "videoQuality": {
                            // The enum parser maps the JSON value to a VideoQuality constant. A
                            // value it rejects by throwing JsonContractException leaves
                            // videoQuality absent rather than failing the whole object.
                            builder.videoQuality = value.isNull() ? null : mVideoQualityParser.parse(value);
                            break;
                        }
                        case "videoMaterialType": {
                            builder.videoMaterialType = value.isNull() ? null : mVideoMaterialTypeParser.parse(value);
                            break;
                        }
                        case "isLinear": {
                            // An explicit null skips the boolean parser, so {"isLinear": null} and
                            // an object without isLinear both leave the flag absent.
                            builder.isLinear = value.isNull() ? null : mBooleanParser.parse(value);
                            break;
                        }
                        case "dynamicAdEnabled": {
                            builder.dynamicAdEnabled = value.isNull() ? null : mBooleanParser.parse(value);
                            break;
                        }
                        case "rapidRecapWatchable": {
                            builder.rapidRecapWatchable = value.isNull() ? null : mBooleanParser.parse(value);
                            break;
                        }
                        case "liveLookbackMetadata": {
                            builder.liveLookbackMetadata = value.isNull() ? null : mLiveLookbackMetadataParser.parse(value);
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught; an IOException from any field parser
                    // still ends parsing of the whole object.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(jce,
                            fieldName
                                    + " failed to parse when parsing PlaybackMetadata"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PlaybackMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // A caller that has not advanced onto the object's START_OBJECT fails here, before any
            // field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                final JsonToken token = parser.nextToken();

                // The loop ends when JsonValidator.isInsideObject rejects the token just read.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Any non-FIELD_NAME token reached here is passed over without being read.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances from the key to its value, so nextToken becomes the value's first
                // token: for example START_OBJECT for linearData, or VALUE_TRUE for isLinear set
                // to true.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "playbackConsumptionType": {
                            builder.playbackConsumptionType = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "legacyOfferAsin": {
                            builder.legacyOfferAsin = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "maxAllowedLookbackDuration": {
                            builder.maxAllowedLookbackDuration = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "linearData": {
                            // LinearData.Parser is called with the stream positioned on the nested
                            // value's first token.
                            builder.linearData = nextToken == JsonToken.VALUE_NULL ? null : mLinearDataParser.parse(parser);
                            break;
                        }
                        case "videoQuality": {
                            builder.videoQuality = nextToken == JsonToken.VALUE_NULL ? null : mVideoQualityParser.parse(parser);
                            break;
                        }
                        case "videoMaterialType": {
                            builder.videoMaterialType = nextToken == JsonToken.VALUE_NULL ? null : mVideoMaterialTypeParser.parse(parser);
                            break;
                        }
                        case "isLinear": {
                            // If a key appears twice, the later value replaces the earlier one. If
                            // the later value throws JsonContractException, the earlier value is
                            // kept.
                            builder.isLinear = nextToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        }
                        case "dynamicAdEnabled": {
                            builder.dynamicAdEnabled = nextToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        }
                        case "rapidRecapWatchable": {
                            builder.rapidRecapWatchable = nextToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        }
                        case "liveLookbackMetadata": {
                            builder.liveLookbackMetadata = nextToken == JsonToken.VALUE_NULL ? null : mLiveLookbackMetadataParser.parse(parser);
                            break;
                        }
                        // For an unknown key, skipChildren jumps past the end of an object or
                        // array value, so its inner field names are not read as fields of
                        // PlaybackMetadata. For a scalar value it does nothing, and the loop's
                        // next nextToken moves on.
                        default: {
                            parser.skipChildren();
                        }
                    }

                } catch (JsonContractException jce) {
                    // The failing key is named in the report. The builder keeps whatever it
                    // already held for that field, which is null the first time the key is seen.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(jce,
                            fieldName
                                    + " failed to parse when parsing PlaybackMetadata"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            // Keys never seen, explicit nulls and failed fields all come out as absent in the
            // result.
            return builder.build();
        }

    }
}
