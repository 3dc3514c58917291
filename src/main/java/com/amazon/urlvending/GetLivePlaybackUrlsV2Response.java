/*
 * Immutable model of a live playback URL response and its JSON parser, built the same way as the
 * request. The Parser walks either a streaming JsonParser or a JsonNode tree, writes each
 * recognised field into a mutable Builder, and build() wraps every field in a Guava Optional. Each
 * of the four fields goes to a dedicated sub-parser created once in the Parser constructor;
 * debInfo is read as a map from string keys to lists of DebStep. A field that breaks its contract
 * is reported through ServiceTypesProxy and left absent, so the caller gets a partial response
 * rather than an exception for that field.
 */
package com.amazon.urlvending;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Contains the playback URLs, optional debug info and metadata of a live playback URL response.
 */
public class GetLivePlaybackUrlsV2Response {
    public final Optional<GetLivePlaybackUrlsV2PlaybackUrls> playbackUrls;
    /**
     * Optional field with debug information.
     */
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;
    public final Optional<LivePlaybackUrlsV2ResponseMetadata> responseMetadata;
    /**
     * VendedAssetMetadata info. Metadata on the request asset we are vending.
     */
    public final Optional<VendedAssetMetadata> vendedAssetMetadata;

    /**
     * Reached only through Builder.build; each builder field left null becomes Optional.absent().
     */
    private GetLivePlaybackUrlsV2Response(@Nonnull final Builder builder) {
        playbackUrls = Optional.fromNullable(builder.playbackUrls);
        debInfo = Optional.fromNullable(builder.debInfo);
        responseMetadata = Optional.fromNullable(builder.responseMetadata);
        vendedAssetMetadata = Optional.fromNullable(builder.vendedAssetMetadata);

    }

    /**
     * Public mutable fields that stay null unless set; every build() call makes a new response
     * from their current values.
     */
    public static class Builder {
        public GetLivePlaybackUrlsV2PlaybackUrls playbackUrls;
        public ImmutableMap<String, ImmutableList<DebStep>> debInfo;
        public LivePlaybackUrlsV2ResponseMetadata responseMetadata;
        public VendedAssetMetadata vendedAssetMetadata;

        public GetLivePlaybackUrlsV2Response build() {
            return new GetLivePlaybackUrlsV2Response(this);
        }
    }

