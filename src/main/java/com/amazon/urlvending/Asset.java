/*
 * Asset is an immutable record of optional stream and asset attributes, filled in either by code
 * through its Builder or from JSON through its Parser. The Parser accepts either a Jackson tree
 * node or a streaming JsonParser. In both cases it creates a Builder, matches each JSON key
 * against the known field names and delegates the value to a type-specific sub-parser, then calls
 * build(). The private constructor wraps each Builder value in Optional.fromNullable, so a missing
 * key, a JSON null and a field whose parse failed all end up as Optional.absent(). A
 * JsonContractException in one field is logged through ServiceTypesProxy and does not stop the
 * rest of the object from being read.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.AssetIdType;
import com.amazon.urlvending.types.AssetQuality;
import com.amazon.urlvending.types.AssetType;
import com.amazon.urlvending.types.LanguageFeature;
import com.amazon.urlvending.types.Resolution;
import com.amazon.urlvending.types.SubtitleFormat;
import com.amazon.urlvending.types.VideoContentType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * POJO class for Asset.
 */
public class Asset {
    @Nullable
    @Deprecated public final Optional<AssetQuality> assetQuality;

    /**
     * Holds each JSON array element read by the plain string list parser; an empty JSON array
     * yields a present but empty list, which is not the same as absent.
     */
    @Nullable
    public final Optional<ImmutableList<String>> supportedThumbnailRepresentations;

    @Nullable
    public final Optional<AssetIdType> assetIdType;

    @Nullable
    public final Optional<SubtitleFormat> subtitleFormat;

    /**
     * Holds JSON object keys and values, both read by the string parser, so every value must be a
     * string for the map to parse.
     */
    @Nullable
    public final Optional<ImmutableMap<String, String>> maturityRatings;

    @Nullable
    public final Optional<String> policyId;

    @Nullable
    public final Optional<String> vppAssetId;

    /**
     * Kept as text exactly as received; nothing here checks that it is numeric or compares it with
     * assetMaxBitrate.
     */
    @Nullable
    public final Optional<String> assetMinBitrate;

    @Nullable
    public final Optional<Resolution> assetResolution;

    @Nullable
    public final Optional<VideoContentType> videoContentType;

    @Nullable
    public final Optional<String> assetTag;

    /**
     * Stored as the raw string from JSON; this class does not parse or validate the duration
     * format.
     */
    @Nullable
    public final Optional<String> iso8601DurationMaximum;

    @Nullable
    public final Optional<LanguageFeature> languageFeature;

    @Nullable
    public final Optional<String> assetMaxBitrate;

    /**
     * Distinct from pvid and assetId; each is read from its own JSON key and none is derived from
     * another.
     */
    @Nullable
    public final Optional<String> pid;

    @Nullable
    public final Optional<String> assetId;

    /**
     * Each element is produced by a Genre.Parser that shares the ObjectMapper given to this
     * class's Parser.
     */
    @Nullable
    public final Optional<ImmutableList<Genre>> genres;

    @Nullable
    public final Optional<String> assetOfferType;

    /**
     * Still read from the "assetType" key and still included in equals, hashCode and toString
     * despite the deprecation.
     */
    @Nullable
    @Deprecated public final Optional<AssetType> assetType;

    @Nullable
    public final Optional<String> audioTrackId;

    @Nullable
    public final Optional<String> pvid;

    /**
     * Read by a separate list parser instance from the thumbnail list, but with the same string
     * element parsing.
     */
    @Nullable
    public final Optional<ImmutableList<String>> liveManifestTypes;

