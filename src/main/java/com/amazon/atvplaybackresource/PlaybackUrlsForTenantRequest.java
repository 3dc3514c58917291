/*
 * Holds a request with three required strings, PID, marketplaceId and deviceTypeId, plus an
 * optional userAgent, and reads it from a Jackson tree or a streaming JsonParser. Each Parser path
 * fills a fresh Builder one key at a time using the shared string parser, and reports and skips
 * any value that breaks its contract. It then checks the three required fields by name before
 * calling build(). The private constructor wraps userAgent in an Optional and rejects a null
 * required field with Preconditions.checkNotNull, so a built request always carries all three.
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
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Request object for PlaybackUrlsForTenant API
 */
public class PlaybackUrlsForTenantRequest
{
    public final Optional<String> userAgent;
    /**
     * Never null, because the constructor refuses to build without it; the name is used as it
     * stands, both as the JSON key and as the toString label.
     */
    public final String PID;
    public final String marketplaceId;
    public final String deviceTypeId;
    
    /**
     * The null checks run in field order, so when PID and deviceTypeId are both null the
     * NullPointerException message names PID.
     */
    private PlaybackUrlsForTenantRequest( @Nonnull final Builder builderToUse )
    {
        userAgent = Optional.fromNullable( builderToUse.userAgent );
        PID = Preconditions.checkNotNull( builderToUse.PID, "Unexpected null field: PID" );
        marketplaceId = Preconditions.checkNotNull( builderToUse.marketplaceId, "Unexpected null field: marketplaceId" );
        deviceTypeId = Preconditions.checkNotNull( builderToUse.deviceTypeId, "Unexpected null field: deviceTypeId" );
    }
    
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj == this ) {
            return true;
        }

        if ( ! ( obj instanceof PlaybackUrlsForTenantRequest ) ) {
            return false;
        }
        
        PlaybackUrlsForTenantRequest rhs = ( PlaybackUrlsForTenantRequest ) obj;
        // userAgent is compared as an Optional, so absent on both sides counts as equal, while the
        // three required strings are compared directly.
        return Objects.equal(userAgent, rhs.userAgent)
            && Objects.equal(PID, rhs.PID)
            && Objects.equal(marketplaceId, rhs.marketplaceId)
            && Objects.equal(deviceTypeId, rhs.deviceTypeId);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares.
        return Objects.hashCode(userAgent, PID, marketplaceId, deviceTypeId);
    }
    
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper( this )
            .add( "userAgent", userAgent )
            .add( "PID", PID )
            .add( "marketplaceId", marketplaceId )
            .add( "deviceTypeId", deviceTypeId )
           .toString()
        ;
    }
    
    /**
     * Fields stay null until set, and build() throws NullPointerException if any of the three
     * required ones is still null, so code that builds a request by hand must set them first.
     */
    public static class Builder
    {
        public String userAgent;
        public String PID;
        public String marketplaceId;
        public String deviceTypeId;
        
        public Builder()
        {
        }
        
        public PlaybackUrlsForTenantRequest build()
        {
            return new PlaybackUrlsForTenantRequest( this );
        }
    }
    
    /**
     * Parses a PlaybackUrlsForTenantRequest object from a JSON tree or token stream.
     */
    public static class Parser   extends JacksonJsonParserBase<PlaybackUrlsForTenantRequest>
    {

        /**
         * Constructs a PlaybackUrlsForTenantRequest.Parser.
         *
         * @param objectMapperToUse
         *            The mapper to parse with.
         */
        public Parser (@Nonnull final com.fasterxml.jackson.databind.ObjectMapper objectMapperToUse)
        {
            super(objectMapperToUse);
        }
        
        /**
         * This instance is shared and therefore must be thread safe
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public PlaybackUrlsForTenantRequest parse(
                @Nonnull final com.fasterxml.jackson.databind.JsonNode node) throws java.io.IOException, JsonContractException {
            //metric for usage
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed whether parsing returns normally or
            // throws.
            final Object contextToken = metrics.beginTrace("PlaybackUrlsForTenantRequest:ParseTree");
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
        public PlaybackUrlsForTenantRequest parse(
                @Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws java.io.IOException, JsonParseException, JsonContractException {
                //metric for usage
            final ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // Same tracing pattern as the tree overload, but under the Parse label.
            final Object contextToken = metrics.beginTrace("PlaybackUrlsForTenantRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                metrics.endTrace(contextToken);
            }
        }

        @Nonnull
        private PlaybackUrlsForTenantRequest parseInternal(
                @Nonnull final com.fasterxml.jackson.databind.JsonNode rootNode) throws java.io.IOException, JsonContractException {
            // The root must be an object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "PlaybackUrlsForTenantRequest");
            Builder builder = new Builder();
            // Unknown keys reach the default branch and are ignored; the tree needs no skipping.
            for (java.util.Iterator<String> itr = rootNode.fieldNames(); itr.hasNext() ; ) {
                String currentFieldName = itr.next();
                com.fasterxml.jackson.databind.JsonNode currentFieldNode = rootNode.get(currentFieldName);
                try {
                    switch (currentFieldName) {
                        case "userAgent":
                            builder.userAgent = (currentFieldNode.isNull()) ? null : mstringTargetParser.parse(currentFieldNode);
                            break;
                        case "PID":
                            // A JSON null for a required field is stored as null here and is
                            // caught by the checks after the loop, not at this point.
                            builder.PID = (currentFieldNode.isNull()) ? null : mstringTargetParser.parse(currentFieldNode);
                            break;
                        case "marketplaceId":
                            builder.marketplaceId = (currentFieldNode.isNull()) ? null : mstringTargetParser.parse(currentFieldNode);
                            break;
                        case "deviceTypeId":
                            builder.deviceTypeId = (currentFieldNode.isNull()) ? null : mstringTargetParser.parse(currentFieldNode);
                            break;
                        default: break;
                    }
                } catch (final JsonContractException ex) {
                    // A required field whose value fails is left null and only reported here, so a
                    // bad PID value leads first to this report and then to the PID check after the
                    // loop.
                    String message = currentFieldName + " failed to parse when parsing PlaybackUrlsForTenantRequest so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }

            // Required fields are checked by name before build(); for
            // {"PID":"p","deviceTypeId":"d"} the marketplaceId check sees null, and the
            // constructor repeats the same null check with Preconditions.checkNotNull.
            JsonParsingUtils.checkNotNull(builder.PID, this, "PID");
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");

            PlaybackUrlsForTenantRequest ret = builder.build();
            return ret;
        }

        @Nonnull
        private PlaybackUrlsForTenantRequest parseInternal(
                @Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws java.io.IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT; tokens are then read until
            // JsonValidator.isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken nextToken = parser.nextToken(); JsonValidator.isInsideObject(nextToken); nextToken = parser.nextToken()) {
                // Value tokens are consumed in the switch, so only field names start work here.
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentFieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so the string parser and the
                // VALUE_NULL test both see the value token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    // A repeated key is parsed again, and its later value overwrites the earlier
                    // one.
                    switch (currentFieldName) {
                        case "userAgent":
                            builder.userAgent = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
                            break;
                        case "PID":
                            builder.PID = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
                            break;
                        case "marketplaceId":
                            builder.marketplaceId = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
                            break;
                        case "deviceTypeId":
                            builder.deviceTypeId = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
                            break;
                        default: parser.skipChildren(); break; // don't understand this field: skip over whole tree rooted at this token.
                    }
                } catch (final JsonContractException ex) {
                    // If the parser still stands on the start of an object or array, skipChildren
                    // passes over that whole value before the failure is reported, and on a scalar
                    // it does nothing.
                    parser.skipChildren();
                    String message = currentFieldName + " failed to parse when parsing PlaybackUrlsForTenantRequest so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(ex, message);
                }
            }

            // The same required-field checks as the tree path run after the stream is read, so
            // both entry points reject the same missing fields.
            JsonParsingUtils.checkNotNull(builder.PID, this, "PID");
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");

            PlaybackUrlsForTenantRequest ret = builder.build();
            return ret;
        }
    }
}
