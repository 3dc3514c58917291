/*
 * Holds the sections of a stitched-playback URL response as nine Optional fields and builds them
 * from JSON, either from a Jackson tree or from a token stream. Both parse entry points wrap a
 * matching parseInternal in a ServiceTypesProxy trace. Each parseInternal fills a mutable Builder
 * one field at a time through sub-parsers made once in the Parser constructor, then calls build,
 * which wraps every slot in Optional. A JsonContractException raised while reading one field is
 * logged and parsing moves on, so a result can carry only some sections. The streaming form needs
 * the parser already positioned on the object's opening brace.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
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
 * Every field is final and holds an Optional, never null, because the constructor wraps each
 * builder slot with Optional.fromNullable.
 */
public class GetStitchedPlaybackUrlsResponse {

    /**
     * Absent when the key is missing, is JSON null, or its sub-parser threw JsonContractException;
     * the same holds for each field below.
     */
    public final Optional<TrickplayUrls> trickPlayUrls;

    /**
     * Read by the same list parser instance as subtitleUrls, so both lists follow the same element
     * rules.
     */
    public final Optional<ImmutableList<SubtitleUrlLanguageOption>> forcedNarrativeUrls;

    public final Optional<ImmutableMap<String, String>> holdbacks;

    public final Optional<VendedGetAssetsMetadata> vendedAssetMetadata;

    public final Optional<CuepointPlaylist> cuepointPlaylist;

    public final Optional<ImmutableList<SubtitleUrlLanguageOption>> subtitleUrls;

    public final Optional<PlaybackUrls> playbackUrls;

    /**
     * Each string key maps to a list of DebStep values, read in array order by the composed map
     * and list parsers.
     */
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;

    public final Optional<AudioVideoUrls> audioVideoUrls;

    /**
     * Private, so instances come only from Builder.build; a null builder slot becomes
     * Optional.absent rather than a null field.
     */
    private GetStitchedPlaybackUrlsResponse(@Nonnull final Builder builder)
    {
        this.trickPlayUrls = Optional.fromNullable(builder.trickPlayUrls);
        this.forcedNarrativeUrls = Optional.fromNullable(builder.forcedNarrativeUrls);
        this.holdbacks = Optional.fromNullable(builder.holdbacks);
        this.vendedAssetMetadata = Optional.fromNullable(builder.vendedAssetMetadata);
        this.cuepointPlaylist = Optional.fromNullable(builder.cuepointPlaylist);
        this.subtitleUrls = Optional.fromNullable(builder.subtitleUrls);
        this.playbackUrls = Optional.fromNullable(builder.playbackUrls);
        this.debInfo = Optional.fromNullable(builder.debInfo);
        this.audioVideoUrls = Optional.fromNullable(builder.audioVideoUrls);
    }

    /**
     * Compares all nine Optionals by content; two absent values are equal, so a response whose
     * JSON omitted a key equals one whose JSON set that key to null.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetStitchedPlaybackUrlsResponse)) {
            return false;
        }
        final GetStitchedPlaybackUrlsResponse that = (GetStitchedPlaybackUrlsResponse)obj;
        return Objects.equal(this.trickPlayUrls, that.trickPlayUrls)
            && Objects.equal(this.forcedNarrativeUrls, that.forcedNarrativeUrls)
            && Objects.equal(this.holdbacks, that.holdbacks)
            && Objects.equal(this.vendedAssetMetadata, that.vendedAssetMetadata)
            && Objects.equal(this.cuepointPlaylist, that.cuepointPlaylist)
            && Objects.equal(this.subtitleUrls, that.subtitleUrls)
            && Objects.equal(this.playbackUrls, that.playbackUrls)
            && Objects.equal(this.debInfo, that.debInfo)
            && Objects.equal(this.audioVideoUrls, that.audioVideoUrls);
    }

    /**
     * Hashes the same nine fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(trickPlayUrls, forcedNarrativeUrls, holdbacks, vendedAssetMetadata, cuepointPlaylist, subtitleUrls, playbackUrls, debInfo, audioVideoUrls);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("trickPlayUrls", trickPlayUrls)
            .add("forcedNarrativeUrls", forcedNarrativeUrls)
            .add("holdbacks", holdbacks)
            .add("vendedAssetMetadata", vendedAssetMetadata)
            .add("cuepointPlaylist", cuepointPlaylist)
            .add("subtitleUrls", subtitleUrls)
            .add("playbackUrls", playbackUrls)
            .add("debInfo", debInfo)
            .add("audioVideoUrls", audioVideoUrls)
            .toString();
    }

    /**
     * Public mutable slots with no checks; unset slots stay null and turn into absent fields, and
     * build can be called more than once, each call capturing the references held at that moment.
     */
    public static class Builder {