    /**
     * Reached only through Builder.build(). Each value is read once here, so a later change to the
     * Builder has no effect on this Asset; a Builder field left null becomes Optional.absent().
     */
    private Asset(final Builder builder) {
        this.assetQuality = Optional.fromNullable(builder.assetQuality);
        this.supportedThumbnailRepresentations = Optional.fromNullable(builder.supportedThumbnailRepresentations);
        this.assetIdType = Optional.fromNullable(builder.assetIdType);
        this.subtitleFormat = Optional.fromNullable(builder.subtitleFormat);
        this.maturityRatings = Optional.fromNullable(builder.maturityRatings);
        this.policyId = Optional.fromNullable(builder.policyId);
        this.vppAssetId = Optional.fromNullable(builder.vppAssetId);
        this.assetMinBitrate = Optional.fromNullable(builder.assetMinBitrate);
        this.assetResolution = Optional.fromNullable(builder.assetResolution);
        this.videoContentType = Optional.fromNullable(builder.videoContentType);
        this.assetTag = Optional.fromNullable(builder.assetTag);
        this.iso8601DurationMaximum = Optional.fromNullable(builder.iso8601DurationMaximum);
        this.languageFeature = Optional.fromNullable(builder.languageFeature);
        this.assetMaxBitrate = Optional.fromNullable(builder.assetMaxBitrate);
        this.pid = Optional.fromNullable(builder.pid);
        this.assetId = Optional.fromNullable(builder.assetId);
        this.genres = Optional.fromNullable(builder.genres);
        this.assetOfferType = Optional.fromNullable(builder.assetOfferType);
        this.assetType = Optional.fromNullable(builder.assetType);
        this.audioTrackId = Optional.fromNullable(builder.audioTrackId);
        this.pvid = Optional.fromNullable(builder.pvid);
        this.liveManifestTypes = Optional.fromNullable(builder.liveManifestTypes);
    }

    /**
     * Two Assets are equal when every Optional field matches; absent equals absent, so two Assets
     * built from empty Builders compare equal.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
          return true;
        }
        if (!(obj instanceof Asset)) {
          return false;
        }
        Asset other = (Asset) obj;
        // Short-circuits on the first field that differs; the field order here has no effect on
        // the result.
        return 
                java.util.Objects.equals(this.assetQuality, other.assetQuality)
                &&
                java.util.Objects.equals(this.supportedThumbnailRepresentations, other.supportedThumbnailRepresentations)
                &&
                java.util.Objects.equals(this.assetIdType, other.assetIdType)
                &&
                java.util.Objects.equals(this.subtitleFormat, other.subtitleFormat)
                &&
                java.util.Objects.equals(this.maturityRatings, other.maturityRatings)
                &&
                java.util.Objects.equals(this.policyId, other.policyId)
                &&
                java.util.Objects.equals(this.vppAssetId, other.vppAssetId)
                &&
                java.util.Objects.equals(this.assetMinBitrate, other.assetMinBitrate)
                &&
                java.util.Objects.equals(this.assetResolution, other.assetResolution)
                &&
                java.util.Objects.equals(this.videoContentType, other.videoContentType)
                &&
                java.util.Objects.equals(this.assetTag, other.assetTag)
                &&
                java.util.Objects.equals(this.iso8601DurationMaximum, other.iso8601DurationMaximum)
                &&
                java.util.Objects.equals(this.languageFeature, other.languageFeature)
                &&
                java.util.Objects.equals(this.assetMaxBitrate, other.assetMaxBitrate)
                &&
                java.util.Objects.equals(this.pid, other.pid)
                &&
                java.util.Objects.equals(this.assetId, other.assetId)
                &&
                java.util.Objects.equals(this.genres, other.genres)
                &&
                java.util.Objects.equals(this.assetOfferType, other.assetOfferType)
                &&
                java.util.Objects.equals(this.assetType, other.assetType)
                &&
                java.util.Objects.equals(this.audioTrackId, other.audioTrackId)
                &&
                java.util.Objects.equals(this.pvid, other.pvid)
                &&
                java.util.Objects.equals(this.liveManifestTypes, other.liveManifestTypes);
    }

    /**
     * Hashes the same fields that equals compares, which keeps equal Assets in the same hash
     * bucket; the varargs call allocates a new array on each invocation.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(
                this.assetQuality,
                this.supportedThumbnailRepresentations,
                this.assetIdType,
                this.subtitleFormat,
                this.maturityRatings,
                this.policyId,
                this.vppAssetId,
                this.assetMinBitrate,
                this.assetResolution,
                this.videoContentType,
                this.assetTag,
                this.iso8601DurationMaximum,
                this.languageFeature,
                this.assetMaxBitrate,
                this.pid,
                this.assetId,
                this.genres,
                this.assetOfferType,
                this.assetType,
                this.audioTrackId,
                this.pvid,
                this.liveManifestTypes        );
    }

    /**
     * Prints every field in declaration order; absent fields show as Optional.absent() instead of
     * being skipped.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("assetQuality", assetQuality)
                .add("supportedThumbnailRepresentations", supportedThumbnailRepresentations)
                .add("assetIdType", assetIdType)
                .add("subtitleFormat", subtitleFormat)
                .add("maturityRatings", maturityRatings)
                .add("policyId", policyId)
                .add("vppAssetId", vppAssetId)
                .add("assetMinBitrate", assetMinBitrate)
                .add("assetResolution", assetResolution)
                .add("videoContentType", videoContentType)
                .add("assetTag", assetTag)
                .add("iso8601DurationMaximum", iso8601DurationMaximum)
                .add("languageFeature", languageFeature)
                .add("assetMaxBitrate", assetMaxBitrate)
                .add("pid", pid)
                .add("assetId", assetId)
                .add("genres", genres)
                .add("assetOfferType", assetOfferType)
                .add("assetType", assetType)
                .add("audioTrackId", audioTrackId)
                .add("pvid", pvid)
                .add("liveManifestTypes", liveManifestTypes)
        .toString();
    }

    /**
     * Parser class used to create a new Asset from JSON.
     */
    public static class Parser extends JacksonJsonParserBase<Asset> {
        /**
         * These field-initialised parsers are created before the constructor body runs, once per
         * Parser instance, and are reused for every parse.
         */
        private final EnumParser<Resolution> mResolutionParser = EnumParser.newParser(Resolution.class);

