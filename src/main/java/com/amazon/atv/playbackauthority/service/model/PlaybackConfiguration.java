/*
 * Holds one immutable playback configuration record and reads it from JSON. Callers either fill
 * the public fields of Builder and call build(), or hand a JsonNode tree or a streaming JsonParser
 * to Parser, whose two parse paths map each known JSON key to one builder field through a per-type
 * sub-parser, log and skip keys whose value fails a contract check, and ignore unknown keys. Five
 * fields (consumability, videoSourceId, consumptionType, videoQuality, assetMaterialType) are
 * required: the parser checks them with JsonParsingUtils.checkNotNull after reading every key, and
 * the constructor rejects null for them through Preconditions, while the other twenty become Guava
 * Optionals that are absent when null. equals, hashCode and toString cover all twenty-five fields.
 */
package com.amazon.atv.playbackauthority.service.model;

import com.amazon.atv.playbackauthority.service.AssetMaterialType;
import com.amazon.atv.playbackauthority.service.ConsumptionType;
import com.amazon.atv.playbackauthority.service.ContentType;
import com.amazon.atv.playbackauthority.service.DrmType;
import com.amazon.atv.playbackauthority.service.Resolution;
import com.amazon.atv.playbackauthority.service.VideoAssetType;
import com.amazon.atv.playbackauthority.service.VideoFeature;
import com.amazon.atv.playbackauthority.service.VideoQuality;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The constructor is private, so Builder.build() is the only way to create an instance; every
 * field is final and is set once there.
 */
public class PlaybackConfiguration {

    /**
     * Required; Builder.build() throws NullPointerException when the builder's value is null. The
     * parsers fill it from the "consumability" key with Consumability.Parser.
     */
    @Nonnull public final Consumability consumability;

    /**
     * Like every Optional field here, absent exactly when the builder held null; both parse paths
     * leave it null when the key is missing and set it to null when the key's value is JSON null,
     * so the two cases cannot be told apart afterwards. Read as a string from the
     * "tempRawContentType" key.
     */
    @Nonnull public final Optional<String> tempRawContentType;

    /**
     * Read as a string from the "stationTitleId" key.
     */
    @Nonnull public final Optional<String> stationTitleId;

    /**
     * Read from the "drmType" key by an EnumParser over DrmType.
     */
    @Nonnull public final Optional<DrmType> drmType;

    /**
     * Read as a string from the "adTreatment" key and, like every other field, compared in equals
     * and printed by toString.
     */
    @Nonnull @Deprecated
    public final Optional<String> adTreatment;

    /**
     * Read from "timecodeSec" with SimpleParsers.LongParser; held as a boxed Long inside an
     * Optional so that a missing value stays distinct from zero.
     */
    @Nonnull public final Optional<Long> timecodeSec;

    /**
     * Parsed from the "adConfiguration" value by AdConfiguration.Parser, which is built on the
     * same ObjectMapper as this parser.
     */
    @Nonnull public final Optional<AdConfiguration> adConfiguration;

    /**
     * Parsed from the "playerControlsConfig" value by PlayerControlsConfiguration.Parser.
     */
    @Nonnull public final Optional<PlayerControlsConfiguration> playerControlsConfig;

    /**
     * Read as a string from the "pid" key.
     */
    @Nonnull public final Optional<String> pid;

    /**
     * Required and held as a plain String, not an Optional; filled from "videoSourceId". The
     * constructor only checks for null, so an empty string is accepted there.
     */
    @Nonnull public final String videoSourceId;

    /**
     * Read from "playbackResolution" by an EnumParser over Resolution.
     */
    @Nonnull public final Optional<Resolution> playbackResolution;

    /**
     * Read from "bookmarkUpdateTime" with SimpleParsers.DateParser, the same shared instance that
     * reads deleteAssetAfter.
     */
    @Nonnull public final Optional<Date> bookmarkUpdateTime;

    /**
     * Parsed from the "videoMetadata" value by VideoMetadata.Parser.
     */
    @Nonnull public final Optional<VideoMetadata> videoMetadata;

    /**
     * Required; read from "consumptionType" by an EnumParser over ConsumptionType, checked by the
     * parser after its key loop and rejected by the constructor when null.
     */
    @Nonnull public final ConsumptionType consumptionType;

    /**
     * Read as a string from the "legacyOfferAsin" key.
     */
    @Nonnull @Deprecated
    public final Optional<String> legacyOfferAsin;

    /**
     * Required; its EnumParser over VideoQuality is the same instance used for assetBundleQuality,
     * so both keys accept the same set of values.
     */
    @Nonnull public final VideoQuality videoQuality;

    /**
     * Read from "runtimeSec" with SimpleParsers.LongParser.
     */
    @Nonnull public final Optional<Long> runtimeSec;

    /**
     * Read from "deleteAssetAfter" with SimpleParsers.DateParser.
     */
    @Nonnull public final Optional<Date> deleteAssetAfter;

    /**
     * Read from "videoFeatures" by a ListParser wrapping an EnumParser over VideoFeature; absent
     * only when the key is missing or JSON null.
     */
    @Nonnull public final Optional<ImmutableList<VideoFeature>> videoFeatures;

