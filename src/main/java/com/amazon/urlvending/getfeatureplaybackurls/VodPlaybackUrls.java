/*
 * Immutable value holding six optional parts of a playback URL response: default audio track and
 * URL set ids, audio tracks, cuepoints, URL set metadata and a map of URL sets keyed by string.
 * Instances come only from Builder, whose nullable public fields the private constructor wraps as
 * Optionals. Parser reads the same six JSON fields either from a Jackson tree or from a streaming
 * JsonParser, handing each one to a sub-parser built once from a shared ObjectMapper. Both paths
 * run inside a ServiceTypesProxy trace and ignore unknown fields. When one field breaks its
 * contract, they log it and keep going rather than failing the whole object.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.AudioTrackMetadata;
import com.amazon.urlvending.PlaybackUrlSetMapV2Metadata;
import com.amazon.urlvending.PlaybackUrlSetV2;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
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

public class VodPlaybackUrls
{
    /**
     *  Please use Builder to create a new instance.
     */
    private VodPlaybackUrls(@Nonnull final Builder builder)
    {
        // A builder field left null, or set to null from an explicit JSON null, becomes
        // Optional.absent(), so callers cannot tell a missing field from a null one.
        defaultAudioTrackId = Optional.fromNullable(builder.defaultAudioTrackId);
        defaultUrlSetId = Optional.fromNullable(builder.defaultUrlSetId);
        audioTracks = Optional.fromNullable(builder.audioTracks);
        cuepoints = Optional.fromNullable(builder.cuepoints);
        urlSetsMetadata = Optional.fromNullable(builder.urlSetsMetadata);
        urlSets = Optional.fromNullable(builder.urlSets);
    }
    
    /** The default selected audio track. */
    public final Optional<String> defaultAudioTrackId;
    
    /** The default selected URL Set. */
    public final Optional<String> defaultUrlSetId;
    
    /** The audio tracks available for playback. */
    public final Optional<ImmutableList<AudioTrackMetadata>> audioTracks;
    
    /** Cuepoints */
    public final Optional<Cuepoints> cuepoints;
    
    /** The metadata of URL Sets. */
    public final Optional<PlaybackUrlSetMapV2Metadata> urlSetsMetadata;
    
    /** The URL Sets. */
    public final Optional<ImmutableMap<String, PlaybackUrlSetV2>> urlSets;
    
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof VodPlaybackUrls)) {
            return false;
        }
        
        final VodPlaybackUrls rhs = (VodPlaybackUrls) obj;
        // Compares all six Optionals by value; two instances are equal when each field is absent
        // in both or holds equal contents, the same field set hashCode and toString use.
        return Objects.equal(defaultAudioTrackId, rhs.defaultAudioTrackId) &&
               Objects.equal(defaultUrlSetId, rhs.defaultUrlSetId) &&
               Objects.equal(audioTracks, rhs.audioTracks) &&
               Objects.equal(cuepoints, rhs.cuepoints) &&
               Objects.equal(urlSetsMetadata, rhs.urlSetsMetadata) &&
               Objects.equal(urlSets, rhs.urlSets);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same six fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(defaultAudioTrackId, defaultUrlSetId, audioTracks, cuepoints, urlSetsMetadata, urlSets);
    }
    
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("defaultAudioTrackId", defaultAudioTrackId)
                .add("defaultUrlSetId", defaultUrlSetId)
                .add("audioTracks", audioTracks)
                .add("cuepoints", cuepoints)
                .add("urlSetsMetadata", urlSetsMetadata)
                .add("urlSets", urlSets)
                .toString();
    }
    
    /**
     * Builds instances of {@see VodPlaybackUrls}.
     */
    public static class Builder
    {
        /** The default selected audio track. */
        public String defaultAudioTrackId;
        
        /** The default selected URL Set. */
        public String defaultUrlSetId;
        
        /** The audio tracks available for playback. */
        public ImmutableList<AudioTrackMetadata> audioTracks;
        
        /** Cuepoints */
        public Cuepoints cuepoints;
        
        /** The metadata of URL Sets. */
        public PlaybackUrlSetMapV2Metadata urlSetsMetadata;
        
        /** The URL Sets. */
        public ImmutableMap<String, PlaybackUrlSetV2> urlSets;
        
        /**
         * @return The created VodPlaybackUrls.
         */
        @Nonnull
        public VodPlaybackUrls build()
        {
            // Each call creates a new instance from the current field values; reassigning a
            // Builder field afterwards does not alter instances already built, since their
            // Optionals hold the references taken at build time.
            return new VodPlaybackUrls(this);
        }
        
    }
    
    public static class Parser extends JacksonJsonParserBase<VodPlaybackUrls>
    {
        /**
         * Every sub-parser is created once per Parser and reused for each parse call, all bound to
         * the ObjectMapper given to the constructor.
         */
        private final Cuepoints.Parser mCuepointsParser;
        
        private final ListParser<AudioTrackMetadata> mAudioTrackMetadataListParser;
        
        private final PlaybackUrlSetMapV2Metadata.Parser mPlaybackUrlSetMapV2MetadataParser;
        
        /**
         * Fills urlSets: keys go through StringParser and values through PlaybackUrlSetV2.Parser.
         */
        private final MapParser<String, PlaybackUrlSetV2> mPlaybackUrlSetMapV2Parser;
        
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            
            mCuepointsParser = new Cuepoints.Parser(objectMapper);
            // Audio tracks are read as a JSON array, each element handed to an
            // AudioTrackMetadata.Parser.
            mAudioTrackMetadataListParser = ListParser.newParser(new AudioTrackMetadata.Parser(objectMapper));
            mPlaybackUrlSetMapV2MetadataParser = new PlaybackUrlSetMapV2Metadata.Parser(objectMapper);
            mPlaybackUrlSetMapV2Parser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new PlaybackUrlSetV2.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Override
        @Nonnull
        public VodPlaybackUrls parse(@Nonnull final JsonNode topNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parsing throws; the tree entry
            // point uses the name ending in ParseTree and the streaming one the name ending in
            // Parse.
            final Object parsingTrace = proxy.beginTrace("VodPlaybackUrls:ParseTree");
            try {
                return parseInternal(topNode);
            } finally {
                proxy.endTrace(parsingTrace);
            }
        }
        
        @Override
        @Nonnull
        public VodPlaybackUrls parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parsingTrace = proxy.beginTrace("VodPlaybackUrls:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(parsingTrace);
            }
        }
        
        @Nonnull
        private VodPlaybackUrls parseInternal(@Nonnull final JsonNode topNode) throws IOException, JsonContractException
        {
            // A non-object top node fails here, outside the per-field try, so this exception
            // reaches the caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(topNode, "VodPlaybackUrls");
            
            final Builder builder = new Builder();
            // The tree is already fully read, so unknown fields need no skipping; each name is
            // visited once and its value fetched by name.
            final Iterator<String> fields = topNode.fieldNames();
            
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldValue = topNode.get(fieldName);
                
                // Only JsonContractException is caught per field; an IOException still ends the
                // whole parse. A field that fails leaves its builder slot null, so it comes out
                // absent, just as when the key is missing.
                try {
                    switch (fieldName) {
                        case "defaultAudioTrackId":
                            // A JSON null is stored as null without calling the sub-parser; for
                            // example {"defaultAudioTrackId": null} yields an absent
                            // defaultAudioTrackId.
                            builder.defaultAudioTrackId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "defaultUrlSetId":
                            builder.defaultUrlSetId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "audioTracks":
                            builder.audioTracks = fieldValue.isNull() ? null : mAudioTrackMetadataListParser.parse(fieldValue);
                            break;
                        case "cuepoints":
                            builder.cuepoints = fieldValue.isNull() ? null : mCuepointsParser.parse(fieldValue);
                            break;
                        case "urlSetsMetadata":
                            builder.urlSetsMetadata = fieldValue.isNull() ? null : mPlaybackUrlSetMapV2MetadataParser.parse(fieldValue);
                            break;
                        case "urlSets":
                            builder.urlSets = fieldValue.isNull() ? null : mPlaybackUrlSetMapV2Parser.parse(fieldValue);
                            break;
                        default:
                            // ignore unknown field
                    }
                } catch (JsonContractException jce) {
                    // The exception and a message naming the field go to ServiceTypesProxy, then
                    // the loop moves on to the next field name.
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            fieldName +
                            " failed to parse when parsing VodPlaybackUrls so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }
            
            return builder.build();
        }
        
        @Nonnull
        private VodPlaybackUrls parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            
            // Precondition: the caller must have advanced the parser onto this object's
            // START_OBJECT token; checkEqual verifies that before any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Remembers this object's parsing context so the recovery loop below can tell when the
            // parser is back at this object's own level.
            final JsonStreamContext objectContext = jsonParser.getParsingContext();
            
            while (true) {
                final JsonToken jsonToken = jsonParser.nextToken();
                
                // The loop ends once JsonValidator.isInsideObject rejects a token; other tokens
                // inside the object that are not field names are passed over.
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                } else if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                
                final String fieldName = jsonParser.getCurrentName();
                
                // Moves onto the value, so each sub-parser starts on the value's first token, such
                // as START_ARRAY for audioTracks.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();
                
                try {
                    switch(fieldName) {
                        case "defaultAudioTrackId":
                            // Unlike the tree path, a repeated key is handled each time it
                            // appears, so a later value overwrites an earlier one; if the later
                            // one fails, the earlier value stays.
                            builder.defaultAudioTrackId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "defaultUrlSetId":
                            builder.defaultUrlSetId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "audioTracks":
                            builder.audioTracks = fieldValueToken == JsonToken.VALUE_NULL ? null : mAudioTrackMetadataListParser.parse(jsonParser);
                            break;
                        case "cuepoints":
                            builder.cuepoints = fieldValueToken == JsonToken.VALUE_NULL ? null : mCuepointsParser.parse(jsonParser);
                            break;
                        case "urlSetsMetadata":
                            builder.urlSetsMetadata = fieldValueToken == JsonToken.VALUE_NULL ? null : mPlaybackUrlSetMapV2MetadataParser.parse(jsonParser);
                            break;
                        case "urlSets":
                            builder.urlSets = fieldValueToken == JsonToken.VALUE_NULL ? null : mPlaybackUrlSetMapV2Parser.parse(jsonParser);
                            break;
                        // Unknown values are skipped whole: skipChildren jumps to the matching
                        // END_OBJECT or END_ARRAY for a container and does nothing for a scalar,
                        // so the next nextToken lands on the next field name.
                        default:
                            // ignore unknown field
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException jce) {
                    // A sub-parser may throw deep inside its value; this loop reads tokens until
                    // the context is again this object's (compared by reference) or input ends.
                    // Example: a failure inside urlSets' nested object consumes tokens until that
                    // value's closing brace returns the context to the top object, while a parser
                    // still sitting on a bad scalar already has the matching context and reads
                    // nothing.
                    while (jsonParser.getParsingContext() != objectContext && jsonParser.nextToken() != null) {
                        // step out of the value that failed to parse
                    }
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            fieldName +
                            " failed to parse when parsing VodPlaybackUrls so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }
            
            // Fields never seen, null or failed stay absent; the parser is left on the token that
            // stopped the loop.
            return builder.build();
        }
    }
}
