/*
 * Holds one streaming option: its technology, DRM type, strength and key scheme, maximum
 * resolution, content protection device family, and lists of fragment representations, video
 * definitions and bitrate adaptations, parsed from JSON into an immutable value. Parser fills a
 * Builder either from a JsonNode tree or from a streaming JsonParser, then calls build, which
 * wraps every field in Optional. Enum fields go through EnumParser, the string and bitrate lists
 * through ListParser, and video definitions through a nested
 * StreamingTechnologyVideoDefinitionInfoV2 parser built with the same ObjectMapper. Every field is
 * optional: a JSON null or a missing key leaves it absent, and a JsonContractException on one
 * field is reported while the loop carries on.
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
import com.amazon.urlvending.types.DRMKeyScheme;
import com.amazon.urlvending.types.Drm;
import com.amazon.urlvending.types.DrmStrength;
import com.amazon.urlvending.types.Resolution;
import com.amazon.urlvending.types.StreamingTechnology;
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
 * Streaming Technology specific information.
 */
public class StreamingTechnologyInfoV2   {

    /**
     * Streaming technology type
     * @enums StreamingTechnology
     */
    public final Optional<StreamingTechnology> streamingTechnology;
    /**
     * Fragment Representations.
     */
    public final Optional<ImmutableList<String>> fragmentRepresentations;
    /**
     * Video Definitions.
     */
    public final Optional<ImmutableList<StreamingTechnologyVideoDefinitionInfoV2>> videoDefinitions;
    /**
     * DRM Supported
     * @enums Drm
     */
    public final Optional<Drm> drmType;
    /**
     * Strength of DRM
     * @enums DrmStrength
     */
    public final Optional<DrmStrength> drmStrength;
    /**
     * DRM key scheme
     * @enums DRMKeyScheme
     */
    public final Optional<DRMKeyScheme> drmKeyScheme;
    /**
     * MaxResolutionHeight
     * @enums Resolution
     */
    public final Optional<Resolution> maxResolutionHeight;
    /**
     * Bitrate Adaptations.
     */
    public final Optional<ImmutableList<BitrateAdaptation>> bitrateAdaptations;
    /**
     * Content Protection Device Family
     */
    public final Optional<String> contentProtectionDeviceFamily;

    // Private constructor for Builder to call.
    private StreamingTechnologyInfoV2(Builder builder) {
        // Each reference field is wrapped with fromNullable, so a key that was never seen and a
        // key set to JSON null both end up as Optional.absent().
        streamingTechnology = Optional.fromNullable(builder.streamingTechnology);
        // The ImmutableList from the Builder is wrapped as is, not copied; it cannot be changed,
        // so sharing it between objects built from one Builder is harmless.
        fragmentRepresentations = Optional.fromNullable(builder.fragmentRepresentations);
        videoDefinitions = Optional.fromNullable(builder.videoDefinitions);
        drmType = Optional.fromNullable(builder.drmType);
        drmStrength = Optional.fromNullable(builder.drmStrength);
        drmKeyScheme = Optional.fromNullable(builder.drmKeyScheme);
        maxResolutionHeight = Optional.fromNullable(builder.maxResolutionHeight);
        bitrateAdaptations = Optional.fromNullable(builder.bitrateAdaptations);
        contentProtectionDeviceFamily = Optional.fromNullable(builder.contentProtectionDeviceFamily);

    }

