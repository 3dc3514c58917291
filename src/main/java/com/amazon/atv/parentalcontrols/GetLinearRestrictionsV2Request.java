/*
 * Holds the inputs of a linear restrictions lookup: a channel id, a start and end time, a locale,
 * an optional customer timezone and PIN proof, and an excludeViewingRestrictions flag. The geo
 * token and client details are set through the inherited builder fields. Instances are immutable
 * and can only be made through Builder.build(), whose constructor rejects a null locale, channel
 * id or time. Parser fills a Builder from JSON, either from a parsed tree or from a streaming
 * JsonParser. It reports and skips fields that break the contract, then checks the required fields
 * before building. equals and hashCode include the parent's state, so two requests match only if
 * their inherited fields match too.
 */
package com.amazon.atv.parentalcontrols;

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
 * Immutable value created only through Builder. Its required fields are never null after
 * construction. The two optional strings are held as Guava Optional, so an unset value reads as
 * Optional.absent() rather than null.
 */
public class GetLinearRestrictionsV2Request extends GeoCustomerWithClientDetailsRequest {
    public final String locale;
    /**
     * This is a primitive, so a request parsed without this key, or with a value that failed to
     * parse, carries false.
     */
    public final boolean excludeViewingRestrictions;
    public final Optional<String> customerTimezone;
    public final Long endTime;
    public final String channelId;
    public final Long startTime;
    public final Optional<String> pinProof;