        public TrickplayUrls trickPlayUrls;

        public ImmutableList<SubtitleUrlLanguageOption> forcedNarrativeUrls;

        public ImmutableMap<String, String> holdbacks;

        public VendedGetAssetsMetadata vendedAssetMetadata;

        public CuepointPlaylist cuepointPlaylist;

        public ImmutableList<SubtitleUrlLanguageOption> subtitleUrls;

        public PlaybackUrls playbackUrls;

        public ImmutableMap<String, ImmutableList<DebStep>> debInfo;

        public AudioVideoUrls audioVideoUrls;

        @Nonnull
        public GetStitchedPlaybackUrlsResponse build()
        {
            return new GetStitchedPlaybackUrlsResponse(this);
        }
    }


    public static class Parser extends JacksonJsonParserBase<GetStitchedPlaybackUrlsResponse>
    {
        /**
         * Built once per Parser and reused for every parse, so one Parser serves many documents.
         */
        private final TrickplayUrls.Parser mTrickplayUrlsParser;
        private final ListParser<SubtitleUrlLanguageOption> mSubtitleUrlsLanguageListParser;
        private final MapParser<String,String> mHoldbacksMapParser;
        private final PlaybackUrls.Parser mPlaybackUrlsParser;
        private final MapParser<String,ImmutableList<DebStep>> mDebInfoMapParser;
        private final CuepointPlaylist.Parser mCuepointPlaylistParser;
        private final AudioVideoUrls.Parser mAudioVideoUrlsParser;
        private final VendedGetAssetsMetadata.Parser mVendedGetAssetsMetadataParser;

        public Parser(@Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
            mTrickplayUrlsParser = new TrickplayUrls.Parser(objectMapper);
            mSubtitleUrlsLanguageListParser = ListParser.newParser(new SubtitleUrlLanguageOption.Parser(objectMapper));
            mHoldbacksMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mPlaybackUrlsParser = new PlaybackUrls.Parser(objectMapper);
            // Composes parsers: string keys, each value a list parsed element by element with
            // DebStep.Parser.
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            mCuepointPlaylistParser = new CuepointPlaylist.Parser(objectMapper);
            mAudioVideoUrlsParser = new AudioVideoUrls.Parser(objectMapper);
            mVendedGetAssetsMetadataParser = new VendedGetAssetsMetadata.Parser(objectMapper);
        }

        /**
         * The finally block ends the trace even when parseInternal throws, so every beginTrace
         * gets its matching endTrace.
         */
        @Override
        @Nonnull
        public GetStitchedPlaybackUrlsResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy locator = ServiceTypesProxy.getInstance();
            final Object _treeParserTrace = locator.beginTrace("GetStitchedPlaybackUrlsResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                locator.endTrace(_treeParserTrace);
            }
        }