    /**
     * Required; read from "assetMaterialType" by an EnumParser over AssetMaterialType.
     */
    @Nonnull public final AssetMaterialType assetMaterialType;

    /**
     * Read from "assetBundleQuality" with the same VideoQuality parser as videoQuality, yet
     * optional where videoQuality is required.
     */
    @Nonnull public final Optional<VideoQuality> assetBundleQuality;

    /**
     * Parsed from the "consumedVia" value by EntitlementMetadata.Parser.
     */
    @Nonnull public final Optional<EntitlementMetadata> consumedVia;

    /**
     * Read from "consumptionDurationSecond" with SimpleParsers.LongParser.
     */
    @Nonnull public final Optional<Long> consumptionDurationSecond;

    /**
     * Read from "assetType" by an EnumParser over VideoAssetType.
     */
    @Nonnull public final Optional<VideoAssetType> assetType;

    /**
     * Read from "contentType" by an EnumParser over ContentType; separate from tempRawContentType,
     * which is read as a plain string.
     */
    @Nonnull public final Optional<ContentType> contentType;

    /**
     * Reads the builder's values once, in declaration order; a null in a required field stops
     * construction at the first failing check with a NullPointerException whose message names that
     * field. For example, a builder missing both consumability and videoSourceId reports only
     * consumability. Reassigning builder fields afterwards does not change this instance.
     */
    private PlaybackConfiguration(Builder builder) {

        consumability = Preconditions.checkNotNull(builder.consumability,
                "Unexpected null field: consumability");

        tempRawContentType = Optional.fromNullable(builder.tempRawContentType);

        stationTitleId = Optional.fromNullable(builder.stationTitleId);

        drmType = Optional.fromNullable(builder.drmType);

        adTreatment = Optional.fromNullable(builder.adTreatment);

        // Optional.fromNullable maps null to Optional.absent() and anything else to
        // Optional.of(value); for example a builder timecodeSec of 0L gives Optional.of(0L), not
        // absent.
        timecodeSec = Optional.fromNullable(builder.timecodeSec);

        adConfiguration = Optional.fromNullable(builder.adConfiguration);

        playerControlsConfig = Optional.fromNullable(builder.playerControlsConfig);

        pid = Optional.fromNullable(builder.pid);

        videoSourceId = Preconditions.checkNotNull(builder.videoSourceId,
                "Unexpected null field: videoSourceId");

        playbackResolution = Optional.fromNullable(builder.playbackResolution);

        bookmarkUpdateTime = Optional.fromNullable(builder.bookmarkUpdateTime);

        videoMetadata = Optional.fromNullable(builder.videoMetadata);

        consumptionType = Preconditions.checkNotNull(builder.consumptionType,
                "Unexpected null field: consumptionType");

        legacyOfferAsin = Optional.fromNullable(builder.legacyOfferAsin);

        videoQuality = Preconditions.checkNotNull(builder.videoQuality,
                "Unexpected null field: videoQuality");

        runtimeSec = Optional.fromNullable(builder.runtimeSec);

        deleteAssetAfter = Optional.fromNullable(builder.deleteAssetAfter);

        videoFeatures = Optional.fromNullable(builder.videoFeatures);

        assetMaterialType = Preconditions.checkNotNull(builder.assetMaterialType,
                "Unexpected null field: assetMaterialType");

        assetBundleQuality = Optional.fromNullable(builder.assetBundleQuality);

        consumedVia = Optional.fromNullable(builder.consumedVia);

        consumptionDurationSecond = Optional.fromNullable(builder.consumptionDurationSecond);

        assetType = Optional.fromNullable(builder.assetType);

        contentType = Optional.fromNullable(builder.contentType);

    }

    /**
     * Compares all twenty-five fields with Guava Objects.equal, which also treats two nulls as
     * equal; Optional fields match when both are absent or both hold equal values.
     */
    @Override
    public boolean equals(Object obj) {
        // Identity shortcut avoids comparing every field of an object against itself.
        if (obj == this) {
            return true;
        }
        // Also rejects null, since instanceof is false for null.
        if (!(obj instanceof PlaybackConfiguration)) {
            return false;
        }
        PlaybackConfiguration that = (PlaybackConfiguration)obj;
        return Objects.equal(this.consumability, that.consumability)
                && Objects.equal(this.tempRawContentType, that.tempRawContentType)
                && Objects.equal(this.stationTitleId, that.stationTitleId)
                && Objects.equal(this.drmType, that.drmType)
                && Objects.equal(this.adTreatment, that.adTreatment)
                && Objects.equal(this.timecodeSec, that.timecodeSec)
                && Objects.equal(this.adConfiguration, that.adConfiguration)
                && Objects.equal(this.playerControlsConfig, that.playerControlsConfig)
                && Objects.equal(this.pid, that.pid)
                && Objects.equal(this.videoSourceId, that.videoSourceId)
                && Objects.equal(this.playbackResolution, that.playbackResolution)
                && Objects.equal(this.bookmarkUpdateTime, that.bookmarkUpdateTime)
                && Objects.equal(this.videoMetadata, that.videoMetadata)
                && Objects.equal(this.consumptionType, that.consumptionType)
                && Objects.equal(this.legacyOfferAsin, that.legacyOfferAsin)
                && Objects.equal(this.videoQuality, that.videoQuality)
                && Objects.equal(this.runtimeSec, that.runtimeSec)
                && Objects.equal(this.deleteAssetAfter, that.deleteAssetAfter)
                && Objects.equal(this.videoFeatures, that.videoFeatures)
                && Objects.equal(this.assetMaterialType, that.assetMaterialType)
                && Objects.equal(this.assetBundleQuality, that.assetBundleQuality)
                && Objects.equal(this.consumedVia, that.consumedVia)
                && Objects.equal(this.consumptionDurationSecond, that.consumptionDurationSecond)
                && Objects.equal(this.assetType, that.assetType)
                && Objects.equal(this.contentType, that.contentType);
    }

