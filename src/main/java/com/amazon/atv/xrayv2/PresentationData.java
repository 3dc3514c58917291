/*
 * Turns one JSON object into an immutable record with a required version string, an optional
 * TemplateIdEnum and an optional Date. The nested Parser has two entry points, one for an
 * already-built JsonNode tree and one for a streaming JsonParser. Both wrap their work in a trace
 * span and fill a mutable Builder one field at a time. If a field's value throws
 * JsonContractException, the error is logged and that field is skipped. After the loop the version
 * is checked, and Builder.build() hands the collected values to the private constructor, which
 * enforces the non-null version and wraps the other two fields in Optional.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

import javax.annotation.Nonnull;

public class PresentationData
{
    /**
     * Required: the constructor passes it through Guava's checkNotNull, so a built instance can
     * never hold a null version; a null there fails with a NullPointerException that names the
     * field.
     */
    @Nonnull
    public final String version;
    /**
     * Absent when the key was missing, when its value was JSON null, or when the enum parser threw
     * and the field was skipped; in each case the builder field stays null and
     * Optional.fromNullable turns it into absent.
     */
    @Nonnull
    public final Optional<TemplateIdEnum> templateId;
    /**
     * Set from the shared DateParser; it follows the same absent rules as templateId.
     */
    @Nonnull
    public final Optional<java.util.Date> time;

    /**
     * Only Builder.build() calls this constructor. It reads the builder's fields once, so changing
     * the builder later does not affect this instance.
     */
    private PresentationData( @Nonnull final Builder builder )
    {
        this.version = com.google.common.base.Preconditions.checkNotNull( builder.version, "Unexpected null field: version" );
        this.templateId = Optional.fromNullable( builder.templateId );
        this.time = Optional.fromNullable( builder.time );
    }

    /**
     * Compares all three fields. Guava Optional compares the wrapped values, so two instances that
     * both lack templateId and time are equal when their versions match.
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof PresentationData ) )
        {
            return false;
        }

        final PresentationData myObj = ( PresentationData ) obj;
        return Objects.equal( this.version, myObj.version ) &&
                Objects.equal( this.templateId, myObj.templateId ) &&
                Objects.equal( this.time, myObj.time );
    }

    /**
     * Hashes the same three fields that equals compares, so equal instances get equal hash codes.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode( this.version, this.templateId, this.time );
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper( this )
                .add( "version", this.version )
                .add( "templateId", this.templateId )
                .add( "time", this.time )
                .toString();
    }

    /**
     * Builds its field parsers once in the constructor and reuses them on each parse call; each
     * call creates its own Builder, so no per-parse state lives in the Parser.
     */
    public static class Parser extends JacksonJsonParserBase<PresentationData>
    {
        private final EnumParser<TemplateIdEnum> mTemplateIdEnumParser;
        private final SimpleParsers.DateParser mTimestampParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser( @Nonnull final ObjectMapper mapper )
        {
            // pass an ObjectMapper that can parse your serialized JSON format.
            super( mapper );
            this.mTemplateIdEnumParser = EnumParser.newParser( TemplateIdEnum.class );
            this.mTimestampParser = SimpleParsers.DateParser.INSTANCE;
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. endTrace runs in the finally block, so the trace span is closed even
         * when parseInternal throws.
         */
        @Override
        @Nonnull
        public PresentationData parse( @Nonnull final JsonNode rootNode )
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace( "PresentationData:ParseTree" );
            try
            {
                return parseInternal( rootNode );
            }
            finally
            {
                stProxy.endTrace( token );
            }
        }

        /**
         * Streaming entry point. It uses a different trace label from the tree path so the two can
         * be told apart, and the finally block closes the span on failure too.
         */
        @Override
        @Nonnull
        public PresentationData parse( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace( "PresentationData:Parse" );
            try
            {
                return parseInternal( jp );
            }
            finally
            {
                stProxy.endTrace( token );
            }
        }

        @Nonnull
        private PresentationData parseInternal( @Nonnull final JsonNode rootNode )
                throws IOException, JsonContractException
        {
            // Rejects a non-object root, such as an array or a scalar, before any builder work
            // starts.
            JsonParsingUtils.throwIfNotObject( rootNode, "PresentationData" );

            final Builder builder = new Builder();

            // The lambda turns the node's field-name Iterator into an Iterable so the for-each
            // loop can use it.
            for ( final String fieldName : ( Iterable< String > ) () -> rootNode.fieldNames() )
            {
                final JsonNode fieldNode = rootNode.get( fieldName );

                try
                {
                    // This switch has no default branch: in a tree the unknown fields are already
                    // read into memory, so ignoring them needs no skipping.
                    switch ( fieldName )
                    {
                        case "version":
                            final String versionValue;
                            // A JSON null is stored as null, the same result as a missing key, so
                            // the required check below catches both.
                            if ( fieldNode.isNull() )
                            {
                                versionValue = null;
                            }
                            else
                            {
                                versionValue = this.mStringParser.parse( fieldNode );
                            }
                            builder.version = versionValue;
                            break;
                        case "templateId":
                            final TemplateIdEnum templateIdValue;
                            if ( fieldNode.isNull() )
                            {
                                templateIdValue = null;
                            }
                            else
                            {
                                templateIdValue = this.mTemplateIdEnumParser.parse( fieldNode );
                            }
                            builder.templateId = templateIdValue;
                            break;
                        case "time":
                            final java.util.Date timeValue;
                            if ( fieldNode.isNull() )
                            {
                                timeValue = null;
                            }
                            else
                            {
                                timeValue = this.mTimestampParser.parse( fieldNode );
                            }
                            builder.time = timeValue;
                            break;
                    }
                }
                catch ( final JsonContractException jce )
                {
                    // Logs the failure and moves on to the next field. The builder field for the
                    // failed key stays at its earlier value, null if nothing set it, so one bad
                    // optional field does not sink the whole object.
                    ServiceTypesProxy.getInstance()
                            .exception( jce, fieldName + " failed to parse when parsing PresentationData " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Runs only after every field has been read, so key order does not matter. For
            // example, {"time": …, "templateId": null} reaches this line with version still null.
            JsonParsingUtils.checkNotNull( builder.version, this, "version" );

            return builder.build();
        }

        @Nonnull
        private PresentationData parseInternal( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; this method
            // reads onward from there.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, jp.getCurrentToken(), jp );

            while ( true )
            {
                // Moves one token forward on each pass. The loop stops at the first token that
                // isInsideObject rejects.
                final JsonToken token = jp.nextToken();
                if ( !JsonValidator.isInsideObject( token ) )
                {
                    break;
                }

                // Any token other than a field name is passed over; values are read only right
                // after their name.
                if ( token != JsonToken.FIELD_NAME )
                {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Moves onto the value, so the VALUE_NULL test and the field parsers below see the
                // value token rather than the name.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();

                try
                {
                    switch ( fieldName )
                    {
                        case "version":
                            final String versionValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                versionValue = null;
                            }
                            else
                            {
                                versionValue = this.mStringParser.parse( jp );
                            }
                            // If a key appears more than once in the stream, each copy is
                            // processed and the last one read wins.
                            builder.version = versionValue;
                            break;
                        case "templateId":
                            final TemplateIdEnum templateIdValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                templateIdValue = null;
                            }
                            else
                            {
                                templateIdValue = this.mTemplateIdEnumParser.parse( jp );
                            }
                            builder.templateId = templateIdValue;
                            break;
                        case "time":
                            final java.util.Date timeValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                timeValue = null;
                            }
                            else
                            {
                                timeValue = this.mTimestampParser.parse( jp );
                            }
                            builder.time = timeValue;
                            break;
                        // skipChildren jumps past the whole object or array of an unknown field;
                        // without it, the loop would read that value's inner field names as
                        // top-level ones. On a scalar value it does nothing, and the next
                        // nextToken moves past it.
                        default:
                            // We're ignoring this field.
                            jp.skipChildren();
                            break;
                    }
                }
                catch ( final JsonContractException jce )
                {
                    ServiceTypesProxy.getInstance()
                            .exception( jce, fieldName + " failed to parse when parsing PresentationData " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            JsonParsingUtils.checkNotNull( builder.version, this, "version" );

            return builder.build();
        }
    }

    /**
     * Holds public mutable fields with no checks of their own; all checking happens in the
     * constructor when build() runs. Each call to build() makes a new instance from the fields as
     * they are at that moment.
     */
    public static class Builder
    {
        public String version;
        public TemplateIdEnum templateId;
        public java.util.Date time;


        public PresentationData build()
        {
            return new PresentationData( this );
        }
    }
}