        private final EnumParser<AssetQuality> mAssetQualityParser = EnumParser.newParser(AssetQuality.class);

        private final EnumParser<LanguageFeature> mLanguageFeatureParser = EnumParser.newParser(LanguageFeature.class);

        private final EnumParser<VideoContentType> mVideoContentTypeParser = EnumParser.newParser(VideoContentType.class);

        private final EnumParser<AssetIdType> mAssetIdTypeParser = EnumParser.newParser(AssetIdType.class);

        /**
         * Built inline because it needs no ObjectMapper; the constructor-assigned parsers below
         * behave the same way.
         */
        private final ListParser<String> mThumbnailRepresentationListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        /**
         * Needs the ObjectMapper for its Genre.Parser, which is why it is assigned in the
         * constructor rather than at declaration.
         */
        private final ListParser<Genre> mGenresParser;

        private final ListParser<String> mLiveManifestTypeListParser;

        private final MapParser<String, String> mMaturityRatingsParser;

        private final EnumParser<SubtitleFormat> mSubtitleFormatParser;

        private final EnumParser<AssetType> mAssetTypeParser;

        /**
         * Shared singleton used for every plain string field, so all those fields parse with
         * identical rules.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates a new parser given a {@link ObjectMapper}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // Must run first so the base class holds the mapper before any sub-parser is built.
            super(objectMapper);
                    // Passes the same ObjectMapper down so nested Genre objects parse with the
                    // same configuration as this Asset.
                    this.mGenresParser = ListParser.newParser(new Genre.Parser(objectMapper));
                this.mLiveManifestTypeListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
                this.mMaturityRatingsParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
                this.mSubtitleFormatParser = EnumParser.newParser(SubtitleFormat.class);
                this.mAssetTypeParser = EnumParser.newParser(AssetType.class);
                this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree parse in a trace named "Asset:ParseTree"; the finally block ends the
         * trace even when parseInternal throws, so begin and end calls stay paired.
         */
        @Override
        @Nonnull
        public Asset parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy tracker = ServiceTypesProxy.getInstance();
            // The key returned here is the only handle endTrace needs to close this specific
            // trace.
            final Object traceKey = tracker.beginTrace("Asset:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                tracker.endTrace(traceKey);
            }
        }

