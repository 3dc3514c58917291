/*
 * Reads a JSON object into an immutable Customer that holds five optional strings: geoToken,
 * preferredLanguage, identityContext, ipAddress and encryptedCustomerId. The Parser accepts either
 * a JsonNode tree or a streaming JsonParser; each public parse opens a trace, calls the matching
 * parseInternal, and closes the trace in a finally block. Each parseInternal fills a Builder key
 * by key and leaves unset any field whose value is JSON null or fails the string parser. build()
 * then turns every unset field into an absent Optional, and unknown keys are dropped, so the
 * result carries only these five values.
 */
package com.amazon.urlvending;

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

public class Customer {

    /**
     * Absent when the key was missing, was JSON null, or failed to parse; after build these cases
     * look the same.
     */
    public final Optional<String> geoToken;
    public final Optional<String> preferredLanguage;
    public final Optional<String> identityContext;
    public final Optional<String> ipAddress;
    public final Optional<String> encryptedCustomerId;

    /**
     * Private, so instances come only from Builder.build(); each builder field is wrapped once,
     * and later changes to the builder do not reach this instance.
     */
    private Customer(@Nonnull final Customer.Builder builder) {
        geoToken = Optional.fromNullable(builder.geoToken);
        preferredLanguage = Optional.fromNullable(builder.preferredLanguage);
        identityContext = Optional.fromNullable(builder.identityContext);
        ipAddress = Optional.fromNullable(builder.ipAddress);
        encryptedCustomerId = Optional.fromNullable(builder.encryptedCustomerId);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof Customer)) {
            return false;
        }

        final Customer that = (Customer)other;
        // Compares all five fields in order and stops at the first pair that differs.
        return Objects.equal(this.geoToken, that.geoToken)
               && Objects.equal(this.preferredLanguage, that.preferredLanguage)
               && Objects.equal(this.identityContext, that.identityContext)
               && Objects.equal(this.ipAddress, that.ipAddress)
               && Objects.equal(this.encryptedCustomerId, that.encryptedCustomerId);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal customers always hash alike.
        return Objects.hashCode(geoToken, preferredLanguage, identityContext, ipAddress, encryptedCustomerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("geoToken", geoToken)
                          .add("preferredLanguage", preferredLanguage)
                          .add("identityContext", identityContext)
                          .add("ipAddress", ipAddress)
                          .add("encryptedCustomerId", encryptedCustomerId)
                          .toString();
    }

    /**
     * Builds instances of the type (enclosing class) of this builder.
     */
    public static class Builder {
        /**
         * Public nullable fields where null means "not set"; the parsers assign them directly, and
         * callers can also set them by hand before build().
         */
        public String geoToken;
        public String preferredLanguage;
        public String identityContext;
        public String ipAddress;
        public String encryptedCustomerId;

        /**
         * Each call makes a new instance from the builder's current values.
         */
        public Customer build() {

            return new Customer(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Customer> {
        private final SimpleParsers.StringParser mStringParser;
        /**
         * Holds the same StringParser.INSTANCE as mStringParser, so ipAddress is parsed exactly
         * like the other strings; only the reference is separate.
         */
        private final SimpleParsers.StringParser mIpAddressParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mIpAddressParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Customer parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("Customer:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public Customer parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("Customer:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private Customer parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Outside the per-field try, so a non-object node fails the whole call instead of
            // producing an empty Customer.
            JsonParsingUtils.throwIfNotObject(node, "Customer");
            final Customer.Builder builder = new Customer.Builder();

            // Walks keys in the node's order; keys other than the five known names match no case
            // and are ignored.
            Iterator<String> fieldNamesIterator = node.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                String fieldName = fieldNamesIterator.next();
                JsonNode fieldValue = node.get(fieldName);
                // The try wraps a single key, so a failure affects only that key and parsing moves
                // on to the next one.
                try {
                    switch (fieldName) {
                        case "geoToken":
                            // JSON null is checked before the string parser runs; the stored null
                            // becomes absent at build().
                            builder.geoToken = fieldValue.isNull() ? null
                                                                   : mStringParser.parse(fieldValue);
                            break;
                        case "preferredLanguage":
                            builder.preferredLanguage = fieldValue.isNull() ? null
                                                                            : mStringParser.parse(fieldValue);
                            break;
                        case "identityContext":
                            builder.identityContext = fieldValue.isNull() ? null
                                                                          : mStringParser.parse(fieldValue);
                            break;
                        case "ipAddress":
                            // Uses mIpAddressParser, which behaves the same as mStringParser
                            // because both point to the same singleton.
                            builder.ipAddress = fieldValue.isNull() ? null
                                                                    : mIpAddressParser.parse(fieldValue);
                            break;
                        case "encryptedCustomerId":
                            builder.encryptedCustomerId = fieldValue.isNull() ? null
                                                                              : mStringParser.parse(fieldValue);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Report and continue: if geoToken fails the string parser but
                    // preferredLanguage is "x", the result has geoToken absent and
                    // preferredLanguage present, and the report names geoToken.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Customer"
                                                                 + " so we may drop this from the response (if field was required)."
                                                                 + " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Customer parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Customer.Builder builder = new Customer.Builder();
            // Precondition checked before the loop, so a parser not on START_OBJECT fails before
            // any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token per pass until isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Acts only on FIELD_NAME; the value is consumed inside the case, so the next
                // nextToken moves past it.
                switch (parser.getCurrentToken()) {
                    case FIELD_NAME:
                        String fieldName = parser.getCurrentName();
                        // Steps from the key onto its value so the null check and the string
                        // parser both see the value token.
                        parser.nextToken();
                        JsonToken fieldValue = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "geoToken":
                                    // A repeated key is processed each time, and the last
                                    // successful value wins; a later failure keeps the earlier
                                    // value.
                                    builder.geoToken = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                          : mStringParser.parse(parser);
                                    break;
                                case "preferredLanguage":
                                    builder.preferredLanguage = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                                   : mStringParser.parse(parser);
                                    break;
                                case "identityContext":
                                    builder.identityContext = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                                 : mStringParser.parse(parser);
                                    break;
                                case "ipAddress":
                                    builder.ipAddress = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                           : mIpAddressParser.parse(parser);
                                    break;
                                case "encryptedCustomerId":
                                    builder.encryptedCustomerId = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                                     : mStringParser.parse(parser);
                                    break;
                                default:
                                    // Skips a nested object or array under an unknown key; for a
                                    // scalar it does nothing, and the next nextToken steps past
                                    // it.
                                    parser.skipChildren();
                            }
                        } catch (JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Customer"
                                                                 + " so we may drop this from the response (if field was required)."
                                                                 + " Will try to continue parsing.");
                        }
                        // Leaves the outer token switch; tokens other than FIELD_NAME have no case
                        // and are passed over.
                        break;
                }
            }
            // Returns a Customer even if every field failed, in which case all five Optionals are
            // absent.
            return builder.build();
        }
    }
}
