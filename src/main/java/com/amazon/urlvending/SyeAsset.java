/*
 * Holds the optional string attributes of a requested asset and turns JSON into that model from
 * either a Jackson tree or a streaming parser. Both parse paths fill a mutable Builder one field
 * at a time, matching on the JSON key, and then call build. The private constructor then wraps
 * each builder string in an Optional, so null becomes absent. A field whose value is JSON null, or
 * whose parser throws a contract error, stays null in the builder, and unknown keys are ignored,
 * so one malformed field costs only that field. Each public parse call runs inside a trace that
 * starts before parsing and ends after it, even when parsing fails.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** Information about the asset that has been requested */
public class SyeAsset {

    /** Audio format for requested asset */
    public final Optional<String> audioFormat;

    /** Compression standard for requested asset */
    public final Optional<String> compressionStandard;

    /** Video Quality for requested asset */
    public final Optional<String> videoQuality;

    /** Video content Id for requested asset */
    public final Optional<String> videoContentId;

    /** Bitrate adaptation for requested asset */
    public final Optional<String> bitrateAdaption;

    /** Frame rate feature for requested asset */
    public final Optional<String> frameRateFeature;

    /** Streaming technology for requested asset */
    public final Optional<String> streamingTechnology;

    /** PVID for requested asset */
    public final Optional<String> pvid;

    /** Global Title Identifier for requested asset */
    public final Optional<String> globalTitleIdentifier;

    /** Frame rate for requested asset */
    public final Optional<String> frameRate;

    /** PID for requested asset */
    public final Optional<String> pid;

    /** Dynamic range for requested asset */
    public final Optional<String> dynamicRange;

    /**
     * Reached only through Builder.build. It reads the builder's public fields once, so later
     * changes to the same builder do not alter this instance. Every field ends up as a non-null
     * Optional, either present or absent.
     */
    private SyeAsset(final Builder builder) {
        this.audioFormat = Optional.fromNullable(builder.audioFormat);
        this.compressionStandard = Optional.fromNullable(builder.compressionStandard);
        this.videoQuality = Optional.fromNullable(builder.videoQuality);
        this.videoContentId = Optional.fromNullable(builder.videoContentId);
        this.bitrateAdaption = Optional.fromNullable(builder.bitrateAdaption);
        this.frameRateFeature = Optional.fromNullable(builder.frameRateFeature);
        this.streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
        this.pvid = Optional.fromNullable(builder.pvid);
        this.globalTitleIdentifier = Optional.fromNullable(builder.globalTitleIdentifier);
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.pid = Optional.fromNullable(builder.pid);
        this.dynamicRange = Optional.fromNullable(builder.dynamicRange);
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check is a shortcut before the twelve field comparisons below.
        if (obj == this) {
            return true;
        }
        // Returns false for null and lets subclasses through to the field comparison.
        if (!(obj instanceof SyeAsset)) {
            return false;
        }
        final SyeAsset objA = (SyeAsset) obj;
        // The constructor never stores null, so each Objects.equal here reduces to
        // Optional.equals: two absent fields are equal, and an absent field never equals a present
        // one.
        return Objects.equal(audioFormat, objA.audioFormat)
                && Objects.equal(compressionStandard, objA.compressionStandard)
                && Objects.equal(videoQuality, objA.videoQuality)
                && Objects.equal(videoContentId, objA.videoContentId)
                && Objects.equal(bitrateAdaption, objA.bitrateAdaption)
                && Objects.equal(frameRateFeature, objA.frameRateFeature)
                && Objects.equal(streamingTechnology, objA.streamingTechnology)
                && Objects.equal(pvid, objA.pvid)
                && Objects.equal(globalTitleIdentifier, objA.globalTitleIdentifier)
                && Objects.equal(frameRate, objA.frameRate)
                && Objects.equal(pid, objA.pid)
                && Objects.equal(dynamicRange, objA.dynamicRange);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal assets always get equal
        // hashes. If a field is added to equals, it must be added here too.
        return Objects.hashCode(audioFormat,
                compressionStandard,
                videoQuality,
                videoContentId,
                bitrateAdaption,
                frameRateFeature,
                streamingTechnology,
                pvid,
                globalTitleIdentifier,
                frameRate,
                pid,
                dynamicRange);
    }

