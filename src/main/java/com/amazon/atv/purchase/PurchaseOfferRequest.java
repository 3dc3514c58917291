/*
 * Models a purchase-offer request as an immutable value built from a mutable Builder, and converts
 * it to and from JSON. Builder.build passes the builder to the private constructor, which wraps
 * nullable strings in Optional and rejects a null offerToken. Generator writes the nine fields
 * declared here through a Jackson JsonGenerator and leaves out absent optional ones. Parser reads
 * either a JsonNode tree or a streaming JsonParser and fills a fresh Builder field by field,
 * including fields the Builder inherits from PurchaseRequest.Builder. It logs and skips fields
 * that break their contract, then checks offerToken and builds the result.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The fields are public and final, and the nine declared here sit beside those of PurchaseRequest,
 * which the super constructor fills from the same builder. Builder, the constructor, equals,
 * hashCode, toString, Generator.writeFields and both parseInternal methods each list these fields
 * by hand, so a field added here has to be added to all of them.
 */
public class PurchaseOfferRequest extends PurchaseRequest {
    /**
     * An optional string field is absent when the builder held null, and Generator then leaves its
     * key out of the JSON rather than writing null.
     */
    public final Optional<String> countryOfResidence;
    /**
     * A primitive flag is false when the builder never set it, and Generator always writes it, so
     * a round trip turns an unset flag into an explicit false.
     */
    public final boolean useEmpPayment;
    public final Optional<String> billingAddressId;
    public final boolean isEmpTestOrder;
    /**
     * This is the only required field: the constructor throws NullPointerException when the
     * builder's value is null, so every built instance holds a token.
     */
    @Nonnull public final String offerToken;
    public final Optional<String> currentCountry;
    public final Optional<String> empApplicationId;
    public final Optional<String> paymentContractId;
    public final Optional<String> empProviderId;

    /**
     * Private, so instances come only from Builder.build. Each fromNullable turns null into
     * Optional.absent: for example, a builder with currentCountry null yields an instance whose
     * currentCountry.isPresent() is false.
     */
    private PurchaseOfferRequest(@Nonnull final PurchaseOfferRequest.Builder builder) {
        super(builder);
        this.countryOfResidence = Optional.fromNullable(builder.countryOfResidence);
        this.useEmpPayment = builder.useEmpPayment;
        this.billingAddressId = Optional.fromNullable(builder.billingAddressId);
        this.isEmpTestOrder = builder.isEmpTestOrder;
        // checkNotNull returns its argument, so the check and the assignment happen in one step,
        // and the message names the field in the thrown NullPointerException.
        this.offerToken = Preconditions.checkNotNull(builder.offerToken, "Unexpected null field: offerToken");
        this.currentCountry = Optional.fromNullable(builder.currentCountry);
        this.empApplicationId = Optional.fromNullable(builder.empApplicationId);
        this.paymentContractId = Optional.fromNullable(builder.paymentContractId);
        this.empProviderId = Optional.fromNullable(builder.empProviderId);
    }

    /**
     * A mutable holder with no checks: fields can be set in any order and overwritten, and nothing
     * is validated until build. Both parsers fill one of these as they meet each JSON field, so a
     * field that appears twice in a stream keeps its later value.
     */
    public static class Builder extends PurchaseRequest.Builder {
        public String countryOfResidence;
        public boolean useEmpPayment;
        public String billingAddressId;
        public boolean isEmpTestOrder;
        public String offerToken;
        public String currentCountry;
        public String empApplicationId;
        public String paymentContractId;
        public String empProviderId;

        /**
         * Reads the builder's values at the moment of the call and copies them into final fields,
         * so changing the builder afterwards does not alter an instance already built. Throws
         * NullPointerException while offerToken is still null.
         */
        public PurchaseOfferRequest build() {
            return new PurchaseOfferRequest(this);
        }
    }

