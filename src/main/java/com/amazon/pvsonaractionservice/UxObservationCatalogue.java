/*
 * Holds a two-level map of UxObservation values read from a JSON object with one required key,
 * uxObservationsByLanguage. That key maps each outer string key to an inner object of string keys
 * and UxObservation objects. The Parser builds one nested MapParser in its constructor, with
 * UxObservation.Parser at the innermost level, and uses it from both the tree path and the
 * streaming path. Each path fills a Builder, logs a field that throws JsonContractException,
 * checks that the map is present, then calls build, whose constructor rejects a null map again.
 * equals, hashCode and toString all delegate to that one map.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represent the UxObservation Catalogue in a hierarchical structure.
 *
 */
public class UxObservationCatalogue
{
    /**
     * First map key denote the language.
     */
    @Nonnull
    public final ImmutableMap< String, ImmutableMap< String, UxObservation > > uxObservationsByLanguage;

    /**
     * The nested map parser is created per Parser instance because its innermost
     * UxObservation.Parser is built from the ObjectMapper passed to this constructor.
     */
    public static class Parser extends JacksonJsonParserBase< UxObservationCatalogue >
    {
        /**
         * First map key denote the language.
         */
        private final MapParser< String, ImmutableMap< String, UxObservation > > mUxObservationsByLanguageMapParser;

        public Parser( @Nonnull final ObjectMapper mapper )
        {
           super( mapper );
           // Composes the parsers from the outside in: string outer keys, then for each value a
           // second map with string keys whose values go through UxObservation.Parser. Example:
           // {"en": {"k1": {"message": "hi"}}} is typed to come back as an outer map with key en,
           // holding an inner map whose key k1 maps to a UxObservation with message
           // Optional.of("hi").
           mUxObservationsByLanguageMapParser = MapParser.newParser( SimpleParsers.StringParser.INSTANCE, MapParser.newParser( SimpleParsers.StringParser.INSTANCE, new UxObservation.Parser( mapper ) ) );
        }

        @Nonnull
        @Override
        public UxObservationCatalogue parse( @Nonnull final JsonNode root ) throws IOException, JsonContractException
        {
            // endTrace is in finally, so the trace opened here closes even when parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationMarker = proxy.beginTrace( "UxObservationCatalogue:ParseTree" );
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
        public UxObservationCatalogue parse( @Nonnull final JsonParser jp ) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationMarker = proxy.beginTrace( "UxObservationCatalogue:Parse" );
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
        private UxObservationCatalogue parseInternal( @Nonnull final JsonNode root ) throws IOException, JsonContractException
        {
            // Rejects a root that is not an object; only uxObservationsByLanguage is read, and
            // other keys are ignored.
            JsonParsingUtils.throwIfNotObject( root, "UxObservationCatalogue" );

            final Builder builder = new Builder();
            for ( final Iterator< String > iter = root.fieldNames(); iter.hasNext(); )
            {
                final String fieldName = iter.next();
                final JsonNode value =  root.get( fieldName );
                try
                {
                    switch ( fieldName ) {
                        case "uxObservationsByLanguage":
                            // An explicit null leaves the map null, the same as a missing key, so
                            // it reaches the required-field check below as null.
                            builder.uxObservationsByLanguage = value.isNull() ? null : mUxObservationsByLanguageMapParser.parse( value );
                            break;
                        default:
                            break;
                    }
                }
                catch ( JsonContractException e )
                {
                    // If the map parser throws a JsonContractException, the exception is logged
                    // here and the field stays null, so the check below sees the required map as
                    // missing.
                    ServiceTypesProxy.getInstance().exception( e, fieldName + " failed to parse when parsing UxObservationCatalogue so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // This check must come after the loop, because the key may appear anywhere in the
            // object.
            JsonParsingUtils.checkNotNull( builder.uxObservationsByLanguage, this, "uxObservationsByLanguage" );
            return builder.build();
        }

        @Nonnull
        private UxObservationCatalogue parseInternal( @Nonnull final JsonParser jp ) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // jp must sit on START_OBJECT; this check runs before any token is consumed.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, jp.getCurrentToken(), jp );

            while ( JsonValidator.isInsideObject( jp.nextToken() ) )
            {
                final JsonToken jsonToken = jp.getCurrentToken();
                if ( jsonToken != JsonToken.FIELD_NAME )
                    continue;
                final String fieldName = jp.getCurrentName();
                jp.nextToken();
                JsonToken valueToken = jp.getCurrentToken();
                try
                {
                    switch ( fieldName ) {
                        case "uxObservationsByLanguage":
                            // The map parser is handed jp positioned on the value's first token
                            // and reads the nested structure from there.
                            builder.uxObservationsByLanguage = valueToken == JsonToken.VALUE_NULL ? null : mUxObservationsByLanguageMapParser.parse( jp );
                            break;
                        default:
                            // skipChildren passes over object or array values of unknown keys, so
                            // their inner keys are not mistaken for keys of this object.
                            jp.skipChildren();
                            break;
                    }
                }
                catch ( JsonContractException e )
                {
                    ServiceTypesProxy.getInstance().exception( e, fieldName + " failed to parse when parsing UxObservationCatalogue so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            JsonParsingUtils.checkNotNull( builder.uxObservationsByLanguage, this, "uxObservationsByLanguage" );
            return builder.build();
        }
    }

    /**
     * Public mutable field; build fails with a NullPointerException if it is still null.
     */
    public static class Builder
    {
        /**
         * First map key denote the language.
         */
        public ImmutableMap< String, ImmutableMap< String, UxObservation > > uxObservationsByLanguage;

        @Nonnull
        public UxObservationCatalogue build()
        {
            return new UxObservationCatalogue( this );
        }
    }

    private UxObservationCatalogue( @Nonnull final Builder builder )
    {
        // Stores the given map reference; because its type is ImmutableMap, the catalogue cannot
        // be changed through it.
        this.uxObservationsByLanguage = Preconditions.checkNotNull( builder.uxObservationsByLanguage, "Unexpected null field: uxObservationsByLanguage" );
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( o == this )
        {
            return true;
        }
        if ( !( o instanceof UxObservationCatalogue ) )
        {
            return false;
        }
        @Nonnull final UxObservationCatalogue other = ( UxObservationCatalogue ) o;
        // Delegates to map equality, which compares the entries of both levels, down to
        // UxObservation.equals.
        return Objects.equal( this.uxObservationsByLanguage, other.uxObservationsByLanguage );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( this.uxObservationsByLanguage );
    }

    @Override
    public String toString()
    {
        // Prints the whole nested map, including every UxObservation.
        return MoreObjects.toStringHelper( this )
            .add( "uxObservationsByLanguage", this.uxObservationsByLanguage )
            .toString();
    }
}