    @Override
    public String toString() {
        // Each value prints in Guava's Optional form, for example Optional.of(x) or
        // Optional.absent(), so a missing attribute is still listed by name.
        return MoreObjects.toStringHelper(this)
                .add("audioFormat", audioFormat)
                .add("compressionStandard", compressionStandard)
                .add("videoQuality", videoQuality)
                .add("videoContentId", videoContentId)
                .add("bitrateAdaption", bitrateAdaption)
                .add("frameRateFeature", frameRateFeature)
                .add("streamingTechnology", streamingTechnology)
                .add("pvid", pvid)
                .add("globalTitleIdentifier", globalTitleIdentifier)
                .add("frameRate", frameRate)
                .add("pid", pid)
                .add("dynamicRange", dynamicRange)
                .toString();
    }

    /** Builder for the data model */
    public static class Builder {
        /**
         * Builder fields are public and mutable. Leaving one null, or setting it to null, makes
         * the built asset report that attribute as absent. A builder can be built more than once,
         * and each call gives a separate instance holding the values of that moment.
         */
        public String audioFormat;
        public String compressionStandard;
        public String videoQuality;
        public String videoContentId;
        public String bitrateAdaption;
        public String frameRateFeature;
        public String streamingTechnology;
        public String pvid;
        public String globalTitleIdentifier;
        public String frameRate;
        public String pid;
        public String dynamicRange;

        public SyeAsset build() {
            return new SyeAsset(this);
        }
    }

    /** Class for parsing JSON data into the data model */
    public static class Parser extends JacksonJsonParserBase<SyeAsset> {

        /**
         * Every parser field points to the same shared StringParser instance, so the separate
         * names carry no separate behaviour. videoContentId, pvid, globalTitleIdentifier and pid
         * all go through mStringParser.
         */
        private final SimpleParsers.StringParser mAudioFormatParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mCompressionStandardParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mVideoQualityParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mStringParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mBitrateAdaptionParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mFrameRateFeatureParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mStreamingTechnologyParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mFrameRateParser =
                SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mDynamicRangeParser =
                SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public SyeAsset parse(@Nonnull final JsonNode json)
                throws IOException, JsonContractException {
            // The trace opens before parsing and closes in the finally block, so it ends whether
            // parseInternal returns or throws. The handle is kept only to pass back to endTrace.
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            @SuppressWarnings("unused")
            final Object prof = service.beginTrace("SyeAsset:ParseTree");

            try {
                return parseInternal(json);
            } finally {
                service.endTrace(prof);
            }
        }

        @Override
        @Nonnull
        public SyeAsset parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Same trace pattern as the tree overload, under a different label so the two input
            // paths can be told apart.
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            @SuppressWarnings("unused")
            final Object prof = service.beginTrace("SyeAsset:Parse");
            try {
                return parseInternal(parser);
            } finally {
                service.endTrace(prof);
            }
        }

        @Nonnull
        private SyeAsset parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects non-object input before any field is touched, so the fieldNames and get
            // calls below always act on an object node.
            JsonParsingUtils.throwIfNotObject(node, "SyeAsset");
            final Builder builder = new Builder();
            // Walks the node's keys in its own order. An object node holds each key at most once,
            // so this path never sees the same field twice.
            Iterator<String> fieldsIter = node.fieldNames();

            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                JsonNode field = node.get(fieldName);

