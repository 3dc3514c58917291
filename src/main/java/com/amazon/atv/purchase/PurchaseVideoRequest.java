/*
 * Models a video purchase request that adds a required asin and two optional payment values to the
 * fields it inherits, and converts it to and from JSON. Callers, or either Parser path, fill the
 * public fields of a Builder and call build, which turns nulls into absent Optionals and rejects a
 * missing asin. The Parser reads either a whole JsonNode tree or a streaming JsonParser positioned
 * at an object start. Both paths map each known field name into the same Builder, log a
 * JsonContractException on any one field and move on, and require asin at the end. Each public
 * parse wraps its work in a trace opened and closed through the shared ServiceTypesProxy, and the
 * Generator writes this class's own three fields back out, leaving absent optionals out.
 */
package com.amazon.atv.purchase;

import com.amazon.atv.purchase.activity.TestAuthorizationScope;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The video purchase request, convertible to and from JSON.
 */
public class PurchaseVideoRequest extends PurchaseRequest {

    /** asin */
    public final String asin;

    /** rewards account payment method details */
    public final Optional<RewardsAccountPaymentMethodDetails> rewardsAccountPaymentMethodDetails;

    /** payment contract id*/
    public final Optional<String> paymentContractId;

    /**
     * Reads its values from the builder once, at construction, so later changes to the builder's
     * fields do not alter this instance's final fields.
     */
    private PurchaseVideoRequest(@Nonnull Builder builder) {
        super(builder);
        // Guava's checkNotNull throws NullPointerException with this message when the builder's
        // asin is null, so every built instance carries a non-null asin.
        asin = Preconditions.checkNotNull(builder.asin, "Unexpected null field: asin");
        // A null builder value becomes Optional.absent(). For example, a request parsed from
        // {"asin":"X","paymentContractId":null} ends up with paymentContractId absent rather than
        // null.
        rewardsAccountPaymentMethodDetails = Optional.<RewardsAccountPaymentMethodDetails>fromNullable(builder.rewardsAccountPaymentMethodDetails);
        paymentContractId = Optional.<String>fromNullable(builder.paymentContractId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PurchaseVideoRequest)) {
            return false;
        }