    /**
     * Uses instanceof rather than an exact class test, then calls PurchaseRequest.equals for the
     * inherited fields before comparing the nine declared here. Objects.equal boxes the two
     * booleans and compares the Optionals by their contents.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PurchaseOfferRequest)) {
            return false;
        }
        final PurchaseOfferRequest that = (PurchaseOfferRequest)obj;
        return super.equals(obj)
                && Objects.equal(this.countryOfResidence, that.countryOfResidence)
                && Objects.equal(this.useEmpPayment, that.useEmpPayment)
                && Objects.equal(this.billingAddressId, that.billingAddressId)
                && Objects.equal(this.isEmpTestOrder, that.isEmpTestOrder)
                && Objects.equal(this.offerToken, that.offerToken)
                && Objects.equal(this.currentCountry, that.currentCountry)
                && Objects.equal(this.empApplicationId, that.empApplicationId)
                && Objects.equal(this.paymentContractId, that.paymentContractId)
                && Objects.equal(this.empProviderId, that.empProviderId);
    }

    /**
     * Puts the parent's hash in as the first element, then hashes the same nine fields that equals
     * compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode()
                , this.countryOfResidence
                , this.useEmpPayment
                , this.billingAddressId
                , this.isEmpTestOrder
                , this.offerToken
                , this.currentCountry
                , this.empApplicationId
                , this.paymentContractId
                , this.empProviderId);
    }

    /**
     * Lists only the nine fields declared here, so inherited fields do not appear. Each Optional
     * prints through its own toString, so an absent value shows as Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("countryOfResidence", this.countryOfResidence)
                .add("useEmpPayment", this.useEmpPayment)
                .add("billingAddressId", this.billingAddressId)
                .add("isEmpTestOrder", this.isEmpTestOrder)
                .add("offerToken", this.offerToken)
                .add("currentCountry", this.currentCountry)
                .add("empApplicationId", this.empApplicationId)
                .add("paymentContractId", this.paymentContractId)
                .add("empProviderId", this.empProviderId)
                .toString();
    }

    /**
     * Serializes the fields of this class. Inherited fields are not written by writeFields.
     */
    public static class Generator extends PurchaseRequest.Generator {
        /**
         * All seven string generators are the same shared StringGenerator.INSTANCE.
         */
        private final SimpleGenerators.StringGenerator mcountryOfResidenceGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mbillingAddressIdGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mofferTokenGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mcurrentCountryGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mempApplicationIdGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mpaymentContractIdGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mempProviderIdGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        /**
         * Writes name/value pairs only, so the caller must already have opened the JSON object and
         * must close it afterwards, because Jackson rejects a field name written outside an
         * object. For example, with offerToken "t", both flags false and every optional absent, it
         * writes useEmpPayment false, isEmpTestOrder false and offerToken "t", in that order, and
         * nothing else.
         */
        public void writeFields(final PurchaseOfferRequest object, final JsonGenerator jg) throws IOException {
            // An absent optional produces no key at all, which either parser reads back as null in
            // the builder and so as absent again.
            if (object.countryOfResidence.isPresent()) {
                jg.writeFieldName("countryOfResidence");
                this.mcountryOfResidenceGenerator.generate(object.countryOfResidence.get(), jg);
            }

            // Written unconditionally because a primitive flag has no absent state.
            jg.writeFieldName("useEmpPayment");
            SimpleGenerators.generatePrimitiveBoolean(object.useEmpPayment, jg);

            if (object.billingAddressId.isPresent()) {
                jg.writeFieldName("billingAddressId");
                this.mbillingAddressIdGenerator.generate(object.billingAddressId.get(), jg);
            }

            jg.writeFieldName("isEmpTestOrder");
            SimpleGenerators.generatePrimitiveBoolean(object.isEmpTestOrder, jg);

            // No presence check is needed here, since the constructor guarantees offerToken is
            // non-null.
            jg.writeFieldName("offerToken");
            this.mofferTokenGenerator.generate(object.offerToken, jg);

            if (object.currentCountry.isPresent()) {
                jg.writeFieldName("currentCountry");
                this.mcurrentCountryGenerator.generate(object.currentCountry.get(), jg);
            }

            if (object.empApplicationId.isPresent()) {
                jg.writeFieldName("empApplicationId");
                this.mempApplicationIdGenerator.generate(object.empApplicationId.get(), jg);
            }

            if (object.paymentContractId.isPresent()) {
                jg.writeFieldName("paymentContractId");
                this.mpaymentContractIdGenerator.generate(object.paymentContractId.get(), jg);
            }

            if (object.empProviderId.isPresent()) {
                jg.writeFieldName("empProviderId");
                this.mempProviderIdGenerator.generate(object.empProviderId.get(), jg);
            }
        }
    }