    /**
     * Non-public constructor to force construction through Builder objects.
     */
    private GetLinearRestrictionsV2Request(@Nonnull final Builder builder) {
        // Hands the inherited builder fields, such as geoToken and client, to the parent
        // constructor before this class reads its own fields.
        super(builder);

        // Preconditions.checkNotNull throws NullPointerException with the given message. So
        // building without locale, endTime, channelId or startTime fails here even when Builder is
        // filled by hand and never goes through Parser's checks.
        this.locale = Preconditions.checkNotNull(builder.locale, "Unexpected null field: locale");
        this.excludeViewingRestrictions = builder.excludeViewingRestrictions;
        // fromNullable maps a null builder value to Optional.absent(), so customerTimezone and
        // pinProof may be left unset.
        this.customerTimezone = Optional.fromNullable(builder.customerTimezone);
        this.endTime = Preconditions.checkNotNull(builder.endTime, "Unexpected null field: endTime");
        this.channelId = Preconditions.checkNotNull(builder.channelId, "Unexpected null field: channelId");
        this.startTime = Preconditions.checkNotNull(builder.startTime, "Unexpected null field: startTime");
        this.pinProof = Optional.fromNullable(builder.pinProof);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetLinearRestrictionsV2Request)) {
            return false;
        }
        GetLinearRestrictionsV2Request O = (GetLinearRestrictionsV2Request) other;
        // super.equals runs first, so the inherited geo and client state must also match.
        // Objects.equal then compares the Optional and boxed Long fields by value.
        return super.equals(other) &&
                Objects.equal(this.locale, O.locale) &&
                Objects.equal(this.excludeViewingRestrictions, O.excludeViewingRestrictions) &&
                Objects.equal(this.customerTimezone, O.customerTimezone) &&
                Objects.equal(this.endTime, O.endTime) &&
                Objects.equal(this.channelId, O.channelId) &&
                Objects.equal(this.startTime, O.startTime) &&
                Objects.equal(this.pinProof, O.pinProof);
    }

    @Override
    public int hashCode() {
        // Includes super.hashCode() so the hash stays consistent with equals, which also compares
        // inherited state.
        return Objects.hashCode(
                super.hashCode(),
                this.locale,
                this.excludeViewingRestrictions,
                this.customerTimezone,
                this.endTime,
                this.channelId,
                this.startTime,
                this.pinProof);
    }

    @Override
    public String toString() {
        // Lists the seven fields declared in this class. Optional fields print as Optional.of(...)
        // or Optional.absent().
        return MoreObjects.toStringHelper(this)
                .add("locale", this.locale)
                .add("excludeViewingRestrictions", this.excludeViewingRestrictions)
                .add("customerTimezone", this.customerTimezone)
                .add("endTime", this.endTime)
                .add("channelId", this.channelId)
                .add("startTime", this.startTime)
                .add("pinProof", this.pinProof)
                .toString();
    }

    /**
     * Both parse entry points, tree and streaming, follow the same rules. A JSON null leaves a
     * field unset, and a JsonContractException on one field is reported while parsing goes on.
     * Required fields are checked once every key has been read.
     */
    public static class Parser extends JacksonJsonParserBase<GetLinearRestrictionsV2Request> {

        private final ClientDetails.Parser mClientDetailsParser;
        /**
         * All string fields share StringParser.INSTANCE, and mepochMilliParser reads both
         * startTime and endTime. They are kept as separate fields per kind of value.
         */
        private final SimpleParsers.StringParser mlocaleParser;
        private final SimpleParsers.StringParser mcurrentTimezoneParser;
        private final SimpleParsers.LongParser mepochMilliParser;
        private final SimpleParsers.StringParser midentifierParser;
        private final SimpleParsers.StringParser mpinProofParser;
        private final SimpleParsers.StringParser mgeoTokenParser;
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            // The nested client object gets its own ClientDetails parser, built from the same
            // mapper.
            this.mClientDetailsParser = new ClientDetails.Parser(mapper);
            this.mlocaleParser = SimpleParsers.StringParser.INSTANCE;
            this.mcurrentTimezoneParser = SimpleParsers.StringParser.INSTANCE;
            this.mepochMilliParser = SimpleParsers.LongParser.INSTANCE;
            this.midentifierParser = SimpleParsers.StringParser.INSTANCE;
            this.mpinProofParser = SimpleParsers.StringParser.INSTANCE;
            this.mgeoTokenParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetLinearRestrictionsV2Request parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is closed in finally, so the trace ends whether
            // parseInternal returns or throws.
            final Object token = proxy.beginTrace("GetLinearRestrictionsV2Request:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetLinearRestrictionsV2Request parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing pattern as the tree overload, under a separate trace name so streaming
            // and tree parses can be told apart.
            final Object token = proxy.beginTrace("GetLinearRestrictionsV2Request:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private GetLinearRestrictionsV2Request parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects input that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, GetLinearRestrictionsV2Request.class.getSimpleName());
            final GetLinearRestrictionsV2Request.Builder builder = new GetLinearRestrictionsV2Request.Builder();

            // Keys not named in the switch are ignored, since it has no default case.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode field = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "locale":
                            // A JSON null assigns null, the same as an absent key. Required fields
                            // given as null are therefore caught by the checks after the loop.
                            builder.locale = field.isNull() ? null : this.mlocaleParser.parse(field);
                            break;
                        case "geoToken":
                            builder.geoToken = field.isNull() ? null : this.mgeoTokenParser.parse(field);
                            break;
                        case "client":
                            builder.client = field.isNull() ? null : this.mClientDetailsParser.parse(field);
                            break;
                        case "excludeViewingRestrictions":
                            if (field.isNull()) {
                                // The throw is caught just below and only reported, so a null flag
                                // leaves excludeViewingRestrictions at false.
                                throw new JsonContractException("primitive field excludeViewingRestrictions can't be null");
                            } else {
                                builder.excludeViewingRestrictions = SimpleParsers.parsePrimitiveBoolean(field);
                            }
                            break;
                        case "customerTimezone":
                            builder.customerTimezone = field.isNull() ? null : this.mcurrentTimezoneParser.parse(field);
                            break;
                        case "endTime":
                            builder.endTime = field.isNull() ? null : this.mepochMilliParser.parse(field);
                            break;
                        case "channelId":
                            builder.channelId = field.isNull() ? null : this.midentifierParser.parse(field);
                            break;
                        case "startTime":
                            builder.startTime = field.isNull() ? null : this.mepochMilliParser.parse(field);
                            break;
                        case "pinProof":
                            builder.pinProof = field.isNull() ? null : this.mpinProofParser.parse(field);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Catching per field lets one bad value be logged through ServiceTypesProxy
                    // without losing the rest. The builder field keeps whatever it held before, so
                    // a required field that failed is then caught by the null checks below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + GetLinearRestrictionsV2Request.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required checks run only after the loop because keys may arrive in any order.
            // pinProof, customerTimezone and excludeViewingRestrictions are not checked. The
            // constructor's Preconditions also reject four of these fields, but geoToken and
            // client are checked here.
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            return builder.build();
        }

        @Nonnull
        private GetLinearRestrictionsV2Request parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GetLinearRestrictionsV2Request.Builder builder = new GetLinearRestrictionsV2Request.Builder();

            // The caller must have the parser positioned on the object's START_OBJECT token. The
            // loop then reads tokens for as long as JsonValidator.isInsideObject accepts them.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken nextToken = JsonToken.NOT_AVAILABLE;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                // Only FIELD_NAME tokens start a field. After the name is read, the parser is
                // advanced once so nextToken holds the value's first token, for example
                // VALUE_NULL, VALUE_STRING, or START_OBJECT for client.
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    nextToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "locale":
                                // A repeated key overwrites the earlier builder value, so
                                // {"locale":"a","locale":"b"} yields locale b, unless the later
                                // value fails to parse.
                                builder.locale = nextToken == JsonToken.VALUE_NULL ? null : this.mlocaleParser.parse(parser);
                                break;
                            case "geoToken":
                                builder.geoToken = nextToken == JsonToken.VALUE_NULL ? null : this.mgeoTokenParser.parse(parser);
                                break;
                            case "client":
                                builder.client = nextToken == JsonToken.VALUE_NULL ? null : this.mClientDetailsParser.parse(parser);
                                break;
                            case "excludeViewingRestrictions":
                                if (nextToken == JsonToken.VALUE_NULL) {
                                    // The throw is caught below and only reported, so the flag
                                    // keeps its earlier value, which is false unless a previous
                                    // occurrence of the key set it.
                                    throw new JsonContractException("primitive field excludeViewingRestrictions can't be null");
                                } else {
                                    builder.excludeViewingRestrictions = SimpleParsers.parsePrimitiveBoolean(parser);
                                }
                                break;
                            case "customerTimezone":
                                builder.customerTimezone = nextToken == JsonToken.VALUE_NULL ? null : this.mcurrentTimezoneParser.parse(parser);
                                break;
                            case "endTime":
                                builder.endTime = nextToken == JsonToken.VALUE_NULL ? null : this.mepochMilliParser.parse(parser);
                                break;
                            case "channelId":
                                builder.channelId = nextToken == JsonToken.VALUE_NULL ? null : this.midentifierParser.parse(parser);
                                break;
                            case "startTime":
                                builder.startTime = nextToken == JsonToken.VALUE_NULL ? null : this.mepochMilliParser.parse(parser);
                                break;
                            case "pinProof":
                                builder.pinProof = nextToken == JsonToken.VALUE_NULL ? null : this.mpinProofParser.parse(parser);
                                break;
                            default:
                                // skipChildren moves past the nested object or array of an unknown
                                // key, so its inner FIELD_NAME tokens are not mistaken for this
                                // object's keys. For a scalar value it does nothing.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + GetLinearRestrictionsV2Request.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required checks as the tree path, so both entry points accept and reject the
            // same inputs.
            JsonParsingUtils.checkNotNull(builder.locale, this, "locale");
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.client, this, "client");
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            return builder.build();
        }
    }


    /**
     * Mutable holder filled by Parser, or directly by callers. geoToken and client come from the
     * parent builder. Each build() call makes a new request from the current values, so the
     * builder can be reused.
     */
    public static class Builder extends GeoCustomerWithClientDetailsRequest.Builder {
        public String locale;
        /**
         * Defaults to false when never assigned.
         */
        public boolean excludeViewingRestrictions;
        public String customerTimezone;
        public Long endTime;
        public String channelId;
        public Long startTime;
        public String pinProof;

        public GetLinearRestrictionsV2Request build() {
            return new GetLinearRestrictionsV2Request(this);
        }
    }

}
