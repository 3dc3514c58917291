/*
 * Holds five optional customer strings as an immutable value and builds that value from JSON: IP
 * address, identity context, session id, geolocation token and preferred language code. Parser
 * accepts either a Jackson tree or a streaming JsonParser. It sends each known field name to a
 * string parser and writes the result into a mutable Builder, whose build call is the only
 * constructor path. Missing, null or failed fields stay unset and become Optional.absent, unknown
 * fields are ignored, and each public parse is wrapped in a begin/end trace pair.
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
import javax.annotation.Nullable;

/**
 * The customer for which to vend content to.
 */
public class Customer {
    /**
     * Source IP address of the request.
     */
    @Nonnull
    public final Optional<String> ipAddress;
    /**
     * Identity context of the customer.
     */
    @Nonnull
    public final Optional<String> identityContext;
    /**
     * Amazon specific session identification
     */
    @Nonnull
    public final Optional<String> amazonSessionId;
    /**
     * Token that encapsulates additional geolocation information for the device.
     */
    @Nonnull
    public final Optional<String> geoToken;
    /**
     * Preferred language code for the player to use.
     */
    @Nonnull
    public final Optional<String> preferredLanguageCode;

    /**
     * Only Builder.build reaches this constructor. Each null builder field becomes
     * Optional.absent, so callers test isPresent instead of checking for null.
     */
    private Customer(@Nonnull final Builder builder) {
        ipAddress = Optional.fromNullable(builder.ipAddress);
        identityContext = Optional.fromNullable(builder.identityContext);
        amazonSessionId = Optional.fromNullable(builder.amazonSessionId);
        geoToken = Optional.fromNullable(builder.geoToken);
        preferredLanguageCode = Optional.fromNullable(builder.preferredLanguageCode);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Customer)){
            return false;
        }
        final Customer that = (Customer) other;
        // All five Optional fields must match. An absent field equals only another absent field,
        // so a customer with no geoToken differs from one with any geoToken string.
        return Objects.equal(this.ipAddress, that.ipAddress)
            && Objects.equal(this.identityContext, that.identityContext)
            && Objects.equal(this.amazonSessionId, that.amazonSessionId)
            && Objects.equal(this.geoToken, that.geoToken)
            && Objects.equal(this.preferredLanguageCode, that.preferredLanguageCode);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals so that equal customers hash alike.
        return Objects.hashCode(ipAddress, identityContext, amazonSessionId, geoToken, preferredLanguageCode);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("ipAddress", ipAddress)
                .add("identityContext", identityContext)
                .add("amazonSessionId", amazonSessionId)
                .add("geoToken", geoToken)
                .add("preferredLanguageCode", preferredLanguageCode)
                .toString();
    }


    /**
     * Parser from JSON to a new immutable instance of Customer.
     */
    public static class Parser extends JacksonJsonParserBase<Customer> {

        private final SimpleParsers.StringParser mIpAddressParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Both fields hold the same shared StringParser.INSTANCE, so ipAddress is read as a
            // plain string exactly like the other four fields.
            mIpAddressParser = SimpleParsers.StringParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public Customer parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace handle is closed in finally, so a parse that throws still ends its trace.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object chainedOperation = serviceTypesProxy.beginTrace("Customer:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(chainedOperation);
            }
        }

        @Nonnull
        @Override
        public Customer parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object chainedOperation = serviceTypesProxy.beginTrace("Customer:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(chainedOperation);
            }
        }

        /**
         * Performs the actual parsing from a JsonNode.
         */
        @Nonnull
        private Customer parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The type check runs before the builder exists. A JSON array or scalar here fails the
            // whole call instead of producing an empty Customer.
            JsonParsingUtils.throwIfNotObject(node, "Customer");

            final Builder ret = new Builder();
            // Field order in the input does not matter. Each recognised name writes one builder
            // field, and an ObjectNode holds each name only once.
            for (final Iterator<String> itr = node.fieldNames(); itr.hasNext();) {
                final String fieldName = itr.next();
                final JsonNode value = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "ipAddress":
                            ret.ipAddress = !value.isNull() ? mIpAddressParser.parse(value) : null;
                            break;
                        case "identityContext":
                            ret.identityContext = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "amazonSessionId":
                            ret.amazonSessionId = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "geoToken":
                            ret.geoToken = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        case "preferredLanguageCode":
                            ret.preferredLanguageCode = !value.isNull() ? mStringParser.parse(value) : null;
                            break;
                        default:
                            // do nothing for unknown
                    }
                } catch (final JsonContractException ex) {
                    // The exception is handed to ServiceTypesProxy and the field is dropped. The
                    // loop continues, so one malformed field such as a number where a string is
                    // expected does not lose the others.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Customer so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return ret.build();
        }

        /**
         * Performs the actual parsing of fields from JsonParser.
         */
        @Nonnull
        private Customer parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final Builder ret = new Builder();

            // The caller must have advanced the parser onto the object's opening token already; a
            // parser still before it fails here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken current = parser.nextToken(); JsonValidator.isInsideObject(current); current = parser.nextToken()) {
                // Field values are consumed inside the body, so normally only FIELD_NAME tokens
                // arrive here; anything else is stepped over.
                if (current != JsonToken.FIELD_NAME) {
                    // This is a value field
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // After this the parser is on the value's first token. The loop's own nextToken
                // then moves past the value, so the string parser must leave the parser on that
                // same token.
                current = parser.nextToken(); // move to value
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "ipAddress":
                            // In streaming mode a name that appears twice is handled twice, and
                            // the later value replaces the earlier one in the builder.
                            ret.ipAddress = (valueToken != JsonToken.VALUE_NULL) ? mIpAddressParser.parse(parser) : null;
                            break;
                        case "identityContext":
                            ret.identityContext = (valueToken != JsonToken.VALUE_NULL) ? mStringParser.parse(parser) : null;
                            break;
                        case "amazonSessionId":
                            ret.amazonSessionId = (valueToken != JsonToken.VALUE_NULL) ? mStringParser.parse(parser) : null;
                            break;
                        case "geoToken":
                            ret.geoToken = (valueToken != JsonToken.VALUE_NULL) ? mStringParser.parse(parser) : null;
                            break;
                        case "preferredLanguageCode":
                            ret.preferredLanguageCode = (valueToken != JsonToken.VALUE_NULL) ? mStringParser.parse(parser) : null;
                            break;
                        default:
                            // Skip all its children
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Skips what remains of the value if the failed parse stopped on a container
                    // start, keeping the loop aligned on this object's fields.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Customer so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return ret.build();
        }
    }

    /**
     * Builder of Customer.
     */
    public static class Builder {
        /**
         * Source IP address of the request.
         */
        @Nullable
        public String ipAddress;
        /**
         * Identity context of the customer.
         */
        @Nullable
        public String identityContext;
        /**
         * Amazon specific session identification
         */
        @Nullable
        public String amazonSessionId;
        /**
         * Token that encapsulates additional geolocation information for the device.
         */
        @Nullable
        public String geoToken;
        /**
         * Preferred language code for the player to use.
         */
        @Nullable
        public String preferredLanguageCode;

        @Nonnull
        public Customer build() {
            // Reads the builder's fields at call time. Calling build again after changing a field
            // gives a second, independent Customer.
            return new Customer(this);
        }
    }

}