    /**
     * Hashes the same twenty-five fields that equals compares, so equal instances produce equal
     * hashes; keep the two field lists in step when adding or removing a field.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(consumability,
                                tempRawContentType,
                                stationTitleId,
                                drmType,
                                adTreatment,
                                timecodeSec,
                                adConfiguration,
                                playerControlsConfig,
                                pid,
                                videoSourceId,
                                playbackResolution,
                                bookmarkUpdateTime,
                                videoMetadata,
                                consumptionType,
                                legacyOfferAsin,
                                videoQuality,
                                runtimeSec,
                                deleteAssetAfter,
                                videoFeatures,
                                assetMaterialType,
                                assetBundleQuality,
                                consumedVia,
                                consumptionDurationSecond,
                                assetType,
                                contentType);
    }

    /**
     * Lists every field by name through MoreObjects.toStringHelper; Optional fields print in their
     * wrapped form, so an absent value appears as Optional.absent() rather than null.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("consumability", consumability)
                .add("tempRawContentType", tempRawContentType)
                .add("stationTitleId", stationTitleId)
                .add("drmType", drmType)
                .add("adTreatment", adTreatment)
                .add("timecodeSec", timecodeSec)
                .add("adConfiguration", adConfiguration)
                .add("playerControlsConfig", playerControlsConfig)
                .add("pid", pid)
                .add("videoSourceId", videoSourceId)
                .add("playbackResolution", playbackResolution)
                .add("bookmarkUpdateTime", bookmarkUpdateTime)
                .add("videoMetadata", videoMetadata)
                .add("consumptionType", consumptionType)
                .add("legacyOfferAsin", legacyOfferAsin)
                .add("videoQuality", videoQuality)
                .add("runtimeSec", runtimeSec)
                .add("deleteAssetAfter", deleteAssetAfter)
                .add("videoFeatures", videoFeatures)
                .add("assetMaterialType", assetMaterialType)
                .add("assetBundleQuality", assetBundleQuality)
                .add("consumedVia", consumedVia)
                .add("consumptionDurationSecond", consumptionDurationSecond)
                .add("assetType", assetType)
                .add("contentType", contentType).toString();
    }

    /**
     * Mutable holder with public fields and no checks of its own; validation happens only in
     * build(). The parsers create a fresh Builder per call and assign fields as keys arrive, and
     * each build() call reads the current values into a new PlaybackConfiguration, so one builder
     * can produce several instances.
     */
    public static class Builder {

        /**
         * Must be non-null before build(), like videoSourceId, consumptionType, videoQuality and
         * assetMaterialType; every other field may stay null and becomes absent.
         */
        public Consumability consumability;

        public String tempRawContentType;

        public String stationTitleId;

        public DrmType drmType;

        @Deprecated
        public String adTreatment;

        public Long timecodeSec;

        public AdConfiguration adConfiguration;

        public PlayerControlsConfiguration playerControlsConfig;

        public String pid;

        /**
         * Required at build(); a parser leaves it null when the key is missing from the JSON.
         */
        public String videoSourceId;

        public Resolution playbackResolution;

        public Date bookmarkUpdateTime;

        public VideoMetadata videoMetadata;

        /**
         * Required at build().
         */
        public ConsumptionType consumptionType;

        @Deprecated
        public String legacyOfferAsin;

        /**
         * Required at build().
         */
        public VideoQuality videoQuality;

        public Long runtimeSec;

        public Date deleteAssetAfter;

        /**
         * Typed as ImmutableList, so a plain mutable List cannot be assigned here.
         */
        public ImmutableList<VideoFeature> videoFeatures;

        /**
         * Required at build().
         */
        public AssetMaterialType assetMaterialType;

        public VideoQuality assetBundleQuality;

        public EntitlementMetadata consumedVia;

        public Long consumptionDurationSecond;

        public VideoAssetType assetType;

        public ContentType contentType;

        /**
         * Throws NullPointerException from the constructor if any required field is still null.
         */
        public PlaybackConfiguration build() {
            return new PlaybackConfiguration(this);
        }

    }

