/*
 * Holds one UX observation made of a single optional text field, message, read from a JSON object.
 * Its Parser accepts either a JsonNode tree or a streaming JsonParser, fills a Builder, and calls
 * build. build wraps message in Optional, so a missing key and an explicit null both end up as
 * Optional.absent(). No field is required, so an object with no recognized keys, even an empty
 * object, still yields an instance.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represent the UX observation.
 *
 */
public class UxObservation
{
    public final Optional< String > message;

    /**
     * Keeps no per-call state: each parse call creates its own Builder, and the string parser is a
     * shared singleton.
     */
    public static class Parser extends JacksonJsonParserBase< UxObservation >
    {
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser( @Nonnull final ObjectMapper mapper )
        {
           super( mapper );
        }

        @Nonnull
        @Override
        public UxObservation parse( @Nonnull final JsonNode root ) throws IOException, JsonContractException
        {
            // Wraps parseInternal between beginTrace and endTrace. endTrace sits in finally, so
            // the trace closes on both normal return and exception.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationMarker = proxy.beginTrace( "UxObservation:ParseTree" );
            try
            {
                return parseInternal( root );
            }
            finally
            {
                proxy.endTrace( invocationMarker );
            }
        }

        @Nonnull
        @Override
        public UxObservation parse( @Nonnull final JsonParser jp ) throws IOException, JsonParseException, JsonContractException
        {
            // Same trace wrapping as the tree overload, under its own label.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationMarker = proxy.beginTrace( "UxObservation:Parse" );
            try
            {
                return parseInternal( jp );
            }
            finally
            {
                proxy.endTrace( invocationMarker );
            }
        }

        @Nonnull
        private UxObservation parseInternal( @Nonnull final JsonNode root ) throws IOException, JsonContractException
        {
            // Roots that are not objects are rejected up front; keys other than message are
            // ignored.
            JsonParsingUtils.throwIfNotObject( root, "UxObservation" );

            final Builder builder = new Builder();
            for ( final Iterator< String > iter = root.fieldNames(); iter.hasNext(); )
            {
                final String fieldName = iter.next();
                final JsonNode value =  root.get( fieldName );
                try
                {
                    switch ( fieldName ) {
                        case "message":
                            // If parsing message throws a JsonContractException, the exception is
                            // logged below and message stays null. build turns that null into
                            // Optional.absent(), so the object as a whole still parses.
                            builder.message = value.isNull() ? null : mstringParser.parse( value );
                            break;
                        default:
                            break;
                    }
                }
                catch ( JsonContractException e )
                {
                    ServiceTypesProxy.getInstance().exception( e, fieldName + " failed to parse when parsing UxObservation so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            return builder.build();
        }

        @Nonnull
        private UxObservation parseInternal( @Nonnull final JsonParser jp ) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // The caller must leave jp on the START_OBJECT token; reading starts from the key
            // after it.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, jp.getCurrentToken(), jp );

            while ( JsonValidator.isInsideObject( jp.nextToken() ) )
            {
                final JsonToken jsonToken = jp.getCurrentToken();
                if ( jsonToken != JsonToken.FIELD_NAME )
                    continue;
                final String fieldName = jp.getCurrentName();
                // Moves from the key to its value token, so VALUE_NULL can be tested before any
                // parsing.
                jp.nextToken();
                JsonToken valueToken = jp.getCurrentToken();
                try
                {
                    switch ( fieldName ) {
                        case "message":
                            builder.message = valueToken == JsonToken.VALUE_NULL ? null : mstringParser.parse( jp );
                            break;
                        default:
                            // Object or array values of unknown keys are skipped as a whole.
                            // Scalar values need no skipping, because the next nextToken passes
                            // them.
                            jp.skipChildren();
                            break;
                    }
                }
                catch ( JsonContractException e )
                {
                    ServiceTypesProxy.getInstance().exception( e, fieldName + " failed to parse when parsing UxObservation so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Nothing is checked before build, because message is optional.
            return builder.build();
        }
    }

    /**
     * Public mutable field; a message left null becomes Optional.absent() in the built instance.
     */
    public static class Builder
    {
        public String message;

        @Nonnull
        public UxObservation build()
        {
            return new UxObservation( this );
        }
    }

    private UxObservation( @Nonnull final Builder builder )
    {
        this.message = Optional.fromNullable( builder.message );
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( o == this )
        {
            return true;
        }
        if ( !( o instanceof UxObservation ) )
        {
            return false;
        }
        @Nonnull final UxObservation other = ( UxObservation ) o;
        // Equal when both messages are absent or both hold equal strings.
        return Objects.equal( this.message, other.message );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( this.message );
    }

    @Override
    public String toString()
    {
        // message prints in its Optional form, for example Optional.of(text) or Optional.absent().
        return MoreObjects.toStringHelper( this )
            .add( "message", this.message )
            .toString();
    }
}
