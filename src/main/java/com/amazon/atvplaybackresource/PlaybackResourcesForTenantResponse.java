/*
 * Models a tenant playback-resources response as an immutable value and reads it from JSON. Its
 * four parts are playback URLs, a cuepoint playlist, debug info and an error, and each part is
 * optional. Builder collects nullable fields, and build wraps each one in Optional.fromNullable,
 * so no field is required and an empty JSON object yields an instance with all four absent. Parser
 * reads either a JsonNode tree or a streaming JsonParser and sends each known field name to a
 * nested parser. It reports and skips fields that fail with JsonContractException, and never
 * rejects the result for missing fields.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackresource.debug.DebugInfo;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * PlaybackResourcesForTenant response object
 */
public class PlaybackResourcesForTenantResponse {

    public final Optional<CuepointPlaylistForTenantResponse> cuepointPlaylistResponse;

    public final Optional<PlaybackUrlsForTenantResponse> playbackUrlsResponse;

    public final Optional<DebugInfo> debugInfo;

    public final Optional<PRSException> error;

    /**
     * Does no null checks, so any mix of present fields is accepted, including error together with
     * playbackUrlsResponse.
     */
    private PlaybackResourcesForTenantResponse(Builder builder) {
        playbackUrlsResponse = Optional.fromNullable(builder.playbackUrlsResponse);
        error = Optional.fromNullable(builder.error);
        debugInfo = Optional.fromNullable(builder.debugInfo);
        cuepointPlaylistResponse = Optional.fromNullable(builder.cuepointPlaylistResponse);
    }

    /**
     * Compares all four fields. hashCode and toString use the same set, and a new field belongs in
     * all three methods.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlaybackResourcesForTenantResponse)) {
            return false;
        }

        PlaybackResourcesForTenantResponse that = (PlaybackResourcesForTenantResponse) obj;
        return Objects.equal(this.playbackUrlsResponse, that.playbackUrlsResponse)
            && Objects.equal(this.error, that.error)
            && Objects.equal(this.debugInfo, that.debugInfo)
            && Objects.equal(this.cuepointPlaylistResponse, that.cuepointPlaylistResponse);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.playbackUrlsResponse, this.error, this.debugInfo, this.cuepointPlaylistResponse);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("playbackUrlsResponse", this.playbackUrlsResponse)
                .add("error", this.error)
                .add("debugInfo", this.debugInfo)
                .add("cuepointPlaylistResponse", this.cuepointPlaylistResponse)
                .toString();
    }

    /**
     * The nested parsers are built once from the given ObjectMapper and reused for every parse
     * call on this Parser.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackResourcesForTenantResponse> {
        private final PlaybackUrlsForTenantResponse.Parser mPlaybackUrlsForTenantResponseParser;
        private final DebugInfo.Parser mDebugInfoParser;
        private final CuepointPlaylistForTenantResponse.Parser mCuepointPlaylistForTenantResponseParser;
        private final PRSException.Parser mPRSExceptionParser;
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            this.mPlaybackUrlsForTenantResponseParser = new PlaybackUrlsForTenantResponse.Parser(objectMapper);
            this.mDebugInfoParser = new DebugInfo.Parser(objectMapper);
            this.mCuepointPlaylistForTenantResponseParser = new CuepointPlaylistForTenantResponse.Parser(objectMapper);
            this.mPRSExceptionParser = new PRSException.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public PlaybackResourcesForTenantResponse parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends even when parseInternal throws.
            final Object trace = serviceTypes.beginTrace("PlaybackResourcesForTenantResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }


        @Override
        @Nonnull
        public PlaybackResourcesForTenantResponse parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Uses the same tracing pattern as the tree overload, under a separate label for the
            // streaming route.
            final Object trace = serviceTypes.beginTrace("PlaybackResourcesForTenantResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Nonnull
        private PlaybackResourcesForTenantResponse parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any builder field is touched.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackResourcesForTenantResponse");

            Builder builder = new Builder();
            final Iterator<String> fieldNameIterator = node.fieldNames();

            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode childNode = node.get(fieldName);

                try {

                    // There is no default branch, so unknown names are ignored. An explicit JSON
                    // null leaves the field null, exactly like a missing key, and the result
                    // reports that part as absent.
                    switch (fieldName) {
                        case "playbackUrlsResponse":
                            builder.playbackUrlsResponse = childNode.isNull() ? null : mPlaybackUrlsForTenantResponseParser.parse(childNode);
                            
                            break;
                        case "error":
                            builder.error = childNode.isNull() ? null : mPRSExceptionParser.parse(childNode);
                            
                            break;
                        case "debugInfo":
                            builder.debugInfo = childNode.isNull() ? null : mDebugInfoParser.parse(childNode);
                            
                            break;
                        case "cuepointPlaylistResponse":
                            builder.cuepointPlaylistResponse = childNode.isNull() ? null : mCuepointPlaylistForTenantResponseParser.parse(childNode);
                            
                            break;
                    }
                } catch(JsonContractException e) {
                    // A JsonContractException from one part is reported and swallowed, and parsing
                    // goes on with the next field. A failed part comes back absent unless an
                    // earlier value had already been set.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackResourcesForTenantResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field check comes before build(), because every field is optional.
            return builder.build();
        }

        @Nonnull
        private PlaybackResourcesForTenantResponse parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // Precondition: the parser must already be on START_OBJECT. This method checks the
            // position but does not move the parser there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            while(JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only FIELD_NAME tokens start a field, and any other token at this level is
                // passed over.
                if(token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Move token to the value
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {

                    // Each known case ends with continue, which resumes the while loop and
                    // bypasses skipChildren. Example: for
                    // {"error":{...},"extra":[1,2],"debugInfo":null}, error goes to the
                    // PRSException parser, extra falls out of the switch and skipChildren skips
                    // [1,2], and debugInfo stays null, so it ends up absent.
                    switch (fieldName) {
                        case "playbackUrlsResponse":
                            builder.playbackUrlsResponse = (valueToken == JsonToken.VALUE_NULL) ? null : mPlaybackUrlsForTenantResponseParser.parse(parser);
                            
                            continue;
                        case "error":
                            builder.error = (valueToken == JsonToken.VALUE_NULL) ? null : mPRSExceptionParser.parse(parser);
                            
                            continue;
                        case "debugInfo":
                            builder.debugInfo = (valueToken == JsonToken.VALUE_NULL) ? null : mDebugInfoParser.parse(parser);
                            
                            continue;
                        case "cuepointPlaylistResponse":
                            builder.cuepointPlaylistResponse = (valueToken == JsonToken.VALUE_NULL) ? null : mCuepointPlaylistForTenantResponseParser.parse(parser);
                            
                            continue;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch(JsonContractException e) {
                    // Recovery matches the tree route: the failure is reported, the field keeps
                    // its earlier value, and the loop continues from the parser's current
                    // position.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PlaybackResourcesForTenantResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds directly, because the response has no required fields.
            return builder.build();
        }
    }

    /**
     * The builder for PlaybackResourcesForTenantResponse.
     */
    public static class Builder {
        /**
         * The fields are public and nullable, and any field left unset becomes absent in the built
         * response.
         */
        public CuepointPlaylistForTenantResponse cuepointPlaylistResponse;

        public PlaybackUrlsForTenantResponse playbackUrlsResponse;

        public PRSException error;

        public DebugInfo debugInfo;

        /**
         * Instantiates a new PlaybackResourcesForTenantResponse.
         */
        public PlaybackResourcesForTenantResponse build() {
            // Each call creates a new instance from the builder's current field values.
            return new PlaybackResourcesForTenantResponse(this);
        }
    }
}
