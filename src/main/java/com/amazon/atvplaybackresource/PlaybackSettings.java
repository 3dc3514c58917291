/*
 * Holds five optional playback-settings values and reads them from JSON, either from a Jackson
 * tree or from a streaming JsonParser. Both Parser paths fill a fresh public-field Builder one key
 * at a time and then call build(). The private constructor wraps each builder value in a Guava
 * Optional, so a missing key and an explicit JSON null both end up absent. The callback and
 * caching values come from nested parsers created with the same ObjectMapper, and the blob and
 * strings come from shared SimpleParsers instances. A field whose value breaks its contract is
 * reported and left unset while parsing goes on with the next key.
 */
package com.amazon.atvplaybackresource;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Instances are immutable once built: every field is final and none is null, because an unset
 * value is stored as Optional.absent().
 */
public class PlaybackSettings
{
    public final Optional<Callback> callback;
    /**
     * equals and hashCode include this buffer, and ByteBuffer compares and hashes only its
     * remaining bytes, so moving its position, for example by reading from it, changes how the
     * whole object compares.
     */
    public final Optional<ByteBuffer> playbackSettings;
    public final Optional<String> settingsId;
    public final Optional<Caching> caching;
    public final Optional<String> formatVersion;
    
    /**
     * Only Builder.build() calls this constructor, and it reads the builder's fields at that
     * moment, so reassigning a builder field afterwards does not change an object already built.
     */
    private PlaybackSettings( @Nonnull final Builder builderToUse )
    {
        callback = Optional.fromNullable( builderToUse.callback );
        playbackSettings = Optional.fromNullable( builderToUse.playbackSettings );
        settingsId = Optional.fromNullable( builderToUse.settingsId );
        caching = Optional.fromNullable( builderToUse.caching );
        formatVersion = Optional.fromNullable( builderToUse.formatVersion );
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this ) {
            return true;
        }

        if ( ! ( obj instanceof PlaybackSettings ) ) {
            return false;
        }
        