    /**
     * Turns JSON into PlaybackConfiguration through two parallel paths, one over a Jackson
     * JsonNode tree and one over a streaming JsonParser. Both use the same sub-parsers, the same
     * key list, the same per-key error handling and the same required-field checks, so a change to
     * one case should be mirrored in the other path.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackConfiguration> {

        /**
         * Sub-parsers are created once in the constructor and reused for every parse call.
         */
        private final Consumability.Parser mConsumabilityParser;

        private final EnumParser<ConsumptionType> mConsumptionTypeParser;

        private final EntitlementMetadata.Parser mEntitlementMetadataParser;

        /**
         * Several SimpleParsers fields hold the same INSTANCE singleton; each JSON key still has
         * its own field name here.
         */
        private final SimpleParsers.DateParser mbookmarkUpdateTimestampParser;

        private final SimpleParsers.DateParser mdeleteAssetAfterTimeStampParser;

        private final SimpleParsers.LongParser mtimecodeSecLongParser;

        private final SimpleParsers.LongParser mruntimeSecLongParser;

        private final SimpleParsers.LongParser mconsumptionDurationLongParser;

        private final AdConfiguration.Parser mAdConfigurationParser;

        private final PlayerControlsConfiguration.Parser mPlayerControlsConfigurationParser;

        private final EnumParser<Resolution> mResolutionParser;

        /**
         * Each array element goes through an EnumParser over VideoFeature, wrapped by ListParser.
         */
        private final ListParser<VideoFeature> mVideoFeaturesListParser;

        private final EnumParser<VideoAssetType> mVideoAssetTypeParser;

        private final EnumParser<AssetMaterialType> mAssetMaterialTypeParser;

        /**
         * Used for both the videoQuality and assetBundleQuality keys.
         */
        private final EnumParser<VideoQuality> mVideoQualityParser;

        private final SimpleParsers.StringParser mTempRawContentTypeStringParser;

        private final SimpleParsers.StringParser mstationTitleIdStringParser;

        private final SimpleParsers.StringParser madTreatmentStringParser;

        private final SimpleParsers.StringParser mpidStringParser;

        private final SimpleParsers.StringParser mvideoSourceIdStringParser;

        private final SimpleParsers.StringParser mlegacyOfferAsinStringParser;

        private final EnumParser<ContentType> mContentTypeParser;

        private final EnumParser<DrmType> mDrmTypeParser;

        private final VideoMetadata.Parser mVideoMetadataParser;