    /**
     * Compares all nine Optionals; list fields compare element by element in order, so the same
     * bitrate adaptations in a different order make the objects unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof also admits subclasses, and it returns false for null, so equals(null) is
        // false without a separate check.
        if (!(obj instanceof StreamingTechnologyInfoV2)) {
            return false;
        }
        StreamingTechnologyInfoV2 val = (StreamingTechnologyInfoV2) obj;
        return
            Objects.equal(streamingTechnology, val.streamingTechnology)
            && Objects.equal(fragmentRepresentations, val.fragmentRepresentations)
            && Objects.equal(videoDefinitions, val.videoDefinitions)
            && Objects.equal(drmType, val.drmType)
            && Objects.equal(drmStrength, val.drmStrength)
            && Objects.equal(drmKeyScheme, val.drmKeyScheme)
            && Objects.equal(maxResolutionHeight, val.maxResolutionHeight)
            && Objects.equal(bitrateAdaptations, val.bitrateAdaptations)
            && Objects.equal(contentProtectionDeviceFamily, val.contentProtectionDeviceFamily);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal instances always share a hash code.
        return Objects.hashCode(streamingTechnology, fragmentRepresentations, videoDefinitions, drmType, drmStrength, drmKeyScheme, maxResolutionHeight, bitrateAdaptations, contentProtectionDeviceFamily);
    }

    @Override
    public String toString() {
        // Prints each Optional with its own toString, so absent fields show as absent instead of
        // being left out.
        return MoreObjects.toStringHelper(this)
            .add("streamingTechnology", streamingTechnology)
            .add("fragmentRepresentations", fragmentRepresentations)
            .add("videoDefinitions", videoDefinitions)
            .add("drmType", drmType)
            .add("drmStrength", drmStrength)
            .add("drmKeyScheme", drmKeyScheme)
            .add("maxResolutionHeight", maxResolutionHeight)
            .add("bitrateAdaptations", bitrateAdaptations)
            .add("contentProtectionDeviceFamily", contentProtectionDeviceFamily)
            .toString();
    }

    /**
     * Simple Builder for StreamingTechnologyInfoV2
     */
    public static class Builder {
        /**
         * Public mutable fields let the parser assign values one key at a time; all start null,
         * which build turns into absent Optionals.
         */
        public StreamingTechnology streamingTechnology;
        public ImmutableList<String> fragmentRepresentations;
        public ImmutableList<StreamingTechnologyVideoDefinitionInfoV2> videoDefinitions;
        public Drm drmType;
        public DrmStrength drmStrength;
        public DRMKeyScheme drmKeyScheme;
        public Resolution maxResolutionHeight;
        public ImmutableList<BitrateAdaptation> bitrateAdaptations;
        public String contentProtectionDeviceFamily;


        /**
        * Build an immutable StreamingTechnologyInfoV2 object.
        */
        public StreamingTechnologyInfoV2 build() {
            // Reads the fields at call time, so later edits to the Builder do not affect an object
            // already built.
            return new StreamingTechnologyInfoV2(this);
        }
    }

    /**
     * Parser for {@link StreamingTechnologyInfoV2}
     */
    public static class Parser extends JacksonJsonParserBase<StreamingTechnologyInfoV2> {

        /**
         * These three parsers are made at field declaration because they need nothing from the
         * constructor; the rest are assigned there, and each instance is reused for every parse
         * call.
         */
        private final EnumParser<Drm> mDrmSupportedParser = EnumParser.newParser(Drm.class);
        private final EnumParser<Resolution> mResolutionParser = EnumParser.newParser(Resolution.class);
        /**
         * Parses a JSON array element by element with the shared string parser, giving an
         * ImmutableList of String.
         */
        private final ListParser<String> mFragmentRepresentationsParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final ListParser<StreamingTechnologyVideoDefinitionInfoV2> mStreamingTechnologyVideoDefinitionInfoV2ListParser;
        private final ListParser<BitrateAdaptation> mBitrateAdaptationsParser;
        private final EnumParser<StreamingTechnology> mStreamingTechnologyParser;
        private final EnumParser<DrmStrength> mDrmStrengthParser;
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<DRMKeyScheme> mDRMKeySchemeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Needs the constructor's ObjectMapper, so it cannot be set at declaration; the nested
            // video definition parser shares that mapper.
            mStreamingTechnologyVideoDefinitionInfoV2ListParser = ListParser.newParser(
                new StreamingTechnologyVideoDefinitionInfoV2.Parser(objectMapper));
            // Wraps an enum parser in a list parser, so each array element is read as one
            // BitrateAdaptation.
            mBitrateAdaptationsParser = ListParser.newParser(EnumParser.newParser(BitrateAdaptation.class));
            mStreamingTechnologyParser = EnumParser.newParser(StreamingTechnology.class);
            mDrmStrengthParser = EnumParser.newParser(DrmStrength.class);
            // The same shared instance as the string list parser uses; here it reads only
            // contentProtectionDeviceFamily.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mDRMKeySchemeParser = EnumParser.newParser(DRMKeyScheme.class);
        }

