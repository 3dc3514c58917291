/*
 * Holds one playback resources reply as immutable Optional fields and reads it from JSON. The
 * Parser walks the top-level object either as a Jackson JsonNode tree or as a streaming
 * JsonParser, hands each known key to a dedicated sub-parser built once per Parser instance, and
 * writes each result into a mutable Builder. Unknown keys are ignored, a JSON null leaves its
 * field unset, and a sub-parser's JsonContractException is logged through ServiceTypesProxy so
 * only that one field is lost. Builder.build then wraps every builder field with
 * Optional.fromNullable, so unset always means absent. Both public parse entry points run inside a
 * ServiceTypesProxy trace span.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atv.parentalcontrols.GetLinearRestrictionsResponse;
import com.amazon.atv.schedule.ChannelSchedule;
import com.amazon.atv.title.Title;
import com.amazon.atvbookmarking.TitleBookmark;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackresource.restrictionchallenges.LinearRestrictionChallenges;
import com.amazon.atvplaybackresource.restrictionchallenges.PlaybackRestrictionChallenges;
import com.amazon.atvplaybackresource.widevine.WidevineLicenseResource;
import com.amazon.atvsubtitlepresets.GetPresetsOutput;
import com.amazon.atvtransitiontimecodeservice.TTSResponse;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.xray.XRayFragmentBase;
import com.amazon.urlvending.PlaybackUrls;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The playback resources service response: the decorated title, the rendition returned, playback and Sye URLs, settings, subtitles and forced narratives, trickplay, transition timecodes, X-Ray, bookmark, subtitle presets, cuepoints, licences, live schedule and restrictions, restriction challenges, and errors (overall and per resource). Every resource is absent when the response left it out or gave null.
 */
public class PlaybackResourcesResponse {
    /**
     * Each field is absent when its key was missing, its value was JSON null, or its sub-parser
     * threw a contract exception, and the three cases cannot be told apart afterwards; callers
     * must check isPresent before get.
     */
    public final Optional<Title> catalogMetadata;
    public final Optional<ResponseTitleRendition> returnedTitleRendition;
    public final Optional<PlaybackUrls> playbackUrls;
    public final Optional<PlaybackSettings> playbackSettings;
    public final Optional<SyeUrlResponse> syeUrlsV2;
    public final Optional<ImmutableList<SubtitleUrlLanguageOption>> subtitleUrls;
    public final Optional<ImmutableList<SubtitleUrlLanguageOption>> forcedNarratives;
    public final Optional<TrickplayUrls> trickplayUrls;
    public final Optional<TTSResponse> transitionTimecodes;
    public final Optional<XRayFragmentBase> xrayMetadata;
    public final Optional<TitleBookmark> whisperSyncBookmark;
    public final Optional<GetPresetsOutput> subtitlePresets;
    public final Optional<CuepointPlaylist> cuepointPlaylist;
    public final Optional<PlayReadyLicense> playReadyLicense;
    public final Optional<WidevineLicenseResource> widevine2License;
    public final Optional<ChannelSchedule> liveSchedule;
    public final Optional<GetLinearRestrictionsResponse> linearRestrictions;
    public final Optional<PlaybackRestrictionChallenges> playbackRestrictionChallenges;
    public final Optional<LinearRestrictionChallenges> linearRestrictionChallenges;
    /**
     * Keyed by the Resource enum and set independently of error below, so both, either or neither
     * may be present in one response.
     */
    public final Optional<ImmutableMap<Resource, PRSException>> errorsByResource;
    public final Optional<PRSException> error;

