/*
 * Holds a response that may carry an error, a list of playback URL entries, both or neither, and
 * reads it from a Jackson tree or a streaming JsonParser. In its constructor the Parser builds a
 * list parser around a PlaybackUrls parser, plus a PRSException parser, both with the same
 * ObjectMapper, and reuses them for every call. Each parse path fills a fresh Builder one key at a
 * time and reports and skips any field whose value breaks its contract. It then calls build(),
 * which wraps both values in an Optional and has no required field.
 */
package com.amazon.atvplaybackresource;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.urlvending.PlaybackUrls;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Response object for PlaybackUrlsForTenant API
 */
public class PlaybackUrlsForTenantResponse
{
    public final Optional<PRSException> error;
    /**
     * Holds an ImmutableList, so the list in a built response cannot be changed through this
     * field; an explicit JSON null and a missing key both leave it absent.
     */
    public final Optional<com.google.common.collect.ImmutableList<com.amazon.urlvending.PlaybackUrls>> playbackUrlsList;
    
    private PlaybackUrlsForTenantResponse( @Nonnull final Builder builderToUse )
    {
        error = Optional.fromNullable( builderToUse.error );
        playbackUrlsList = Optional.fromNullable( builderToUse.playbackUrlsList );
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this ) {
            return true;
        }

        if ( ! ( obj instanceof PlaybackUrlsForTenantResponse ) ) {
            return false;
        }
        
        PlaybackUrlsForTenantResponse rhs = ( PlaybackUrlsForTenantResponse ) obj;
        // Both fields are compared as Optionals, so two responses with neither an error nor a list
        // are equal.
        return Objects.equal(error, rhs.error)
            && Objects.equal(playbackUrlsList, rhs.playbackUrlsList);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares.
        return Objects.hashCode(error, playbackUrlsList);
    }
    
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper( this )
            .add( "error", error )
            .add( "playbackUrlsList", playbackUrlsList )
           .toString()
        ;
    }
    
    /**
     * Both fields may stay null, and build() accepts any combination of them.
     */
    public static class Builder
    {
        public PRSException error;
        public com.google.common.collect.ImmutableList<com.amazon.urlvending.PlaybackUrls> playbackUrlsList;
        
        public Builder()
        {
        }
        
        public PlaybackUrlsForTenantResponse build()
        {
            return new PlaybackUrlsForTenantResponse( this );
        }
    }
    
    /**
     * Parses a PlaybackUrlsForTenantResponse object from a JSON tree or token stream.
     */
    public static class Parser   extends JacksonJsonParserBase<PlaybackUrlsForTenantResponse>
    {
        /**
         * Wraps a PlaybackUrls parser so that a JSON array is turned into the ImmutableList held
         * by the builder.
         */
        private final com.amazon.avod.util.json.ListParser<com.amazon.urlvending.PlaybackUrls> mPlaybackUrlsListParser;
        private final PRSException.Parser mPRSExceptionParser;

        /**
         * Constructs a PlaybackUrlsForTenantResponse.Parser.
         *
         * @param objectMapperToUse
         *            The mapper to parse with, also handed to the nested parsers.
         */
        public Parser (@Nonnull final com.fasterxml.jackson.databind.ObjectMapper objectMapperToUse)
        {
            super(objectMapperToUse);
            // The nested PlaybackUrls parser and the PRSException parser receive the same
            // ObjectMapper as this parser.
            mPlaybackUrlsListParser = com.amazon.avod.util.json.ListParser.newParser(new PlaybackUrls.Parser(objectMapperToUse));
            mPRSExceptionParser = new PRSException.Parser(objectMapperToUse);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public PlaybackUrlsForTenantResponse parse(
                @Nonnull final com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException, JsonContractException {
            //metric for usage
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed even when parseInternal throws; the
            // stream overload uses the Parse label instead.
            final Object contextToken = metrics.beginTrace("PlaybackUrlsForTenantResponse:ParseTree");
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
        public PlaybackUrlsForTenantResponse parse(
                @Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws java.io.IOException, JsonParseException, JsonContractException {
                //metric for usage
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object contextToken = metrics.beginTrace("PlaybackUrlsForTenantResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                metrics.endTrace(contextToken);
            }
        }

        @Nonnull
        private PlaybackUrlsForTenantResponse parseInternal(
                @Nonnull final com.fasterxml.jackson.databind.JsonNode rootNode) throws java.io.IOException, JsonContractException {
            // The root must be an object before any key is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "PlaybackUrlsForTenantResponse");
            Builder builder = new Builder();
            // Keys other than error and playbackUrlsList are ignored.
            for (java.util.Iterator<String> itr = rootNode.fieldNames(); itr.hasNext() ; ) {
                String currentFieldName = itr.next();
                com.fasterxml.jackson.databind.JsonNode currentFieldNode = rootNode.get(currentFieldName);
                try {
                    switch (currentFieldName) {
                        case "error":
                            // An explicit JSON null is stored as null instead of being passed to
                            // the nested parser, so the field is absent after build().
                            builder.error = (currentFieldNode.isNull()) ? null : mPRSExceptionParser.parse(currentFieldNode);
                            break;
                        case "playbackUrlsList":
                            builder.playbackUrlsList = (currentFieldNode.isNull()) ? null : mPlaybackUrlsListParser.parse(currentFieldNode);
                            break;
                        default: break;
                    }
                } catch (final JsonContractException ex) {
                    // A field that breaks its contract is reported with its name and left unset,
                    // so the other field can still be returned.
                    String message = currentFieldName + " failed to parse when parsing PlaybackUrlsForTenantResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }

            // Nothing ties error to the list: a response with both, or with neither, is built the
            // same way.
            PlaybackUrlsForTenantResponse ret = builder.build();
            return ret;
        }

        @Nonnull
        private PlaybackUrlsForTenantResponse parseInternal(
                @Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws java.io.IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT, and tokens are read until
            // JsonValidator.isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken nextToken = parser.nextToken(); JsonValidator.isInsideObject(nextToken); nextToken = parser.nextToken()) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentFieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so each nested parser and the
                // VALUE_NULL test see the value's first token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (currentFieldName) {
                        case "error":
                            builder.error = (currentToken == JsonToken.VALUE_NULL) ? null : mPRSExceptionParser.parse(parser);
                            break;
                        case "playbackUrlsList":
                            // If playbackUrlsList appears twice, the later list replaces the
                            // earlier one in the builder.
                            builder.playbackUrlsList = (currentToken == JsonToken.VALUE_NULL) ? null : mPlaybackUrlsListParser.parse(parser);
                            break;
                        default: parser.skipChildren(); break; // don't understand this field: skip over whole tree rooted at this token.
                    }
                } catch (final JsonContractException ex) {
                    // If the parser still stands on the start of an object or array, skipChildren
                    // passes over that whole value, and on a scalar it does nothing.
                    parser.skipChildren();
                    String message = currentFieldName + " failed to parse when parsing PlaybackUrlsForTenantResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }

            PlaybackUrlsForTenantResponse ret = builder.build();
            return ret;
        }
    }
}
