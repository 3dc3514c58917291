/*
 * Models the playback-URL part of a live playback response: a map of URL sets, two cache keys,
 * default audio track and URL set IDs, and a list of audio tracks, each held as a Guava Optional.
 * Callers fill the Builder's public fields and call build(), which hands the builder to the
 * private constructor, where any null becomes an absent Optional. The nested Parser reads the same
 * shape either from a JsonNode tree or from a streaming JsonParser. Both paths match known field
 * names, pass nested values to map, list and string parsers, and wrap the work in a begin/end
 * trace pair. A field whose value breaks the JSON contract is logged and left unset, and parsing
 * goes on with the remaining fields.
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
 * Value type whose six fields are final and wrapped in Optional, so readers must check isPresent()
 * rather than test for null; equals, hashCode and toString all cover the same six fields.
 */
public class GetLivePlaybackUrlsV2PlaybackUrls {

    /**
     * <p>
     * A set of playback urls
     * </p>
     */
    public final Optional<ImmutableMap<String, PlaybackUrlSet>> urlSets;
    
    /**
     * <p>
     * An auxiliary cache key
     * </p>
     */
    public final Optional<String> auxCacheKey;
    
    /**
     * <p>
     * The ID of the default audio track
     * </p>
     */
    public final Optional<String> defaultAudioTrackId;
    
    /**
     * <p>
     * The ID of the default url set
     * </p>
     */
    public final Optional<String> defaultUrlSetId;
    
    /**
     * <p>
     * The cache key
     * </p>
     */
    public final Optional<String> cacheKey;
    
    /**
     * <p>
     * List of audio tracks
     * </p>
     */
    public final Optional<ImmutableList<AudioTrackMetadata>> audioTracks;
    
    
    /**
     * Builds an instance of GetLivePlaybackUrlsV2PlaybackUrls
     */
    public static class Builder {
        /**
         * Builder fields are public and may stay null; each null turns into Optional.absent() in
         * the built object, so leaving a field unset and setting it to null give the same result.
         */
        public ImmutableMap<String, PlaybackUrlSet> urlSets;
        public String auxCacheKey;
        public String defaultAudioTrackId;
        public String defaultUrlSetId;
        public String cacheKey;
        public ImmutableList<AudioTrackMetadata> audioTracks;
        
        
        /**
         * Creates an empty builder
         */
        public Builder() {
        }
        
        
        /**
         * Builds an instance of GetLivePlaybackUrlsV2PlaybackUrls
         * @return GetLivePlaybackUrlsV2PlaybackUrls
        */
        
        public GetLivePlaybackUrlsV2PlaybackUrls build() {
            // The constructor reads the builder's fields at the moment of this call, so a builder
            // changed after build() does not affect instances it already produced, and repeated
            // calls give equal instances.
            return new GetLivePlaybackUrlsV2PlaybackUrls(this);
        }
    }
    
    
    /**
     * Optional.fromNullable is the only place nulls are converted, so a missing JSON field and an
     * explicit JSON null both end up as absent and compare equal.
     */
    private GetLivePlaybackUrlsV2PlaybackUrls(final Builder builder) {
        
        this.urlSets = Optional.fromNullable(builder.urlSets);
        
        this.auxCacheKey = Optional.fromNullable(builder.auxCacheKey);
        
        this.defaultAudioTrackId = Optional.fromNullable(builder.defaultAudioTrackId);
        
        this.defaultUrlSetId = Optional.fromNullable(builder.defaultUrlSetId);
        
        this.cacheKey = Optional.fromNullable(builder.cacheKey);
        
        this.audioTracks = Optional.fromNullable(builder.audioTracks);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        if (!(other instanceof GetLivePlaybackUrlsV2PlaybackUrls)) {
            return false;
        }
        
        GetLivePlaybackUrlsV2PlaybackUrls otherObj = (GetLivePlaybackUrlsV2PlaybackUrls) other;
        // Optionals compare by presence and content, so two absent fields match and present maps
        // or lists match when their entries are equal; every one of the six fields must match for
        // the objects to be equal.
        return Objects.equal(this.urlSets, otherObj.urlSets)
         && Objects.equal(this.auxCacheKey, otherObj.auxCacheKey)
         && Objects.equal(this.defaultAudioTrackId, otherObj.defaultAudioTrackId)
         && Objects.equal(this.defaultUrlSetId, otherObj.defaultUrlSetId)
         && Objects.equal(this.cacheKey, otherObj.cacheKey)
         && Objects.equal(this.audioTracks, otherObj.audioTracks);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps equal instances hashing
        // alike in hash-based collections.
        return Objects.hashCode(this.urlSets, this.auxCacheKey, this.defaultAudioTrackId, this.defaultUrlSetId, this.cacheKey, this.audioTracks);
    }
    