        /**
         * Streaming counterpart traced as "Asset:Parse"; the caller must leave jp on the object's
         * START_OBJECT token before calling.
         */
        @Override
        @Nonnull
        public Asset parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracker = ServiceTypesProxy.getInstance();
            final Object traceKey = tracker.beginTrace("Asset:Parse");
            try {
                return parseInternal(jp);
            } finally {
                tracker.endTrace(traceKey);
            }
        }

        /**
         * Walks the node's fields and ignores keys it does not know. Only JsonContractException is
         * caught for each field, while IOException propagates and aborts the whole parse. A
         * non-object node fails immediately.
         */
        @Nonnull
        private Asset parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects arrays, scalars and null before any Builder work, naming "Asset" in the
            // failure.
            JsonParsingUtils.throwIfNotObject(node, "Asset");
            final Asset.Builder builder = new Asset.Builder();
            // Fields are visited in the order the node iterates them; each key sets its own
            // Builder field, so the order does not change the result.
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String curName = fieldNames.next();
                JsonNode field = node.get(curName);
                try {
                    switch (curName) {
                                            case "assetQuality":
                            // A JSON null leaves the Builder field null, so {"assetQuality": null}
                            // produces the same absent value as omitting the key.
                            builder.assetQuality = field.isNull() ? null : mAssetQualityParser.parse(field);
                            break;
                                            case "supportedThumbnailRepresentations":
                            builder.supportedThumbnailRepresentations = field.isNull() ? null : mThumbnailRepresentationListParser.parse(field);
                            break;
                                            case "assetIdType":
                            builder.assetIdType = field.isNull() ? null : mAssetIdTypeParser.parse(field);
                            break;
                                            case "subtitleFormat":
                            builder.subtitleFormat = field.isNull() ? null : mSubtitleFormatParser.parse(field);
                            break;
                                            case "maturityRatings":
                            builder.maturityRatings = field.isNull() ? null : mMaturityRatingsParser.parse(field);
                            break;
                                            case "policyId":
                            // Example: {"policyId": "p1", "foo": 1} sets policyId to "p1"; "foo"
                            // falls to the default branch and is dropped.
                            builder.policyId = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "vppAssetId":
                            builder.vppAssetId = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "assetMinBitrate":
                            builder.assetMinBitrate = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "assetResolution":
                            builder.assetResolution = field.isNull() ? null : mResolutionParser.parse(field);
                            break;
                                            case "videoContentType":
                            builder.videoContentType = field.isNull() ? null : mVideoContentTypeParser.parse(field);
                            break;
                                            case "assetTag":
                            builder.assetTag = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "iso8601DurationMaximum":
                            builder.iso8601DurationMaximum = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "languageFeature":
                            builder.languageFeature = field.isNull() ? null : mLanguageFeatureParser.parse(field);
                            break;
                                            case "assetMaxBitrate":
                            builder.assetMaxBitrate = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "pid":
                            builder.pid = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "assetId":
                            builder.assetId = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "genres":
                            builder.genres = field.isNull() ? null : mGenresParser.parse(field);
                            break;
                                            case "assetOfferType":
                            builder.assetOfferType = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "assetType":
                            builder.assetType = field.isNull() ? null : mAssetTypeParser.parse(field);
                            break;
                                            case "audioTrackId":
                            builder.audioTrackId = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "pvid":
                            builder.pvid = field.isNull() ? null : mStringParser.parse(field);
                            break;
                                            case "liveManifestTypes":
                            builder.liveManifestTypes = field.isNull() ? null : mLiveManifestTypeListParser.parse(field);
                            break;
                                            // Unknown keys are skipped so responses carrying new
                                            // fields still parse.
                                            default:
        // No known explicit field found
                            break;
                    }
                } catch (final JsonContractException e) {
                    final String message = String.format(
                            "%s failed to parse when parsing Asset so we may drop this from the response (if field was required). Will try to continue parsing.",
                            curName);
                    // Reported through the proxy with the field name in the message; nothing is
                    // rethrown, so the caller only sees the field as absent.
                    ServiceTypesProxy.getInstance().exception(e, message);
                }
            }
            // Always returns an Asset once the loop ends, even if every field failed or none was
            // known.
            return builder.build();
        }

        /**
         * Reads tokens directly from the stream. Each field's sub-parser consumes its value from
         * jp, and unknown or failed values are skipped, so the stream is left in a position where
         * the loop can find the next field name.
         */
        @Nonnull
        private Asset parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final Asset.Builder builder = new Asset.Builder();
            // Enforces the precondition that the parser is sitting on START_OBJECT; without it the
            // loop below would misread tokens.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            // Each iteration advances one token and stops once JsonValidator reports that the
            // token is no longer inside the object.
            while (JsonValidator.isInsideObject(token = jp.nextToken()))
            {
                switch (token) {
                                    case FIELD_NAME:
                        // The name must be captured before advancing, because after nextToken the
                        // parser is on the value.
                        final String curName = jp.getCurrentName();
                        // Moves onto the value so the sub-parser starts on its first token, such
                        // as START_ARRAY for genres.
                        jp.nextToken();
                        // Re-read after advancing so the VALUE_NULL check below tests the value
                        // and not the field name.
                        token = jp.getCurrentToken();
                        try {
                            switch (curName) {
                                                        case "assetQuality":
                            // If a key repeats, the later value overwrites the earlier one; if the
                            // later value fails to parse, the earlier value stays.
                            builder.assetQuality = token == JsonToken.VALUE_NULL ? null : mAssetQualityParser.parse(jp);
                            break;
                                                        case "supportedThumbnailRepresentations":
                            builder.supportedThumbnailRepresentations = token == JsonToken.VALUE_NULL ? null : mThumbnailRepresentationListParser.parse(jp);
                            break;
                                                        case "assetIdType":
                            builder.assetIdType = token == JsonToken.VALUE_NULL ? null : mAssetIdTypeParser.parse(jp);
                            break;
                                                        case "subtitleFormat":
                            builder.subtitleFormat = token == JsonToken.VALUE_NULL ? null : mSubtitleFormatParser.parse(jp);
                            break;
                                                        case "maturityRatings":
                            builder.maturityRatings = token == JsonToken.VALUE_NULL ? null : mMaturityRatingsParser.parse(jp);
                            break;
                                                        case "policyId":
                            builder.policyId = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "vppAssetId":
                            builder.vppAssetId = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "assetMinBitrate":
                            builder.assetMinBitrate = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "assetResolution":
                            builder.assetResolution = token == JsonToken.VALUE_NULL ? null : mResolutionParser.parse(jp);
                            break;
                                                        case "videoContentType":
                            builder.videoContentType = token == JsonToken.VALUE_NULL ? null : mVideoContentTypeParser.parse(jp);
                            break;
                                                        case "assetTag":
                            builder.assetTag = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "iso8601DurationMaximum":
                            builder.iso8601DurationMaximum = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "languageFeature":
                            builder.languageFeature = token == JsonToken.VALUE_NULL ? null : mLanguageFeatureParser.parse(jp);
                            break;
                                                        case "assetMaxBitrate":
                            builder.assetMaxBitrate = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "pid":
                            builder.pid = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "assetId":
                            builder.assetId = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "genres":
                            builder.genres = token == JsonToken.VALUE_NULL ? null : mGenresParser.parse(jp);
                            break;
                                                        case "assetOfferType":
                            builder.assetOfferType = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "assetType":
                            builder.assetType = token == JsonToken.VALUE_NULL ? null : mAssetTypeParser.parse(jp);
                            break;
                                                        case "audioTrackId":
                            builder.audioTrackId = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "pvid":
                            builder.pvid = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                                                        case "liveManifestTypes":
                            builder.liveManifestTypes = token == JsonToken.VALUE_NULL ? null : mLiveManifestTypeListParser.parse(jp);
                            break;
                                                        default:
        // No known explicit field found
                            jp.skipChildren();
                            break;
                            }
                        } catch (final JsonContractException e) {
                            // When the failure leaves the parser on START_OBJECT or START_ARRAY,
                            // this skips to the matching end so the loop resumes at the next
                            // field; on any other token it does nothing.
                            jp.skipChildren();
                            final String message = String.format(
                                    "%s failed to parse when parsing Asset so we may drop this from the response (if field was required). Will try to continue parsing.",
                                    curName);
                            // Logged in the same way as the tree path, so both entry points report
                            // field failures identically.
                            ServiceTypesProxy.getInstance().exception(e, message);
                        }
                        break;
                                    // Tokens other than FIELD_NAME that reach here are ignored.
                                    default:
                        // Do nothing, just continue parsing
                        break;
                }
            }
            // Builds from whatever fields were set; fields that failed or were missing become
            // absent in the constructor.
            return builder.build();
        }
    }

    /**
     * Builder class used to create new Asset by setting only desired parameters. Other parameters will be assigned to null internally.
     * Call Build method when all desired parameters are set.
     */
    public static class Builder {
        /**
         * Builder fields are public and mutable; leave any of them null to make the matching Asset
         * field absent.
         */
        @Nullable
        @Deprecated
        public AssetQuality assetQuality;
        @Nullable
        public ImmutableList<String> supportedThumbnailRepresentations;
        @Nullable
        public AssetIdType assetIdType;
        @Nullable
        public SubtitleFormat subtitleFormat;
        /**
         * Assign an ImmutableMap; the Asset stores this same reference, wrapped in an Optional.
         */
        @Nullable
        public ImmutableMap<String, String> maturityRatings;
        @Nullable
        public String policyId;
        @Nullable
        public String vppAssetId;
        @Nullable
        public String assetMinBitrate;
        @Nullable
        public Resolution assetResolution;
        @Nullable
        public VideoContentType videoContentType;
        @Nullable
        public String assetTag;
        @Nullable
        public String iso8601DurationMaximum;
        @Nullable
        public LanguageFeature languageFeature;
        @Nullable
        public String assetMaxBitrate;
        @Nullable
        public String pid;
        @Nullable
        public String assetId;
        /**
         * Assign an ImmutableList; the Asset keeps this reference, so its contents cannot change
         * after build.
         */
        @Nullable
        public ImmutableList<Genre> genres;
        @Nullable
        public String assetOfferType;
        /**
         * Still copied into Asset.assetType by build, despite the deprecation.
         */
        @Nullable
        @Deprecated
        public AssetType assetType;
        @Nullable
        public String audioTrackId;
        @Nullable
        public String pvid;
        /**
         * Same handling as the other list fields: null means absent, and an empty list means
         * present but empty.
         */
        @Nullable
        public ImmutableList<String> liveManifestTypes;

        /**
         * Builds a new Asset with the given field values to store.
         *
         * @return An instance of {@link Asset} with given fields.
         */
        public Asset build() {
            // Each call makes a new Asset from the current values, so one Builder can be changed
            // and built again without affecting Assets already built.
            return new Asset(this);
        }
    }

}
