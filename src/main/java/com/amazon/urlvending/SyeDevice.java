/*
 * Holds a fixed set of optional device strings plus a string-to-string attribute map, and reads
 * them from JSON either as an already built tree or as a token stream. Both read paths fill a
 * mutable Builder one field at a time, and build() wraps each field in Optional, so a missing key
 * and a JSON null both end up as Optional.absent(). The public parse methods open a trace through
 * ServiceTypesProxy and close it in a finally block. A field whose value breaks its parser's
 * contract is reported through the proxy, while the rest of the object is still read. equals,
 * hashCode and toString all cover the same sixteen fields.
 */
package com.amazon.urlvending;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Optional information about the user's device.
 */
public class SyeDevice
{
    // CHECKSTYLE:OFF
    public final Optional<String> sursDataPassthrough;

    /**
     * Each Optional field is absent when its key was missing, was JSON null, or failed to parse
     * with a JsonContractException; otherwise it holds what the matching parser returned.
     */
    public final Optional<String> playerType;

    public final Optional<String> syeDevicePropertiesPassthrough;

    public final Optional<String> deviceId;

    public final Optional<String> operatingSystemName;

    public final Optional<String> appStoreUrl;

    public final Optional<String> devicePlatform;

    public final Optional<String> appBundleId;

    public final Optional<String> manufacturer;

    public final Optional<String> userAgent;

    /**
     * The only non-string field: a map whose keys and values are both read by the string parser.
     */
    public final Optional<ImmutableMap<String, String>> playerAttributes;

    public final Optional<String> sitePageUrl;

    public final Optional<String> deviceCategory;

    public final Optional<String> deviceTypeId;

    public final Optional<String> firmware;

    public final Optional<String> operatingSystemVersion;
    // CHECKSTYLE:ON

    private SyeDevice( final Builder builder )
    {
        // fromNullable maps every null builder field to Optional.absent(), so a Builder with
        // nothing assigned yields an instance whose sixteen fields are all absent; values are read
        // from the builder once, here, so later builder changes do not reach this instance.
        this.sursDataPassthrough = Optional.fromNullable( builder.sursDataPassthrough );
        this.playerType = Optional.fromNullable( builder.playerType );
        this.syeDevicePropertiesPassthrough = Optional.fromNullable( builder.syeDevicePropertiesPassthrough );
        this.deviceId = Optional.fromNullable( builder.deviceId );
        this.operatingSystemName = Optional.fromNullable( builder.operatingSystemName );
        this.appStoreUrl = Optional.fromNullable( builder.appStoreUrl );
        this.devicePlatform = Optional.fromNullable( builder.devicePlatform );
        this.appBundleId = Optional.fromNullable( builder.appBundleId );
        this.manufacturer = Optional.fromNullable( builder.manufacturer );
        this.userAgent = Optional.fromNullable( builder.userAgent );
        this.playerAttributes = Optional.fromNullable( builder.playerAttributes );
        this.sitePageUrl = Optional.fromNullable( builder.sitePageUrl );
        this.deviceCategory = Optional.fromNullable( builder.deviceCategory );
        this.deviceTypeId = Optional.fromNullable( builder.deviceTypeId );
        this.firmware = Optional.fromNullable( builder.firmware );
        this.operatingSystemVersion = Optional.fromNullable( builder.operatingSystemVersion );
    }