    /**
     * Equal when all four Optionals match by content. For debInfo, the map compares its entries
     * regardless of order, while each DebStep list compares element by element in order.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetLivePlaybackUrlsV2Response)) {
            return false;
        }
        GetLivePlaybackUrlsV2Response that = (GetLivePlaybackUrlsV2Response)obj;
        return (Objects.equal(this.playbackUrls, that.playbackUrls) &&
                Objects.equal(this.debInfo, that.debInfo) &&
                Objects.equal(this.responseMetadata, that.responseMetadata) &&
                Objects.equal(this.vendedAssetMetadata, that.vendedAssetMetadata));
    }

    /**
     * Hashes the same four fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                playbackUrls,
                debInfo,
                responseMetadata,
                vendedAssetMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("playbackUrls", playbackUrls)
                .add("debInfo", debInfo)
                .add("responseMetadata", responseMetadata)
                .add("vendedAssetMetadata", vendedAssetMetadata)
                .toString();
    }

    /**
     * Parser class to parse JSON data into a GetLivePlaybackUrlsV2Response.
     */
    public static class Parser extends JacksonJsonParserBase<GetLivePlaybackUrlsV2Response> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mLivePlaybackUrlsV2ResponseMetadataParser = new LivePlaybackUrlsV2ResponseMetadata.Parser(objectMapper);
            // Combines a StringParser for keys with a ListParser of DebStep for values, so one
            // call parses the whole nested debInfo structure.
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    ListParser.newParser(new DebStep.Parser(objectMapper)));
            mGetLivePlaybackUrlsV2PlaybackUrlsParser = new GetLivePlaybackUrlsV2PlaybackUrls.Parser(objectMapper);
            mVendedAssetMetadataParser = new VendedAssetMetadata.Parser(objectMapper);
        }
        private final LivePlaybackUrlsV2ResponseMetadata.Parser mLivePlaybackUrlsV2ResponseMetadataParser;
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        private final GetLivePlaybackUrlsV2PlaybackUrls.Parser mGetLivePlaybackUrlsV2PlaybackUrlsParser;
        private final VendedAssetMetadata.Parser mVendedAssetMetadataParser;

        /**
         * Streaming parse wrapped in a trace; the finally block ends the trace whether
         * parseInternal returns or throws.
         */
        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2Response parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2Response:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Tree parse, traced under its own ParseTree name and closed the same way.
         */
        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2Response parse(@Nonnull final JsonNode node) throws JsonContractException,
                IOException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2Response:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Keys may come in any order, and a repeated key replaces the earlier value. None of the
         * response fields is primitive, so contract failures can only come from the sub-parsers.
         */
        @Nonnull
        private GetLivePlaybackUrlsV2Response parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must have positioned the parser on the opening brace; this check does not
            // advance the parser.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Values are consumed inside the switch, so only field names normally reach here;
                // any other token is passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value, so the null test and the sub-parsers see its first token.
                parser.nextToken();
                final JsonToken fieldNameToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "playbackUrls": {
                            final GetLivePlaybackUrlsV2PlaybackUrls parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mGetLivePlaybackUrlsV2PlaybackUrlsParser.parse(parser);
                            builder.playbackUrls = parsedField;
                            break;
                        }

                        case "debInfo": {
                            // Example: "debInfo": {"k": [a, b]} yields a map with key "k" mapped
                            // to a two-element list of DebStep parsed from a and b, while
                            // "debInfo": null leaves the field absent.
                            final ImmutableMap<String, ImmutableList<DebStep>> parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mDebInfoMapParser.parse(parser);
                            builder.debInfo = parsedField;
                            break;
                        }

                        case "responseMetadata": {
                            final LivePlaybackUrlsV2ResponseMetadata parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mLivePlaybackUrlsV2ResponseMetadataParser.parse(parser);
                            builder.responseMetadata = parsedField;
                            break;
                        }

                        case "vendedAssetMetadata": {
                            final VendedAssetMetadata parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mVendedAssetMetadataParser.parse(parser);
                            builder.vendedAssetMetadata = parsedField;
                            break;
                        }

                        default:
                            // Unrecognised keys are skipped whole: skipChildren jumps over an
                            // object or array value and does nothing for a scalar.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the failed value's opening token is still current, this skips the rest of
                    // that value so the loop resumes at the next field. I/O and malformed-JSON
                    // exceptions are not caught here and end the parse.
                    parser.skipChildren();
                    // Report the failed field and keep parsing the rest.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2Response so we may drop" +
                                    " this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Failed or missing fields stay null in the builder and come out absent.
            return builder.build();
        }

        /**
         * Same field rules as the streaming version, applied to an already-built tree; non-object
         * input is rejected before any field is read.
         */
        @Nonnull
        private GetLivePlaybackUrlsV2Response parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // Validate format
            JsonParsingUtils.throwIfNotObject(node, "GetLivePlaybackUrlsV2Response");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNameNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "playbackUrls": {
                            final GetLivePlaybackUrlsV2PlaybackUrls parsedField = (fieldNameNode.isNull()) ? null : mGetLivePlaybackUrlsV2PlaybackUrlsParser.parse(fieldNameNode);
                            builder.playbackUrls = parsedField;
                            break;
                        }

                        case "debInfo": {
                            final ImmutableMap<String, ImmutableList<DebStep>> parsedField = (fieldNameNode.isNull()) ? null : mDebInfoMapParser.parse(fieldNameNode);
                            builder.debInfo = parsedField;
                            break;
                        }

                        case "responseMetadata": {
                            final LivePlaybackUrlsV2ResponseMetadata parsedField = (fieldNameNode.isNull()) ? null : mLivePlaybackUrlsV2ResponseMetadataParser.parse(fieldNameNode);
                            builder.responseMetadata = parsedField;
                            break;
                        }

                        case "vendedAssetMetadata": {
                            final VendedAssetMetadata parsedField = (fieldNameNode.isNull()) ? null : mVendedAssetMetadataParser.parse(fieldNameNode);
                            builder.vendedAssetMetadata = parsedField;
                            break;
                        }

                        // Unknown keys need nothing here, since no stream position has to be
                        // advanced.
                        default:
                    }
                } catch (final JsonContractException e) {
                    // Report the failed field and keep parsing the rest.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2Response so we may drop" +
                                    " this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns the fields that parsed; a failure leaves only its own field absent.
            return builder.build();
        }
    }
}