        final PurchaseVideoRequest other = (PurchaseVideoRequest)obj;
        // Equality needs a PurchaseVideoRequest that matches both on inherited state, via
        // super.equals, and on the three fields here; Optional compares contents, so two absent
        // values count as equal.
        return super.equals(obj)
            && Objects.equal(this.asin, other.asin)
            && Objects.equal(this.rewardsAccountPaymentMethodDetails, other.rewardsAccountPaymentMethodDetails)
            && Objects.equal(this.paymentContractId, other.paymentContractId);
    }

    @Override
    public int hashCode() {
        // Folds the inherited hash in with the same three fields that equals compares, so equal
        // requests always produce equal hash codes.
        return Objects.hashCode(super.hashCode(), asin, rewardsAccountPaymentMethodDetails, paymentContractId);
    }

    @Override
    @Nonnull
    public String toString() {
        // Only the three fields declared in this class are printed; inherited values do not appear
        // in this string.
        return MoreObjects.toStringHelper(this)
            .add("asin", asin)
            .add("rewardsAccountPaymentMethodDetails", rewardsAccountPaymentMethodDetails)
            .add("paymentContractId", paymentContractId)
            .toString();
    }

    /**
     * Builds PurchaseVideoRequest instances.
     */
    public static class Builder extends PurchaseRequest.Builder {

        /**
         * Public and mutable so parsers and callers can set them directly. Null stands for absent,
         * except asin, which must be non-null by the time build is called or construction throws.
         */
        public String asin;
        public RewardsAccountPaymentMethodDetails rewardsAccountPaymentMethodDetails;
        public String paymentContractId;


        @Nonnull
        @Override
        public PurchaseVideoRequest build() {
            // Each call makes a new instance from the builder's current field values, so one
            // builder can produce several requests.
            return new PurchaseVideoRequest(this);
        }

    }

    /**
     * Parser for the surrounding PurchaseVideoRequest.
     */
    public static class Parser extends JacksonJsonParserBase<PurchaseVideoRequest> {

        /**
         * All parsers.
         */
        private final EnumParser<TestAuthorizationScope> mTestAuthorizationScopeParser
            = EnumParser.newParser(TestAuthorizationScope.class);

        /**
         * These string parser fields all refer to the one shared StringParser.INSTANCE; separate
         * fields only give each JSON field its own named parser.
         */
        private final SimpleParsers.StringParser masinParser
            = SimpleParsers.StringParser.INSTANCE;

        /**
         * Assigned in the constructor rather than inline because it needs the ObjectMapper passed
         * in there.
         */
        private final RewardsAccountPaymentMethodDetails.Parser mRewardsAccountPaymentMethodDetailsParser;

        private final SimpleParsers.StringParser mpaymentContractIdParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mpurchaseChannelParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mclientIPParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mubidParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mAuthSupportedModelParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mfirmwareParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser massociateTagParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mtestAuthorizationParser
            = SimpleParsers.StringParser.INSTANCE;

        private final SimpleParsers.StringParser mclientAppVersionParser
            = SimpleParsers.StringParser.INSTANCE;

        /**
         * Reads a JSON object whose keys are parsed as OrderReferenceKey enum constants and whose
         * values are parsed as strings.
         */
        private final MapParser<OrderReferenceKey, String> mOrderReferencesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mRewardsAccountPaymentMethodDetailsParser = new RewardsAccountPaymentMethodDetails.Parser(objectMapper);
            mOrderReferencesParser = MapParser.newParser(EnumParser.newParser(OrderReferenceKey.class), SimpleParsers.StringParser.INSTANCE);
        }

        @Nonnull
        @Override
        public PurchaseVideoRequest parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace opened here is closed in the finally block, so it ends whether
            // parseInternal returns or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace(PurchaseVideoRequest.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PurchaseVideoRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree path but under a different label, so the streaming and tree
            // paths can be told apart.
            final Object trace = proxy.beginTrace(PurchaseVideoRequest.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /*
        * JsonNode parser
        */
        @Nonnull
        private PurchaseVideoRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects anything other than a JSON object before any field is read or any builder
            // state is set.
            JsonParsingUtils.throwIfNotObject(jsonNode, PurchaseVideoRequest.class.getSimpleName());
            final Builder builder = new Builder();

            // Visits each field name of the object once; names that match no case in the switch
            // are simply ignored, since the tree needs no skipping.
            for (final Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext(); ) {

                final String fieldName = iter.next();
                final JsonNode fieldJson = jsonNode.get(fieldName);

                try {
                    // Each case leaves the builder field null when the JSON value is null, and
                    // otherwise hands the node to that field's own parser.
                    switch(fieldName) {
                        case "asin":
                            // A JSON null for asin leaves it null here, which the mandatory check
                            // after the loop then reports.
                            builder.asin = fieldJson.isNull() ? null : masinParser.parse(fieldJson);
                            break;
                        case "paymentContractId":
                            builder.paymentContractId = fieldJson.isNull() ? null : mpaymentContractIdParser.parse(fieldJson);
                            break;
                        case "rewardsAccountPaymentMethodDetails":
                            builder.rewardsAccountPaymentMethodDetails = fieldJson.isNull() ? null : mRewardsAccountPaymentMethodDetailsParser.parse(fieldJson);
                            break;
                        case "testAuthorizationScope":
                            builder.testAuthorizationScope = fieldJson.isNull() ? null : mTestAuthorizationScopeParser.parse(fieldJson);
                            break;
                        case "firmware":
                            builder.firmware = fieldJson.isNull() ? null : mfirmwareParser.parse(fieldJson);
                            break;
                        case "associateTag":
                            builder.associateTag = fieldJson.isNull() ? null : massociateTagParser.parse(fieldJson);
                            break;
                        case "clientIP":
                            builder.clientIP = fieldJson.isNull() ? null : mclientIPParser.parse(fieldJson);
                            break;
                        case "testAuthorization":
                            builder.testAuthorization = fieldJson.isNull() ? null : mtestAuthorizationParser.parse(fieldJson);
                            break;
                        case "clientAppVersion":
                            builder.clientAppVersion = fieldJson.isNull() ? null : mclientAppVersionParser.parse(fieldJson);
                            break;
                        case "authSupportedModel":
                            builder.authSupportedModel = fieldJson.isNull() ? null : mAuthSupportedModelParser.parse(fieldJson);
                            break;
                        case "ubid":
                            builder.ubid = fieldJson.isNull() ? null : mubidParser.parse(fieldJson);
                            break;
                        case "orderReferences":
                           builder.orderReferences = fieldJson.isNull() ? null : mOrderReferencesParser.parse(fieldJson);
                           break;
                        case "purchaseChannel":
                            builder.purchaseChannel = fieldJson.isNull() ? null : mpurchaseChannelParser.parse(fieldJson);
                            break;
                        case "multiFactorAuthSupportedInApp":
                            // A primitive boolean cannot hold null, so a JSON null becomes a
                            // contract error. The catch below logs it, and the builder keeps
                            // whatever value it already held for this field.
                            if (fieldJson.isNull()) {
                                throw new JsonContractException("primitive field multiFactorAuthSupportedInApp can't be null");
                            }
                            builder.multiFactorAuthSupportedInApp = SimpleParsers.parsePrimitiveBoolean(fieldJson);
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // A contract failure on one field is reported through the proxy and the loop
                    // goes on to the next field, so one bad optional field does not fail the whole
                    // request; IOException is not caught and still propagates.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(exception, fieldName + " failed to parse when parsing PurchaseVideoRequest "
                        + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Check for any null mandatory fields
            JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
            // build also runs Preconditions.checkNotNull on asin, so neither parse path can return
            // a request without an asin.
            return builder.build();
        }

        /*
        * JsonParser parser
        */
        @Nonnull
        private PurchaseVideoRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser on the START_OBJECT token of this request; the loop
            // below begins by advancing past it.
            final Builder builder = new Builder();
            // Validate pre-condition
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken currentToken = null;
            // Each pass advances one token, and the loop stops once isInsideObject rejects the
            // token. Tokens other than field names are passed over without action.
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())){
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name onto its value, so every field parser below starts on
                // the first token of the value.
                jsonParser.nextToken();
                currentToken = jsonParser.getCurrentToken();
                try {
                    // If a field name appears twice in the stream, the later value overwrites the
                    // earlier one in the builder.
                    switch (fieldName) {
                        case "asin":
                            builder.asin = (currentToken == JsonToken.VALUE_NULL) ? null
                                : masinParser.parse(jsonParser);
                            break;
                        case "paymentContractId":
                            builder.paymentContractId = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mpaymentContractIdParser.parse(jsonParser);
                            break;
                        case "rewardsAccountPaymentMethodDetails":
                            builder.rewardsAccountPaymentMethodDetails = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mRewardsAccountPaymentMethodDetailsParser.parse(jsonParser);
                            break;
                        case "testAuthorizationScope":
                            builder.testAuthorizationScope = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mTestAuthorizationScopeParser.parse(jsonParser);
                            break;
                        case "firmware":
                            builder.firmware = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mfirmwareParser.parse(jsonParser);
                            break;
                        case "associateTag":
                            builder.associateTag = (currentToken == JsonToken.VALUE_NULL) ? null
                                : massociateTagParser.parse(jsonParser);
                            break;
                        case "clientIP":
                            builder.clientIP = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mclientIPParser.parse(jsonParser);
                            break;
                        case "testAuthorization":
                            builder.testAuthorization = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mtestAuthorizationParser.parse(jsonParser);
                            break;
                        case "clientAppVersion":
                            builder.clientAppVersion = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mclientAppVersionParser.parse(jsonParser);
                            break;
                        case "authSupportedModel":
                            builder.authSupportedModel = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mAuthSupportedModelParser.parse(jsonParser);
                            break;
                        case "ubid":
                            builder.ubid = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mubidParser.parse(jsonParser);
                            break;
                        case "orderReferences":
                            builder.orderReferences = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mOrderReferencesParser.parse(jsonParser);
                            break;
                        case "purchaseChannel":
                            builder.purchaseChannel = (currentToken == JsonToken.VALUE_NULL) ? null
                                : mpurchaseChannelParser.parse(jsonParser);
                            break;
                        case "multiFactorAuthSupportedInApp":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field multiFactorAuthSupportedInApp can't be null");
                            }
                            builder.multiFactorAuthSupportedInApp = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        // Unlike the tree path, unknown fields must be skipped here. Otherwise a
                        // nested object or array value would have its inner tokens read as if they
                        // were fields of this object.
                        default:
                            // Skip this object because we don't recognize the field
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException exception) {
                    // Skips the rest of the failed value when the parser still sits on its start
                    // token, keeping the stream aligned for the next field; on a scalar value
                    // skipChildren does nothing.
                    jsonParser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(exception, fieldName + " failed to parse when parsing PurchaseVideoRequest " +
                        "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
             }
            // Check for any null mandatory fields
            JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
            // Same mandatory asin check as the tree path, backed again by the constructor's own
            // null check.
            return builder.build();
        }
    }

    /**
     * Generates PurchaseVideoRequest instances.
     */
    public static class Generator extends PurchaseRequest.Generator {

        /**
         * All generators.
         */
        private final RewardsAccountPaymentMethodDetails.Generator mRewardsAccountPaymentMethodDetailsGenerator
            = new RewardsAccountPaymentMethodDetails.Generator();

        /**
         * Both string generators refer to the shared StringGenerator.INSTANCE.
         */
        private final SimpleGenerators.StringGenerator masinGenerator
            = SimpleGenerators.StringGenerator.INSTANCE;

        private final SimpleGenerators.StringGenerator mpaymentContractIdGenerator
            = SimpleGenerators.StringGenerator.INSTANCE;

        /**
         * Writes only this class's fields as name and value pairs, so the caller must already have
         * opened the enclosing JSON object and must close it afterwards.
         */
        public void writeFields(@Nonnull PurchaseVideoRequest purchaseRequest, @Nonnull JsonGenerator jsonGenerator) throws IOException {

            jsonGenerator.writeFieldName("asin");
            // Written unconditionally because the constructor guarantees asin is non-null.
            masinGenerator.generate(purchaseRequest.asin, jsonGenerator);

            // Absent optionals are left out entirely rather than written as JSON null. A request
            // with only asin set yields just the asin field from this method.
            if (purchaseRequest.rewardsAccountPaymentMethodDetails.isPresent()) {
                jsonGenerator.writeFieldName("rewardsAccountPaymentMethodDetails");
                mRewardsAccountPaymentMethodDetailsGenerator.generate(purchaseRequest.rewardsAccountPaymentMethodDetails.get(), jsonGenerator);
            }

            // Leaving the field out when absent round-trips cleanly, because the parsers treat a
            // missing field the same as null, and both become absent.
            if (purchaseRequest.paymentContractId.isPresent()) {
                jsonGenerator.writeFieldName("paymentContractId");
                mpaymentContractIdGenerator.generate(purchaseRequest.paymentContractId.get(), jsonGenerator);
            }
        }
    }
}
