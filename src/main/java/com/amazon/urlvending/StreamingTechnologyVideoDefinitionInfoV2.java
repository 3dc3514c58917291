/*
 * Maps one JSON object describing video capabilities onto an immutable value with six fields, and
 * parses it either from an already-read JsonNode tree or straight from a streaming JsonParser.
 * Both public parse methods open a trace through ServiceTypesProxy, delegate to a matching
 * parseInternal, and close the trace in a finally block. Each parseInternal fills a mutable
 * Builder field by field and then calls build(), which wraps each nullable reference in an
 * Optional. A JsonContractException on one field is reported and that field is dropped, so one bad
 * field does not stop the rest of the object from parsing.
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
import com.amazon.urlvending.types.Encode;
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
 * Instances are immutable after construction; every field is public and final, and only
 * Builder.build() can create one because the constructor is private.
 */
public class StreamingTechnologyVideoDefinitionInfoV2 {
    /**
     * A builder field that was never set, or was set to null, becomes Optional.absent() here; the
     * primitive flag is copied as is, so it stays false unless a parser set it.
     */
    private StreamingTechnologyVideoDefinitionInfoV2(final Builder builder) {
        dynamicRange = Optional.fromNullable(builder.dynamicRange);
        frameRates = Optional.fromNullable(builder.frameRates);
        videoDefinition = Optional.fromNullable(builder.videoDefinition);
        hdrAndHfrIncompatible = builder.hdrAndHfrIncompatible;
        encodingMajorVersions = Optional.fromNullable(builder.encodingMajorVersions);
        codecs = Optional.fromNullable(builder.codecs);
    }

    /**
     * Two instances are equal when all six fields match, with Optional comparing the wrapped
     * values, so two objects parsed from the same JSON compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StreamingTechnologyVideoDefinitionInfoV2)) {
            return false;
        }

        StreamingTechnologyVideoDefinitionInfoV2 other = (StreamingTechnologyVideoDefinitionInfoV2) obj;
        return Objects.equal(dynamicRange, other.dynamicRange) &&
            Objects.equal(frameRates, other.frameRates) &&
            Objects.equal(videoDefinition, other.videoDefinition) &&
            Objects.equal(hdrAndHfrIncompatible, other.hdrAndHfrIncompatible) &&
            Objects.equal(encodingMajorVersions, other.encodingMajorVersions) &&
            Objects.equal(codecs, other.codecs);
    }

    /**
     * Hashes the same six fields that equals compares; a field added to one must be added to the
     * other, or equal objects could hash differently.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            dynamicRange,
            frameRates,
            videoDefinition,
            hdrAndHfrIncompatible,
            encodingMajorVersions,
            codecs
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("dynamicRange", dynamicRange)
            .add("frameRates", frameRates)
            .add("videoDefinition", videoDefinition)
            .add("hdrAndHfrIncompatible", hdrAndHfrIncompatible)
            .add("encodingMajorVersions", encodingMajorVersions)
            .add("codecs", codecs)
            .toString();
    }


    public final Optional<DynamicRangeCapabilitiesV2> dynamicRange;

    public final Optional<FrameRateCapabilitiesV2> frameRates;

    public final Optional<VideoQuality> videoDefinition;

    /**
     * Primitive, so a missing key and a rejected null both leave it false; false therefore cannot
     * tell "not sent" apart from "sent as false".
     */
    public final boolean hdrAndHfrIncompatible;

    public final Optional<ImmutableList<String>> encodingMajorVersions;

    public final Optional<ImmutableList<Encode>> codecs;

