/*
 * Represents one URL vending request as an immutable value and reads it from JSON. Callers set the
 * public fields of Builder and call build. The constructor wraps each nullable reference in a
 * Guava Optional and copies the three booleans as they are, so unset booleans are false. Parser
 * has two entry points, one for a JsonNode tree and one for a streaming JsonParser. Each opens a
 * trace span around its parseInternal, and both map the same ten member names onto a fresh
 * Builder. Asset, customer, device and consumption type values go to child parsers that are built
 * once per Parser and reused on every call.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.ConsumptionType;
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
 * Instances do not change after construction. Absent reference fields are Optional.absent rather
 * than null, so readers test isPresent and never check for null.
 */
public class UrlVendingRequestV2 {

    public final Optional<String> sessionId;
    public final Optional<String> videoServiceProviderId;
    public final Optional<Device> device;
    /**
     * A primitive cannot be absent. A missing member, a member that failed to parse and an
     * explicit false all leave this false, and they cannot be told apart.
     */
    public final boolean masterSessionFulfillment;
    public final Optional<ConsumptionType> consumptionType;
    public final Optional<Customer> customer;
    public final Optional<String> fulfillmentId;
    public final boolean withDebInfo;
    public final boolean disableHoldbacks;
    public final Optional<Asset> asset;

    /**
     * Takes the builder's field values at this moment. Later writes to the same Builder do not
     * reach this instance, but nested objects such as Device are shared references, not copies.
     */
    private UrlVendingRequestV2(final Builder builder) {
        this.sessionId = Optional.fromNullable(builder.sessionId);
        this.videoServiceProviderId = Optional.fromNullable(builder.videoServiceProviderId);
        this.device = Optional.fromNullable(builder.device);
        this.masterSessionFulfillment = builder.masterSessionFulfillment;
        this.consumptionType = Optional.fromNullable(builder.consumptionType);
        this.customer = Optional.fromNullable(builder.customer);
        this.fulfillmentId = Optional.fromNullable(builder.fulfillmentId);
        this.withDebInfo = builder.withDebInfo;
        this.disableHoldbacks = builder.disableHoldbacks;
        this.asset = Optional.fromNullable(builder.asset);
    }

    /**
     * Compares all ten fields. Two Optionals are equal when both are absent or both hold equal
     * values. The booleans are boxed for the comparison. A subclass instance also passes the
     * instanceof test.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UrlVendingRequestV2)) {
            return false;
        }
        final UrlVendingRequestV2 other = (UrlVendingRequestV2) o;
        return Objects.equal(this.sessionId, other.sessionId)
            && Objects.equal(this.videoServiceProviderId, other.videoServiceProviderId)
            && Objects.equal(this.device, other.device)
            && Objects.equal(this.masterSessionFulfillment, other.masterSessionFulfillment)
            && Objects.equal(this.consumptionType, other.consumptionType)
            && Objects.equal(this.customer, other.customer)
            && Objects.equal(this.fulfillmentId, other.fulfillmentId)
            && Objects.equal(this.withDebInfo, other.withDebInfo)
            && Objects.equal(this.disableHoldbacks, other.disableHoldbacks)
            && Objects.equal(this.asset, other.asset);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal requests get equal hashes. Add any
     * new field to equals, hashCode and toString together.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                   this.sessionId,
                   this.videoServiceProviderId,
                   this.device,
                   this.masterSessionFulfillment,
                   this.consumptionType,
                   this.customer,
                   this.fulfillmentId,
                   this.withDebInfo,
                   this.disableHoldbacks,
                   this.asset);
    }

    /**
     * Absent fields print as Optional.absent() rather than being left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("sessionId", this.sessionId)
            .add("videoServiceProviderId", this.videoServiceProviderId)
            .add("device", this.device)
            .add("masterSessionFulfillment", this.masterSessionFulfillment)
            .add("consumptionType", this.consumptionType)
            .add("customer", this.customer)
            .add("fulfillmentId", this.fulfillmentId)
            .add("withDebInfo", this.withDebInfo)
            .add("disableHoldbacks", this.disableHoldbacks)
            .add("asset", this.asset)
            .toString();
    }

    /**
     * A mutable holder that has no validation. Any field left null becomes absent in the built
     * request, and any boolean left unset becomes false.
     */
    public static class Builder {
        public String sessionId;
        public String videoServiceProviderId;
        public Device device;
        public boolean masterSessionFulfillment;
        public ConsumptionType consumptionType;
        public Customer customer;
        public String fulfillmentId;
        public boolean withDebInfo;
        public boolean disableHoldbacks;
        public Asset asset;