    @Override
    public boolean equals( final Object object )
    {
        // An identity match returns early, without comparing the sixteen fields.
        if ( object == this ) {
            return true;
        }

        // instanceof also rejects null; since the class is not final, a subclass instance with the
        // same field values compares equal.
        if ( !( object instanceof SyeDevice ) ) {
            return false;
        }

        final SyeDevice that = (SyeDevice)object;
        // Optional equality treats two absent values as equal and compares contents otherwise, so
        // playerAttributes matches when both maps hold the same entries.
        return Objects.equal( sursDataPassthrough, that.sursDataPassthrough )
            && Objects.equal( playerType, that.playerType )
            && Objects.equal( syeDevicePropertiesPassthrough, that.syeDevicePropertiesPassthrough )
            && Objects.equal( deviceId, that.deviceId )
            && Objects.equal( operatingSystemName, that.operatingSystemName )
            && Objects.equal( appStoreUrl, that.appStoreUrl )
            && Objects.equal( devicePlatform, that.devicePlatform )
            && Objects.equal( appBundleId, that.appBundleId )
            && Objects.equal( manufacturer, that.manufacturer )
            && Objects.equal( userAgent, that.userAgent )
            && Objects.equal( playerAttributes, that.playerAttributes )
            && Objects.equal( sitePageUrl, that.sitePageUrl )
            && Objects.equal( deviceCategory, that.deviceCategory )
            && Objects.equal( deviceTypeId, that.deviceTypeId )
            && Objects.equal( firmware, that.firmware )
            && Objects.equal( operatingSystemVersion, that.operatingSystemVersion );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same sixteen fields that equals compares, in a fixed order, which keeps equal
        // objects on equal hash codes.
        return Objects.hashCode( sursDataPassthrough, playerType, syeDevicePropertiesPassthrough, deviceId,
                                 operatingSystemName, appStoreUrl, devicePlatform, appBundleId, manufacturer,
                                 userAgent, playerAttributes, sitePageUrl, deviceCategory, deviceTypeId, firmware,
                                 operatingSystemVersion );
    }

    @Override
    public String toString()
    {
        // Each value is printed through Optional's own toString, so absent fields appear as absent
        // rather than being left out of the output.
        return MoreObjects.toStringHelper( this )
        // CHECKSTYLE:OFF
            .add( "sursDataPassthrough", sursDataPassthrough )
            .add( "playerType", playerType )
            .add( "syeDevicePropertiesPassthrough", syeDevicePropertiesPassthrough )
            .add( "deviceId", deviceId )
            .add( "operatingSystemName", operatingSystemName )
            .add( "appStoreUrl", appStoreUrl )
            .add( "devicePlatform", devicePlatform )
            .add( "appBundleId", appBundleId )
            .add( "manufacturer", manufacturer )
            .add( "userAgent", userAgent )
            .add( "playerAttributes", playerAttributes )
            .add( "sitePageUrl", sitePageUrl )
            .add( "deviceCategory", deviceCategory )
            .add( "deviceTypeId", deviceTypeId )
            .add( "firmware", firmware )
            .add( "operatingSystemVersion", operatingSystemVersion )
        // CHECKSTYLE:ON
            .toString();
    }

    /**
     * Mutable holder with public fields and no setters; callers assign the fields directly, leave
     * any unknown ones null, then call build(), which can be called again to produce further
     * instances from the current values.
     */
    public static class Builder
    {
        // CHECKSTYLE:OFF
        public String sursDataPassthrough;
        public String playerType;
        public String syeDevicePropertiesPassthrough;
        public String deviceId;
        public String operatingSystemName;
        public String appStoreUrl;
        public String devicePlatform;
        public String appBundleId;
        public String manufacturer;
        public String userAgent;
        public ImmutableMap<String, String> playerAttributes;
        public String sitePageUrl;
        public String deviceCategory;
        public String deviceTypeId;
        public String firmware;
        public String operatingSystemVersion;
        // CHECKSTYLE:ON

        public SyeDevice build()
        {
            // Hands the builder itself to the private constructor, which is the only way a
            // SyeDevice is created.
            return new SyeDevice( this );
        }
    }

    /**
     * Two entry points, one for a JsonNode tree and one for a streaming JsonParser; both fill a
     * Builder with the same field names and the same null handling.
     */
    public static class Parser extends JacksonJsonParserBase<SyeDevice>
    {
        public Parser( @Nonnull final ObjectMapper mapper )
        {
            // The mapper is passed to JacksonJsonParserBase; the instance fields below are
            // initialised only after this super call returns.
            super( mapper );
        }