    /**
     * Reads every builder field once, at construction; Optional.fromNullable turns null into
     * absent. Later writes to the builder do not reach this response, though the list and map
     * instances themselves are shared by reference.
     */
    private PlaybackResourcesResponse(@Nonnull final Builder builder) {
        this.catalogMetadata = Optional.fromNullable(builder.catalogMetadata);
        this.returnedTitleRendition = Optional.fromNullable(builder.returnedTitleRendition);
        this.playbackUrls = Optional.fromNullable(builder.playbackUrls);
        this.playbackSettings = Optional.fromNullable(builder.playbackSettings);
        this.syeUrlsV2 = Optional.fromNullable(builder.syeUrlsV2);
        this.subtitleUrls = Optional.fromNullable(builder.subtitleUrls);
        this.forcedNarratives = Optional.fromNullable(builder.forcedNarratives);
        this.trickplayUrls = Optional.fromNullable(builder.trickplayUrls);
        this.transitionTimecodes = Optional.fromNullable(builder.transitionTimecodes);
        this.xrayMetadata = Optional.fromNullable(builder.xrayMetadata);
        this.whisperSyncBookmark = Optional.fromNullable(builder.whisperSyncBookmark);
        this.subtitlePresets = Optional.fromNullable(builder.subtitlePresets);
        this.cuepointPlaylist = Optional.fromNullable(builder.cuepointPlaylist);
        this.playReadyLicense = Optional.fromNullable(builder.playReadyLicense);
        this.widevine2License = Optional.fromNullable(builder.widevine2License);
        this.liveSchedule = Optional.fromNullable(builder.liveSchedule);
        this.linearRestrictions = Optional.fromNullable(builder.linearRestrictions);
        this.playbackRestrictionChallenges = Optional.fromNullable(builder.playbackRestrictionChallenges);
        this.linearRestrictionChallenges = Optional.fromNullable(builder.linearRestrictionChallenges);
        this.errorsByResource = Optional.fromNullable(builder.errorsByResource);
        // Runs last only by field order; nothing in the constructor depends on the order of these
        // assignments.
        this.error = Optional.fromNullable(builder.error);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PlaybackResourcesResponse)) {
            return false;
        }
        final PlaybackResourcesResponse other = (PlaybackResourcesResponse) obj;
        // Two responses are equal when all 21 Optionals are equal; Optional compares contents, so
        // absent matches absent and present values rely on each component type's own equals.
        return Objects.equal(this.catalogMetadata, other.catalogMetadata) && Objects.equal(this.returnedTitleRendition, other.returnedTitleRendition) && Objects.equal(this.playbackUrls, other.playbackUrls) && Objects.equal(this.playbackSettings, other.playbackSettings) && Objects.equal(this.syeUrlsV2, other.syeUrlsV2) && Objects.equal(this.subtitleUrls, other.subtitleUrls) && Objects.equal(this.forcedNarratives, other.forcedNarratives) && Objects.equal(this.trickplayUrls, other.trickplayUrls) && Objects.equal(this.transitionTimecodes, other.transitionTimecodes) && Objects.equal(this.xrayMetadata, other.xrayMetadata) && Objects.equal(this.whisperSyncBookmark, other.whisperSyncBookmark) && Objects.equal(this.subtitlePresets, other.subtitlePresets) && Objects.equal(this.cuepointPlaylist, other.cuepointPlaylist) && Objects.equal(this.playReadyLicense, other.playReadyLicense) && Objects.equal(this.widevine2License, other.widevine2License) && Objects.equal(this.liveSchedule, other.liveSchedule) && Objects.equal(this.linearRestrictions, other.linearRestrictions) && Objects.equal(this.playbackRestrictionChallenges, other.playbackRestrictionChallenges) && Objects.equal(this.linearRestrictionChallenges, other.linearRestrictionChallenges) && Objects.equal(this.errorsByResource, other.errorsByResource) && Objects.equal(this.error, other.error);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, in the same order, so equal responses hash
        // equally; a field added to the class must be added here, to equals and to toString
        // together.
        return Objects.hashCode(this.catalogMetadata, this.returnedTitleRendition, this.playbackUrls, this.playbackSettings, this.syeUrlsV2, this.subtitleUrls, this.forcedNarratives, this.trickplayUrls, this.transitionTimecodes, this.xrayMetadata, this.whisperSyncBookmark, this.subtitlePresets, this.cuepointPlaylist, this.playReadyLicense, this.widevine2License, this.liveSchedule, this.linearRestrictions, this.playbackRestrictionChallenges, this.linearRestrictionChallenges, this.errorsByResource, this.error);
    }

    @Override
    public String toString() {
        // Prints each field as its Optional wrapper, so absent fields show as absent and present
        // ones through the component's own toString.
        return MoreObjects.toStringHelper(this)
                .add("catalogMetadata", this.catalogMetadata)
                .add("returnedTitleRendition", this.returnedTitleRendition)
                .add("playbackUrls", this.playbackUrls)
                .add("playbackSettings", this.playbackSettings)
                .add("syeUrlsV2", this.syeUrlsV2)
                .add("subtitleUrls", this.subtitleUrls)
                .add("forcedNarratives", this.forcedNarratives)
                .add("trickplayUrls", this.trickplayUrls)
                .add("transitionTimecodes", this.transitionTimecodes)
                .add("xrayMetadata", this.xrayMetadata)
                .add("whisperSyncBookmark", this.whisperSyncBookmark)
                .add("subtitlePresets", this.subtitlePresets)
                .add("cuepointPlaylist", this.cuepointPlaylist)
                .add("playReadyLicense", this.playReadyLicense)
                .add("widevine2License", this.widevine2License)
                .add("liveSchedule", this.liveSchedule)
                .add("linearRestrictions", this.linearRestrictions)
                .add("playbackRestrictionChallenges", this.playbackRestrictionChallenges)
                .add("linearRestrictionChallenges", this.linearRestrictionChallenges)
                .add("errorsByResource", this.errorsByResource)
                .add("error", this.error)
                .toString();
    }

    /**
     * Mutable, unsynchronized holder whose public fields start null. The parsers fill it one key
     * at a time; build may be called more than once, each call taking a snapshot of the values
     * current at that moment.
     */
    public static class Builder {
        public Title catalogMetadata;
        public ResponseTitleRendition returnedTitleRendition;
        public PlaybackUrls playbackUrls;
        public PlaybackSettings playbackSettings;
        public SyeUrlResponse syeUrlsV2;
        public ImmutableList<SubtitleUrlLanguageOption> subtitleUrls;
        public ImmutableList<SubtitleUrlLanguageOption> forcedNarratives;
        public TrickplayUrls trickplayUrls;
        public TTSResponse transitionTimecodes;
        public XRayFragmentBase xrayMetadata;
        public TitleBookmark whisperSyncBookmark;
        public GetPresetsOutput subtitlePresets;
        public CuepointPlaylist cuepointPlaylist;
        public PlayReadyLicense playReadyLicense;
        public WidevineLicenseResource widevine2License;
        public ChannelSchedule liveSchedule;
        public GetLinearRestrictionsResponse linearRestrictions;
        public PlaybackRestrictionChallenges playbackRestrictionChallenges;
        public LinearRestrictionChallenges linearRestrictionChallenges;
        public ImmutableMap<Resource, PRSException> errorsByResource;
        public PRSException error;

        @Nonnull
        public PlaybackResourcesResponse build() {
            // Never fails on missing fields: an all-null builder yields a response with every
            // field absent.
            return new PlaybackResourcesResponse(this);
        }
    }

    /**
     * Reads a PlaybackResourcesResponse from a tree or a stream. Unknown keys are ignored; a field that breaks its
     * contract is reported and left unset, and a required field left unset fails the parse.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackResourcesResponse> {
        /**
         * One sub-parser per response field, created once in the constructor and reused by every
         * parse call on this instance; each is given the same ObjectMapper as this parser.
         */
        private final Title.Parser mCatalogMetadataParser;
        private final ResponseTitleRendition.Parser mReturnedTitleRenditionParser;
        private final PlaybackUrls.Parser mPlaybackUrlsParser;
        private final PlaybackSettings.Parser mPlaybackSettingsParser;
        private final SyeUrlResponse.Parser mSyeUrlsV2Parser;
        /**
         * Subtitle URLs and forced narratives have the same element type but get separate list
         * parsers, each wrapping its own element parser.
         */
        private final ListParser<SubtitleUrlLanguageOption> mSubtitleUrlsParser;
        private final ListParser<SubtitleUrlLanguageOption> mForcedNarrativesParser;
        private final TrickplayUrls.Parser mTrickplayUrlsParser;
        private final TTSResponse.Parser mTransitionTimecodesParser;
        private final XRayFragmentBase.Parser mXrayMetadataParser;
        private final TitleBookmark.Parser mWhisperSyncBookmarkParser;
        private final GetPresetsOutput.Parser mSubtitlePresetsParser;
        private final CuepointPlaylist.Parser mCuepointPlaylistParser;
        private final PlayReadyLicense.Parser mPlayReadyLicenseParser;
        private final WidevineLicenseResource.Parser mWidevine2LicenseParser;
        private final ChannelSchedule.Parser mLiveScheduleParser;
        private final GetLinearRestrictionsResponse.Parser mLinearRestrictionsParser;
        private final PlaybackRestrictionChallenges.Parser mPlaybackRestrictionChallengesParser;
        private final LinearRestrictionChallenges.Parser mLinearRestrictionChallengesParser;
        /**
         * Map keys go through EnumParser for Resource and values through a PRSException parser
         * instance separate from mErrorParser.
         */
        private final MapParser<Resource, PRSException> mErrorsByResourceParser;
        private final PRSException.Parser mErrorParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The base class receives the same ObjectMapper the sub-parsers are built with below.
            super(objectMapper);
            mCatalogMetadataParser = new Title.Parser(objectMapper);
            mReturnedTitleRenditionParser = new ResponseTitleRendition.Parser(objectMapper);
            mPlaybackUrlsParser = new PlaybackUrls.Parser(objectMapper);
            mPlaybackSettingsParser = new PlaybackSettings.Parser(objectMapper);
            mSyeUrlsV2Parser = new SyeUrlResponse.Parser(objectMapper);
            mSubtitleUrlsParser = ListParser.newParser(new SubtitleUrlLanguageOption.Parser(objectMapper));
            mForcedNarrativesParser = ListParser.newParser(new SubtitleUrlLanguageOption.Parser(objectMapper));
            mTrickplayUrlsParser = new TrickplayUrls.Parser(objectMapper);
            mTransitionTimecodesParser = new TTSResponse.Parser(objectMapper);
            mXrayMetadataParser = new XRayFragmentBase.Parser(objectMapper);
            mWhisperSyncBookmarkParser = new TitleBookmark.Parser(objectMapper);
            mSubtitlePresetsParser = new GetPresetsOutput.Parser(objectMapper);
            mCuepointPlaylistParser = new CuepointPlaylist.Parser(objectMapper);
            mPlayReadyLicenseParser = new PlayReadyLicense.Parser(objectMapper);
            mWidevine2LicenseParser = new WidevineLicenseResource.Parser(objectMapper);
            mLiveScheduleParser = new ChannelSchedule.Parser(objectMapper);
            mLinearRestrictionsParser = new GetLinearRestrictionsResponse.Parser(objectMapper);
            mPlaybackRestrictionChallengesParser = new PlaybackRestrictionChallenges.Parser(objectMapper);
            mLinearRestrictionChallengesParser = new LinearRestrictionChallenges.Parser(objectMapper);
            // Builds the composite map parser from a key parser and a value parser; the resulting
            // map type is the ImmutableMap stored in the builder.
            mErrorsByResourceParser = MapParser.newParser(EnumParser.newParser(Resource.class), new PRSException.Parser(objectMapper));
            mErrorParser = new PRSException.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public PlaybackResourcesResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Wraps the tree parse in a trace span; the finally block closes the span whether
            // parseInternal returns or throws, for example when the root is not an object or a
            // sub-parser raises an IOException.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("PlaybackResourcesResponse:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public PlaybackResourcesResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same span handling as the tree entry point, under a distinct trace name so the two
            // paths can be told apart.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("PlaybackResourcesResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private PlaybackResourcesResponse parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // A non-object root fails the whole parse here, outside the per-field try, so no
            // response is built at all.
            JsonParsingUtils.throwIfNotObject(rootNode, "PlaybackResourcesResponse");
            final PlaybackResourcesResponse.Builder builder = new PlaybackResourcesResponse.Builder();
            // Visits the node's keys in the tree's order; a JsonNode object holds each key at most
            // once, so no field is assigned twice on this path.
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = rootNode.get(fieldName);
                // Only JsonContractException is caught: the field stays null and the loop moves on
                // to the next key. An IOException from a sub-parser is not caught and aborts the
                // whole parse.
                try {
                    switch (fieldName) {
                        case "catalogMetadata":
                            // JSON null never reaches a sub-parser; it leaves the field null
                            // exactly as a missing key would, so {"catalogMetadata": null} and {}
                            // produce equal responses.
                            builder.catalogMetadata = childNode.isNull() ? null : mCatalogMetadataParser.parse(childNode);
                            break;
                        case "returnedTitleRendition":
                            builder.returnedTitleRendition = childNode.isNull() ? null : mReturnedTitleRenditionParser.parse(childNode);
                            break;
                        case "playbackUrls":
                            builder.playbackUrls = childNode.isNull() ? null : mPlaybackUrlsParser.parse(childNode);
                            break;
                        case "playbackSettings":
                            builder.playbackSettings = childNode.isNull() ? null : mPlaybackSettingsParser.parse(childNode);
                            break;
                        case "syeUrlsV2":
                            builder.syeUrlsV2 = childNode.isNull() ? null : mSyeUrlsV2Parser.parse(childNode);
                            break;
                        case "subtitleUrls":
                            // The list parser receives the whole array node; an empty array gives
                            // an empty list, which the response keeps as present rather than
                            // absent.
                            builder.subtitleUrls = childNode.isNull() ? null : mSubtitleUrlsParser.parse(childNode);
                            break;
                        case "forcedNarratives":
                            builder.forcedNarratives = childNode.isNull() ? null : mForcedNarrativesParser.parse(childNode);
                            break;
                        case "trickplayUrls":
                            builder.trickplayUrls = childNode.isNull() ? null : mTrickplayUrlsParser.parse(childNode);
                            break;
                        case "transitionTimecodes":
                            builder.transitionTimecodes = childNode.isNull() ? null : mTransitionTimecodesParser.parse(childNode);
                            break;
                        case "xrayMetadata":
                            builder.xrayMetadata = childNode.isNull() ? null : mXrayMetadataParser.parse(childNode);
                            break;
                        case "whisperSyncBookmark":
                            builder.whisperSyncBookmark = childNode.isNull() ? null : mWhisperSyncBookmarkParser.parse(childNode);
                            break;
                        case "subtitlePresets":
                            builder.subtitlePresets = childNode.isNull() ? null : mSubtitlePresetsParser.parse(childNode);
                            break;
                        case "cuepointPlaylist":
                            builder.cuepointPlaylist = childNode.isNull() ? null : mCuepointPlaylistParser.parse(childNode);
                            break;
                        case "playReadyLicense":
                            builder.playReadyLicense = childNode.isNull() ? null : mPlayReadyLicenseParser.parse(childNode);
                            break;
                        case "widevine2License":
                            builder.widevine2License = childNode.isNull() ? null : mWidevine2LicenseParser.parse(childNode);
                            break;
                        case "liveSchedule":
                            builder.liveSchedule = childNode.isNull() ? null : mLiveScheduleParser.parse(childNode);
                            break;
                        case "linearRestrictions":
                            builder.linearRestrictions = childNode.isNull() ? null : mLinearRestrictionsParser.parse(childNode);
                            break;
                        case "playbackRestrictionChallenges":
                            builder.playbackRestrictionChallenges = childNode.isNull() ? null : mPlaybackRestrictionChallengesParser.parse(childNode);
                            break;
                        case "linearRestrictionChallenges":
                            builder.linearRestrictionChallenges = childNode.isNull() ? null : mLinearRestrictionChallengesParser.parse(childNode);
                            break;
                        case "errorsByResource":
                            // A contract failure anywhere inside the map, key or value, drops the
                            // whole map, since the assignment only happens after the map parser
                            // returns.
                            builder.errorsByResource = childNode.isNull() ? null : mErrorsByResourceParser.parse(childNode);
                            break;
                        case "error":
                            builder.error = childNode.isNull() ? null : mErrorParser.parse(childNode);
                            break;
                        // Unknown keys are ignored; the tree is read by key lookup, so nothing has
                        // to be skipped.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logs through the proxy instead of rethrowing. For example, if playbackUrls
                    // fails its contract, the response is still built with playbackUrls absent and
                    // every other field parsed as usual.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PlaybackResourcesResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns whatever fields succeeded; {} yields a response with every field absent.
            return builder.build();
        }

        @Nonnull
        private PlaybackResourcesResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PlaybackResourcesResponse.Builder builder = new PlaybackResourcesResponse.Builder();
            // The parser must already sit on the object's opening brace: this checks the current
            // token without advancing, so a caller holding a fresh parser has to call nextToken
            // first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Tokens other than a field name start no value read and are passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name to the first token of its value, which both the null
                // check and the sub-parser start from.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    // Unlike the tree path, a key repeated in the stream is parsed each time it
                    // appears, and the last value that parses successfully stays in the builder.
                    switch (fieldName) {
                        case "catalogMetadata":
                            // VALUE_NULL is a single token, so assigning null leaves nothing of
                            // the value left to consume.
                            builder.catalogMetadata = currentToken == JsonToken.VALUE_NULL ? null : mCatalogMetadataParser.parse(parser);
                            break;
                        case "returnedTitleRendition":
                            builder.returnedTitleRendition = currentToken == JsonToken.VALUE_NULL ? null : mReturnedTitleRenditionParser.parse(parser);
                            break;
                        case "playbackUrls":
                            builder.playbackUrls = currentToken == JsonToken.VALUE_NULL ? null : mPlaybackUrlsParser.parse(parser);
                            break;
                        case "playbackSettings":
                            builder.playbackSettings = currentToken == JsonToken.VALUE_NULL ? null : mPlaybackSettingsParser.parse(parser);
                            break;
                        case "syeUrlsV2":
                            builder.syeUrlsV2 = currentToken == JsonToken.VALUE_NULL ? null : mSyeUrlsV2Parser.parse(parser);
                            break;
                        case "subtitleUrls":
                            // The list parser starts at the array's opening token; an empty array
                            // gives a present but empty list.
                            builder.subtitleUrls = currentToken == JsonToken.VALUE_NULL ? null : mSubtitleUrlsParser.parse(parser);
                            break;
                        case "forcedNarratives":
                            builder.forcedNarratives = currentToken == JsonToken.VALUE_NULL ? null : mForcedNarrativesParser.parse(parser);
                            break;
                        case "trickplayUrls":
                            builder.trickplayUrls = currentToken == JsonToken.VALUE_NULL ? null : mTrickplayUrlsParser.parse(parser);
                            break;
                        case "transitionTimecodes":
                            builder.transitionTimecodes = currentToken == JsonToken.VALUE_NULL ? null : mTransitionTimecodesParser.parse(parser);
                            break;
                        case "xrayMetadata":
                            builder.xrayMetadata = currentToken == JsonToken.VALUE_NULL ? null : mXrayMetadataParser.parse(parser);
                            break;
                        case "whisperSyncBookmark":
                            builder.whisperSyncBookmark = currentToken == JsonToken.VALUE_NULL ? null : mWhisperSyncBookmarkParser.parse(parser);
                            break;
                        case "subtitlePresets":
                            builder.subtitlePresets = currentToken == JsonToken.VALUE_NULL ? null : mSubtitlePresetsParser.parse(parser);
                            break;
                        case "cuepointPlaylist":
                            builder.cuepointPlaylist = currentToken == JsonToken.VALUE_NULL ? null : mCuepointPlaylistParser.parse(parser);
                            break;
                        case "playReadyLicense":
                            builder.playReadyLicense = currentToken == JsonToken.VALUE_NULL ? null : mPlayReadyLicenseParser.parse(parser);
                            break;
                        case "widevine2License":
                            builder.widevine2License = currentToken == JsonToken.VALUE_NULL ? null : mWidevine2LicenseParser.parse(parser);
                            break;
                        case "liveSchedule":
                            builder.liveSchedule = currentToken == JsonToken.VALUE_NULL ? null : mLiveScheduleParser.parse(parser);
                            break;
                        case "linearRestrictions":
                            builder.linearRestrictions = currentToken == JsonToken.VALUE_NULL ? null : mLinearRestrictionsParser.parse(parser);
                            break;
                        case "playbackRestrictionChallenges":
                            builder.playbackRestrictionChallenges = currentToken == JsonToken.VALUE_NULL ? null : mPlaybackRestrictionChallengesParser.parse(parser);
                            break;
                        case "linearRestrictionChallenges":
                            builder.linearRestrictionChallenges = currentToken == JsonToken.VALUE_NULL ? null : mLinearRestrictionChallengesParser.parse(parser);
                            break;
                        case "errorsByResource":
                            // As in the tree path, a contract failure inside any entry loses the
                            // whole map, since nothing is assigned until the map parser returns.
                            builder.errorsByResource = currentToken == JsonToken.VALUE_NULL ? null : mErrorsByResourceParser.parse(parser);
                            break;
                        case "error":
                            builder.error = currentToken == JsonToken.VALUE_NULL ? null : mErrorParser.parse(parser);
                            break;
                        default:
                            // For an unknown key, skipChildren moves past a whole object or array
                            // value so its inner field names are not read as fields of this
                            // object; for a scalar the call does nothing, because the scalar is
                            // already the current token.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Jackson's skipChildren consumes the rest of an object or array only when the
                    // current token opens one. The field keeps its previous builder value, which
                    // is null unless an earlier duplicate key had set it.
                    parser.skipChildren();
                    // Reports the failure and keeps reading the stream, so one bad field does not
                    // stop the remaining fields from being parsed.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PlaybackResourcesResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Built even when some fields failed or the object was empty; each unset field comes
            // out absent.
            return builder.build();
        }
    }
}
