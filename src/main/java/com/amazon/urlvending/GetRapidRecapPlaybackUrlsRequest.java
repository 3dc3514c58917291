/*
 * Represents a rapid-recap playback URL request as an immutable value and reads it from JSON. Both
 * parse paths, the in-memory tree and the streaming token reader, fill a mutable Builder one field
 * at a time and then call build(). The private constructor wraps each nullable reference in
 * Optional, so a missing field and an explicit JSON null give the same absent result. Each public
 * parse call is bracketed by a trace record on ServiceTypesProxy. A field that breaks its JSON
 * contract is reported there and left unset, and parsing carries on with the remaining fields.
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
 * Instances come only from Builder.build() because the constructor is private, and every field is
 * final, so equality and hashing stay stable after construction.
 */
public class GetRapidRecapPlaybackUrlsRequest {
    
    @Nonnull
    public final Optional<RapidRecapPlaybackUrlsDevice> device;
    
    @Nonnull
    public final Optional<String> fulfillmentId;
    
    @Nonnull
    public final Optional<VideoQuality> capVideoDefinition;
    /**
     * Defaults to false when the JSON omits the field, because the Builder's boolean starts false;
     * the parsers report an explicit null as a contract error instead of storing it.
     */
    public final boolean withDebugInfo;
    
    @Nonnull
    public final Optional<String> requestTag;
    public final boolean withMetadata;
    
    @Nonnull
    public final Optional<RapidRecapPlaybackUrlsCustomer> customer;
    
    @Nonnull
    public final Optional<String> playbackSessionTicket;
    
    private GetRapidRecapPlaybackUrlsRequest( Builder builder )
    {
        this.device = Optional.fromNullable(builder.device);
        this.fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
        this.capVideoDefinition = Optional.fromNullable(builder.capVideoDefinition);
        this.withDebugInfo = builder.withDebugInfo;
        this.requestTag = Optional.fromNullable(builder.requestTag);
        this.withMetadata = builder.withMetadata;
        this.customer = Optional.fromNullable(builder.customer);
        this.playbackSessionTicket = Optional.fromNullable(builder.playbackSessionTicket);
    }
    