        /**
         * Reads playerAttributes as a JSON object whose keys and values both go through the string
         * parser.
         */
        private final MapParser< String, String > mPlayerAttributesMapParser = MapParser.newParser( SimpleParsers.StringParser.INSTANCE,
                                                                                                    SimpleParsers.StringParser.INSTANCE );
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * This field and mSyeDeviceCategoryParser refer to the same INSTANCE as mStringParser, so
         * devicePlatform and deviceCategory are parsed exactly like the other string fields.
         */
        private final SimpleParsers.StringParser mSyeDevicePlatformParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mSyeDeviceCategoryParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Parse a SyeDevice from an already parsed JsonNode.
         */
        @Nonnull
        @Override
        public SyeDevice parse( @Nonnull final JsonNode node )
                throws IOException, JsonContractException
        {
            // The trace is opened before parsing, and the finally block closes it even when
            // parseInternal throws IOException or JsonContractException.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceContext = proxy.beginTrace( "SyeDevice:ParseTree" );
            try {
                 return parseInternal( node );
            } finally {
                proxy.endTrace( traceContext );
            }
        }

        /**
        * Parse a SyeDevice from a JsonParser.
        */
        @Nonnull
        @Override
        public SyeDevice parse( @Nonnull final JsonParser jsonParser )
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The label "SyeDevice:Parse" sets this streaming path apart from the
            // "SyeDevice:ParseTree" trace used for the tree path.
            final Object traceContext = proxy.beginTrace( "SyeDevice:Parse" );
            try {
                return parseInternal( jsonParser );
            } finally {
                proxy.endTrace( traceContext );
            }
        }

