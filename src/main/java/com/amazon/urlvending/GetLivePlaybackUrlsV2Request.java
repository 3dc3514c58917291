/*
 * Immutable model of a live playback URL request, with a JSON parser that fills it. The Parser
 * reads either a streaming JsonParser or an already-built JsonNode tree. Both routes write each
 * recognised field into a mutable Builder, and build() copies the Builder into final fields,
 * wrapping every nullable reference in a Guava Optional. Nested objects are handed to their own
 * parsers, which share the ObjectMapper given to this Parser. A field that breaks its contract is
 * reported through ServiceTypesProxy and left at its Builder default, so the result can be a
 * partial request; errors raised outside the per-field handling still propagate.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.VideoQuality;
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
 * This object represents the request object of GetLivePlaybackUrlsV2Request.
 */
public class GetLivePlaybackUrlsV2Request {
    public final Optional<String> playbackSessionTicket;
    public final Optional<GetLivePlaybackUrlsV2DeviceInfo> device;
    public final Optional<GetLivePlaybackUrlsV2AdsInfo> ads;
    public final Optional<VideoQuality> capVideoDefinition;
    public final Optional<String> requestTag;
    /**
     * Primitive, so when the key is missing or its value is rejected as null it stays false rather
     * than becoming an Optional.
     */
    public final boolean withDebugInfo;
    public final Optional<GetLivePlaybackUrlsV2CustomerInfo> customer;
    public final Optional<String> fulfillmentId;
    /**
     * Boolean used to return the processing metadata in the response to the client.
     */
    public final boolean returnProcessingMetadata;

    /**
     * Only Builder.build reaches this constructor. Each reference field left null in the builder
     * becomes Optional.absent(), so callers test presence with isPresent() instead of null checks;
     * the two booleans are copied as they are.
     */
    private GetLivePlaybackUrlsV2Request(@Nonnull final Builder builder) {
        playbackSessionTicket = Optional.fromNullable(builder.playbackSessionTicket);
        device = Optional.fromNullable(builder.device);
        ads = Optional.fromNullable(builder.ads);
        capVideoDefinition = Optional.fromNullable(builder.capVideoDefinition);
        requestTag = Optional.fromNullable(builder.requestTag);
        withDebugInfo = builder.withDebugInfo;
        customer = Optional.fromNullable(builder.customer);
        fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
        returnProcessingMetadata = builder.returnProcessingMetadata;

    }

    /**
     * Mutable staging area filled by the parsers or by callers directly; unset references are null
     * and unset booleans false. Each build() call makes a new request from the fields' current
     * values, so reassigning a builder field afterwards does not change requests already built.
     */
    public static class Builder {
        public String playbackSessionTicket;
        public GetLivePlaybackUrlsV2DeviceInfo device;
        public GetLivePlaybackUrlsV2AdsInfo ads;
        public VideoQuality capVideoDefinition;
        public String requestTag;
        public boolean withDebugInfo;
        public GetLivePlaybackUrlsV2CustomerInfo customer;
        public String fulfillmentId;
        public boolean returnProcessingMetadata;

        public GetLivePlaybackUrlsV2Request build() {
            return new GetLivePlaybackUrlsV2Request(this);
        }
    }