    @Override
    public String toString() {
        // Each field prints in its Optional wrapper, so an unset field shows as absent rather than
        // as null.
        return MoreObjects.toStringHelper(this)
         .add("urlSets", this.urlSets)
         .add("auxCacheKey", this.auxCacheKey)
         .add("defaultAudioTrackId", this.defaultAudioTrackId)
         .add("defaultUrlSetId", this.defaultUrlSetId)
         .add("cacheKey", this.cacheKey)
         .add("audioTracks", this.audioTracks).toString();
    }
     
    /**
     * Parser that deserializes simple POJO type GetLivePlaybackUrlsV2PlaybackUrls
     */
    public static class Parser extends JacksonJsonParserBase<GetLivePlaybackUrlsV2PlaybackUrls> {
        // -----------------
        // List Parsers
        // -----------------
        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataListParser;
        
        // -----------------
        // Map Parsers 
        // -----------------
        private final MapParser<String, PlaybackUrlSet> mPlaybackUrlSetMapParser;
        
        // ---------------
        // Primitive Pojo Parsers
        // ---------------
        private final SimpleParsers.StringParser mStringParser;
        
        
        /**
         * @param mapper The provided JSON mapper that we used for parsing
        */
        public Parser(@Nonnull final ObjectMapper mapper) {
            // The nested parsers are built once here and reused on every parse call; the URL-set
            // map uses the string parser for its keys and a PlaybackUrlSet parser for its values,
            // and both nested object parsers share this mapper.
            super(mapper);
            this.mAudioTrackMetadataListParser = ListParser.newParser(new AudioTrackMetadata.Parser(mapper));
            this.mPlaybackUrlSetMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new PlaybackUrlSet.Parser(mapper));
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        
        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2PlaybackUrls parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must be handed back to endTrace; the tree path is labelled
            // ParseTree so its timing can be told apart from the streaming path below.
            final Object parseMillisecondsToken = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2PlaybackUrls:ParseTree");
            
