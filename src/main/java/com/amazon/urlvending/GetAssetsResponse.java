/*
 * Holds the optional groups of asset data (trick-play, playback, audio/video and subtitle URLs,
 * cuepoints, deb info, ad URLs, holdbacks and vended metadata) and reads them from JSON. A mutable
 * Builder collects values, and build() freezes them into an immutable instance where each null
 * becomes Optional.absent(). The nested Parser accepts either a parsed JsonNode tree or a
 * streaming JsonParser, and both paths dispatch on field names to per-field sub-parsers. A JSON
 * null, or a field whose sub-parser throws JsonContractException, leaves that field absent while
 * the rest of the object is still parsed. Each public parse call is wrapped in a trace timer.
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
 * Immutable after construction: every field is final and built only through Builder.build().
 */
public class GetAssetsResponse
{
    /**
     * Each Optional field is absent when the builder slot was null, the JSON value was null, or
     * its sub-parse failed with a contract exception.
     */
    public final Optional<TrickplayUrls> trickPlayUrls;
    
    
    public final Optional<ImmutableList<SubtitleUrlLanguageOption>> forcedNarrativeUrls;
    
    
    public final Optional<PlaybackUrls> playbackUrls;
    
    
    /**
     * Maps a string key to an ordered list of playlist components, as read by mCuepointMapParser.
     */
    public final Optional<ImmutableMap<String, ImmutableList<PlaylistComponent>>> cuepoints;
    
    
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;
    
    
    public final Optional<AudioVideoUrls> audioVideoUrls;
    
    
    public final Optional<ImmutableList<SubtitleUrlLanguageOption>> subtitleUrls;
    
    
    /**
     * Still parsed, compared, hashed and printed like every other field, despite the deprecation.
     */
    @Deprecated
    public final Optional<ImmutableMap<String, AdUrlsProperties>> adUrls;
    
    
    public final Optional<ImmutableMap<String, String>> holdbacks;
    
    
    public final Optional<VendedGetAssetsMetadata> vendedAssetMetadata;
    
    
    /**
     * Optional.fromNullable turns each unset builder slot into absent. Only references are
     * captured, so reassigning a builder field after build() does not alter an instance already
     * built.
     */
    private GetAssetsResponse(Builder builder) {
        this.trickPlayUrls = Optional.fromNullable(builder.trickPlayUrls);
        this.forcedNarrativeUrls = Optional.fromNullable(builder.forcedNarrativeUrls);
        this.playbackUrls = Optional.fromNullable(builder.playbackUrls);
        this.cuepoints = Optional.fromNullable(builder.cuepoints);
        this.debInfo = Optional.fromNullable(builder.debInfo);
        this.audioVideoUrls = Optional.fromNullable(builder.audioVideoUrls);
        this.subtitleUrls = Optional.fromNullable(builder.subtitleUrls);
        this.adUrls = Optional.fromNullable(builder.adUrls);
        this.holdbacks = Optional.fromNullable(builder.holdbacks);
        this.vendedAssetMetadata = Optional.fromNullable(builder.vendedAssetMetadata);
    }
    
    /**
     * Two responses are equal only when all ten Optionals match. Absent equals absent, and present
     * values are compared with their own equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof GetAssetsResponse)) {
            return false;
        }
        
        GetAssetsResponse other = (GetAssetsResponse) obj;
        
        return (Objects.equal(this.trickPlayUrls, other.trickPlayUrls) &&
                Objects.equal(this.forcedNarrativeUrls, other.forcedNarrativeUrls) &&
                Objects.equal(this.playbackUrls, other.playbackUrls) &&
                Objects.equal(this.cuepoints, other.cuepoints) &&
                Objects.equal(this.debInfo, other.debInfo) &&
                Objects.equal(this.audioVideoUrls, other.audioVideoUrls) &&
                Objects.equal(this.subtitleUrls, other.subtitleUrls) &&
                Objects.equal(this.adUrls, other.adUrls) &&
                Objects.equal(this.holdbacks, other.holdbacks) &&
                Objects.equal(this.vendedAssetMetadata, other.vendedAssetMetadata));
    }
    
    /**
     * Hashes exactly the fields that equals compares, which keeps the equals/hashCode contract.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.trickPlayUrls,
                this.forcedNarrativeUrls,
                this.playbackUrls,
                this.cuepoints,
                this.debInfo,
                this.audioVideoUrls,
                this.subtitleUrls,
                this.adUrls,
                this.holdbacks,
                this.vendedAssetMetadata);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("trickPlayUrls", this.trickPlayUrls)
                          .add("forcedNarrativeUrls", this.forcedNarrativeUrls)
                          .add("playbackUrls", this.playbackUrls)
                          .add("cuepoints", this.cuepoints)
                          .add("debInfo", this.debInfo)
                          .add("audioVideoUrls", this.audioVideoUrls)
                          .add("subtitleUrls", this.subtitleUrls)
                          .add("adUrls", this.adUrls)
                          .add("holdbacks", this.holdbacks)
                          .add("vendedAssetMetadata", this.vendedAssetMetadata)
                          .toString();
    }
    
    /**
     * Plain mutable holder with no validation: any subset of fields may stay null, and build() may
     * be called repeatedly, each call returning a new instance.
     */
    public static class Builder {
        public TrickplayUrls trickPlayUrls;
        