    /**
     * Two requests are equal when all nine fields match; Optionals compare by content, so two
     * absent values match, and the booleans are compared after autoboxing.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetLivePlaybackUrlsV2Request)) {
            return false;
        }
        GetLivePlaybackUrlsV2Request that = (GetLivePlaybackUrlsV2Request)obj;
        return (Objects.equal(this.playbackSessionTicket, that.playbackSessionTicket) &&
                Objects.equal(this.device, that.device) &&
                Objects.equal(this.ads, that.ads) &&
                Objects.equal(this.capVideoDefinition, that.capVideoDefinition) &&
                Objects.equal(this.requestTag, that.requestTag) &&
                Objects.equal(this.withDebugInfo, that.withDebugInfo) &&
                Objects.equal(this.customer, that.customer) &&
                Objects.equal(this.fulfillmentId, that.fulfillmentId) &&
                Objects.equal(this.returnProcessingMetadata, that.returnProcessingMetadata));
    }

    /**
     * Hashes exactly the nine fields that equals compares, so equal requests get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                playbackSessionTicket,
                device,
                ads,
                capVideoDefinition,
                requestTag,
                withDebugInfo,
                customer,
                fulfillmentId,
                returnProcessingMetadata);
    }

    /**
     * Lists every field by name, absent Optionals included.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("playbackSessionTicket", playbackSessionTicket)
                .add("device", device)
                .add("ads", ads)
                .add("capVideoDefinition", capVideoDefinition)
                .add("requestTag", requestTag)
                .add("withDebugInfo", withDebugInfo)
                .add("customer", customer)
                .add("fulfillmentId", fulfillmentId)
                .add("returnProcessingMetadata", returnProcessingMetadata)
                .toString();
    }

    /**
     * Parser class to parse JSON data into a GetLivePlaybackUrlsV2Request.
     */
    public static class Parser extends JacksonJsonParserBase<GetLivePlaybackUrlsV2Request> {
        /**
         * Creates each sub-parser once per Parser, to be reused for every matching field of every
         * parse; the object sub-parsers all receive the same ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mGetLivePlaybackUrlsV2DeviceInfoParser = new GetLivePlaybackUrlsV2DeviceInfo.Parser(objectMapper);
            mGetLivePlaybackUrlsV2CustomerInfoParser = new GetLivePlaybackUrlsV2CustomerInfo.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            // Both string fields use the same StringParser singleton; requestTag only has its own
            // reference to it.
            mRequestTagParser = SimpleParsers.StringParser.INSTANCE;
            mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
            mGetLivePlaybackUrlsV2AdsInfoParser = new GetLivePlaybackUrlsV2AdsInfo.Parser(objectMapper);
        }
        private final GetLivePlaybackUrlsV2DeviceInfo.Parser mGetLivePlaybackUrlsV2DeviceInfoParser;
        private final GetLivePlaybackUrlsV2CustomerInfo.Parser mGetLivePlaybackUrlsV2CustomerInfoParser;
        private final SimpleParsers.StringParser mStringParser;
        private final SimpleParsers.StringParser mRequestTagParser;
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser;
        private final GetLivePlaybackUrlsV2AdsInfo.Parser mGetLivePlaybackUrlsV2AdsInfoParser;

        /**
         * Wraps the streaming parse in a trace; endTrace runs in finally, so the trace token is
         * closed even when parseInternal throws.
         */
        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2Request parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2Request:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Tree counterpart of the streaming parse, traced under a separate ParseTree name and
         * closed the same way.
         */
        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2Request parse(@Nonnull final JsonNode node) throws JsonContractException,
                IOException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLivePlaybackUrlsV2Request:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Fields may arrive in any order. A repeated key overwrites the earlier value because each
         * case simply reassigns its builder field, and missing keys keep the builder defaults.
         */
        @Nonnull
        private GetLivePlaybackUrlsV2Request parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's opening brace. This checks the current
            // token rather than advancing to it, so the caller has to call nextToken first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each turn reads one token, and the loop runs while isInsideObject accepts it.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Values are consumed by the sub-parsers or by skipChildren before the next turn,
                // so in practice only field names reach the switch; any other token is passed
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name onto its value, which is where every sub-parser
                // expects to start and what the null checks below inspect.
                parser.nextToken();
                final JsonToken fieldNameToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        // Example: "playbackSessionTicket": null stores null, which the
                        // constructor turns into Optional.absent(), the same result as leaving the
                        // key out.
                        case "playbackSessionTicket": {
                            final String parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            builder.playbackSessionTicket = parsedField;
                            break;
                        }

                        case "device": {
                            final GetLivePlaybackUrlsV2DeviceInfo parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mGetLivePlaybackUrlsV2DeviceInfoParser.parse(parser);
                            builder.device = parsedField;
                            break;
                        }

                        case "ads": {
                            final GetLivePlaybackUrlsV2AdsInfo parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mGetLivePlaybackUrlsV2AdsInfoParser.parse(parser);
                            builder.ads = parsedField;
                            break;
                        }

                        case "capVideoDefinition": {
                            // Null becomes absent; otherwise EnumParser turns the value into a
                            // VideoQuality constant.
                            final VideoQuality parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mVideoQualitySupportedParser.parse(parser);
                            builder.capVideoDefinition = parsedField;
                            break;
                        }

                        case "requestTag": {
                            final String parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mRequestTagParser.parse(parser);
                            builder.requestTag = parsedField;
                            break;
                        }

                        // A boolean has no absent state, so a JSON null counts as a contract
                        // breach. The throw lands in the catch below, is reported, and the field
                        // keeps false. Example: {"withDebugInfo": null, "requestTag": "t"} yields
                        // withDebugInfo false and requestTag Optional.of("t").
                        case "withDebugInfo": {
                            if (fieldNameToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field withDebugInfo can't be null");
                            }
                            final boolean parsedField = SimpleParsers.parsePrimitiveBoolean(parser);
                            builder.withDebugInfo = parsedField;
                            break;
                        }