        /**
         * Passes the ObjectMapper to the base class and to each nested object parser; enum and
         * list parsers are made from the enum classes alone.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mConsumabilityParser = new Consumability.Parser(objectMapper);
            mConsumptionTypeParser = EnumParser.newParser(ConsumptionType.class);
            mEntitlementMetadataParser = new EntitlementMetadata.Parser(objectMapper);
            mbookmarkUpdateTimestampParser = SimpleParsers.DateParser.INSTANCE;
            mdeleteAssetAfterTimeStampParser = SimpleParsers.DateParser.INSTANCE;
            mtimecodeSecLongParser = SimpleParsers.LongParser.INSTANCE;
            mruntimeSecLongParser = SimpleParsers.LongParser.INSTANCE;
            mconsumptionDurationLongParser = SimpleParsers.LongParser.INSTANCE;
            mAdConfigurationParser = new AdConfiguration.Parser(objectMapper);
            mPlayerControlsConfigurationParser = new PlayerControlsConfiguration.Parser(objectMapper);
            mResolutionParser = EnumParser.newParser(Resolution.class);
            mVideoFeaturesListParser = ListParser.newParser(EnumParser.newParser(VideoFeature.class));
            mVideoAssetTypeParser = EnumParser.newParser(VideoAssetType.class);
            mAssetMaterialTypeParser = EnumParser.newParser(AssetMaterialType.class);
            mVideoQualityParser = EnumParser.newParser(VideoQuality.class);
            mTempRawContentTypeStringParser = SimpleParsers.StringParser.INSTANCE;
            mstationTitleIdStringParser = SimpleParsers.StringParser.INSTANCE;
            madTreatmentStringParser = SimpleParsers.StringParser.INSTANCE;
            mpidStringParser = SimpleParsers.StringParser.INSTANCE;
            mvideoSourceIdStringParser = SimpleParsers.StringParser.INSTANCE;
            mlegacyOfferAsinStringParser = SimpleParsers.StringParser.INSTANCE;
            mContentTypeParser = EnumParser.newParser(ContentType.class);
            mDrmTypeParser = EnumParser.newParser(DrmType.class);
            mVideoMetadataParser = new VideoMetadata.Parser(objectMapper);
        }

        /**
         * Wraps parseInternal in a ServiceTypesProxy trace named for the tree path; the finally
         * block ends the trace whether parsing returns or throws, so a failed parse still closes
         * it.
         */
        @Nonnull
        @Override
        public PlaybackConfiguration parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy mon = ServiceTypesProxy.getInstance();
            final Object trace = mon.beginTrace("PlaybackConfiguration:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                mon.endTrace(trace);
            }
        }

        /**
         * Same tracing as the tree overload, under a separate trace name so streaming and tree
         * parses can be told apart.
         */
        @Nonnull
        @Override
        public PlaybackConfiguration parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy mon = ServiceTypesProxy.getInstance();
            final Object trace = mon.beginTrace("PlaybackConfiguration:Parse");
            try {
                return parseInternal(parser);
            } finally {
                mon.endTrace(trace);
            }
        }

        /**
         * Walks the node's field names and sets one builder field per known key. A
         * JsonContractException for one key is logged and that key is skipped, leaving its builder
         * field as it was; unknown keys are ignored. Only after every key does it check the five
         * required fields, so a required key that failed to parse, was null or was missing is
         * caught there. IOException and any other exception propagate to the caller.
         */
        @Nonnull
        private PlaybackConfiguration parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            // Runs before fieldNames() is walked; Jackson's fieldNames() on an array or scalar
            // node yields nothing, so without this check such input would reach only the
            // required-field checks.
            JsonParsingUtils.throwIfNotObject(jsonNode, PlaybackConfiguration.class.getSimpleName());

            // A fresh builder starts with every field null, so in this path assigning null for a
            // JSON null has the same effect as leaving the key out.
            final PlaybackConfiguration.Builder builder = new PlaybackConfiguration.Builder();

            final Iterator<String> fieldNameIterator = jsonNode.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                // For a key present with a JSON null value, get() returns a NullNode rather than
                // Java null, hence the isNull() tests below.
                final JsonNode node = jsonNode.get(fieldName);
                // The try covers one key, so a contract failure in one field does not abort the
                // rest of the object.
                try {
                switch(fieldName) {

                    case "tempRawContentType":

                        // An explicit JSON null skips the sub-parser and stores null, which
                        // build() turns into Optional.absent().
                        if (!node.isNull()) {
                            final String tempRawContentType;
                            tempRawContentType = mTempRawContentTypeStringParser.parse(node);
                            builder.tempRawContentType = tempRawContentType;
                        } else {
                            builder.tempRawContentType = null;
                        }
                        break;

                    case "stationTitleId":

                        if (!node.isNull()) {
                            final String stationTitleId;
                            stationTitleId = mstationTitleIdStringParser.parse(node);
                            builder.stationTitleId = stationTitleId;
                        } else {
                            builder.stationTitleId = null;
                        }
                        break;

                    case "drmType":

                        if (!node.isNull()) {
                            final DrmType drmType;
                            drmType = mDrmTypeParser.parse(node);
                            builder.drmType = drmType;
                        } else {
                            builder.drmType = null;
                        }
                        break;

                    case "adTreatment":

                        if (!node.isNull()) {
                            final String adTreatment;
                            adTreatment = madTreatmentStringParser.parse(node);
                            builder.adTreatment = adTreatment;
                        } else {
                            builder.adTreatment = null;
                        }
                        break;

                    case "timecodeSec":

                        if (!node.isNull()) {
                            final Long timecodeSec;
                            timecodeSec = mtimecodeSecLongParser.parse(node);
                            builder.timecodeSec = timecodeSec;
                        } else {
                            builder.timecodeSec = null;
                        }
                        break;

                    case "adConfiguration":

                        if (!node.isNull()) {
                            final AdConfiguration adConfiguration;
                            adConfiguration = mAdConfigurationParser.parse(node);
                            builder.adConfiguration = adConfiguration;
                        } else {
                            builder.adConfiguration = null;
                        }
                        break;

                    case "playerControlsConfig":

                        if (!node.isNull()) {
                            final PlayerControlsConfiguration playerControlsConfig;
                            playerControlsConfig = mPlayerControlsConfigurationParser.parse(node);
                            builder.playerControlsConfig = playerControlsConfig;
                        } else {
                            builder.playerControlsConfig = null;
                        }
                        break;

                    case "pid":

                        if (!node.isNull()) {
                            final String pid;
                            pid = mpidStringParser.parse(node);
                            builder.pid = pid;
                        } else {
                            builder.pid = null;
                        }
                        break;

                    // A null for this required key is not rejected here; the checks after the loop
                    // report it.
                    case "videoSourceId":

                        if (!node.isNull()) {
                            final String videoSourceId;
                            videoSourceId = mvideoSourceIdStringParser.parse(node);
                            builder.videoSourceId = videoSourceId;
                        } else {
                            builder.videoSourceId = null;
                        }
                        break;

                    case "playbackResolution":

                        if (!node.isNull()) {
                            final Resolution playbackResolution;
                            playbackResolution = mResolutionParser.parse(node);
                            builder.playbackResolution = playbackResolution;
                        } else {
                            builder.playbackResolution = null;
                        }
                        break;

                    case "bookmarkUpdateTime":

                        if (!node.isNull()) {
                            final Date bookmarkUpdateTime;
                            bookmarkUpdateTime = mbookmarkUpdateTimestampParser.parse(node);
                            builder.bookmarkUpdateTime = bookmarkUpdateTime;
                        } else {
                            builder.bookmarkUpdateTime = null;
                        }
                        break;

                    case "videoMetadata":

                        if (!node.isNull()) {
                            final VideoMetadata videoMetadata;
                            videoMetadata = mVideoMetadataParser.parse(node);
                            builder.videoMetadata = videoMetadata;
                        } else {
                            builder.videoMetadata = null;
                        }
                        break;

                    case "consumptionType":

                        if (!node.isNull()) {
                            final ConsumptionType consumptionType;
                            consumptionType = mConsumptionTypeParser.parse(node);
                            builder.consumptionType = consumptionType;
                        } else {
                            builder.consumptionType = null;
                        }
                        break;

                    case "legacyOfferAsin":

                        if (!node.isNull()) {
                            final String legacyOfferAsin;
                            legacyOfferAsin = mlegacyOfferAsinStringParser.parse(node);
                            builder.legacyOfferAsin = legacyOfferAsin;
                        } else {
                            builder.legacyOfferAsin = null;
                        }
                        break;

                    case "videoQuality":

                        if (!node.isNull()) {
                            final VideoQuality videoQuality;
                            videoQuality = mVideoQualityParser.parse(node);
                            builder.videoQuality = videoQuality;
                        } else {
                            builder.videoQuality = null;
                        }
                        break;

                    case "runtimeSec":

                        if (!node.isNull()) {
                            final Long runtimeSec;
                            runtimeSec = mruntimeSecLongParser.parse(node);
                            builder.runtimeSec = runtimeSec;
                        } else {
                            builder.runtimeSec = null;
                        }
                        break;

                    case "deleteAssetAfter":

                        if (!node.isNull()) {
                            final Date deleteAssetAfter;
                            deleteAssetAfter = mdeleteAssetAfterTimeStampParser.parse(node);
                            builder.deleteAssetAfter = deleteAssetAfter;
                        } else {
                            builder.deleteAssetAfter = null;
                        }
                        break;

                    case "videoFeatures":

                        if (!node.isNull()) {
                            final ImmutableList<VideoFeature> videoFeatures;
                            videoFeatures = mVideoFeaturesListParser.parse(node);
                            builder.videoFeatures = videoFeatures;
                        } else {
                            builder.videoFeatures = null;
                        }
                        break;

                    case "assetMaterialType":

                        if (!node.isNull()) {
                            final AssetMaterialType assetMaterialType;
                            assetMaterialType = mAssetMaterialTypeParser.parse(node);
                            builder.assetMaterialType = assetMaterialType;
                        } else {
                            builder.assetMaterialType = null;
                        }
                        break;

                    // Reuses the videoQuality enum parser.
                    case "assetBundleQuality":

                        if (!node.isNull()) {
                            final VideoQuality assetBundleQuality;
                            assetBundleQuality = mVideoQualityParser.parse(node);
                            builder.assetBundleQuality = assetBundleQuality;
                        } else {
                            builder.assetBundleQuality = null;
                        }
                        break;

                    case "consumedVia":

                        if (!node.isNull()) {
                            final EntitlementMetadata consumedVia;
                            consumedVia = mEntitlementMetadataParser.parse(node);
                            builder.consumedVia = consumedVia;
                        } else {
                            builder.consumedVia = null;
                        }
                        break;

                    case "consumptionDurationSecond":

                        if (!node.isNull()) {
                            final Long consumptionDurationSecond;
                            consumptionDurationSecond = mconsumptionDurationLongParser.parse(node);
                            builder.consumptionDurationSecond = consumptionDurationSecond;
                        } else {
                            builder.consumptionDurationSecond = null;
                        }
                        break;

                    case "assetType":

                        if (!node.isNull()) {
                            final VideoAssetType assetType;
                            assetType = mVideoAssetTypeParser.parse(node);
                            builder.assetType = assetType;
                        } else {
                            builder.assetType = null;
                        }
                        break;

                    case "contentType":

                        if (!node.isNull()) {
                            final ContentType contentType;
                            contentType = mContentTypeParser.parse(node);
                            builder.contentType = contentType;
                        } else {
                            builder.contentType = null;
                        }
                        break;

                    // Its place in the switch and in the JSON does not matter, since the required
                    // checks wait until every key has been read.
                    case "consumability":

                        if (!node.isNull()) {
                            final Consumability consumability;
                            consumability = mConsumabilityParser.parse(node);
                            builder.consumability = consumability;
                        } else {
                            builder.consumability = null;
                        }
                        break;

                    default:
                        // unknown fields are ignored
                        break;
                }
                } catch (final JsonContractException ex) {
                  // Logs through ServiceTypesProxy with the key name and continues with the next
                  // key; the builder field keeps its earlier value, null in this path, so a failed
                  // optional key ends up absent and a failed required key meets the checks below.
                  // Nothing needs skipping here because the tree is already fully read.
                  ServiceTypesProxy.getInstance().exception(ex,
                                (fieldName + " failed to parse when parsing PlaybackConfiguration" +
                                " so we may drop this from the response (if field was required)." +
                                " Will try to continue parsing."));
                }
            }

            // Checked in the same order as the constructor, after all keys are read so that key
            // order in the JSON cannot matter. If a null still got past these checks, build()
            // would throw NullPointerException from the constructor.
            JsonParsingUtils.checkNotNull(builder.consumability, this, "consumability");
            JsonParsingUtils.checkNotNull(builder.videoSourceId, this, "videoSourceId");
            JsonParsingUtils.checkNotNull(builder.consumptionType, this, "consumptionType");
            JsonParsingUtils.checkNotNull(builder.videoQuality, this, "videoQuality");
            JsonParsingUtils.checkNotNull(builder.assetMaterialType, this, "assetMaterialType");

            return builder.build();
        }

        /**
         * Reads tokens one at a time from the parser's current START_OBJECT, dispatching each
         * field's value to the matching sub-parser. It follows the tree path's rules with two
         * differences: unknown keys and keys whose value failed a contract check are skipped with
         * skipChildren so that nested tokens are not read as this object's fields, and a repeated
         * key overwrites the earlier value, including back to null.
         */
        @Nonnull
        private PlaybackConfiguration parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PlaybackConfiguration.Builder builder = new PlaybackConfiguration.Builder();

            // The caller must already have advanced the parser onto this object's START_OBJECT; a
            // freshly created Jackson parser has no current token until nextToken() is called
            // once, so passing it untouched fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass starts by advancing one token and handing it to
            // JsonValidator.isInsideObject to decide whether to continue.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken current = parser.getCurrentToken();
                // Only FIELD_NAME tokens start a field; any other token reached here is passed
                // over without effect.
                if (current != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the name onto the value's first token, which is what the sub-parsers
                // and the null test below read; for a nested object or array that token is
                // START_OBJECT or START_ARRAY.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();

                try {
                switch(fieldName) {

                    case "tempRawContentType":

                        // VALUE_NULL stores null without calling the sub-parser. A repeated key
                        // reaches this case again, so for
                        // {"tempRawContentType":"x","tempRawContentType":null} the last occurrence
                        // wins and the field ends up absent.
                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final String tempRawContentType;
                            tempRawContentType = mTempRawContentTypeStringParser.parse(parser);
                            builder.tempRawContentType = tempRawContentType;
                        } else {
                            builder.tempRawContentType = null;
                        }
                        break;

                    case "stationTitleId":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final String stationTitleId;
                            stationTitleId = mstationTitleIdStringParser.parse(parser);
                            builder.stationTitleId = stationTitleId;
                        } else {
                            builder.stationTitleId = null;
                        }
                        break;

                    case "drmType":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final DrmType drmType;
                            drmType = mDrmTypeParser.parse(parser);
                            builder.drmType = drmType;
                        } else {
                            builder.drmType = null;
                        }
                        break;

                    case "adTreatment":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final String adTreatment;
                            adTreatment = madTreatmentStringParser.parse(parser);
                            builder.adTreatment = adTreatment;
                        } else {
                            builder.adTreatment = null;
                        }
                        break;

                    case "timecodeSec":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final Long timecodeSec;
                            timecodeSec = mtimecodeSecLongParser.parse(parser);
                            builder.timecodeSec = timecodeSec;
                        } else {
                            builder.timecodeSec = null;
                        }
                        break;

                    case "adConfiguration":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final AdConfiguration adConfiguration;
                            adConfiguration = mAdConfigurationParser.parse(parser);
                            builder.adConfiguration = adConfiguration;
                        } else {
                            builder.adConfiguration = null;
                        }
                        break;

                    case "playerControlsConfig":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final PlayerControlsConfiguration playerControlsConfig;
                            playerControlsConfig = mPlayerControlsConfigurationParser.parse(parser);
                            builder.playerControlsConfig = playerControlsConfig;
                        } else {
                            builder.playerControlsConfig = null;
                        }
                        break;

                    case "pid":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final String pid;
                            pid = mpidStringParser.parse(parser);
                            builder.pid = pid;
                        } else {
                            builder.pid = null;
                        }
                        break;

                    // As in the tree path, a null or missing required value is left for the checks
                    // after the loop.
                    case "videoSourceId":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final String videoSourceId;
                            videoSourceId = mvideoSourceIdStringParser.parse(parser);
                            builder.videoSourceId = videoSourceId;
                        } else {
                            builder.videoSourceId = null;
                        }
                        break;

                    case "playbackResolution":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final Resolution playbackResolution;
                            playbackResolution = mResolutionParser.parse(parser);
                            builder.playbackResolution = playbackResolution;
                        } else {
                            builder.playbackResolution = null;
                        }
                        break;

                    case "bookmarkUpdateTime":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final Date bookmarkUpdateTime;
                            bookmarkUpdateTime = mbookmarkUpdateTimestampParser.parse(parser);
                            builder.bookmarkUpdateTime = bookmarkUpdateTime;
                        } else {
                            builder.bookmarkUpdateTime = null;
                        }
                        break;

                    case "videoMetadata":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final VideoMetadata videoMetadata;
                            videoMetadata = mVideoMetadataParser.parse(parser);
                            builder.videoMetadata = videoMetadata;
                        } else {
                            builder.videoMetadata = null;
                        }
                        break;

                    case "consumptionType":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final ConsumptionType consumptionType;
                            consumptionType = mConsumptionTypeParser.parse(parser);
                            builder.consumptionType = consumptionType;
                        } else {
                            builder.consumptionType = null;
                        }
                        break;

                    case "legacyOfferAsin":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final String legacyOfferAsin;
                            legacyOfferAsin = mlegacyOfferAsinStringParser.parse(parser);
                            builder.legacyOfferAsin = legacyOfferAsin;
                        } else {
                            builder.legacyOfferAsin = null;
                        }
                        break;

                    case "videoQuality":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final VideoQuality videoQuality;
                            videoQuality = mVideoQualityParser.parse(parser);
                            builder.videoQuality = videoQuality;
                        } else {
                            builder.videoQuality = null;
                        }
                        break;

                    case "runtimeSec":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final Long runtimeSec;
                            runtimeSec = mruntimeSecLongParser.parse(parser);
                            builder.runtimeSec = runtimeSec;
                        } else {
                            builder.runtimeSec = null;
                        }
                        break;

                    case "deleteAssetAfter":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final Date deleteAssetAfter;
                            deleteAssetAfter = mdeleteAssetAfterTimeStampParser.parse(parser);
                            builder.deleteAssetAfter = deleteAssetAfter;
                        } else {
                            builder.deleteAssetAfter = null;
                        }
                        break;

                    case "videoFeatures":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final ImmutableList<VideoFeature> videoFeatures;
                            videoFeatures = mVideoFeaturesListParser.parse(parser);
                            builder.videoFeatures = videoFeatures;
                        } else {
                            builder.videoFeatures = null;
                        }
                        break;

                    case "assetMaterialType":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final AssetMaterialType assetMaterialType;
                            assetMaterialType = mAssetMaterialTypeParser.parse(parser);
                            builder.assetMaterialType = assetMaterialType;
                        } else {
                            builder.assetMaterialType = null;
                        }
                        break;

                    case "assetBundleQuality":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final VideoQuality assetBundleQuality;
                            // Same VideoQuality parser instance as the videoQuality case.
                            assetBundleQuality = mVideoQualityParser.parse(parser);
                            builder.assetBundleQuality = assetBundleQuality;
                        } else {
                            builder.assetBundleQuality = null;
                        }
                        break;

                    case "consumedVia":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final EntitlementMetadata consumedVia;
                            consumedVia = mEntitlementMetadataParser.parse(parser);
                            builder.consumedVia = consumedVia;
                        } else {
                            builder.consumedVia = null;
                        }
                        break;

                    case "consumptionDurationSecond":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final Long consumptionDurationSecond;
                            consumptionDurationSecond = mconsumptionDurationLongParser.parse(parser);
                            builder.consumptionDurationSecond = consumptionDurationSecond;
                        } else {
                            builder.consumptionDurationSecond = null;
                        }
                        break;

                    case "assetType":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final VideoAssetType assetType;
                            assetType = mVideoAssetTypeParser.parse(parser);
                            builder.assetType = assetType;
                        } else {
                            builder.assetType = null;
                        }
                        break;

                    case "contentType":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final ContentType contentType;
                            contentType = mContentTypeParser.parse(parser);
                            builder.contentType = contentType;
                        } else {
                            builder.contentType = null;
                        }
                        break;

                    case "consumability":

                        if (fieldToken != JsonToken.VALUE_NULL) {
                            final Consumability consumability;
                            consumability = mConsumabilityParser.parse(parser);
                            builder.consumability = consumability;
                        } else {
                            builder.consumability = null;
                        }
                        break;

                    // Without skipping, an unknown key holding {"a":1} would leave the parser on
                    // START_OBJECT and the loop would next read "a" as a field of this object.
                    default:
                        // unknown field: skip its value, including any nested content
                        parser.skipChildren();
                        break;
                }
                } catch (final JsonContractException ex) {
                  // Skips the rest of the failed value when the parser still sits on its
                  // START_OBJECT or START_ARRAY; on a scalar token skipChildren does nothing. The
                  // key is then logged the same way as in the tree path and the loop moves on.
                  parser.skipChildren();
                  ServiceTypesProxy.getInstance().exception(ex,
                                (fieldName + " failed to parse when parsing PlaybackConfiguration" +
                                " so we may drop this from the response (if field was required)." +
                                " Will try to continue parsing."));
                }
            }

            // Same required-field checks as the tree path, run after the whole object so that, for
            // example, a consumability key appearing last in the stream is still seen.
            JsonParsingUtils.checkNotNull(builder.consumability, this, "consumability");
            JsonParsingUtils.checkNotNull(builder.videoSourceId, this, "videoSourceId");
            JsonParsingUtils.checkNotNull(builder.consumptionType, this, "consumptionType");
            JsonParsingUtils.checkNotNull(builder.videoQuality, this, "videoQuality");
            JsonParsingUtils.checkNotNull(builder.assetMaterialType, this, "assetMaterialType");

            return builder.build();
        }

    }
}