        public ImmutableList<SubtitleUrlLanguageOption> forcedNarrativeUrls;
        
        public PlaybackUrls playbackUrls;
        
        public ImmutableMap<String, ImmutableList<PlaylistComponent>> cuepoints;
        
        public ImmutableMap<String, ImmutableList<DebStep>> debInfo;
        
        public AudioVideoUrls audioVideoUrls;
        
        public ImmutableList<SubtitleUrlLanguageOption> subtitleUrls;
        
        @Deprecated
        public ImmutableMap<String, AdUrlsProperties> adUrls;
        
        public ImmutableMap<String, String> holdbacks;
        
        public VendedGetAssetsMetadata vendedAssetMetadata;
        
        public GetAssetsResponse build() {
            return new GetAssetsResponse(this);
        }
    }
    
    /** JSON parser for GetAssetsResponse */
    public static class Parser extends JacksonJsonParserBase<GetAssetsResponse> {
        
        /**
         * Sub-parsers are created once per Parser and reused across every parse call.
         */
        private final TrickplayUrls.Parser mTrickplayUrlsParser;
        /**
         * One list parser serves both forcedNarrativeUrls and subtitleUrls, because both are lists
         * of SubtitleUrlLanguageOption.
         */
        private final ListParser<SubtitleUrlLanguageOption> mSubtitleUrlsLanguageListParser;
        private final PlaybackUrls.Parser mPlaybackUrlsParser;
        private final MapParser<String, ImmutableList<PlaylistComponent>> mCuepointMapParser;
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        private final AudioVideoUrls.Parser mAudioVideoUrlsParser;
        
        private final MapParser<String, AdUrlsProperties> mAdUrlsParser;
        /**
         * Both keys and values are read with the plain string parser.
         */
        private final MapParser<String, String> mHoldbacksMapParser;
        private final VendedGetAssetsMetadata.Parser mVendedGetAssetsMetadataParser;
        
