/*
 * Holds a customer record as an immutable value and builds it from JSON. JSON reaches the private
 * constructor only through Builder. Either Parser overload opens a trace, then the matching
 * parseInternal walks the object's keys into a fresh Builder, checks that encryptedCustomerId was
 * set, and calls build(). The constructor wraps the other five fields in Guava Optional, so a
 * missing or JSON-null value becomes absent. A null encryptedCustomerId makes
 * Preconditions.checkNotNull throw NullPointerException. equals, hashCode and toString all cover
 * the same six fields.
 */
package com.amazon.atvplaybackoptimizationservice;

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
 * Instances cannot change once built: every field is final and the only constructor is private, so
 * Builder.build() is the sole way to create one.
 */
public class Customer {
    public final com.google.common.base.Optional<String> geoToken;

    public final com.google.common.base.Optional<String> ip;

    /**
     * The one required field; never null on a built instance because the constructor rejects null.
     */
    public final String encryptedCustomerId;

    public final com.google.common.base.Optional<GeoInfo> geoInfo;

    public final com.google.common.base.Optional<String> marketplaceId;

    public final com.google.common.base.Optional<String> countryOfResidence;

    private Customer(@Nonnull Builder builder) {
        // fromNullable turns null into Optional.absent(), so callers test isPresent() instead of
        // comparing with null; the same holds for ip, geoInfo, marketplaceId and
        // countryOfResidence.
        this.geoToken = Optional.fromNullable(builder.geoToken);
        this.ip = Optional.fromNullable(builder.ip);
        // Throws NullPointerException with this message when the builder lacks the id, which also
        // covers builders filled by hand rather than by Parser.
        this.encryptedCustomerId = Preconditions.checkNotNull(builder.encryptedCustomerId, "Unexpected null field: encryptedCustomerId");
        this.geoInfo = Optional.fromNullable(builder.geoInfo);
        this.marketplaceId = Optional.fromNullable(builder.marketplaceId);
        this.countryOfResidence = Optional.fromNullable(builder.countryOfResidence);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Customer)) {
            return false;
        }

        final Customer other = (Customer)o;

        // Compares field by field, and two absent Optionals are equal, so two customers that both
        // lack ip still match on that field.
        return Objects.equal(this.geoToken, other.geoToken)
            && Objects.equal(this.ip, other.ip)
            && Objects.equal(this.encryptedCustomerId, other.encryptedCustomerId)
            && Objects.equal(this.geoInfo, other.geoInfo)
            && Objects.equal(this.marketplaceId, other.marketplaceId)
            && Objects.equal(this.countryOfResidence, other.countryOfResidence);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode hashes the six values together as an array, so customers equal under
        // equals always get the same hash, as HashMap and HashSet require.
        return Objects.hashCode(
            this.geoToken, this.ip, this.encryptedCustomerId, this.geoInfo, this.marketplaceId, this.countryOfResidence);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("geoToken", this.geoToken)
            .add("ip", this.ip)
            .add("encryptedCustomerId", this.encryptedCustomerId)
            .add("geoInfo", this.geoInfo)
            .add("marketplaceId", this.marketplaceId)
            .add("countryOfResidence", this.countryOfResidence)
            .toString();
    }

    /**
     * Builder class for Customer objects.
     */
    public static class Builder {
        /**
         * Builder fields are public, mutable and may stay null; a null here becomes absent in the
         * built Customer, except encryptedCustomerId, which must be set before build().
         */
        public String geoToken;

        public String ip;

        public String encryptedCustomerId;

        public GeoInfo geoInfo;

        public String marketplaceId;

        public String countryOfResidence;

        /**
         * Each call makes a new Customer from the builder's current values, so one builder can be
         * changed and built again; it throws NullPointerException while encryptedCustomerId is
         * null.
         */
        public Customer build() {
            return new Customer(this);
        }
    }

    /**
     * A parser that parses a JSON object into a Customer object.
     */
    public static class Parser extends JacksonJsonParserBase<Customer> {
        /**
         * Hands the nested geoInfo value to GeoInfo's own parser, created from the same
         * ObjectMapper as this one.
         */
        private final GeoInfo.Parser mGeoInfoParser;
        /**
         * Shared string parser used for the five string-valued fields.
         */
        private final SimpleParsers.StringParser mstringTargetParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mGeoInfoParser = new GeoInfo.Parser(objectMapper);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a Customer object from a JsonNode.
         */
        @Nonnull
        @Override
        public Customer parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The trace opens before parsing and closes in finally, so it ends even when
            // parseInternal throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "Customer:ParseTree" );
            try {
                return parseInternal( rootNode );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Parses a Customer object from a JsonParser stream.
         */
        @Nonnull
        @Override
        public Customer parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace( "Customer:Parse" );
            try {
                return parseInternal( jp );
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Internal method that parses a complete Customer object from a JsonNode.
         */
        @Nonnull
        private Customer parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                                                                               com.amazon.avod.util.json.JsonContractException {
            // Checks that rootNode is a JSON object before any key is read.
            JsonParsingUtils.throwIfNotObject(rootNode,
                                              "Customer");

            // A new builder per call keeps one Parser reusable across inputs; keys absent from the
            // JSON leave their builder fields null.
            final Builder builder = new Builder();

            for (Iterator<String> fieldNames = rootNode.fieldNames(); fieldNames.hasNext();) {
                final String fieldName = fieldNames.next();

                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "geoToken":
                            // An explicit JSON null is stored as null, which the constructor turns
                            // into absent, instead of being handed to the string parser.
                            builder.geoToken = fieldValue.isNull() ? null
                                    : mstringTargetParser.parse(fieldValue);
                            break;
                        case "ip":
                            builder.ip = fieldValue.isNull() ? null
                                    : mstringTargetParser.parse(fieldValue);
                            break;
                        case "encryptedCustomerId":
                            builder.encryptedCustomerId = fieldValue.isNull() ? null
                                    : mstringTargetParser.parse(fieldValue);
                            break;
                        case "geoInfo":
                            builder.geoInfo = fieldValue.isNull() ? null
                                    : mGeoInfoParser.parse(fieldValue);
                            break;
                        case "marketplaceId":
                            builder.marketplaceId = fieldValue.isNull() ? null
                                    : mstringTargetParser.parse(fieldValue);
                            break;
                        case "countryOfResidence":
                            builder.countryOfResidence = fieldValue.isNull() ? null
                                    : mstringTargetParser.parse(fieldValue);
                            break;
                        default:
                            // Ignore unknown fields
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException ex) {
                    // A value that breaks its contract is reported and skipped, leaving that
                    // builder field null, so one bad optional field does not stop the rest; a bad
                    // encryptedCustomerId is still caught by the required check after the loop.
                    ServiceTypesProxy.getInstance().exception( ex, fieldName + " failed to parse when parsing Customer" +
                                        " so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Runs only after the loop because keys may arrive in any order; for example
            // {"ip":"x"} reaches this point with encryptedCustomerId still null.
            JsonParsingUtils.checkNotNull(builder.encryptedCustomerId, this, "encryptedCustomerId");

            return builder.build();
        }

        /**
         * Internal method that parses a complete Customer object from a JsonParser stream.
         */
        @Nonnull
        private Customer parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, com.amazon.avod.util.json.JsonContractException {
            // This path reads tokens in order rather than from a tree, so the caller must pass the
            // parser positioned on the object's START_OBJECT token.
            final Builder builder = new Builder();

            // We expect the input JsonParser to be positioned at START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Process all JSON fields until the END_OBJECT is reached.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = jp.getCurrentName();
                        // Moves from the key to its value; every value parser below starts from
                        // this token.
                        jp.nextToken();
                        // The value token is captured so the VALUE_NULL test does not consume
                        // input; if a key repeats, the later value overwrites the earlier one in
                        // the builder.
                        final JsonToken fieldValueToken = jp.getCurrentToken();
                        try {

                            switch (fieldName){
                                case "geoToken":
                                    builder.geoToken = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mstringTargetParser.parse(jp);
                                    break;
                                case "ip":
                                    builder.ip = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mstringTargetParser.parse(jp);
                                    break;
                                case "encryptedCustomerId":
                                    builder.encryptedCustomerId = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mstringTargetParser.parse(jp);
                                    break;
                                case "geoInfo":
                                    builder.geoInfo = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mGeoInfoParser.parse(jp);
                                    break;
                                case "marketplaceId":
                                    builder.marketplaceId = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mstringTargetParser.parse(jp);
                                    break;
                                case "countryOfResidence":
                                    builder.countryOfResidence = fieldValueToken == JsonToken.VALUE_NULL ? null
                                            : mstringTargetParser.parse(jp);
                                    break;
                                // For an unknown key, skipChildren consumes a nested object or
                                // array in full so its inner keys are not read as this object's
                                // fields; for a scalar value it does nothing.
                                default:
                                    // Ignore unknown fields
                                    jp.skipChildren();
                                    break;
                            }
                        } catch (com.amazon.avod.util.json.JsonContractException ex) {
                            // Catching here for logging purposes. This way we know which field failed to parse and why.
                            ServiceTypesProxy.getInstance().exception(
                                ex, fieldName + " failed to parse when parsing Customer so we may drop this from the response" +
                                " (if field was required). Will try to continue parsing." );
                        }
                        break;
                    // Tokens other than FIELD_NAME are passed over at this level.
                    default:
                        break;
                }
            }

            // Applies the same required-id check as the tree path, once every key has been read.
            JsonParsingUtils.checkNotNull(builder.encryptedCustomerId, this, "encryptedCustomerId");

            return builder.build();
        }

    }
}