        /**
         * Same trace bracket as the tree form, under its own label so the two parse paths can be
         * told apart.
         */
        @Override
        @Nonnull
        public GetStitchedPlaybackUrlsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy locator = ServiceTypesProxy.getInstance();
            final Object _streamingParserTrace = locator.beginTrace("GetStitchedPlaybackUrlsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                locator.endTrace(_streamingParserTrace);
            }
        }

        @Nonnull
        private GetStitchedPlaybackUrlsResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // This check sits outside the per-field try, so a node that is not an object makes the
            // whole parse throw instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(node, "GetStitchedPlaybackUrlsResponse");
            final Builder builder = new GetStitchedPlaybackUrlsResponse.Builder();
            // Keys that match no case fall through the switch and are ignored; nothing needs
            // skipping because the tree already holds each value.
            for (final Iterator<String> fields = node.fieldNames(); fields.hasNext(); ) {
                final String name = fields.next();
                final JsonNode value = node.get(name);
                try {
                    switch (name) {
                        case "trickPlayUrls":
                            // The null test runs first so a JSON null sets the slot to null, which
                            // becomes absent, without the sub-parser ever seeing a null node.
                            builder.trickPlayUrls = value.isNull() ? null : mTrickplayUrlsParser.parse(value);
                            break;
                        case "forcedNarrativeUrls":
                            builder.forcedNarrativeUrls = value.isNull() ? null : mSubtitleUrlsLanguageListParser.parse(value);
                            break;
                        case "holdbacks":
                            builder.holdbacks = value.isNull() ? null : mHoldbacksMapParser.parse(value);
                            break;
                        case "vendedAssetMetadata": 
                            builder.vendedAssetMetadata = value.isNull() ? null : mVendedGetAssetsMetadataParser.parse(value);
                            break;
                        case "cuepointPlaylist":
                            builder.cuepointPlaylist = value.isNull() ? null : mCuepointPlaylistParser.parse(value);
                            break;
                        case "subtitleUrls":
                            builder.subtitleUrls = value.isNull() ? null : mSubtitleUrlsLanguageListParser.parse(value);
                            break;
                        case "playbackUrls":
                            builder.playbackUrls = value.isNull() ? null : mPlaybackUrlsParser.parse(value);
                            break;
                        case "debInfo":
                            builder.debInfo = value.isNull() ? null : mDebInfoMapParser.parse(value);
                            break;
                        case "audioVideoUrls":
                            builder.audioVideoUrls = value.isNull() ? null : mAudioVideoUrlsParser.parse(value);
                            break;
                        }
                    } catch (final JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing GetStitchedPlaybackUrlsResponse so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                    }
                }
            // Builds whatever was gathered; an empty object {} gives a response with all nine
            // fields absent.
            return builder.build();
        }

        @Nonnull
        private GetStitchedPlaybackUrlsResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new GetStitchedPlaybackUrlsResponse.Builder();
            // Does not advance on its own: the caller must have moved the parser onto
            // START_OBJECT, or checkEqual rejects the current token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token, and the loop ends once isInsideObject no longer
            // accepts that token.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Only field names start work; any other token at this point is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Moves from the name to its value so the null test and the sub-parser both start
                // on the value's first token.
                parser.nextToken();
                final JsonToken value = parser.getCurrentToken();
                try {
                    // Each case assigns its slot, so if a key appears twice in the stream, the
                    // later value replaces the earlier one.
                    switch (name) {
                        case "trickPlayUrls":
                            builder.trickPlayUrls = value == JsonToken.VALUE_NULL ? null : mTrickplayUrlsParser.parse(parser);
                            break;
                        case "forcedNarrativeUrls":
                            builder.forcedNarrativeUrls = value == JsonToken.VALUE_NULL ? null : mSubtitleUrlsLanguageListParser.parse(parser);
                            break;
                        case "holdbacks":
                            builder.holdbacks = value == JsonToken.VALUE_NULL ? null : mHoldbacksMapParser.parse(parser);
                            break;
                        case "vendedAssetMetadata": 
                            builder.vendedAssetMetadata = value == JsonToken.VALUE_NULL ? null : mVendedGetAssetsMetadataParser.parse(parser);
                            break;
                        case "cuepointPlaylist":
                            builder.cuepointPlaylist = value == JsonToken.VALUE_NULL ? null : mCuepointPlaylistParser.parse(parser);
                            break;
                        case "subtitleUrls":
                            builder.subtitleUrls = value == JsonToken.VALUE_NULL ? null : mSubtitleUrlsLanguageListParser.parse(parser);
                            break;
                        case "playbackUrls":
                            builder.playbackUrls = value == JsonToken.VALUE_NULL ? null : mPlaybackUrlsParser.parse(parser);
                            break;
                        case "debInfo":
                            builder.debInfo = value == JsonToken.VALUE_NULL ? null : mDebInfoMapParser.parse(parser);
                            break;
                        case "audioVideoUrls":
                            builder.audioVideoUrls = value == JsonToken.VALUE_NULL ? null : mAudioVideoUrlsParser.parse(parser);
                            break;
                        // In Jackson, skipChildren on START_OBJECT or START_ARRAY jumps to the
                        // matching end token and does nothing on a scalar, so the next nextToken
                        // lands past the whole unknown value.
                        default:
                            // unknown field: skip its value
                            parser.skipChildren();
                            break;
                        }
                    } catch (final JsonContractException ex) {
                        // The failing field is logged by name and its slot left as it was, then
                        // the loop goes on with the next field.
                        ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing GetStitchedPlaybackUrlsResponse so we may drop this from the response (if field was required). " + "Will try to continue parsing.");
                        // Move past a value the sub-parser left unread.
                        parser.skipChildren();
                    }
            }
            // Builds from the slots filled so far, so sections that failed or never appeared come
            // out absent.
            return builder.build();
        }

    }

}