            try {
                return parseInternal(node);
            } finally {
                // endTrace runs in finally, so the trace is closed even when parseInternal throws
                // an IOException or JsonContractException.
                serviceTypesProxy.endTrace(parseMillisecondsToken);
            }
        }
        
        
        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2PlaybackUrls parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The streaming path is labelled Parse, unlike the ParseTree label used for JsonNode
            // input.
            final Object parseMillisecondsToken = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2PlaybackUrls:Parse");
            
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(parseMillisecondsToken);
            }
        }
        
        @Nonnull
        private GetLivePlaybackUrlsV2PlaybackUrls parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            
            // Checks that the node is a JSON object before its field names are walked; the type
            // name is passed along for the error text.
            JsonParsingUtils.throwIfNotObject(node, "GetLivePlaybackUrlsV2PlaybackUrls");
            final GetLivePlaybackUrlsV2PlaybackUrls.Builder builder = new GetLivePlaybackUrlsV2PlaybackUrls.Builder();
            // Walks the object's field names in order and looks each value up by name; the tree is
            // already built, so unknown names need no skipping and simply fall to the default
            // case.
            for (final Iterator<String> fieldNameIt = node.fieldNames(); fieldNameIt.hasNext();) {
                final String fieldName = fieldNameIt.next();
                final JsonNode fieldJson = node.get(fieldName);
                try {
                    switch(fieldName) {
                    case "urlSets":
                        final ImmutableMap<String, PlaybackUrlSet> urlSets;
                        // An explicit JSON null skips the nested parser and leaves the builder
                        // field null, which build() turns into absent.
                        if (fieldJson.isNull()) {
                            urlSets = null;
                        } else {
                            urlSets = mPlaybackUrlSetMapParser.parse(fieldJson);
                        }
                        builder.urlSets = urlSets;
                        break;
                    case "auxCacheKey":
                        final String auxCacheKey;
                        if (fieldJson.isNull()) {
                            auxCacheKey = null;
                        } else {
                            auxCacheKey = mStringParser.parse(fieldJson);
                        }
                        builder.auxCacheKey = auxCacheKey;
                        break;
                    case "defaultAudioTrackId":
                        final String defaultAudioTrackId;
                        if (fieldJson.isNull()) {
                            defaultAudioTrackId = null;
                        } else {
                            defaultAudioTrackId = mStringParser.parse(fieldJson);
                        }
                        builder.defaultAudioTrackId = defaultAudioTrackId;
                        break;
                    case "defaultUrlSetId":
                        final String defaultUrlSetId;
                        if (fieldJson.isNull()) {
                            defaultUrlSetId = null;
                        } else {
                            defaultUrlSetId = mStringParser.parse(fieldJson);
                        }
                        builder.defaultUrlSetId = defaultUrlSetId;
                        break;
                    case "cacheKey":
                        final String cacheKey;
                        if (fieldJson.isNull()) {
                            cacheKey = null;
                        } else {
                            cacheKey = mStringParser.parse(fieldJson);
                        }
                        builder.cacheKey = cacheKey;
                        break;
                    case "audioTracks":
                        final ImmutableList<AudioTrackMetadata> audioTracks;
                        if (fieldJson.isNull()) {
                            audioTracks = null;
                        } else {
                            audioTracks = mAudioTrackMetadataListParser.parse(fieldJson);
                        }
                        builder.audioTracks = audioTracks;
                        break;
                    default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, per field: the failed field keeps
                    // whatever the builder already held (null unless set before) and the loop
                    // moves on, while an IOException still leaves the method.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2PlaybackUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds even when some fields failed or were never present, so the result can have
            // any mix of absent fields.
            return builder.build();
        }
        
        @Nonnull
        private GetLivePlaybackUrlsV2PlaybackUrls parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            

            final GetLivePlaybackUrlsV2PlaybackUrls.Builder builder = new GetLivePlaybackUrlsV2PlaybackUrls.Builder();
            
            // The caller must have the parser positioned on the object's START_OBJECT token; the
            // check fails when it is anywhere else.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances token by token until isInsideObject reports the object has ended. For
            // example {"cacheKey":null,"x":{"a":1},"auxCacheKey":"k"} gives an absent cacheKey,
            // skips x, and gives auxCacheKey present as "k".
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only field names start a match; every other token at this level is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value so that both the null check and the nested parser
                // start on the value token rather than on the name.
                parser.nextToken();
                final JsonToken fieldJsonToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "urlSets":
                        final ImmutableMap<String, PlaybackUrlSet> urlSets;
                        // For VALUE_NULL no nested parser runs, so the stream stays on the null
                        // token and the loop's nextToken steps past it.
                        if (fieldJsonToken == JsonToken.VALUE_NULL) {
                            urlSets = null;
                        } else {
                            // The map parser starts on the value token and reads through it, so
                            // that the loop's next token comes after this value.
                            urlSets = mPlaybackUrlSetMapParser.parse(parser);
                        }
                        builder.urlSets = urlSets;
                        break;
                    case "auxCacheKey":
                        final String auxCacheKey;
                        if (fieldJsonToken == JsonToken.VALUE_NULL) {
                            auxCacheKey = null;
                        } else {
                            auxCacheKey = mStringParser.parse(parser);
                        }
                        builder.auxCacheKey = auxCacheKey;
                        break;
                    case "defaultAudioTrackId":
                        final String defaultAudioTrackId;
                        if (fieldJsonToken == JsonToken.VALUE_NULL) {
                            defaultAudioTrackId = null;
                        } else {
                            defaultAudioTrackId = mStringParser.parse(parser);
                        }
                        builder.defaultAudioTrackId = defaultAudioTrackId;
                        break;
                    case "defaultUrlSetId":
                        final String defaultUrlSetId;
                        if (fieldJsonToken == JsonToken.VALUE_NULL) {
                            defaultUrlSetId = null;
                        } else {
                            defaultUrlSetId = mStringParser.parse(parser);
                        }
                        builder.defaultUrlSetId = defaultUrlSetId;
                        break;
                    case "cacheKey":
                        final String cacheKey;
                        if (fieldJsonToken == JsonToken.VALUE_NULL) {
                            cacheKey = null;
                        } else {
                            cacheKey = mStringParser.parse(parser);
                        }
                        builder.cacheKey = cacheKey;
                        break;
                    case "audioTracks":
                        final ImmutableList<AudioTrackMetadata> audioTracks;
                        if (fieldJsonToken == JsonToken.VALUE_NULL) {
                            audioTracks = null;
                        } else {
                            audioTracks = mAudioTrackMetadataListParser.parse(parser);
                        }
                        builder.audioTracks = audioTracks;
                        break;
                    default:
                            // skipChildren moves past the whole object or array of an unknown
                            // field, so its inner field names are not read as fields of this
                            // object; for a scalar value it does nothing and the loop moves on by
                            // itself.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logs the failed field name and keeps going, so one bad field does not
                    // discard the rest of the object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2PlaybackUrls so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // As in the tree path, the instance is built from whatever fields were parsed, even
            // when the object was empty.
            return builder.build();
        }
        
    }
}