        PlaybackSettings rhs = ( PlaybackSettings ) obj;
        // All five Optionals are compared and two absent values count as equal, so an object
        // parsed from {} equals one parsed from {"callback": null}.
        return Objects.equal(callback, rhs.callback)
            && Objects.equal(playbackSettings, rhs.playbackSettings)
            && Objects.equal(settingsId, rhs.settingsId)
            && Objects.equal(caching, rhs.caching)
            && Objects.equal(formatVersion, rhs.formatVersion);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(callback, playbackSettings, settingsId, caching, formatVersion);
    }
    
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper( this )
            .add( "callback", callback )
            .add( "playbackSettings", playbackSettings )
            .add( "settingsId", settingsId )
            .add( "caching", caching )
            .add( "formatVersion", formatVersion )
           .toString()
        ;
    }
    
    /**
     * Mutable holder that the parsers fill one key at a time; any field may stay null, and build()
     * may be called more than once, each call creating a new object.
     */
    public static class Builder
    {
        public Callback callback;
        public ByteBuffer playbackSettings;
        public String settingsId;
        public Caching caching;
        public String formatVersion;
        
        public Builder()
        {
        }
        
        public PlaybackSettings build()
        {
            return new PlaybackSettings( this );
        }
    }
    
    /**
     * Parses a PlaybackSettings object from a JSON tree or token stream.
     */
    public static class Parser   extends JacksonJsonParserBase<PlaybackSettings>
    {
        /**
         * Created in the constructor with the same ObjectMapper as mCachingParser and reused for
         * every parse call on this Parser.
         */
        private final Callback.Parser mCallbackParser;

        /**
         * Constructs a PlaybackSettings.Parser.
         *
         * @param objectMapperToUse
         *            The mapper to parse with, also handed to the nested parsers.
         */
        public Parser (@Nonnull final com.fasterxml.jackson.databind.ObjectMapper objectMapperToUse)
        {
            super(objectMapperToUse);
            mCachingParser = new Caching.Parser(objectMapperToUse);
            mCallbackParser = new Callback.Parser(objectMapperToUse);
        }
        
        /**
         * This instance is shared and therefore must be thread safe
         */
        private final SimpleParsers.BlobParser mblobTargetParser = SimpleParsers.BlobParser.INSTANCE;
        /**
         * This instance is shared and therefore must be thread safe
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final Caching.Parser mCachingParser;

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public PlaybackSettings parse(
                @Nonnull final com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException, JsonContractException {
            //metric for usage
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace is handed to endTrace in the finally block, so the
            // trace is closed even when parseInternal throws; tree parses use the ParseTree label.
            final Object contextToken = metrics.beginTrace("PlaybackSettings:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                metrics.endTrace(contextToken);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public PlaybackSettings parse(
                @Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws java.io.IOException, JsonParseException, JsonContractException {
                //metric for usage
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // Same tracing pattern as the tree overload, but stream parses are traced under the
            // Parse label.
            final Object contextToken = metrics.beginTrace("PlaybackSettings:Parse");
            try {
                return parseInternal(parser);
            } finally {
                metrics.endTrace(contextToken);
            }
        }

        @Nonnull
        private PlaybackSettings parseInternal(
                @Nonnull final com.fasterxml.jackson.databind.JsonNode rootNode) throws java.io.IOException, JsonContractException {
            // The root must be an object before any builder is created or any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "PlaybackSettings");
            Builder builder = new Builder();
            // Walks the object's keys; unknown keys fall to the default branch and are ignored,
            // and nothing needs skipping because the tree is read by key rather than by position.
            for (java.util.Iterator<String> itr = rootNode.fieldNames(); itr.hasNext() ; ) {
                String currentFieldName = itr.next();
                com.fasterxml.jackson.databind.JsonNode currentFieldNode = rootNode.get(currentFieldName);
                try {
                    switch (currentFieldName) {
                        case "callback":
                            // An explicit JSON null is stored as null instead of being passed to
                            // the nested parser, so it becomes Optional.absent() in build().
                            builder.callback = (currentFieldNode.isNull()) ? null : mCallbackParser.parse(currentFieldNode);
                            break;
                        case "playbackSettings":
                            builder.playbackSettings = (currentFieldNode.isNull()) ? null : mblobTargetParser.parse(currentFieldNode);
                            break;
                        case "settingsId":
                            builder.settingsId = (currentFieldNode.isNull()) ? null : mstringTargetParser.parse(currentFieldNode);
                            break;
                        case "caching":
                            builder.caching = (currentFieldNode.isNull()) ? null : mCachingParser.parse(currentFieldNode);
                            break;
                        case "formatVersion":
                            builder.formatVersion = (currentFieldNode.isNull()) ? null : mstringTargetParser.parse(currentFieldNode);
                            break;
                        default: break;
                    }
                } catch (final JsonContractException ex) {
                    // A JsonContractException from one field is reported with that field's name
                    // and swallowed, leaving the builder field as it was, so one bad value does
                    // not fail the whole object; IOException is not caught and still propagates.
                    String message = currentFieldName + " failed to parse when parsing PlaybackSettings so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }

            // No field is required here, so an object is built even when every key was missing or
            // failed.
            PlaybackSettings ret = builder.build();
            return ret;
        }

        @Nonnull
        private PlaybackSettings parseInternal(
                @Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws java.io.IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT; from there the loop reads tokens
            // until JsonValidator.isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken nextToken = parser.nextToken(); JsonValidator.isInsideObject(nextToken); nextToken = parser.nextToken()) {
                // Only a field name starts work, because each value is consumed inside the switch;
                // any other token reached here is stepped over.
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentFieldName = parser.getCurrentName();
                // Moves from the field name to its value, so each nested parser starts on the
                // value's first token and currentToken can be tested for VALUE_NULL.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    // A key that appears twice is parsed twice, and the later value replaces the
                    // earlier one in the builder.
                    switch (currentFieldName) {
                        case "callback":
                            builder.callback = (currentToken == JsonToken.VALUE_NULL) ? null : mCallbackParser.parse(parser);
                            break;
                        case "playbackSettings":
                            builder.playbackSettings = (currentToken == JsonToken.VALUE_NULL) ? null : mblobTargetParser.parse(parser);
                            break;
                        case "settingsId":
                            builder.settingsId = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
                            break;
                        case "caching":
                            builder.caching = (currentToken == JsonToken.VALUE_NULL) ? null : mCachingParser.parse(parser);
                            break;
                        case "formatVersion":
                            builder.formatVersion = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
                            break;
                        default: parser.skipChildren(); break; // don't understand this field: skip over whole tree rooted at this token.
                    }
                } catch (final JsonContractException ex) {
                    // If the parser still stands on the start of an object or array, skipChildren
                    // passes over that whole value, and on a scalar it does nothing; the failure
                    // is then reported as in the tree path.
                    parser.skipChildren();
                    String message = currentFieldName + " failed to parse when parsing PlaybackSettings so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }

            PlaybackSettings ret = builder.build();
            return ret;
        }
    }
}