        @Override
        public @Nonnull StreamingTechnologyInfoV2 parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceMetricsScope = ServiceTypesProxy.getInstance();
            // The label tells tree-based parsing apart from streaming parsing in traces; endTrace
            // in the finally block closes the trace on success and on any exception.
            Object monitoredThread = serviceMetricsScope.beginTrace("StreamingTechnologyInfoV2:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceMetricsScope.endTrace(monitoredThread);
            }
        }

        @Override
        public @Nonnull StreamingTechnologyInfoV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceMetricsScope = ServiceTypesProxy.getInstance();
            // Same trace pattern as the tree path, with the streaming label.
            Object monitoredThread = serviceMetricsScope.beginTrace("StreamingTechnologyInfoV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceMetricsScope.endTrace(monitoredThread);
            }
        }

        @Nonnull
        private StreamingTechnologyInfoV2 parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Fails the whole parse for a non-object root, before a Builder exists, instead of
            // returning an all-absent value.
            JsonParsingUtils.throwIfNotObject(json, "StreamingTechnologyInfoV2");
            final Builder builder = new Builder();

            final Iterator<String> iter = json.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                // The value comes from the name just returned by the iterator, so it is present
                // but may be a NullNode.
                final JsonNode fieldValue = json.get(fieldName);

                try {
                    switch (fieldName) {
                    case "streamingTechnology": {
                        // A JSON null short-circuits to null without calling the enum parser; any
                        // other value is handed to it, and if it throws JsonContractException the
                        // field stays null.
                        builder.streamingTechnology = fieldValue.isNull() ? null : mStreamingTechnologyParser.parse(fieldValue);
                        break;
                    }
                    case "fragmentRepresentations": {
                        // The list parser receives the array node; a failure anywhere in it leaves
                        // the whole field absent rather than partly filled.
                        builder.fragmentRepresentations = fieldValue.isNull() ? null : mFragmentRepresentationsParser.parse(fieldValue);
                        break;
                    }
                    case "videoDefinitions": {
                        // Each element goes through
                        // StreamingTechnologyVideoDefinitionInfoV2.Parser, which traces and parses
                        // that nested object itself.
                        builder.videoDefinitions = fieldValue.isNull() ? null : mStreamingTechnologyVideoDefinitionInfoV2ListParser.parse(fieldValue);
                        break;
                    }
                    case "drmType": {
                        // The field is named drmType but its parser reads the Drm enum; both names
                        // refer to the same field.
                        builder.drmType = fieldValue.isNull() ? null : mDrmSupportedParser.parse(fieldValue);
                        break;
                    }
                    case "drmStrength": {
                        builder.drmStrength = fieldValue.isNull() ? null : mDrmStrengthParser.parse(fieldValue);
                        break;
                    }
                    case "drmKeyScheme": {
                        builder.drmKeyScheme = fieldValue.isNull() ? null : mDRMKeySchemeParser.parse(fieldValue);
                        break;
                    }
                    case "maxResolutionHeight": {
                        // maxResolutionHeight holds a Resolution enum value, not a number of
                        // pixels.
                        builder.maxResolutionHeight = fieldValue.isNull() ? null : mResolutionParser.parse(fieldValue);
                        break;
                    }
                    case "bitrateAdaptations": {
                        builder.bitrateAdaptations = fieldValue.isNull() ? null : mBitrateAdaptationsParser.parse(fieldValue);
                        break;
                    }
                    case "contentProtectionDeviceFamily": {
                        builder.contentProtectionDeviceFamily = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    }
                    // Unknown keys are ignored in the tree path; their nodes are simply not
                    // visited.
                    default: {
                    }
                    }
                } catch (final JsonContractException e) {
                    // Logs which field failed and keeps going with the next key. Example:
                    // {"drmType": null, "drmStrength": <value the enum parser rejects>} gives
                    // drmType absent with no log and drmStrength absent with one logged exception.
                    ServiceTypesProxy.getInstance().exception(
                        e, fieldName + " failed to parse when parsing StreamingTechnologyInfoV2"
                            + " so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            // Returns a value even when no keys matched, in which case every field is absent.
            return builder.build();
        }

        @Nonnull
        private StreamingTechnologyInfoV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller has already placed the parser on START_OBJECT; this checks
            // the token but does not move to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only FIELD_NAME tokens begin a field; any other token met at this level is
                // stepped over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances onto the value so the null check and sub-parsers see the value token
                // rather than the name.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "streamingTechnology": {
                        // The VALUE_NULL check uses the token read before parsing, so a null never
                        // reaches the enum parser.
                        builder.streamingTechnology = valueToken == JsonToken.VALUE_NULL ? null : mStreamingTechnologyParser.parse(parser);
                        break;
                    }
                    case "fragmentRepresentations": {
                        // On entry the parser sits on the array's START_ARRAY token; the list
                        // parser reads the elements from there.
                        builder.fragmentRepresentations = valueToken == JsonToken.VALUE_NULL ? null : mFragmentRepresentationsParser.parse(parser);
                        break;
                    }
                    case "videoDefinitions": {
                        // Each element is handed to the nested video definition parser with the
                        // parser positioned on that element.
                        builder.videoDefinitions = valueToken == JsonToken.VALUE_NULL ? null : mStreamingTechnologyVideoDefinitionInfoV2ListParser.parse(parser);
                        break;
                    }
                    case "drmType": {
                        builder.drmType = valueToken == JsonToken.VALUE_NULL ? null : mDrmSupportedParser.parse(parser);
                        break;
                    }
                    case "drmStrength": {
                        builder.drmStrength = valueToken == JsonToken.VALUE_NULL ? null : mDrmStrengthParser.parse(parser);
                        break;
                    }
                    case "drmKeyScheme": {
                        builder.drmKeyScheme = valueToken == JsonToken.VALUE_NULL ? null : mDRMKeySchemeParser.parse(parser);
                        break;
                    }
                    case "maxResolutionHeight": {
                        builder.maxResolutionHeight = valueToken == JsonToken.VALUE_NULL ? null : mResolutionParser.parse(parser);
                        break;
                    }
                    case "bitrateAdaptations": {
                        // A null array leaves bitrateAdaptations absent, which is different from
                        // an empty array, which gives a present empty list.
                        builder.bitrateAdaptations = valueToken == JsonToken.VALUE_NULL ? null : mBitrateAdaptationsParser.parse(parser);
                        break;
                    }
                    case "contentProtectionDeviceFamily": {
                        builder.contentProtectionDeviceFamily = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    }
                    default: {
                        // Skips a nested object or array under an unknown key to its matching
                        // close; otherwise its inner names would be taken for this object's fields
                        // and its END_OBJECT could end this loop early. Example: "extra":
                        // {"drmType": "x"} is skipped whole and drmType is left unchanged.
                        parser.skipChildren();
                    }
                    }
                } catch (final JsonContractException e) {
                    // When a value fails while the parser still sits on its opening object or
                    // array token, this moves past the matching close so the next loop step reads
                    // the following field name; for scalars it does nothing.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(
                        e, fieldName + " failed to parse when parsing StreamingTechnologyInfoV2"
                            + " so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            // A key repeated in the stream is parsed each time, and the last occurrence decides
            // the built value.
            return builder.build();
        }

    }
}
