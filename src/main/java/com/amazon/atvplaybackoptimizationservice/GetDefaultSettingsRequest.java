/*
 * Represents a request that carries an optional response format version plus optional Device and
 * Customer objects, and parses it from JSON either as a tree node or from a streaming parser. The
 * Parser creates nested Device and Customer parsers from the same ObjectMapper and hands each
 * matching value to them. The string field goes through the shared string parser. Both paths fill
 * a mutable Builder and finish with build, which wraps every field in an Optional. Missing keys
 * and explicit nulls both become absent, unknown keys are skipped, and a field whose value raises
 * JsonContractException is reported via ServiceTypesProxy and left unset.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetDefaultSettingsRequest {
    
    /**
     * These references are never null after construction; a value that was not supplied is
     * Optional.absent.
     */
    @Nonnull
    public final Optional<String> responseFormatVersion;
    @Nonnull
    public final Optional<Device> device;
    @Nonnull
    public final Optional<Customer> customer;
    
    /**
     * Reads the builder once, so later assignments to the builder's fields do not affect this
     * request.
     */
    private GetDefaultSettingsRequest(@Nonnull final Builder builder) {
        responseFormatVersion = Optional.fromNullable(builder.responseFormatVersion);
        device = Optional.fromNullable(builder.device);
        customer = Optional.fromNullable(builder.customer);
    }
    
    /**
     * Device and Customer are compared by their own equals through Optional.equals, so two
     * requests are equal only when those nested objects also compare equal.
     */
    @Override
    public boolean equals(@Nullable final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetDefaultSettingsRequest)) {
            return false;
        }
        final GetDefaultSettingsRequest other = (GetDefaultSettingsRequest)object;
        return Objects.equal(responseFormatVersion, other.responseFormatVersion) &&
            Objects.equal(device, other.device) &&
            Objects.equal(customer, other.customer);
    }
    
    /**
     * Uses the same three fields as equals, keeping hash codes consistent with equality.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(responseFormatVersion, device, customer);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
            add("responseFormatVersion", responseFormatVersion).
            add("device", device).
            add("customer", customer).
            toString();
    }
    
    public static class Parser extends JacksonJsonParserBase<GetDefaultSettingsRequest> {
        private final Device.Parser mDeviceParser;
        private final Customer.Parser mCustomerParser;
        private final SimpleParsers.StringParser mstringTargetParser;
        
        /**
         * The nested parsers are created once, bound to the same ObjectMapper, and reused for
         * every document this Parser handles.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDeviceParser = new Device.Parser(objectMapper);
            mCustomerParser = new Customer.Parser(objectMapper);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        /**
         * The trace is always closed in finally, even if parseInternal throws.
         */
        @Nonnull
        @Override
        public GetDefaultSettingsRequest parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetDefaultSettingsRequest:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(trace);
            }
        }
    
        /**
         * The stream must already be on START_OBJECT, because parseInternal checks the current
         * token rather than advancing to it.
         */
        @Nonnull @Override
        public GetDefaultSettingsRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetDefaultSettingsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private GetDefaultSettingsRequest parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Runs outside the per-field try, so a non-object input fails the whole parse instead
            // of being logged.
            JsonParsingUtils.throwIfNotObject(json, "GetDefaultSettingsRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = json.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "responseFormatVersion":
                            builder.responseFormatVersion = value.isNull() ? null : mstringTargetParser.parse(value);
                            break;
                        case "device":
                            // If mDeviceParser.parse throws JsonContractException, the catch below
                            // leaves device null, and so absent, while the other two fields are
                            // still parsed.
                            builder.device = value.isNull() ? null : mDeviceParser.parse(value);
                            break;
                        case "customer":
                            builder.customer = value.isNull() ? null : mCustomerParser.parse(value);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is handled here; the field stays unset and
                    // iteration continues, while an IOException propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                        + "GetDefaultSettingsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        @Nonnull
        private GetDefaultSettingsRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Keeps reading tokens until isInsideObject reports that the request object has
            // closed.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken fieldNameToken = parser.getCurrentToken();
                if (fieldNameToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so that the null check and the nested parsers start at
                    // the value token.
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "responseFormatVersion":
                                builder.responseFormatVersion = fieldValueToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(parser);
                                break;
                            case "device":
                                // Each nested parser is handed the stream on the value token and
                                // must leave it on that value's last token; otherwise the next
                                // nextToken in the loop would read from the wrong place.
                                builder.device = fieldValueToken == JsonToken.VALUE_NULL ? null : mDeviceParser.parse(parser);
                                break;
                            case "customer":
                                builder.customer = fieldValueToken == JsonToken.VALUE_NULL ? null : mCustomerParser.parse(parser);
                                break;
                            default:
                                // Skips an unknown object or array value to its end token; for a
                                // scalar value this does nothing.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // If the parser is still on a failed value's opening token, this skips the
                        // value so the loop resumes at the next field name; a later duplicate key
                        // can still set the field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "
                            + "GetDefaultSettingsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers or by callers; a field left null becomes absent on
     * build, and each build call creates a new request.
     */
    public static class Builder {
        @Nullable
        public String responseFormatVersion;
        @Nullable
        public Device device;
        @Nullable
        public Customer customer;

        @Nonnull
        public GetDefaultSettingsRequest build() {
            return new GetDefaultSettingsRequest(this);
        }
    }
}
