/*
 * Reads the GetFeaturePlaybackUrls response JSON into an immutable object holding optional debug
 * steps, vended asset metadata and playback URLs. Its Parser mirrors the request parser: the tree
 * and streaming paths both fill a Builder key by key. Each path ignores unknown keys, treats JSON
 * null as absent, and logs and drops any field whose child parser throws JsonContractException.
 * Debug information is parsed through a composed map-of-lists parser, while the other two fields
 * use their own types' parsers. Builder.build wraps each field with Optional.fromNullable, so
 * every field may be absent.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.DebStep;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetFeaturePlaybackUrlsResponse {

    /**
     * Maps a string key to an ordered list of DebStep entries. For example, {"stepA": [s1, s2]}
     * becomes a one-entry map whose list holds two parsed steps.
     */
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debugInfo;
    public final Optional<VendedAssetMetadata> vendedAssetMetadata;
    public final Optional<VodPlaybackUrls> playbackUrls;

    /**
     * Called only from Builder.build. A null builder field becomes an absent Optional.
     */
    private GetFeaturePlaybackUrlsResponse(@Nonnull final Builder builder) {
        debugInfo = Optional.fromNullable(builder.debugInfo);
        vendedAssetMetadata = Optional.fromNullable(builder.vendedAssetMetadata);
        playbackUrls = Optional.fromNullable(builder.playbackUrls);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetFeaturePlaybackUrlsResponse)) {
            return false;
        }
        
        final GetFeaturePlaybackUrlsResponse other = (GetFeaturePlaybackUrlsResponse) obj;
        
        // Equality and the matching hashCode cover all three fields. The debugInfo map and its
        // lists are compared by content through their own equals.
        return Objects.equal(this.debugInfo, other.debugInfo) &&
                Objects.equal(this.vendedAssetMetadata, other.vendedAssetMetadata) &&
                Objects.equal(this.playbackUrls, other.playbackUrls);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.debugInfo, 
                this.vendedAssetMetadata, 
                this.playbackUrls);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("debugInfo", this.debugInfo)
                .add("vendedAssetMetadata", this.vendedAssetMetadata)
                .add("playbackUrls", this.playbackUrls)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetFeaturePlaybackUrlsResponse> {
        private final VendedAssetMetadata.Parser mVendedAssetMetadataParser;
        /**
         * Combines the shared StringParser for map keys with a ListParser over DebStep.Parser for
         * values. A contract failure anywhere inside the map surfaces as a JsonContractException
         * for the whole debugInfo key.
         */
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        private final VodPlaybackUrls.Parser mVodPlaybackUrlsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mVendedAssetMetadataParser = new VendedAssetMetadata.Parser(objectMapper);
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            mVodPlaybackUrlsParser = new VodPlaybackUrls.Parser(objectMapper);
        }

        @Override
        public @Nonnull GetFeaturePlaybackUrlsResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace ticket is ended in finally, so a failed parse still closes its trace.
            final Object ticket = serviceTypesProxy.beginTrace("GetFeaturePlaybackUrlsResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(ticket);
            }
        }

        @Override
        public @Nonnull GetFeaturePlaybackUrlsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object ticket = serviceTypesProxy.beginTrace("GetFeaturePlaybackUrlsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(ticket);
            }
        }

        private @Nonnull GetFeaturePlaybackUrlsResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object root is rejected outright. Only field-level failures after this check
            // are logged and tolerated.
            JsonParsingUtils.throwIfNotObject(node, "GetFeaturePlaybackUrlsResponse");

            final Builder builder = new Builder();
            final Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String key = fields.next();
                final JsonNode childNode = node.get(key);
                try {
                switch (key) {
                    case "debugInfo":
                        // JSON null skips the map parser and leaves debugInfo absent. This differs
                        // from an empty object {}, which the map parser handles and which can give
                        // a present but empty map.
                        builder.debugInfo = childNode.isNull() ? null : mDebInfoMapParser.parse(childNode);
                        break;
                    case "vendedAssetMetadata":
                        builder.vendedAssetMetadata = childNode.isNull() ? null : mVendedAssetMetadataParser.parse(childNode);
                        break;
                    case "playbackUrls":
                        builder.playbackUrls = childNode.isNull() ? null : mVodPlaybackUrlsParser.parse(childNode);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException e) {
                    // The key is left at its prior value, normally null, and parsing goes on. For
                    // example, a malformed playbackUrls still lets vendedAssetMetadata and
                    // debugInfo come through.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing GetFeaturePlaybackUrlsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        private @Nonnull GetFeaturePlaybackUrlsResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must already have the parser on the response object's START_OBJECT. This
            // method reads forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // Reads one token per pass and stops at the first one that isInsideObject rejects.
                // Tokens other than field names at this depth are ignored.
                final JsonToken currentToken = parser.nextToken();
                if (!JsonValidator.isInsideObject(currentToken)) {
                    break;
                }

                if (currentToken == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    // Moves onto the value so that the null check and the child parser both see
                    // its first token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch (key) {
                            case "debugInfo":
                                builder.debugInfo = (token == JsonToken.VALUE_NULL) ? null : mDebInfoMapParser.parse(parser);
                                // The continue statement returns to the while loop and bypasses
                                // the unknown-field skip. The next nextToken then must land on the
                                // following key or on the closing brace.
                                continue;
                            case "vendedAssetMetadata":
                                builder.vendedAssetMetadata = (token == JsonToken.VALUE_NULL) ? null : mVendedAssetMetadataParser.parse(parser);
                                continue;
                            case "playbackUrls":
                                builder.playbackUrls = (token == JsonToken.VALUE_NULL) ? null : mVodPlaybackUrlsParser.parse(parser);
                                continue;
                            default:
                                // An unknown key breaks out of the switch and reaches
                                // skipChildren, which passes over a nested object or array value.
                                // A scalar value needs no skipping.
                                break;
                        }
                        // Unknown field: skip its value
                        parser.skipChildren();
                    } catch (final JsonContractException e) {
                    // Tries to move the cursor past the failed value before logging, so the loop
                    // can resume at the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing GetFeaturePlaybackUrlsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // If no known key was present, all three fields of the built response are absent.
            return builder.build();
        }
    }

    /**
     * Both parse paths write into these public fields. A field left null becomes absent when build
     * is called.
     */
    public static class Builder {
        
        public ImmutableMap<String, ImmutableList<DebStep>> debugInfo;
        public VendedAssetMetadata vendedAssetMetadata;
        public VodPlaybackUrls playbackUrls;

        public GetFeaturePlaybackUrlsResponse build() {
            return new GetFeaturePlaybackUrlsResponse(this);
        }
    }
    
}
