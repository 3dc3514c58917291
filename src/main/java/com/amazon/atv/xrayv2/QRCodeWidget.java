/*
 * Reads a JSON object into an immutable QR-code widget: an image map, an option separator, a title
 * text and a list of Option values, on top of the common fields it inherits from Widget. The
 * nested Parser accepts either a JsonNode tree or a streaming JsonParser. Both paths fill a
 * QRCodeWidget.Builder field by field, passing nested values to shared sub-parsers built once
 * around the same ObjectMapper. A field whose parse throws JsonContractException is logged and
 * skipped. The required fields are then checked, and build() hands the builder to the private
 * constructor, which calls the Widget constructor first and then rejects null for its own four
 * fields.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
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

import java.io.IOException;

import javax.annotation.Nonnull;

public class QRCodeWidget extends Widget
{
    /**
     * Required and never null once built. Its keys are read by StringParser and its values by
     * Image.Parser.
     */
    @Nonnull
    public final com.google.common.collect.ImmutableMap< String, Image> qrCodeImageMap;
    /**
     * Required; the constructor's checkNotNull throws NullPointerException if the builder left it
     * null.
     */
    @Nonnull
    public final String optionSeparator;
    /**
     * Required, and checked in the constructor the same way as optionSeparator.
     */
    @Nonnull
    public final String textTitle;
    /**
     * Required; an empty JSON array still passes the null check, so the list can be empty but not
     * null.
     */
    @Nonnull
    public final com.google.common.collect.ImmutableList< Option> optionList;

    /**
     * The Widget constructor must run first to take the inherited fields from the same builder;
     * the four fields declared here are then checked one by one, in the order written.
     */
    private QRCodeWidget( @Nonnull final Builder builder )
    {
        super( builder );
        this.qrCodeImageMap = com.google.common.base.Preconditions.checkNotNull( builder.qrCodeImageMap, "Unexpected null field: qrCodeImageMap" );
        this.optionSeparator = com.google.common.base.Preconditions.checkNotNull( builder.optionSeparator, "Unexpected null field: optionSeparator" );
        this.textTitle = com.google.common.base.Preconditions.checkNotNull( builder.textTitle, "Unexpected null field: textTitle" );
        this.optionList = com.google.common.base.Preconditions.checkNotNull( builder.optionList, "Unexpected null field: optionList" );
    }

    /**
     * An instance of any other class is unequal. Otherwise the result needs both Widget's equality
     * and a match on all four fields declared here.
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof QRCodeWidget ) )
        {
            return false;
        }

        final QRCodeWidget myObj = ( QRCodeWidget ) obj;
        return super.equals( obj ) &&
                Objects.equal( this.qrCodeImageMap, myObj.qrCodeImageMap ) &&
                Objects.equal( this.optionSeparator, myObj.optionSeparator ) &&
                Objects.equal( this.textTitle, myObj.textTitle ) &&
                Objects.equal( this.optionList, myObj.optionList );
    }

    /**
     * Feeds Widget's hash in with the four local fields, matching what equals compares.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode( super.hashCode(), this.qrCodeImageMap, this.optionSeparator, this.textTitle, this.optionList );
    }

    /**
     * Lists only the four fields declared in this class.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper( this )
                .add( "qrCodeImageMap", this.qrCodeImageMap )
                .add( "optionSeparator", this.optionSeparator )
                .add( "textTitle", this.textTitle )
                .add( "optionList", this.optionList )
                .toString();
    }

    /**
     * Holds one sub-parser per nested type. All are built in the constructor around the same
     * mapper and reused across calls; each parse makes its own Builder.
     */
    public static class Parser extends JacksonJsonParserBase<QRCodeWidget>
    {
        private final ListParser<Option> mOptionListParser;
        private final MapParser<String, Image> mImageMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final Blueprint.Parser mBlueprintParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * The same mapper goes to the base class and to each nested parser, so Option, Image,
         * Analytics, AccessibilityDetail and Blueprint values are all read with one configuration.
         * Both maps use StringParser for their keys.
         */
        public Parser( @Nonnull final ObjectMapper mapper )
        {
            // pass an ObjectMapper that can parse your serialized JSON format.
            super( mapper );
            this.mOptionListParser = ListParser.newParser( new Option.Parser( mapper ) );
            this.mImageMapParser = MapParser.newParser( SimpleParsers.StringParser.INSTANCE, new Image.Parser( mapper ) );
            this.mAnalyticsParser = new Analytics.Parser( mapper );
            this.mAccessibilityDetailMapParser = MapParser.newParser( SimpleParsers.StringParser.INSTANCE, new AccessibilityDetail.Parser( mapper ) );
            this.mBlueprintParser = new Blueprint.Parser( mapper );
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. The finally block closes the trace span even if parsing throws.
         */
        @Override
        @Nonnull
        public QRCodeWidget parse( @Nonnull final JsonNode rootNode )
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace( "QRCodeWidget:ParseTree" );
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
         * Streaming entry point; it has its own trace label, and the span is closed in finally.
         */
        @Override
        @Nonnull
        public QRCodeWidget parse( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object token = stProxy.beginTrace( "QRCodeWidget:Parse" );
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
        private QRCodeWidget parseInternal( @Nonnull final JsonNode rootNode )
                throws IOException, JsonContractException
        {
            // Refuses a root that is not a JSON object before a builder is made.
            JsonParsingUtils.throwIfNotObject( rootNode, "QRCodeWidget" );

            final QRCodeWidget.Builder builder = new QRCodeWidget.Builder();

            // Adapts the node's field-name Iterator to an Iterable for the for-each loop.
            for ( final String fieldName : ( Iterable< String > ) () -> rootNode.fieldNames() )
            {
                final JsonNode fieldNode = rootNode.get( fieldName );

                try
                {
                    // Unknown keys match no case and are left alone, because the tree already
                    // holds their values and nothing needs to be skipped.
                    switch ( fieldName )
                    {
                        case "qrCodeImageMap":
                            final com.google.common.collect.ImmutableMap< String, Image> qrCodeImageMapValue;
                            if ( fieldNode.isNull() )
                            {
                                qrCodeImageMapValue = null;
                            }
                            else
                            {
                                qrCodeImageMapValue = this.mImageMapParser.parse( fieldNode );
                            }
                            builder.qrCodeImageMap = qrCodeImageMapValue;
                            break;
                        case "optionSeparator":
                            final String optionSeparatorValue;
                            if ( fieldNode.isNull() )
                            {
                                optionSeparatorValue = null;
                            }
                            else
                            {
                                optionSeparatorValue = this.mStringParser.parse( fieldNode );
                            }
                            builder.optionSeparator = optionSeparatorValue;
                            break;
                        // version goes into an int, so it has no null state; JSON null is instead
                        // treated as a contract error.
                        case "version":
                            final int versionValue;
                            if ( fieldNode.isNull() )
                            {
                                // Thrown inside the try, so the catch below logs it and parsing
                                // carries on. For example, {"version": null, "type": "x"} still
                                // goes on to read type.
                                throw new JsonContractException( "primitive field version can't be null" );
                            }
                            else
                            {
                                // Parsed into a primitive int and stored in the builder field
                                // inherited from Widget.Builder.
                                versionValue = SimpleParsers.parsePrimitiveInt( fieldNode );
                            }
                            builder.version = versionValue;
                            break;
                        case "textTitle":
                            final String textTitleValue;
                            if ( fieldNode.isNull() )
                            {
                                textTitleValue = null;
                            }
                            else
                            {
                                textTitleValue = this.mStringParser.parse( fieldNode );
                            }
                            builder.textTitle = textTitleValue;
                            break;
                        // id, analytics, accessibilityDetailMap, debugAttributes and blueprint go
                        // into inherited builder fields and are not among the required fields
                        // checked after the loop.
                        case "id":
                            final String idValue;
                            if ( fieldNode.isNull() )
                            {
                                idValue = null;
                            }
                            else
                            {
                                idValue = this.mStringParser.parse( fieldNode );
                            }
                            builder.id = idValue;
                            break;
                        case "optionList":
                            final com.google.common.collect.ImmutableList< Option> optionListValue;
                            if ( fieldNode.isNull() )
                            {
                                optionListValue = null;
                            }
                            else
                            {
                                // Each array element is handed to Option.Parser through the
                                // ListParser.
                                optionListValue = this.mOptionListParser.parse( fieldNode );
                            }
                            builder.optionList = optionListValue;
                            break;
                        case "analytics":
                            final Analytics analyticsValue;
                            if ( fieldNode.isNull() )
                            {
                                analyticsValue = null;
                            }
                            else
                            {
                                analyticsValue = this.mAnalyticsParser.parse( fieldNode );
                            }
                            builder.analytics = analyticsValue;
                            break;
                        // type is optional while parsing, but it is one of the required fields
                        // checked after the loop, so a null here is reported there.
                        case "type":
                            final String typeValue;
                            if ( fieldNode.isNull() )
                            {
                                typeValue = null;
                            }
                            else
                            {
                                typeValue = this.mStringParser.parse( fieldNode );
                            }
                            builder.type = typeValue;
                            break;
                        case "accessibilityDetailMap":
                            final com.google.common.collect.ImmutableMap< String, AccessibilityDetail> accessibilityDetailMapValue;
                            if ( fieldNode.isNull() )
                            {
                                accessibilityDetailMapValue = null;
                            }
                            else
                            {
                                // Values are read by AccessibilityDetail.Parser; a JSON null
                                // leaves the builder field null.
                                accessibilityDetailMapValue = this.mAccessibilityDetailMapParser.parse( fieldNode );
                            }
                            builder.accessibilityDetailMap = accessibilityDetailMapValue;
                            break;
                        case "debugAttributes":
                            final String debugAttributesValue;
                            if ( fieldNode.isNull() )
                            {
                                debugAttributesValue = null;
                            }
                            else
                            {
                                debugAttributesValue = this.mStringParser.parse( fieldNode );
                            }
                            builder.debugAttributes = debugAttributesValue;
                            break;
                        case "blueprint":
                            final Blueprint blueprintValue;
                            if ( fieldNode.isNull() )
                            {
                                blueprintValue = null;
                            }
                            else
                            {
                                // Parsed by the shared Blueprint.Parser; a JSON null leaves the
                                // builder field null.
                                blueprintValue = this.mBlueprintParser.parse( fieldNode );
                            }
                            builder.blueprint = blueprintValue;
                            break;
                    }
                }
                catch ( final JsonContractException jce )
                {
                    // Logs the field name and the exception, then moves to the next key. The
                    // failed field keeps whatever the builder held before, usually null.
                    ServiceTypesProxy.getInstance()
                            .exception( jce, fieldName + " failed to parse when parsing QRCodeWidget " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // These checks come after the loop, so a required field that was missing, was JSON
            // null, or failed to parse is only found here, whatever the key order.
            JsonParsingUtils.checkNotNull( builder.qrCodeImageMap, this, "qrCodeImageMap" );
            JsonParsingUtils.checkNotNull( builder.optionSeparator, this, "optionSeparator" );
            JsonParsingUtils.checkNotNull( builder.version, this, "version" );
            JsonParsingUtils.checkNotNull( builder.textTitle, this, "textTitle" );
            JsonParsingUtils.checkNotNull( builder.optionList, this, "optionList" );
            JsonParsingUtils.checkNotNull( builder.type, this, "type" );

            return builder.build();
        }

        @Nonnull
        private QRCodeWidget parseInternal( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException
        {
            final QRCodeWidget.Builder builder = new QRCodeWidget.Builder();
            // The caller must leave the parser on this object's START_OBJECT token.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, jp.getCurrentToken(), jp );

            while ( true )
            {
                // Moves one token forward on each pass. The loop ends at the first token that
                // isInsideObject rejects.
                final JsonToken token = jp.nextToken();
                if ( !JsonValidator.isInsideObject( token ) )
                {
                    break;
                }

                // Only field-name tokens start a field; any other token is passed over.
                if ( token != JsonToken.FIELD_NAME )
                {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Moves onto the value so the null test and the sub-parsers start on the value
                // token.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();

                try
                {
                    switch ( fieldName )
                    {
                        case "qrCodeImageMap":
                            final com.google.common.collect.ImmutableMap< String, Image> qrCodeImageMapValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                qrCodeImageMapValue = null;
                            }
                            else
                            {
                                // The sub-parser reads the whole map from the current token; if a
                                // key is repeated, its last occurrence sets the builder field.
                                qrCodeImageMapValue = this.mImageMapParser.parse( jp );
                            }
                            builder.qrCodeImageMap = qrCodeImageMapValue;
                            break;
                        case "optionSeparator":
                            final String optionSeparatorValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                optionSeparatorValue = null;
                            }
                            else
                            {
                                optionSeparatorValue = this.mStringParser.parse( jp );
                            }
                            builder.optionSeparator = optionSeparatorValue;
                            break;
                        // Same rule as the tree path: a null version throws and is logged by the
                        // catch below instead of being stored.
                        case "version":
                            final int versionValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                throw new JsonContractException( "primitive field version can't be null" );
                            }
                            else
                            {
                                // Reads the int straight from the current value token.
                                versionValue = SimpleParsers.parsePrimitiveInt( jp );
                            }
                            builder.version = versionValue;
                            break;
                        case "textTitle":
                            final String textTitleValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                textTitleValue = null;
                            }
                            else
                            {
                                textTitleValue = this.mStringParser.parse( jp );
                            }
                            builder.textTitle = textTitleValue;
                            break;
                        case "id":
                            final String idValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                idValue = null;
                            }
                            else
                            {
                                idValue = this.mStringParser.parse( jp );
                            }
                            builder.id = idValue;
                            break;
                        case "optionList":
                            final com.google.common.collect.ImmutableList< Option> optionListValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                optionListValue = null;
                            }
                            else
                            {
                                // ListParser reads the array from the current token, and
                                // Option.Parser parses each element.
                                optionListValue = this.mOptionListParser.parse( jp );
                            }
                            builder.optionList = optionListValue;
                            break;
                        case "analytics":
                            final Analytics analyticsValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                analyticsValue = null;
                            }
                            else
                            {
                                // Analytics.Parser reads the value starting at the current token.
                                analyticsValue = this.mAnalyticsParser.parse( jp );
                            }
                            builder.analytics = analyticsValue;
                            break;
                        case "type":
                            final String typeValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                typeValue = null;
                            }
                            else
                            {
                                typeValue = this.mStringParser.parse( jp );
                            }
                            builder.type = typeValue;
                            break;
                        case "accessibilityDetailMap":
                            final com.google.common.collect.ImmutableMap< String, AccessibilityDetail> accessibilityDetailMapValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                accessibilityDetailMapValue = null;
                            }
                            else
                            {
                                // Read through the shared AccessibilityDetail map parser, starting
                                // at the current token.
                                accessibilityDetailMapValue = this.mAccessibilityDetailMapParser.parse( jp );
                            }
                            builder.accessibilityDetailMap = accessibilityDetailMapValue;
                            break;
                        case "debugAttributes":
                            final String debugAttributesValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                debugAttributesValue = null;
                            }
                            else
                            {
                                debugAttributesValue = this.mStringParser.parse( jp );
                            }
                            builder.debugAttributes = debugAttributesValue;
                            break;
                        case "blueprint":
                            final Blueprint blueprintValue;
                            if ( fieldToken == JsonToken.VALUE_NULL )
                            {
                                blueprintValue = null;
                            }
                            else
                            {
                                // Blueprint.Parser reads the value starting at the current token.
                                blueprintValue = this.mBlueprintParser.parse( jp );
                            }
                            builder.blueprint = blueprintValue;
                            break;
                        // The tree path needs no default branch, but here one is needed so a
                        // skipped value is not read as more fields.
                        default:
                            // We're ignoring this field.
                            jp.skipChildren();
                            break;
                    }
                }
                catch ( final JsonContractException jce )
                {
                    // Logs the failure and moves to the next token; the failed field keeps its
                    // earlier builder value.
                    ServiceTypesProxy.getInstance()
                            .exception( jce, fieldName + " failed to parse when parsing QRCodeWidget " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Run once the object is fully read, so key order does not matter; the checks use the
            // same six fields as the tree path.
            JsonParsingUtils.checkNotNull( builder.qrCodeImageMap, this, "qrCodeImageMap" );
            JsonParsingUtils.checkNotNull( builder.optionSeparator, this, "optionSeparator" );
            JsonParsingUtils.checkNotNull( builder.version, this, "version" );
            JsonParsingUtils.checkNotNull( builder.textTitle, this, "textTitle" );
            JsonParsingUtils.checkNotNull( builder.optionList, this, "optionList" );
            JsonParsingUtils.checkNotNull( builder.type, this, "type" );

            return builder.build();
        }
    }

    /**
     * Extends Widget.Builder, so the parser can set both the inherited fields and the four local
     * ones on one object before build().
     */
    public static class Builder extends Widget.Builder
    {
        /**
         * These four fields are public and not checked here; a null in any of them is only
         * rejected when build() runs the constructor.
         */
        public com.google.common.collect.ImmutableMap< String, Image> qrCodeImageMap;
        public String optionSeparator;
        public String textTitle;
        public com.google.common.collect.ImmutableList< Option> optionList;

        /**
         * Each call makes a new instance from the builder's current values; the constructor throws
         * NullPointerException if a required local field is null.
         */
        public QRCodeWidget build()
        {
            return new QRCodeWidget( this );
        }
    }
}