    /**
     * Builds instances from JSON. It recognises twenty names: the nine fields of this class and
     * eleven fields the Builder inherits. Any other key is ignored.
     */
    public static class Parser extends JacksonJsonParserBase<PurchaseOfferRequest> {
        /**
         * Turns the testAuthorizationScope value into a TestAuthorizationScope enum constant
         * rather than keeping it as a string.
         */
        private final EnumParser<TestAuthorizationScope> mTestAuthorizationScopeParser = EnumParser.newParser(
                TestAuthorizationScope.class);
        /**
         * Every string parser field below refers to the same StringParser.INSTANCE.
         */
        private final SimpleParsers.StringParser mempProviderIdParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mcountryOfResidenceParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mbillingAddressIdParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mtestAuthorizationParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mofferTokenParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mcurrentCountryParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mempApplicationIdParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mpaymentContractIdParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * From here down to mAuthSupportedModelParser, and also mtestAuthorizationParser above,
         * these parsers fill fields the Builder inherits rather than fields declared in this
         * class.
         */
        private final SimpleParsers.StringParser mpurchaseChannelParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser massociateTagParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mclientIPParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mfirmwareParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mclientAppVersionParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mubidParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mAuthSupportedModelParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Pairs an OrderReferenceKey enum parser for keys with the shared string parser for
         * values.
         */
        private final MapParser<OrderReferenceKey, String> mOrderReferencesParser = MapParser.newParser(
                EnumParser.newParser(OrderReferenceKey.class),
                SimpleParsers.StringParser.INSTANCE);