                try {
                    // A JSON null is stored as null without calling the string parser, so {"pid":
                    // null} gives an absent pid rather than a contract error. Any key not listed
                    // falls to default and is ignored.
                    switch (fieldName) {
                        case "audioFormat":
                            builder.audioFormat = field.isNull() ? null : mAudioFormatParser.parse(field);
                            break;
                        case "compressionStandard":
                            builder.compressionStandard = field.isNull() ? null : mCompressionStandardParser.parse(field);
                            break;
                        case "videoQuality":
                            builder.videoQuality = field.isNull() ? null : mVideoQualityParser.parse(field);
                            break;
                        case "videoContentId":
                            builder.videoContentId = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        case "bitrateAdaption":
                            builder.bitrateAdaption = field.isNull() ? null : mBitrateAdaptionParser.parse(field);
                            break;
                        case "frameRateFeature":
                            builder.frameRateFeature = field.isNull() ? null : mFrameRateFeatureParser.parse(field);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology = field.isNull() ? null : mStreamingTechnologyParser.parse(field);
                            break;
                        case "pvid":
                            builder.pvid = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        case "globalTitleIdentifier":
                            builder.globalTitleIdentifier = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        case "frameRate":
                            builder.frameRate = field.isNull() ? null : mFrameRateParser.parse(field);
                            break;
                        case "pid":
                            builder.pid = field.isNull() ? null : mStringParser.parse(field);
                            break;
                        case "dynamicRange":
                            builder.dynamicRange = field.isNull() ? null : mDynamicRangeParser.parse(field);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception,
                    fieldName + " failed to parse when parsing SyeAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Always builds, even when the object was empty or every field failed, which gives an
            // asset with all twelve attributes absent.
            return builder.build();
        }

        @Nonnull
        private SyeAsset parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must place the parser on START_OBJECT before this call. The check runs
            // before any token is consumed.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Moves forward one token per pass while isInsideObject accepts the token. Any token
            // that is not a field name is passed over by the continue below.
            for (JsonToken token = parser.nextToken();
                    JsonValidator.isInsideObject(token);
                    token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value so the switch can test its token. For a null value the
                // token is VALUE_NULL and no parser is called, and the loop's next nextToken moves
                // past it.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();

                try {
                    // Keys match the tree path. If a key repeats in the stream, each occurrence
                    // overwrites the builder field, so {"pid":"a","pid":"b"} gives pid b. If the
                    // second value fails to parse, the assignment never happens and pid stays a.
                    switch (fieldName) {
                        case "audioFormat":
                            builder.audioFormat =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mAudioFormatParser.parse(parser);
                            break;
                        case "compressionStandard":
                            builder.compressionStandard =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mCompressionStandardParser.parse(parser);
                            break;
                        case "videoQuality":
                            builder.videoQuality =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mVideoQualityParser.parse(parser);
                            break;
                        case "videoContentId":
                            builder.videoContentId =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "bitrateAdaption":
                            builder.bitrateAdaption =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mBitrateAdaptionParser.parse(parser);
                            break;
                        case "frameRateFeature":
                            builder.frameRateFeature =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mFrameRateFeatureParser.parse(parser);
                            break;
                        case "streamingTechnology":
                            builder.streamingTechnology =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mStreamingTechnologyParser.parse(parser);
                            break;
                        case "pvid":
                            builder.pvid =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "globalTitleIdentifier":
                            builder.globalTitleIdentifier =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "frameRate":
                            builder.frameRate =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mFrameRateParser.parse(parser);
                            break;
                        case "pid":
                            builder.pid =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "dynamicRange":
                            builder.dynamicRange =
                                    (currentToken == JsonToken.VALUE_NULL) ? null : mDynamicRangeParser.parse(parser);
                            break;
                        default:
                            // Unknown keys must be skipped here. For an object or array value,
                            // skipChildren moves to its closing token, so nested field names are
                            // not read as keys of this object. For a scalar it does nothing, and
                            // the loop's nextToken moves on.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException exception) {
                    // Same recovery as the tree path: the field keeps its earlier value, and the
                    // loop continues from wherever the failed string parse left the parser.
                    ServiceTypesProxy.getInstance().exception(exception,
                    fieldName + " failed to parse when parsing SyeAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds whatever was collected, including an all-absent asset when no listed key
            // matched.
            return builder.build();
        }
    }
}
