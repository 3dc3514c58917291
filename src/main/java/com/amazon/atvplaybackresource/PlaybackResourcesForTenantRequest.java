/*
 * Models a tenant playback-resources request as an immutable value and reads it from JSON. The
 * value has two required strings, ipAddress and tenantId, and three optional parts. Callers set
 * the public fields of Builder and call build, which wraps each optional field with
 * Optional.fromNullable and rejects a null required field. Parser reaches the same Builder by one
 * of two routes: walking a JsonNode tree, or streaming tokens from a JsonParser. Both routes hand
 * each known field to a nested parser, report and skip a field whose parse throws
 * JsonContractException, and check the two required fields before building.
 */
package com.amazon.atvplaybackresource;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * PlaybackResourcesForTenant request object
 */
public class PlaybackResourcesForTenantRequest {

    public final Optional<CuepointPlaylistForTenantRequest> cuepointPlaylistRequest;

    public final Optional<PlaybackUrlsForTenantRequest> playbackUrlsRequest;

    @Nonnull
    public final String ipAddress;

    @Nonnull
    public final String tenantId;

    public final Optional<Boolean> includeDebugInfo;

    /**
     * A null builder field becomes Optional.absent() for the three optional fields. A null
     * ipAddress or tenantId makes Preconditions.checkNotNull throw NullPointerException with the
     * given message, so no instance can exist without both.
     */
    private PlaybackResourcesForTenantRequest(Builder builder) {
        includeDebugInfo = Optional.fromNullable(builder.includeDebugInfo);
        cuepointPlaylistRequest = Optional.fromNullable(builder.cuepointPlaylistRequest);
        ipAddress = Preconditions.checkNotNull(builder.ipAddress, "Unexpected null field: ipAddress");
        tenantId = Preconditions.checkNotNull(builder.tenantId, "Unexpected null field: tenantId");
        playbackUrlsRequest = Optional.fromNullable(builder.playbackUrlsRequest);
    }