        /**
         * The ObjectMapper is handed to JacksonJsonParserBase; neither parse path in this class
         * uses it directly.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Wraps tree parsing in a trace named for this type. The finally block calls endTrace
         * whether parseInternal returns or throws.
         */
        @Nonnull
        public PurchaseOfferRequest parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceObject = serviceTypesProxy.beginTrace("PurchaseOfferRequest:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        /**
         * Uses the same tracing as the tree form, under its own trace name. The parser must be
         * positioned on the object's START_OBJECT token, which parseInternal checks before reading
         * anything.
         */
        @Nonnull
        public PurchaseOfferRequest parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceObject = serviceTypesProxy.beginTrace("PurchaseOfferRequest:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        /**
         * Walks the object's field names and assigns each recognised one into a fresh Builder. A
         * JsonContractException from any single field is logged, and the loop moves on, leaving
         * that builder field at its default or earlier value. An IOException is not caught and
         * ends the parse.
         */
        @Nonnull
        private PurchaseOfferRequest parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "PurchaseOfferRequest");
            final PurchaseOfferRequest.Builder object = new PurchaseOfferRequest.Builder();
            // fieldNames iterates over the object node's keys. get returns each key's value node,
            // and a JSON null comes back as a null node, not Java null, which is why each case
            // tests jn.isNull().
            final Iterator<String> iterator = rootNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode jn = rootNode.get(fieldName);

                try {
                    // Switching on hashCode narrows the name to one case. The equals check inside
                    // each case confirms the exact name, so a different name that shares the hash
                    // reaches break and is ignored.
                    switch (fieldName.hashCode()) {
                        case 565568889 :
                            if ("countryOfResidence".equals(fieldName)) {
                                // A JSON null stores null, which the constructor turns into an
                                // absent Optional. Any other value goes to the string parser, and
                                // a JsonContractException it throws is caught below.
                                object.countryOfResidence = jn.isNull() ? null : this.mcountryOfResidenceParser.parse(jn);
                            }
                            break;
                        case -726600443 :
                            if ("useEmpPayment".equals(fieldName)) {
                                // A primitive cannot hold null, so null is a contract error. For
                                // example, {"offerToken":"t","useEmpPayment":null} throws here;
                                // the catch logs it, parsing goes on, and the result has
                                // useEmpPayment false.
                                if (jn.isNull()) {
                                    throw new JsonContractException("primitive field useEmpPayment can't be null");
                                }
                                object.useEmpPayment = SimpleParsers.parsePrimitiveBoolean(jn);
                            }
                            break;
                        case 888016884 :
                            if ("billingAddressId".equals(fieldName)) {
                                object.billingAddressId = jn.isNull() ? null : this.mbillingAddressIdParser.parse(jn);
                            }
                            break;
                        case 1366247486 :
                            if ("isEmpTestOrder".equals(fieldName)) {
                                if (jn.isNull()) {
                                    throw new JsonContractException("primitive field isEmpTestOrder can't be null");
                                }
                                object.isEmpTestOrder = SimpleParsers.parsePrimitiveBoolean(jn);
                            }
                            break;
                        case 151374077 :
                            if ("offerToken".equals(fieldName)) {
                                // A null token is accepted at this point but fails the
                                // required-field check after the loop.
                                object.offerToken = jn.isNull() ? null : this.mofferTokenParser.parse(jn);
                            }
                            break;
                        // This case and several of those that follow fill fields the Builder
                        // inherits from PurchaseRequest.Builder.
                        case 513689863 :
                            if ("testAuthorization".equals(fieldName)) {
                                object.testAuthorization = jn.isNull() ? null : this.mtestAuthorizationParser.parse(jn);
                            }
                            break;
                        case -632043555 :
                            if ("currentCountry".equals(fieldName)) {
                                object.currentCountry = jn.isNull() ? null : this.mcurrentCountryParser.parse(jn);
                            }
                            break;
                        case 1582332828 :
                            if ("associateTag".equals(fieldName)) {
                                object.associateTag = jn.isNull() ? null : this.massociateTagParser.parse(jn);
                            }
                            break;
                        case -555337285 :
                            if ("firmware".equals(fieldName)) {
                                object.firmware = jn.isNull() ? null : this.mfirmwareParser.parse(jn);
                            }
                            break;
                        case -318989118 :
                            if ("purchaseChannel".equals(fieldName)) {
                                object.purchaseChannel = jn.isNull() ? null : this.mpurchaseChannelParser.parse(jn);
                            }
                            break;
                        case 908408370 :
                            if ("clientIP".equals(fieldName)) {
                                object.clientIP = jn.isNull() ? null : this.mclientIPParser.parse(jn);
                            }
                            break;
                        case 89663139 :
                            if ("empApplicationId".equals(fieldName)) {
                                object.empApplicationId = jn.isNull() ? null : this.mempApplicationIdParser.parse(jn);
                            }
                            break;
                        case 3583080:
                            if ("ubid".equals(fieldName)) {
                                object.ubid = jn.isNull() ? null : this.mubidParser.parse(jn);
                            }
                            break;
                        case -496444301 :
                            if ("paymentContractId".equals(fieldName)) {
                                object.paymentContractId = jn.isNull() ? null : this.mpaymentContractIdParser.parse(jn);
                            }
                            break;
                        // This value goes through the enum parser instead of a string parser.
                        case -157707891:
                            if ("testAuthorizationScope".equals(fieldName)) {
                                object.testAuthorizationScope = jn.isNull() ? null : this.mTestAuthorizationScopeParser.parse(jn);
                            }
                            break;
                        case 1994428834:
                            if ("clientAppVersion".equals(fieldName)) {
                                object.clientAppVersion = jn.isNull() ? null : this.mclientAppVersionParser.parse(jn);
                            }
                            break;
                        case 1627035363:
                            if ("authSupportedModel".equals(fieldName)) {
                                object.authSupportedModel = jn.isNull() ? null : this.mAuthSupportedModelParser.parse(jn);
                            }
                            break;
                        // The third primitive flag; like the other two, it refuses null.
                        case 1993867390:
                            if ("multiFactorAuthSupportedInApp".equals(fieldName)) {
                                if (jn.isNull()) {
                                    throw new JsonContractException("primitive field multiFactorAuthSupportedInApp can't be null");
                                }
                                object.multiFactorAuthSupportedInApp = SimpleParsers.parsePrimitiveBoolean(jn);
                            }
                            break;
                        case 124740052:
                            if ("empProviderId".equals(fieldName)) {
                                object.empProviderId = jn.isNull() ? null : this.mempProviderIdParser.parse(jn);
                            }
                            break;
                        case -698235786:
                            if ("orderReferences".equals(fieldName)) {
                                object.orderReferences = jn.isNull() ? null : this.mOrderReferencesParser.parse(jn);
                            }
                            break;
                        // An unrecognised name is ignored and leaves the builder untouched.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Reports the failure with the field name and keeps going, so one malformed
                    // field does not fail the whole request. offerToken is still enforced after
                    // the loop.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing PurchaseOfferRequest"
                            + " so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Runs only after every field has been seen, so offerToken may appear anywhere in the
            // object. Whether it never arrived, was null or failed to parse, it is null here, and
            // build below also rejects a null offerToken.
            JsonParsingUtils.checkNotNull(object.offerToken, this, "offerToken");
            return object.build();
        }

        /**
         * The streaming form of the tree parser, with the same field handling: it reads tokens
         * until the object ends and assigns recognised fields into a fresh Builder. Each
         * recognised case consumes its value and uses continue, which skips the skipChildren call
         * at the bottom of the loop.
         */
        @Nonnull
        private PurchaseOfferRequest parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final PurchaseOfferRequest.Builder object = new PurchaseOfferRequest.Builder();

            // The parser must already be on START_OBJECT; JsonValidator.checkEqual compares that
            // expected token with the current one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            // Each pass advances by one token. Tokens other than FIELD_NAME are passed over, so
            // only a field name starts the handling below.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is read while the parser is still on the FIELD_NAME token.
                final String fieldName = jp.getCurrentName();
                // Moves from the name to its value, so token now holds the value's first token,
                // such as VALUE_NULL, VALUE_STRING or START_OBJECT.
                jp.nextToken();

                token = jp.getCurrentToken();

                try {
                    switch (fieldName.hashCode()) {
                        case 565568889 :
                            if ("countryOfResidence".equals(fieldName)) {
                                // A null token stores null without calling the parser; otherwise
                                // the string parser reads from the current value token.
                                object.countryOfResidence = JsonToken.VALUE_NULL == token ? null : this.mcountryOfResidenceParser.parse(jp);
                                continue;
                            }
                            break;
                        case -726600443 :
                            if ("useEmpPayment".equals(fieldName)) {
                                // As in the tree parser, null is refused for a primitive flag. The
                                // catch below logs the error, and the flag keeps its earlier
                                // value, which is false unless the field appeared before.
                                if (JsonToken.VALUE_NULL == token) {
                                    throw new JsonContractException("primitive field useEmpPayment can't be null");
                                }
                                object.useEmpPayment = SimpleParsers.parsePrimitiveBoolean(jp);
                                continue;
                            }
                            break;
                        case 888016884 :
                            if ("billingAddressId".equals(fieldName)) {
                                object.billingAddressId = JsonToken.VALUE_NULL == token ? null : this.mbillingAddressIdParser.parse(jp);
                                continue;
                            }
                            break;
                        case 1366247486 :
                            if ("isEmpTestOrder".equals(fieldName)) {
                                if (JsonToken.VALUE_NULL == token) {
                                    throw new JsonContractException("primitive field isEmpTestOrder can't be null");
                                }
                                object.isEmpTestOrder = SimpleParsers.parsePrimitiveBoolean(jp);
                                continue;
                            }
                            break;
                        case 151374077 :
                            if ("offerToken".equals(fieldName)) {
                                object.offerToken = JsonToken.VALUE_NULL == token ? null : this.mofferTokenParser.parse(jp);
                                continue;
                            }
                            break;
                        case 513689863 :
                            if ("testAuthorization".equals(fieldName)) {
                                object.testAuthorization = JsonToken.VALUE_NULL == token ? null : this.mtestAuthorizationParser.parse(jp);
                                continue;
                            }
                            break;
                        case -632043555 :
                            if ("currentCountry".equals(fieldName)) {
                                object.currentCountry = JsonToken.VALUE_NULL == token ? null : this.mcurrentCountryParser.parse(jp);
                                continue;
                            }
                            break;
                        case 1582332828 :
                            if ("associateTag".equals(fieldName)) {
                                object.associateTag = JsonToken.VALUE_NULL == token ? null : this.massociateTagParser.parse(jp);
                                continue;
                            }
                            break;
                        case -555337285 :
                            if ("firmware".equals(fieldName)) {
                                object.firmware = JsonToken.VALUE_NULL == token ? null : this.mfirmwareParser.parse(jp);
                                continue;
                            }
                            break;
                        case -318989118 :
                            if ("purchaseChannel".equals(fieldName)) {
                                object.purchaseChannel = JsonToken.VALUE_NULL == token ? null : this.mpurchaseChannelParser.parse(jp);
                                continue;
                            }
                            break;
                        case 908408370 :
                            if ("clientIP".equals(fieldName)) {
                                object.clientIP = JsonToken.VALUE_NULL == token ? null : this.mclientIPParser.parse(jp);
                                continue;
                            }
                            break;
                        case 89663139 :
                            if ("empApplicationId".equals(fieldName)) {
                                object.empApplicationId = JsonToken.VALUE_NULL == token ? null : this.mempApplicationIdParser.parse(jp);
                                continue;
                            }
                            break;
                        case 3583080:
                            if ("ubid".equals(fieldName)) {
                                object.ubid = JsonToken.VALUE_NULL == token ? null : this.mubidParser.parse(jp);
                                continue;
                            }
                            break;
                        case -496444301 :
                            if ("paymentContractId".equals(fieldName)) {
                                object.paymentContractId = JsonToken.VALUE_NULL == token ? null : this.mpaymentContractIdParser.parse(jp);
                                continue;
                            }
                            break;
                        case -157707891 :
                            if ("testAuthorizationScope".equals(fieldName)) {
                                // Reads the current value through the enum parser, as the tree
                                // form does.
                                object.testAuthorizationScope = JsonToken.VALUE_NULL == token ? null : this.mTestAuthorizationScopeParser.parse(jp);
                                continue;
                            }
                            break;
                        case 1994428834 :
                            if ("clientAppVersion".equals(fieldName)) {
                                object.clientAppVersion = JsonToken.VALUE_NULL == token ? null : this.mclientAppVersionParser.parse(jp);
                                continue;
                            }
                            break;
                        case 1627035363:
                            if ("authSupportedModel".equals(fieldName)) {
                                object.authSupportedModel = JsonToken.VALUE_NULL == token ? null : this.mAuthSupportedModelParser.parse(jp);
                                continue;
                            }
                            break;
                        case 1993867390 :
                            if ("multiFactorAuthSupportedInApp".equals(fieldName)) {
                                if (JsonToken.VALUE_NULL == token) {
                                    throw new JsonContractException("primitive field multiFactorAuthSupportedInApp can't be null");
                                }
                                object.multiFactorAuthSupportedInApp = SimpleParsers.parsePrimitiveBoolean(jp);
                                continue;
                            }
                            break;
                        case 124740052 :
                            if ("empProviderId".equals(fieldName)) {
                                object.empProviderId = JsonToken.VALUE_NULL == token ? null : this.mempProviderIdParser.parse(jp);
                                continue;
                            }
                            break;
                        case -698235786 :
                            if ("orderReferences".equals(fieldName)) {
                                object.orderReferences = JsonToken.VALUE_NULL == token ? null : this.mOrderReferencesParser.parse(jp);
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                    // Reached only for unknown names and hash collisions. skipChildren passes over
                    // a nested object or array value in full, so its inner field names are not
                    // mistaken for this object's, and it does nothing for a scalar value.
                    jp.skipChildren();
                } catch (JsonContractException e) {
                    // As in the tree form, the error is logged and the loop continues with the
                    // next token.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing PurchaseOfferRequest"
                            + " so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            // Applies the same required-field rule as the tree parser: a missing or null
            // offerToken is detected only after the whole object has been read, and build rejects
            // it as well.
            JsonParsingUtils.checkNotNull(object.offerToken, this, "offerToken");
            return object.build();
        }
    }
}