                        case "customer": {
                            final GetLivePlaybackUrlsV2CustomerInfo parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mGetLivePlaybackUrlsV2CustomerInfoParser.parse(parser);
                            builder.customer = parsedField;
                            break;
                        }

                        case "fulfillmentId": {
                            final String parsedField = (fieldNameToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            builder.fulfillmentId = parsedField;
                            break;
                        }

                        case "returnProcessingMetadata": {
                            if (fieldNameToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field returnProcessingMetadata can't be null");
                            }
                            final boolean parsedField = SimpleParsers.parsePrimitiveBoolean(parser);
                            builder.returnProcessingMetadata = parsedField;
                            break;
                        }

                        // Unknown keys are tolerated. skipChildren jumps past an object or array
                        // value to its matching end and does nothing for a scalar, so the loop
                        // resumes at the next field name.
                        default:
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the failed value's opening token is still current, skipping its children
                    // keeps the loop aligned to the next field, instead of reading the failed
                    // value's inner fields as fields of this object. Only JsonContractException is
                    // caught here; IOException and JsonParseException end the whole parse.
                    parser.skipChildren();
                    // Report the failed field and keep parsing the rest.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2Request so we may drop" +
                                    " this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Fields that failed or were missing stay at their Builder defaults, so the result may
            // be partial.
            return builder.build();
        }

        /**
         * Tree parse with the same per-field rules as the streaming version. A non-object node is
         * rejected before any field is read.
         */
        @Nonnull
        private GetLivePlaybackUrlsV2Request parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // Validate format
            JsonParsingUtils.throwIfNotObject(node, "GetLivePlaybackUrlsV2Request");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNameNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "playbackSessionTicket": {
                            final String parsedField = (fieldNameNode.isNull()) ? null : mStringParser.parse(fieldNameNode);
                            builder.playbackSessionTicket = parsedField;
                            break;
                        }

                        case "device": {
                            final GetLivePlaybackUrlsV2DeviceInfo parsedField = (fieldNameNode.isNull()) ? null : mGetLivePlaybackUrlsV2DeviceInfoParser.parse(fieldNameNode);
                            builder.device = parsedField;
                            break;
                        }

                        case "ads": {
                            final GetLivePlaybackUrlsV2AdsInfo parsedField = (fieldNameNode.isNull()) ? null : mGetLivePlaybackUrlsV2AdsInfoParser.parse(fieldNameNode);
                            builder.ads = parsedField;
                            break;
                        }

                        case "capVideoDefinition": {
                            final VideoQuality parsedField = (fieldNameNode.isNull()) ? null : mVideoQualitySupportedParser.parse(fieldNameNode);
                            builder.capVideoDefinition = parsedField;
                            break;
                        }

                        case "requestTag": {
                            final String parsedField = (fieldNameNode.isNull()) ? null : mRequestTagParser.parse(fieldNameNode);
                            builder.requestTag = parsedField;
                            break;
                        }

                        // Same rule as the streaming case: null throws into the catch below, and
                        // the field stays false.
                        case "withDebugInfo": {
                            if (fieldNameNode.isNull()) {
                                throw new JsonContractException("primitive field withDebugInfo can't be null");
                            }
                            final boolean parsedField = SimpleParsers.parsePrimitiveBoolean(fieldNameNode);
                            builder.withDebugInfo = parsedField;
                            break;
                        }

                        case "customer": {
                            final GetLivePlaybackUrlsV2CustomerInfo parsedField = (fieldNameNode.isNull()) ? null : mGetLivePlaybackUrlsV2CustomerInfoParser.parse(fieldNameNode);
                            builder.customer = parsedField;
                            break;
                        }

                        case "fulfillmentId": {
                            final String parsedField = (fieldNameNode.isNull()) ? null : mStringParser.parse(fieldNameNode);
                            builder.fulfillmentId = parsedField;
                            break;
                        }

                        case "returnProcessingMetadata": {
                            if (fieldNameNode.isNull()) {
                                throw new JsonContractException("primitive field returnProcessingMetadata can't be null");
                            }
                            final boolean parsedField = SimpleParsers.parsePrimitiveBoolean(fieldNameNode);
                            builder.returnProcessingMetadata = parsedField;
                            break;
                        }

                        // Unknown keys need no skipping here, because the tree is already built
                        // and no stream position has to be kept in step.
                        default:
                    }
                } catch (final JsonContractException e) {
                    // Report the failed field and keep parsing the rest.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2Request so we may drop" +
                                    " this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // As on the streaming path, the request holds whichever fields parsed successfully.
            return builder.build();
        }
    }
}