    @Override
    public boolean equals( Object o )
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetRapidRecapPlaybackUrlsRequest)) {
            return false;
        }
        GetRapidRecapPlaybackUrlsRequest rhs = (GetRapidRecapPlaybackUrlsRequest) o;
        // Compares all eight fields; absent equals absent, so two requests that both lack
        // requestTag still match on that field, and the booleans are compared after autoboxing.
        return Objects.equal(device, rhs.device)
               && Objects.equal(fulfillmentId, rhs.fulfillmentId)
               && Objects.equal(capVideoDefinition, rhs.capVideoDefinition)
               && Objects.equal(withDebugInfo, rhs.withDebugInfo)
               && Objects.equal(requestTag, rhs.requestTag)
               && Objects.equal(withMetadata, rhs.withMetadata)
               && Objects.equal(customer, rhs.customer)
               && Objects.equal(playbackSessionTicket, rhs.playbackSessionTicket);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same eight fields that equals compares, which keeps the equals/hashCode
        // contract; a new field must be added to equals, hashCode and toString together.
        return Objects.hashCode(device, fulfillmentId, capVideoDefinition, withDebugInfo, requestTag, withMetadata, customer, playbackSessionTicket);
    }
    
    @Override
    public String toString()
    {
        // Guava's Optional prints as Optional.absent() or Optional.of(value), so the output shows
        // which fields were supplied.
        return MoreObjects.toStringHelper(this)
                           .add("device", device)
                           .add("fulfillmentId", fulfillmentId)
                           .add("capVideoDefinition", capVideoDefinition)
                           .add("withDebugInfo", withDebugInfo)
                           .add("requestTag", requestTag)
                           .add("withMetadata", withMetadata)
                           .add("customer", customer)
                           .add("playbackSessionTicket", playbackSessionTicket).toString();
    }
    
    /**
     * Plain mutable holder with no validation: unset references stay null and booleans stay false,
     * and each call to build() creates a new request from the current field values.
     */
    public static class Builder
    {
        public RapidRecapPlaybackUrlsDevice device;
        public String fulfillmentId;
        public VideoQuality capVideoDefinition;
        public boolean withDebugInfo;
        public String requestTag;
        public boolean withMetadata;
        public RapidRecapPlaybackUrlsCustomer customer;
        public String playbackSessionTicket;
        
        public GetRapidRecapPlaybackUrlsRequest build()
        {
            return new GetRapidRecapPlaybackUrlsRequest(this);
        }
    }
    
    /**
     * Holds one parser per nested type, created once and reused for every field and every call.
     */
    public static class Parser extends JacksonJsonParserBase<GetRapidRecapPlaybackUrlsRequest>
    {
        
        private final RapidRecapPlaybackUrlsDevice.Parser mRapidRecapPlaybackUrlsDeviceParser;
        
        /**
         * The same shared StringParser instance that is also used for requestTag; here it reads
         * fulfillmentId and playbackSessionTicket.
         */
        private final SimpleParsers.StringParser mStringParser;
        
        private final EnumParser<VideoQuality> mVideoQualitySupportedParser;
        
        private final SimpleParsers.StringParser mRequestTagParser;
        
        private final RapidRecapPlaybackUrlsCustomer.Parser mRapidRecapPlaybackUrlsCustomerParser;
        
        /**
         * The nested device and customer parsers receive the same ObjectMapper as this parser.
         */
        public Parser( @Nonnull ObjectMapper objectMapper )
        {
            super(objectMapper);
            mRapidRecapPlaybackUrlsDeviceParser = new RapidRecapPlaybackUrlsDevice.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mVideoQualitySupportedParser = EnumParser.newParser(VideoQuality.class);
            mRequestTagParser = SimpleParsers.StringParser.INSTANCE;
            mRapidRecapPlaybackUrlsCustomerParser = new RapidRecapPlaybackUrlsCustomer.Parser(objectMapper);
        }
        
        @Nonnull
        @Override
        public GetRapidRecapPlaybackUrlsRequest parse( @Nonnull JsonNode tree ) throws IOException, JsonContractException
        {
            ServiceTypesProxy client = ServiceTypesProxy.getInstance();
            // endTrace sits in finally, so the trace record is closed even when parsing throws.
            Object record = client.beginTrace("GetRapidRecapPlaybackUrlsRequest:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                client.endTrace(record);
            }
        }
        
        @Nonnull
        @Override
        public GetRapidRecapPlaybackUrlsRequest parse( @Nonnull JsonParser parser ) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy client = ServiceTypesProxy.getInstance();
            // Uses a different trace label from the tree path, which lets the two entry points be
            // told apart.
            Object record = client.beginTrace("GetRapidRecapPlaybackUrlsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                client.endTrace(record);
            }
        }
        
        @Nonnull
        private GetRapidRecapPlaybackUrlsRequest parseInternal( @Nonnull JsonNode tree ) throws IOException, JsonContractException
        {
            // The object check runs before any field is read, so a scalar or array tree never
            // reaches the field loop.
            JsonParsingUtils.throwIfNotObject(tree, "GetRapidRecapPlaybackUrlsRequest");
            Iterator< String > fieldNames = tree.fieldNames();
            Builder output = new Builder();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldValue = tree.get(fieldName);
                try {
                    // There is no default branch: unknown field names are ignored, and because the
                    // tree is already in memory nothing needs to be skipped.
                    switch (fieldName) {
                        case "device":
                            // An explicit JSON null is stored as null and becomes
                            // Optional.absent() in the constructor, the same result as leaving the
                            // field out.
                            output.device = fieldValue.isNull() ? null : mRapidRecapPlaybackUrlsDeviceParser.parse(fieldValue);
                            break;
                        case "fulfillmentId":
                            output.fulfillmentId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "capVideoDefinition":
                            output.capVideoDefinition = fieldValue.isNull() ? null : mVideoQualitySupportedParser.parse(fieldValue);
                            break;
                        case "withDebugInfo":
                            // A primitive boolean can't hold null, so {"withDebugInfo":null}
                            // throws here; the catch below logs it and the field stays false.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field withDebugInfo can't be null");
                            }
                            output.withDebugInfo = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            break;
                        case "requestTag":
                            output.requestTag = fieldValue.isNull() ? null : mRequestTagParser.parse(fieldValue);
                            break;
                        case "withMetadata":
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field withMetadata can't be null");
                            }
                            output.withMetadata = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            break;
                        case "customer":
                            output.customer = fieldValue.isNull() ? null : mRapidRecapPlaybackUrlsCustomerParser.parse(fieldValue);
                            break;
                        case "playbackSessionTicket":
                            output.playbackSessionTicket = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetRapidRecapPlaybackUrlsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds even when some fields failed, so callers must expect absent Optionals in
            // place of rejected values.
            return output.build();
        }
        
        @Nonnull
        private GetRapidRecapPlaybackUrlsRequest parseInternal( @Nonnull JsonParser parser ) throws IOException, JsonParseException, JsonContractException
        {
            Builder output = new Builder();
            // Precondition: the parser must already sit on the object's START_OBJECT token, not
            // before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Walks the object token by token until isInsideObject rejects a token, which ends the
            // loop.
            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Only FIELD_NAME tokens start a field; any other token reached at this level is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Moves onto the value token so that the null check and each nested parser start
                // at the field's value.
                parser.nextToken();
                JsonToken valueToken = parser.getCurrentToken();
                try {
                    // When a name appears more than once in the stream, the later value overwrites
                    // the earlier one in the builder.
                    switch (fieldName) {
                        case "device":
                            // As in the tree path, VALUE_NULL leaves the field null, and it
                            // becomes absent at construction.
                            output.device = valueToken == JsonToken.VALUE_NULL ? null : mRapidRecapPlaybackUrlsDeviceParser.parse(parser);
                            break;
                        case "fulfillmentId":
                            output.fulfillmentId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "capVideoDefinition":
                            output.capVideoDefinition = valueToken == JsonToken.VALUE_NULL ? null : mVideoQualitySupportedParser.parse(parser);
                            break;
                        case "withDebugInfo":
                            // Rejects null for the primitive flag; the exception is logged below
                            // and withDebugInfo keeps its prior value, false unless set earlier.
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field withDebugInfo can't be null");
                            }
                            output.withDebugInfo = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "requestTag":
                            output.requestTag = valueToken == JsonToken.VALUE_NULL ? null : mRequestTagParser.parse(parser);
                            break;
                        case "withMetadata":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field withMetadata can't be null");
                            }
                            output.withMetadata = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "customer":
                            output.customer = valueToken == JsonToken.VALUE_NULL ? null : mRapidRecapPlaybackUrlsCustomerParser.parse(parser);
                            break;
                        case "playbackSessionTicket":
                            output.playbackSessionTicket = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // For an unknown field whose value is an object or array, skipChildren
                            // consumes the whole nested structure, so the next nextToken lands on
                            // the following field; without it, nested field names would be read as
                            // top-level fields. For a scalar value it does nothing.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // After the report, the loop resumes from wherever the failed nested parser
                    // left the stream.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetRapidRecapPlaybackUrlsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns whatever fields were read successfully; any field that was missing or
            // rejected comes out absent, or false for the two flags.
            return output.build();
        }
    }
}