    /**
     * Compares all five fields. hashCode and toString cover the same set, so a new field must be
     * added to all three methods, or equal objects could hash differently.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlaybackResourcesForTenantRequest)) {
            return false;
        }

        PlaybackResourcesForTenantRequest that = (PlaybackResourcesForTenantRequest) obj;
        return Objects.equal(this.includeDebugInfo, that.includeDebugInfo)
            && Objects.equal(this.cuepointPlaylistRequest, that.cuepointPlaylistRequest)
            && Objects.equal(this.ipAddress, that.ipAddress)
            && Objects.equal(this.tenantId, that.tenantId)
            && Objects.equal(this.playbackUrlsRequest, that.playbackUrlsRequest);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.includeDebugInfo, this.cuepointPlaylistRequest, this.ipAddress, this.tenantId, this.playbackUrlsRequest);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("includeDebugInfo", this.includeDebugInfo)
                .add("cuepointPlaylistRequest", this.cuepointPlaylistRequest)
                .add("ipAddress", this.ipAddress)
                .add("tenantId", this.tenantId)
                .add("playbackUrlsRequest", this.playbackUrlsRequest)
                .toString();
    }

    /**
     * The nested parsers are created once per Parser from the given ObjectMapper and reused on
     * every parse call. mipParser and mstringTargetParser both hold the same shared
     * StringParser.INSTANCE, one for ipAddress and one for tenantId.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackResourcesForTenantRequest> {
        private final CuepointPlaylistForTenantRequest.Parser mCuepointPlaylistForTenantRequestParser;
        private final SimpleParsers.BooleanParser mIncludeDebugInfoParser;
        private final SimpleParsers.StringParser mipParser;
        private final SimpleParsers.StringParser mstringTargetParser;
        private final PlaybackUrlsForTenantRequest.Parser mPlaybackUrlsForTenantRequestParser;
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            this.mCuepointPlaylistForTenantRequestParser = new CuepointPlaylistForTenantRequest.Parser(objectMapper);
            this.mIncludeDebugInfoParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mipParser = SimpleParsers.StringParser.INSTANCE;
            this.mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
            this.mPlaybackUrlsForTenantRequestParser = new PlaybackUrlsForTenantRequest.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public PlaybackResourcesForTenantRequest parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace opens before parsing and closes in the finally block, so it ends whether
            // parseInternal returns or throws.
            final Object trace = serviceTypes.beginTrace("PlaybackResourcesForTenantRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }


        @Override
        @Nonnull
        public PlaybackResourcesForTenantRequest parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Uses the same tracing as the tree overload, under a separate label for the streaming
            // route.
            final Object trace = serviceTypes.beginTrace("PlaybackResourcesForTenantRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Nonnull
        private PlaybackResourcesForTenantRequest parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read. The loop below then visits each
            // field name the node holds once, in the node's own order.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackResourcesForTenantRequest");

            Builder builder = new Builder();
            final Iterator<String> fieldNameIterator = node.fieldNames();

            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode childNode = node.get(fieldName);

                try {

                    // There is no default branch, so unknown names are ignored. A JSON null and a
                    // missing key both leave the builder field null. For ipAddress or tenantId,
                    // either case is caught by the required-field check after the loop.
                    switch (fieldName) {
                        case "cuepointPlaylistRequest":
                            builder.cuepointPlaylistRequest = childNode.isNull() ? null : mCuepointPlaylistForTenantRequestParser.parse(childNode);
                            
                            break;
                        case "includeDebugInfo":
                            builder.includeDebugInfo = childNode.isNull() ? null : mIncludeDebugInfoParser.parse(childNode);
                            
                            break;
                        case "ipAddress":
                            builder.ipAddress = childNode.isNull() ? null : mipParser.parse(childNode);
                            
                            break;
                        case "tenantId":
                            builder.tenantId = childNode.isNull() ? null : mstringTargetParser.parse(childNode);
                            
                            break;
                        case "playbackUrlsRequest":
                            builder.playbackUrlsRequest = childNode.isNull() ? null : mPlaybackUrlsForTenantRequestParser.parse(childNode);
                            
                            break;
                    }
                } catch(JsonContractException e) {
                    // A JsonContractException from one field's parser is reported and swallowed.
                    // That builder field keeps its earlier value, which is null unless it was set
                    // before, and the loop moves on to the next field. An IOException is not
                    // caught and ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackResourcesForTenantRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after the loop, so a missing key, an explicit null and a failed
            // parse of ipAddress or tenantId are all checked here, before the constructor's own
            // null check in build().
            JsonParsingUtils.checkNotNull(builder.ipAddress, this, "ipAddress");
            JsonParsingUtils.checkNotNull(builder.tenantId, this, "tenantId");
            return builder.build();
        }

        @Nonnull
        private PlaybackResourcesForTenantRequest parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // Precondition: the parser must already be on the object's START_OBJECT token. The
            // caller advances it there; this method only verifies it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            while(JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only a FIELD_NAME token starts a field, and any other token seen at this level
                // is passed over.
                if(token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Move token to the value
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {

                    // Each known case ends with continue, which resumes the while loop and so
                    // bypasses skipChildren. Example: for
                    // {"ipAddress":"a","x":{"k":1},"tenantId":"t"}, ipAddress and tenantId go to
                    // the string parser, while x falls out of the switch and skipChildren skips
                    // past {"k":1}. If a known name repeats, each occurrence is parsed and the
                    // last successful one wins.
                    switch (fieldName) {
                        case "cuepointPlaylistRequest":
                            builder.cuepointPlaylistRequest = (valueToken == JsonToken.VALUE_NULL) ? null : mCuepointPlaylistForTenantRequestParser.parse(parser);
                            
                            continue;
                        case "includeDebugInfo":
                            builder.includeDebugInfo = (valueToken == JsonToken.VALUE_NULL) ? null : mIncludeDebugInfoParser.parse(parser);
                            
                            continue;
                        case "ipAddress":
                            builder.ipAddress = (valueToken == JsonToken.VALUE_NULL) ? null : mipParser.parse(parser);
                            
                            continue;
                        case "tenantId":
                            builder.tenantId = (valueToken == JsonToken.VALUE_NULL) ? null : mstringTargetParser.parse(parser);
                            
                            continue;
                        case "playbackUrlsRequest":
                            builder.playbackUrlsRequest = (valueToken == JsonToken.VALUE_NULL) ? null : mPlaybackUrlsForTenantRequestParser.parse(parser);
                            
                            continue;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch(JsonContractException e) {
                    // Recovery matches the tree route: the failure is reported, the field keeps
                    // its earlier value, and the loop reads its next token from wherever the
                    // failed parse left the parser.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackResourcesForTenantRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs the same required-field check as the tree route, after the whole object has
            // been consumed.
            JsonParsingUtils.checkNotNull(builder.ipAddress, this, "ipAddress");
            JsonParsingUtils.checkNotNull(builder.tenantId, this, "tenantId");
            return builder.build();
        }
    }

    /**
     * The builder for PlaybackResourcesForTenantRequest.
     */
    public static class Builder {
        /**
         * The fields are public and unchecked, and null means "not supplied". Only ipAddress and
         * tenantId must be non-null before build() is called.
         */
        public CuepointPlaylistForTenantRequest cuepointPlaylistRequest;

        public PlaybackUrlsForTenantRequest playbackUrlsRequest;

        public String ipAddress;

        public String tenantId;

        public Boolean includeDebugInfo;

        /**
         * Instantiates a new PlaybackResourcesForTenantRequest.
         */
        public PlaybackResourcesForTenantRequest build() {
            // Each call builds a new instance from the builder's current field values, so a
            // builder can be changed and built again.
            return new PlaybackResourcesForTenantRequest(this);
        }
    }
}