    /**
     * Builds its child parsers once in the constructor and reuses them on every call; the parser
     * keeps no per-call state in fields, since each call starts a fresh Builder.
     */
    public static class Parser extends JacksonJsonParserBase<StreamingTechnologyVideoDefinitionInfoV2> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Parsers for sub types
            mDynamicRangeCapabilitiesV2Parser = new DynamicRangeCapabilitiesV2.Parser(objectMapper);
            mFrameRateCapabilitiesV2Parser = new FrameRateCapabilitiesV2.Parser(objectMapper);
            // Shared list parsers: one turns a JSON array of strings into an ImmutableList, the
            // other maps each array element to an Encode constant.
            mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mEncodesParser = ListParser.newParser(EnumParser.newParser(Encode.class));
            mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
        }

        @Nonnull
        @Override
        public StreamingTechnologyVideoDefinitionInfoV2 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy summary = ServiceTypesProxy.getInstance();
            final Object traceHandle = summary.beginTrace("StreamingTechnologyVideoDefinitionInfoV2:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                summary.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public StreamingTechnologyVideoDefinitionInfoV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy summary = ServiceTypesProxy.getInstance();
            final Object traceHandle = summary.beginTrace("StreamingTechnologyVideoDefinitionInfoV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                summary.endTrace(traceHandle);
            }
        }

        @Nonnull
        private StreamingTechnologyVideoDefinitionInfoV2 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected here, before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "StreamingTechnologyVideoDefinitionInfoV2");

            final Builder objectBuilder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "dynamicRange":
                            // A JSON null is skipped, which leaves the builder field null, so the
                            // built object reports that field as absent.
                            if (!fieldValue.isNull()) {
                                objectBuilder.dynamicRange = mDynamicRangeCapabilitiesV2Parser.parse(fieldValue);
                            }
                            break;
                        case "frameRates":
                            if (!fieldValue.isNull()) {
                                objectBuilder.frameRates = mFrameRateCapabilitiesV2Parser.parse(fieldValue);
                            }
                            break;
                        case "videoDefinition":
                            if (!fieldValue.isNull()) {
                                objectBuilder.videoDefinition = mVideoQualitySupportedParser.parse(fieldValue);
                            }
                            break;
                        case "hdrAndHfrIncompatible":
                            if (!fieldValue.isNull()) {
                                objectBuilder.hdrAndHfrIncompatible = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            } else {
                                // This exception is caught by the catch just below, not passed to
                                // the caller. For example, {"hdrAndHfrIncompatible": null,
                                // "codecs": [...]} logs one report and still returns an object
                                // with codecs parsed and the flag false.
                                throw new JsonContractException("primitive field hdrAndHfrIncompatible can't be null");
                            }
                            break;
                        case "encodingMajorVersions":
                            if (!fieldValue.isNull()) {
                                objectBuilder.encodingMajorVersions = mStringListParser.parse(fieldValue);
                            }
                            break;
                        case "codecs":
                            if (!fieldValue.isNull()) {
                                objectBuilder.codecs = mEncodesParser.parse(fieldValue);
                            }
                            break;
                        // Keys this class does not model are ignored, so extra fields in the
                        // response are tolerated.
                        default:
                            // no op
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, so IOException still aborts the whole
                    // parse; the failed field keeps whatever value the builder held before.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StreamingTechnologyVideoDefinitionInfoV2 so we may drop " +
                        "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return objectBuilder.build();
        }

        @Nonnull
        private StreamingTechnologyVideoDefinitionInfoV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder objectBuilder = new Builder();

            // Fails fast unless the current token opens an object; callers must not have advanced
            // past START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken subToken;
            // Reads one token per pass and stops once JsonValidator.isInsideObject reports the
            // token is no longer inside this object.
            while (JsonValidator.isInsideObject(subToken = parser.nextToken())) {
                if (subToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the field name onto the value's first token, which is where each
                // child parser expects to start.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "dynamicRange":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.dynamicRange = mDynamicRangeCapabilitiesV2Parser.parse(parser);
                            } else {
                                // Assigns null explicitly instead of skipping. If a key repeats,
                                // the last occurrence wins, so {"dynamicRange": {...},
                                // "dynamicRange": null} ends up absent.
                                objectBuilder.dynamicRange = null;
                            }
                            break;
                        case "frameRates":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.frameRates = mFrameRateCapabilitiesV2Parser.parse(parser);
                            } else {
                                objectBuilder.frameRates = null;
                            }
                            break;
                        case "videoDefinition":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.videoDefinition = mVideoQualitySupportedParser.parse(parser);
                            } else {
                                objectBuilder.videoDefinition = null;
                            }
                            break;
                        case "hdrAndHfrIncompatible":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.hdrAndHfrIncompatible = SimpleParsers.parsePrimitiveBoolean(parser);
                            } else {
                                throw new JsonContractException("primitive field hdrAndHfrIncompatible can't be null");
                            }
                            break;
                        case "encodingMajorVersions":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.encodingMajorVersions = mStringListParser.parse(parser);
                            } else {
                                objectBuilder.encodingMajorVersions = null;
                            }
                            break;
                        case "codecs":
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                objectBuilder.codecs = mEncodesParser.parse(parser);
                            } else {
                                objectBuilder.codecs = null;
                            }
                            break;
                        default:
                            // For an unknown key whose value is an object or array, this jumps to
                            // the matching end token so the next nextToken resumes at this
                            // object's level; for a scalar value it moves nothing.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing StreamingTechnologyVideoDefinitionInfoV2 so we may drop " +
                        "this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return objectBuilder.build();
        }

        private final DynamicRangeCapabilitiesV2.Parser mDynamicRangeCapabilitiesV2Parser;

        private final FrameRateCapabilitiesV2.Parser mFrameRateCapabilitiesV2Parser;

        private final ListParser<String> mStringListParser;

        private final ListParser<Encode> mEncodesParser;

        private final EnumParser<VideoQuality> mVideoQualitySupportedParser;
    }

    /**
     * Public mutable fields in which null means absent; build() reads their current values on each
     * call, so one builder can produce several instances.
     */
    public static class Builder {
        public StreamingTechnologyVideoDefinitionInfoV2 build() {
            return new StreamingTechnologyVideoDefinitionInfoV2(this);
        }


        public DynamicRangeCapabilitiesV2 dynamicRange;

        public FrameRateCapabilitiesV2 frameRates;

        public VideoQuality videoDefinition;

        public boolean hdrAndHfrIncompatible;

        public ImmutableList<String> encodingMajorVersions;

        public ImmutableList<Encode> codecs;
    }
}
