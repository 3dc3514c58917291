/*
 * Turns the JSON request body of the GetFeaturePlaybackUrls call into an immutable value object
 * with seven optional fields, from either a parsed JsonNode tree or a streaming JsonParser. Both
 * paths of the nested Parser fill the same mutable Builder one key at a time, handing each known
 * key to a child parser and ignoring unknown keys. A key whose value is JSON null, is absent, or
 * fails with JsonContractException ends up as an absent Optional instead of failing the whole
 * request. Builder.build then wraps each field with Optional.fromNullable. Both parse entry points
 * wrap the work in a ServiceTypesProxy trace.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The request for the GetFeaturePlaybackUrls operation
 */
public class GetFeaturePlaybackUrlsRequest {

    /**
     * Each field is absent when its key was missing, was JSON null, or was logged as unparseable.
     * It is present only when a child parser returned a value, so callers must check isPresent
     * rather than assume required data arrived.
     */
    public final Optional<PlayerAdParams> playerAdParams;
    public final Optional<Customer> customer;
    public final Optional<String> playbackSessionTicket;
    public final Optional<Device> device;
    public final Optional<PlaybackCustomizations> playbackCustomizations;
    public final Optional<String> requestTag;
    public final Optional<Boolean> withDebugInfo;

    /**
     * Only Builder.build reaches this constructor. It captures the builder's current references,
     * so setting builder fields after build does not change this instance.
     */
    private GetFeaturePlaybackUrlsRequest(final Builder builder) {
        this.playerAdParams = Optional.fromNullable(builder.playerAdParams);
        this.customer = Optional.fromNullable(builder.customer);
        this.playbackSessionTicket = Optional.fromNullable(builder.playbackSessionTicket);
        this.device = Optional.fromNullable(builder.device);
        this.playbackCustomizations = Optional.fromNullable(builder.playbackCustomizations);
        this.requestTag = Optional.fromNullable(builder.requestTag);
        this.withDebugInfo = Optional.fromNullable(builder.withDebugInfo);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetFeaturePlaybackUrlsRequest)) {
            return false;
        }

        final GetFeaturePlaybackUrlsRequest other = (GetFeaturePlaybackUrlsRequest) obj;

        // Compares all seven Optionals by content. For example, two requests that differ only in
        // requestTag being "a" versus absent are unequal, and hashCode below uses the same seven
        // fields so the two stay consistent.
        return Objects.equal(this.playerAdParams, other.playerAdParams) &&
                Objects.equal(this.customer, other.customer) &&
                Objects.equal(this.playbackSessionTicket, other.playbackSessionTicket) &&
                Objects.equal(this.device, other.device) &&
                Objects.equal(this.playbackCustomizations, other.playbackCustomizations) &&
                Objects.equal(this.requestTag, other.requestTag) &&
                Objects.equal(this.withDebugInfo, other.withDebugInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.playerAdParams,
                this.customer,
                this.playbackSessionTicket,
                this.device,
                this.playbackCustomizations,
                this.requestTag,
                this.withDebugInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("playerAdParams", this.playerAdParams)
                .add("customer", this.customer)
                .add("playbackSessionTicket", this.playbackSessionTicket)
                .add("device", this.device)
                .add("playbackCustomizations", this.playbackCustomizations)
                .add("requestTag", this.requestTag)
                .add("withDebugInfo", this.withDebugInfo)
                .toString();
    }

    /**
     * JSON parser for the GetFeaturePlaybackUrls request
     */
    public static class Parser extends JacksonJsonParserBase<GetFeaturePlaybackUrlsRequest> {

        /**
         * Child parsers are built once per Parser and reused for every key and every request this
         * Parser handles. Object-typed ones share the ObjectMapper passed to the constructor.
         */
        private final PlayerAdParams.Parser mPlayerAdParamsParser;
        private final Device.Parser mDeviceParser;
        private final PlaybackCustomizations.Parser mPlaybackCustomizationsParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final Customer.Parser mCustomerParser;
        private final SimpleParsers.StringParser mStringParser;
        private final SimpleParsers.StringParser mRequestTagParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mPlayerAdParamsParser = new PlayerAdParams.Parser(objectMapper);
            this.mDeviceParser = new Device.Parser(objectMapper);
            this.mPlaybackCustomizationsParser = new PlaybackCustomizations.Parser(objectMapper);
            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mCustomerParser = new Customer.Parser(objectMapper);
            // Both string fields use the shared StringParser singleton, so playbackSessionTicket
            // and requestTag are parsed identically.
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mRequestTagParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull GetFeaturePlaybackUrlsRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it is closed even when parsing throws IOException or
            // JsonContractException.
            final Object ticket = serviceTypesProxy.beginTrace("GetFeaturePlaybackUrlsRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(ticket);
            }
        }

        @Override
        public @Nonnull GetFeaturePlaybackUrlsRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object ticket = serviceTypesProxy.beginTrace("GetFeaturePlaybackUrlsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(ticket);
            }
        }

        private @Nonnull GetFeaturePlaybackUrlsRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object root is rejected before any field is read. Per-field recovery below
            // applies only once the root is known to be an object.
            JsonParsingUtils.throwIfNotObject(node, "GetFeaturePlaybackUrlsRequest");

            final Builder builder = new Builder();
            final Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String key = fields.next();
                final JsonNode childNode = node.get(key);
                try {
                    // The match is on the exact, case-sensitive key. "RequestTag" falls to default
                    // and is ignored like any other unknown key.
                    switch (key) {
                        case "playerAdParams":
                            // An explicit JSON null short-circuits to null without calling the
                            // child parser, which keeps the field absent rather than risking a
                            // contract error.
                            builder.playerAdParams = childNode.isNull() ? null : mPlayerAdParamsParser.parse(childNode);
                            break;
                        case "customer":
                            builder.customer = childNode.isNull() ? null : mCustomerParser.parse(childNode);
                            break;
                        case "playbackSessionTicket":
                            builder.playbackSessionTicket = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "device":
                            builder.device = childNode.isNull() ? null : mDeviceParser.parse(childNode);
                            break;
                        case "playbackCustomizations":
                            builder.playbackCustomizations = childNode.isNull() ? null : mPlaybackCustomizationsParser.parse(childNode);
                            break;
                        case "requestTag":
                            builder.requestTag = childNode.isNull() ? null : mRequestTagParser.parse(childNode);
                            break;
                        case "withDebugInfo":
                            builder.withDebugInfo = childNode.isNull() ? null : mBooleanParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only this one key is dropped, and the builder keeps whatever it already held
                    // for it, normally null. The loop then moves to the next key, so one bad field
                    // such as "withDebugInfo": "yes" still yields a request with the other fields
                    // set. IOException is not caught and aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing GetFeaturePlaybackUrlsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        private @Nonnull GetFeaturePlaybackUrlsRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The streaming path requires the caller to have already advanced the parser onto the
            // object's START_OBJECT token. It does not call nextToken first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                // Each pass reads the next token at object depth. The loop stops at the first
                // token that isInsideObject rejects, which ends the object.
                final JsonToken currentToken = parser.nextToken();
                if (!JsonValidator.isInsideObject(currentToken)) {
                    break;
                }

                // Tokens other than FIELD_NAME at this depth are passed over without effect.
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    // Moves from the field name onto its value, so the child parser or
                    // skipChildren starts at the value's first token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch (key) {
                            case "playerAdParams":
                                builder.playerAdParams = (token == JsonToken.VALUE_NULL) ? null : mPlayerAdParamsParser.parse(parser);
                                // The continue statement applies to the enclosing while loop, so
                                // known keys bypass the skipChildren below. The loop needs each
                                // child parser to leave the cursor on its value's last token so
                                // that the next nextToken lands on the following field name or the
                                // closing brace. If a key appears twice, the later value
                                // overwrites the earlier one.
                                continue;
                            case "customer":
                                builder.customer = (token == JsonToken.VALUE_NULL) ? null : mCustomerParser.parse(parser);
                                continue;
                            case "playbackSessionTicket":
                                builder.playbackSessionTicket = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                                continue;
                            case "device":
                                builder.device = (token == JsonToken.VALUE_NULL) ? null : mDeviceParser.parse(parser);
                                continue;
                            case "playbackCustomizations":
                                builder.playbackCustomizations = (token == JsonToken.VALUE_NULL) ? null : mPlaybackCustomizationsParser.parse(parser);
                                continue;
                            case "requestTag":
                                builder.requestTag = (token == JsonToken.VALUE_NULL) ? null : mRequestTagParser.parse(parser);
                                continue;
                            case "withDebugInfo":
                                builder.withDebugInfo = (token == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(parser);
                                continue;
                            default:
                                // For an unknown key such as "extra": [1, 2], the cursor sits on
                                // START_ARRAY, and skipChildren jumps to the matching END_ARRAY.
                                // For a scalar value skipChildren does nothing, and the next
                                // nextToken simply moves past it.
                                break;
                        }
                        // Unknown field: skip its value
                        parser.skipChildren();
                    } catch (final JsonContractException e) {
                    // Skipping here tries to move the cursor past the failed value before the loop
                    // reads on. The failure is then logged with its key, and parsing continues as
                    // in the tree path.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing GetFeaturePlaybackUrlsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // A JSON object with no known keys, such as {}, still builds a request in which all
            // seven fields are absent.
            return builder.build();
        }
    }

    /**
     * The mutable holder that both parse paths write into. Leaving a field null means absent after
     * build, and build may be called more than once to create separate request objects.
     */
    public static class Builder {

        public PlayerAdParams playerAdParams;
        public Customer customer;
        public String playbackSessionTicket;
        public Device device;
        public PlaybackCustomizations playbackCustomizations;
        public String requestTag;
        public Boolean withDebugInfo;

        public GetFeaturePlaybackUrlsRequest build() {
            return new GetFeaturePlaybackUrlsRequest(this);
        }
    }
}