        @Nonnull
        private SyeDevice parseInternal( @Nonnull final JsonNode node )
                throws IOException, JsonContractException
        {
            // Called before any field is read, with the simple class name "SyeDevice" passed along
            // with the node.
            JsonParsingUtils.throwIfNotObject( node, SyeDevice.class.getSimpleName() );

            // Starts with every field null, so any key that never appears in the node stays absent
            // after build().
            final Builder builder = new Builder();

            // Walks the node's own field names; nested objects are only read when a known key such
            // as playerAttributes hands its value to a parser.
            for ( final Iterator<String> i = node.fieldNames(); i.hasNext();) {
                final String fieldName = i.next();
                // get cannot return Java null here, because the name came from this same node; a
                // JSON null arrives as a node for which isNull() is true.
                final JsonNode value = node.get( fieldName );

                // The try is per field, so a contract failure on one key lets the loop go on to
                // the next key.
                try {
                    switch ( fieldName ) {
                    // CHECKSTYLE:OFF
                    case "sursDataPassthrough":
                        // A JSON null is stored as null without calling the parser, e.g.
                        // {"sursDataPassthrough": null} gives an absent sursDataPassthrough rather
                        // than a parse error.
                        builder.sursDataPassthrough = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "playerType":
                        builder.playerType = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "syeDevicePropertiesPassthrough":
                        builder.syeDevicePropertiesPassthrough = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "deviceId":
                        builder.deviceId = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "operatingSystemName":
                        builder.operatingSystemName = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "appStoreUrl":
                        builder.appStoreUrl = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "devicePlatform":
                        builder.devicePlatform = value.isNull() ? null : mSyeDevicePlatformParser.parse( value );
                        break;
                    case "appBundleId":
                        builder.appBundleId = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "manufacturer":
                        builder.manufacturer = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "userAgent":
                        builder.userAgent = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "playerAttributes":
                        builder.playerAttributes = value.isNull() ? null : mPlayerAttributesMapParser.parse( value );
                        break;
                    case "sitePageUrl":
                        builder.sitePageUrl = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "deviceCategory":
                        builder.deviceCategory = value.isNull() ? null : mSyeDeviceCategoryParser.parse( value );
                        break;
                    case "deviceTypeId":
                        builder.deviceTypeId = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "firmware":
                        builder.firmware = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    case "operatingSystemVersion":
                        builder.operatingSystemVersion = value.isNull() ? null : mStringParser.parse( value );
                        break;
                    // Unknown keys are ignored; the tree already holds their values, so nothing
                    // needs to be skipped on this path.
                    default:
                        break;
                    // CHECKSTYLE:ON
                    }
                } catch ( final JsonContractException e ) {
                    // Only JsonContractException is caught; the failed field keeps whatever value
                    // it had, which is null unless an earlier key set it, and any IOException
                    // still leaves the method.
                    ServiceTypesProxy.getInstance().exception( e,
                            fieldName + " failed to parse when parsing SyeDevice so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Builds from whatever fields were set, even if some were reported as failed above.
            return builder.build();
        }

        @Nonnull
        private SyeDevice parseInternal( @Nonnull final JsonParser jsonParser )
                throws IOException, JsonParseException, JsonContractException
        {
            // Same starting state as the tree path: every field null until its key is read.
            final Builder builder = new Builder();

            // The caller must have placed the parser on the object's opening START_OBJECT token
            // before calling parse.
            JsonValidator.checkEqual( JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser );

            // Each pass moves one token forward, and the loop runs only while
            // JsonValidator.isInsideObject accepts the current token.
            for ( JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject( token );
                    token = jsonParser.nextToken() ) {
                // Only FIELD_NAME tokens start a field, so any other token reaching this check is
                // stepped over.
                if ( token != JsonToken.FIELD_NAME ) {
                    continue;
                }

                // The name has to be captured before nextToken moves the parser off the FIELD_NAME
                // token.
                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value, so fieldValueToken is its first token: VALUE_STRING or
                // VALUE_NULL for scalars, START_OBJECT for a map.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                try {
                    switch ( fieldName ) {
                    // CHECKSTYLE:OFF
                    case "sursDataPassthrough":
                        // VALUE_NULL is a single token with nothing more to consume, so the string
                        // parser runs only on non-null values.
                        builder.sursDataPassthrough = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "playerType":
                        builder.playerType = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "syeDevicePropertiesPassthrough":
                        builder.syeDevicePropertiesPassthrough = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "deviceId":
                        builder.deviceId = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "operatingSystemName":
                        builder.operatingSystemName = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "appStoreUrl":
                        builder.appStoreUrl = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "devicePlatform":
                        builder.devicePlatform = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mSyeDevicePlatformParser.parse( jsonParser );
                        break;
                    case "appBundleId":
                        builder.appBundleId = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "manufacturer":
                        builder.manufacturer = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "userAgent":
                        builder.userAgent = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "playerAttributes":
                        // With the value on START_OBJECT, the map parser reads the entries of
                        // playerAttributes.
                        builder.playerAttributes = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mPlayerAttributesMapParser.parse( jsonParser );
                        break;
                    case "sitePageUrl":
                        builder.sitePageUrl = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "deviceCategory":
                        builder.deviceCategory = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mSyeDeviceCategoryParser.parse( jsonParser );
                        break;
                    case "deviceTypeId":
                        builder.deviceTypeId = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "firmware":
                        builder.firmware = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    case "operatingSystemVersion":
                        builder.operatingSystemVersion = ( fieldValueToken == JsonToken.VALUE_NULL ) ? null : mStringParser.parse( jsonParser );
                        break;
                    default:
                        // skipChildren moves past a nested object or array, and is a no-op on a
                        // scalar. Example: for {"extra":{"deviceId":"x"},"deviceId":"y"}, without
                        // it the inner "deviceId" would be read as this object's field, and the
                        // inner END_OBJECT could end the loop early.
                        jsonParser.skipChildren();
                        break;
                    // CHECKSTYLE:ON
                    }
                } catch ( final JsonContractException e ) {
                    // Same reporting as the tree path: the field keeps its previous value and the
                    // loop moves on to the next token.
                    ServiceTypesProxy.getInstance().exception( e,
                            fieldName + " failed to parse when parsing SyeDevice so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Returns an instance holding only the fields that were read and parsed on this pass.
            return builder.build();
        }
    }
}