        /**
         * Construct a new parser.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            // All sub-parsers share the same ObjectMapper passed to the base class.
            super(objectMapper);
            
            mTrickplayUrlsParser = new TrickplayUrls.Parser(objectMapper);
            mSubtitleUrlsLanguageListParser = ListParser.newParser(new SubtitleUrlLanguageOption.Parser(objectMapper));
            mPlaybackUrlsParser = new PlaybackUrls.Parser(objectMapper);
            mCuepointMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new PlaylistComponent.Parser(objectMapper)));
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            mAudioVideoUrlsParser = new AudioVideoUrls.Parser(objectMapper);
            
            mAdUrlsParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new AdUrlsProperties.Parser(objectMapper));
            mHoldbacksMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mVendedGetAssetsMetadataParser = new VendedGetAssetsMetadata.Parser(objectMapper);
        }
        
        @Nonnull
        @Override
        public GetAssetsResponse parse(@Nonnull JsonNode jsonObjectNode) throws IOException, JsonContractException {
            // endTrace sits in finally so the timer is closed even when parsing throws.
            final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            final Object timer = instance.beginTrace("GetAssetsResponse:ParseTree");
            try {
                return parseInternal(jsonObjectNode);
            } finally {
                instance.endTrace(timer);
            }
        }
        
        @Nonnull
        @Override
        public GetAssetsResponse parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree path, under a separate trace name so the two entry points
            // can be told apart.
            final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            final Object timer = instance.beginTrace("GetAssetsResponse:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                instance.endTrace(timer);
            }
        }
        
        /**
         * Tree variant: the whole object is already in memory, so fields can be visited in any
         * order and nothing needs skipping.
         */
        @Nonnull
        private GetAssetsResponse parseInternal(@Nonnull JsonNode jsonObjectNode) throws IOException, JsonContractException {
            // Approximate node type checking
            JsonParsingUtils.throwIfNotObject(jsonObjectNode, "GetAssetsResponse");
            
            // Populate fields from jsonObjectNode
            final Builder builder = new Builder();
            
            // Keys are visited in the order the node reports them; each known key sets its builder
            // slot once.
            final Iterator<String> fieldNames = jsonObjectNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                
                final JsonNode jsonNode = jsonObjectNode.get(fieldName);
                
                try {
                    // Names with no matching case fall through the switch doing nothing, so
                    // unknown fields in the tree are ignored.
                    switch (fieldName) {
                        
                        case "trickPlayUrls": {
                            // A JSON null is never handed to the sub-parser; it leaves the slot
                            // null, which later becomes absent.
                            builder.trickPlayUrls = !jsonNode.isNull() ? mTrickplayUrlsParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "forcedNarrativeUrls": {
                            builder.forcedNarrativeUrls = !jsonNode.isNull() ? mSubtitleUrlsLanguageListParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "playbackUrls": {
                            builder.playbackUrls = !jsonNode.isNull() ? mPlaybackUrlsParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "cuepoints": {
                            builder.cuepoints = !jsonNode.isNull() ? mCuepointMapParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "debInfo": {
                            builder.debInfo = !jsonNode.isNull() ? mDebInfoMapParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "audioVideoUrls": {
                            builder.audioVideoUrls = !jsonNode.isNull() ? mAudioVideoUrlsParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "subtitleUrls": {
                            builder.subtitleUrls = !jsonNode.isNull() ? mSubtitleUrlsLanguageListParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "adUrls": {
                            builder.adUrls = !jsonNode.isNull() ? mAdUrlsParser.parse(jsonNode) : null;
                            break;
                        }
                        case "holdbacks": {
                            builder.holdbacks = !jsonNode.isNull() ? mHoldbacksMapParser.parse(jsonNode) : null;
                            break;
                        }
                        case "vendedAssetMetadata": {
                            builder.vendedAssetMetadata = !jsonNode.isNull() ? mVendedGetAssetsMetadataParser.parse(jsonNode) : null;
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught here, per field; IOException still
                    // propagates. For example, if parsing playbackUrls throws a contract
                    // exception, it is reported, playbackUrls stays absent, and subtitleUrls later
                    // in the object is still read.
                    ServiceTypesProxy.getInstance().exception(
                            ex,
                            fieldName + " failed to parse when parsing GetAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Build new instance
            return builder.build();
        }
        
        /**
         * Streaming variant. Precondition: the caller has already advanced the parser onto the
         * object's START_OBJECT token.
         */
        @Nonnull
        private GetAssetsResponse parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Populate fields from jsonParser
            final Builder builder = new Builder();
            
            // Fails fast when the current token is anything other than START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            // Each pass advances one token; the loop runs while JsonValidator.isInsideObject
            // accepts that token.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the field name onto the first token of its value, which is the
                    // position both the null check and the sub-parsers expect.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    
                    try {
                        switch (fieldName) {
                            
                            case "trickPlayUrls": {
                                // VALUE_NULL is a single scalar token, so skipping it needs no
                                // extra advance; the next loop step reaches the following field.
                                builder.trickPlayUrls = currentToken != JsonToken.VALUE_NULL ? mTrickplayUrlsParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "forcedNarrativeUrls": {
                                builder.forcedNarrativeUrls = currentToken != JsonToken.VALUE_NULL ? mSubtitleUrlsLanguageListParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "playbackUrls": {
                                builder.playbackUrls = currentToken != JsonToken.VALUE_NULL ? mPlaybackUrlsParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "cuepoints": {
                                builder.cuepoints = currentToken != JsonToken.VALUE_NULL ? mCuepointMapParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "debInfo": {
                                builder.debInfo = currentToken != JsonToken.VALUE_NULL ? mDebInfoMapParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "audioVideoUrls": {
                                builder.audioVideoUrls = currentToken != JsonToken.VALUE_NULL ? mAudioVideoUrlsParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "subtitleUrls": {
                                builder.subtitleUrls = currentToken != JsonToken.VALUE_NULL ? mSubtitleUrlsLanguageListParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "adUrls": {
                                builder.adUrls = currentToken != JsonToken.VALUE_NULL ? mAdUrlsParser.parse(jsonParser) : null;
                                break;
                            }
                            case "holdbacks": {
                                // If a key appears twice in the stream, the later value overwrites
                                // the earlier one in the builder.
                                builder.holdbacks = currentToken != JsonToken.VALUE_NULL ? mHoldbacksMapParser.parse(jsonParser) : null;
                                break;
                            }
                            case "vendedAssetMetadata": {
                                builder.vendedAssetMetadata = currentToken != JsonToken.VALUE_NULL ? mVendedGetAssetsMetadataParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            // skipChildren jumps past a whole object or array value and does
                            // nothing on a scalar, so the next nextToken lands on the following
                            // field name or the object's end.
                            default:
                                // Unknown field: skip its value
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException ex) {
                        // Same per-field reporting as the tree path; the slot keeps whatever it
                        // held before, usually null.
                        ServiceTypesProxy.getInstance().exception(
                            ex,
                            fieldName + " failed to parse when parsing GetAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // Build new instance
            return builder.build();
        }
    }
}