        /**
         * May be called more than once. Each call makes a separate request from the builder's
         * current values.
         */
        public UrlVendingRequestV2 build() {
            return new UrlVendingRequestV2(this);
        }
    }

    /**
     * Reads a request from a JSON object. Member names that the switch does not match are ignored,
     * and a member that breaks its contract is logged and dropped instead of failing the whole
     * request.
     */
    public static class Parser extends JacksonJsonParserBase<UrlVendingRequestV2> {

        /**
         * The child parsers use the same ObjectMapper passed to this parser and are created only
         * once, in the constructor.
         */
        private final Asset.Parser mAssetParser;
        private final Customer.Parser mCustomerParser;
        private final Device.Parser mDeviceParser;
        private final EnumParser<ConsumptionType> mConsumptionTypeParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mAssetParser = new Asset.Parser(objectMapper);
            mCustomerParser = new Customer.Parser(objectMapper);
            mDeviceParser = new Device.Parser(objectMapper);
            // Turns a JSON value into a ConsumptionType constant through EnumParser, for the
            // consumptionType member.
            mConsumptionTypeParser = EnumParser.newParser(ConsumptionType.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Ends the trace in finally, so the span also closes when parsing throws. A non-object
         * root or an IOException escapes the per-member catch and reaches the caller.
         */
        @Override
        public @Nonnull UrlVendingRequestV2 parse(final @Nonnull JsonNode in) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("UrlVendingRequestV2:ParseTree");
            try {
                return parseInternal(in);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * Streaming counterpart of the tree entry point. It uses its own trace name so the two
         * paths can be told apart, and it likewise closes the span in finally.
         */
        @Override
        public @Nonnull UrlVendingRequestV2 parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("UrlVendingRequestV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * Checks that the node is an object before the loop. That check sits outside the
         * per-member try, so a non-object root fails the whole call rather than being logged.
         */
        private @Nonnull UrlVendingRequestV2 parseInternal(final @Nonnull JsonNode in) throws IOException, JsonContractException {

            JsonParsingUtils.throwIfNotObject(in, "UrlVendingRequestV2");
            final Builder builder = new Builder();

            for (final Iterator<String> it = in.fieldNames(); it.hasNext(); ) {
                final String memberName = it.next();
                // Looks the value up by the name just read. Each name comes from the node's own
                // field iterator, so the lookup always finds that member.
                final JsonNode rawMember = in.get(memberName);
                 try {
                    // Each case checks for JSON null before calling a parser. Reference fields
                    // store null, which build turns into absent, and primitive booleans reject
                    // null.
                    switch (memberName) {

                        case "asset":
                            // {"asset": null} and a request with no asset member give the same
                            // result, an absent asset.
                            builder.asset =
                                rawMember.isNull() ? null : mAssetParser.parse(rawMember);
                            break;

                        case "consumptionType":
                            builder.consumptionType =
                                rawMember.isNull() ? null : mConsumptionTypeParser.parse(rawMember);
                            break;

                        case "customer":
                            builder.customer =
                                rawMember.isNull() ? null : mCustomerParser.parse(rawMember);
                            break;

                        case "device":
                            builder.device =
                                rawMember.isNull() ? null : mDeviceParser.parse(rawMember);
                            break;

                        // A null for a primitive throws here, and the catch below logs it. So
                        // {"disableHoldbacks": null} leaves the field false, just as if the member
                        // had been left out.
                        case "disableHoldbacks":
                            if (rawMember.isNull()) {
                                throw new JsonContractException("primitive field disableHoldbacks can't be null");
                            }
                            // A non-boolean value that parsePrimitiveBoolean rejects with a
                            // JsonContractException is also logged by the catch and leaves the
                            // field false.
                            builder.disableHoldbacks = SimpleParsers.parsePrimitiveBoolean(rawMember);
                            break;

                        case "fulfillmentId":
                            builder.fulfillmentId =
                                rawMember.isNull() ? null : mStringParser.parse(rawMember);
                            break;

                        case "masterSessionFulfillment":
                            if (rawMember.isNull()) {
                                throw new JsonContractException("primitive field masterSessionFulfillment can't be null");
                            }
                            builder.masterSessionFulfillment = SimpleParsers.parsePrimitiveBoolean(rawMember);
                            break;

                        case "sessionId":
                            builder.sessionId =
                                rawMember.isNull() ? null : mStringParser.parse(rawMember);
                            break;

                        case "videoServiceProviderId":
                            builder.videoServiceProviderId =
                                rawMember.isNull() ? null : mStringParser.parse(rawMember);
                            break;

                        case "withDebInfo":
                            if (rawMember.isNull()) {
                                throw new JsonContractException("primitive field withDebInfo can't be null");
                            }
                            builder.withDebInfo = SimpleParsers.parsePrimitiveBoolean(rawMember);
                            break;

                        // Unknown member names are ignored. The tree already holds the whole
                        // value, so nothing has to be skipped.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            memberName + " failed to parse when parsing UrlVendingRequestV2 " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Builds the request even if every member failed or the object was empty. {} gives all
            // fields absent and all booleans false.
            return builder.build();
        }

        /**
         * The parser must be positioned on the START_OBJECT token of this value, and checkEqual
         * verifies this first. Each child parser is called with jp on its member's first value
         * token.
         */
        private @Nonnull UrlVendingRequestV2 parseInternal(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each pass advances jp by one token. The loop runs while isInsideObject reports that
            // the token still belongs to this object.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Only FIELD_NAME tokens start a member. Other tokens reached here are passed
                // over.
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String memberName = jp.getCurrentName();

                // Moves to the member's value. valueType keeps that first token so the cases can
                // test for VALUE_NULL before handing jp to a parser.
                jp.nextToken();
                final JsonToken valueType = jp.getCurrentToken();
                try {
                    // When a name appears twice in the input, it is parsed again, and the later
                    // value replaces the earlier one in the builder.
                    switch (memberName) {

                        case "asset":
                            builder.asset =
                                valueType == JsonToken.VALUE_NULL ? null : mAssetParser.parse(jp);
                            break;

                        case "consumptionType":
                            builder.consumptionType =
                                valueType == JsonToken.VALUE_NULL ? null : mConsumptionTypeParser.parse(jp);
                            break;

                        case "customer":
                            builder.customer =
                                valueType == JsonToken.VALUE_NULL ? null : mCustomerParser.parse(jp);
                            break;

                        case "device":
                            builder.device =
                                valueType == JsonToken.VALUE_NULL ? null : mDeviceParser.parse(jp);
                            break;

                        case "disableHoldbacks":
                            // Same rule as the tree path: a null primitive is logged by the catch,
                            // and the field stays false.
                            if (valueType == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field disableHoldbacks can't be null");
                            }
                            builder.disableHoldbacks = SimpleParsers.parsePrimitiveBoolean(jp);
                            break;

                        case "fulfillmentId":
                            builder.fulfillmentId =
                                valueType == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;

                        case "masterSessionFulfillment":
                            if (valueType == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field masterSessionFulfillment can't be null");
                            }
                            builder.masterSessionFulfillment = SimpleParsers.parsePrimitiveBoolean(jp);
                            break;

                        case "sessionId":
                            builder.sessionId =
                                valueType == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;

                        case "videoServiceProviderId":
                            builder.videoServiceProviderId =
                                valueType == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;

                        case "withDebInfo":
                            if (valueType == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field withDebInfo can't be null");
                            }
                            builder.withDebInfo = SimpleParsers.parsePrimitiveBoolean(jp);
                            break;

                        // For an unknown member, skipChildren moves past a nested object or array,
                        // so its inner field names are not read as members of this object. For a
                        // scalar value it does nothing.
                        default:
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            memberName + " failed to parse when parsing UrlVendingRequestV2 " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
