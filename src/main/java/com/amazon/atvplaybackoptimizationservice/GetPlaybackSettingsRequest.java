/*
 * Holds an immutable client request and builds it from JSON. The request has a required customer,
 * asset and device and an optional response format version. Callers either set the public Builder
 * fields and call build(), or pass a Jackson tree or streaming parser to the nested Parser, which
 * fills a Builder one field at a time and then builds. Both parse paths follow the same rules: an
 * explicit JSON null leaves a field unset, a field whose sub-parser throws JsonContractException
 * is logged and left unset, unknown keys are ignored, and the three required fields are
 * null-checked before build(). Each public parse call runs inside a ServiceTypesProxy trace that
 * is ended in a finally block.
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
 * GetPlaybackSettingsRequest - Request from client.
 */
public class GetPlaybackSettingsRequest {

    /**
     * Absent when the builder held null, so callers test isPresent() rather than comparing with
     * null. The three fields below can never be null on a constructed instance.
     */
    public final Optional<String> responseFormatVersion;
    public final Customer customer;
    public final Asset asset;
    public final Device device;

    /**
     * Reads each builder field once, so reassigning builder fields afterwards does not change this
     * instance. Preconditions.checkNotNull throws NullPointerException with the given message, so
     * build() fails at once if any required field is unset.
     */
    private GetPlaybackSettingsRequest(Builder builder) {
        responseFormatVersion = Optional.fromNullable(builder.responseFormatVersion);
        customer = Preconditions.checkNotNull(builder.customer, "Unexpected null field: customer");
        asset = Preconditions.checkNotNull(builder.asset, "Unexpected null field: asset");
        device = Preconditions.checkNotNull(builder.device, "Unexpected null field: device");
    }

    /**
     * Value equality over all four fields. Two Optional versions match when both are absent or
     * both hold equal strings.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetPlaybackSettingsRequest)) {
            return false;
        }

        GetPlaybackSettingsRequest other = (GetPlaybackSettingsRequest) object;
        return Objects.equal(responseFormatVersion, other.responseFormatVersion)
            && Objects.equal(customer, other.customer)
            && Objects.equal(asset, other.asset)
            && Objects.equal(device, other.device);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal requests get equal hash
        // codes.
        return Objects.hashCode(responseFormatVersion, customer, asset, device);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("responseFormatVersion", responseFormatVersion)
            .add("customer", customer)
            .add("asset", asset)
            .add("device", device)
            .toString();
    }

    /**
     * Mutable holder with no checks of its own; validation happens only when build() hands it to
     * the private constructor. One Builder can build several requests.
     */
    public static class Builder {

        public String responseFormatVersion;
        public Customer customer;
        public Asset asset;
        public Device device;

        public GetPlaybackSettingsRequest build() {
            return new GetPlaybackSettingsRequest(this);
        }
    }

    /**
     * Parser - Parser for GetPlaybackSettingsRequest.
     */
    public static class Parser extends JacksonJsonParserBase<GetPlaybackSettingsRequest> {

        /**
         * Each nested parser is created once per Parser, shares the same ObjectMapper, and is
         * reused on every call.
         */
        private final Asset.Parser mAssetParser;
        private final Customer.Parser mCustomerParser;
        private final Device.Parser mDeviceParser;
        private final SimpleParsers.StringParser stringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mAssetParser = new Asset.Parser(mapper);
            mCustomerParser = new Customer.Parser(mapper);
            mDeviceParser = new Device.Parser(mapper);
            stringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. It starts a trace named for the tree path and ends it in finally, so
         * the trace is closed even when parsing throws.
         */
        @Nonnull
        @Override
        public GetPlaybackSettingsRequest parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetPlaybackSettingsRequest:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point. The parser must already be on the object's START_OBJECT token,
         * which parseInternal checks before reading anything.
         */
        @Nonnull
        @Override
        public GetPlaybackSettingsRequest parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetPlaybackSettingsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Visits the object's keys in iteration order and sends each known key to its sub-parser.
         * Unknown keys fall to default and their values are never read.
         */
        @Nonnull
        private GetPlaybackSettingsRequest parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final Builder builder = new Builder();
            // Rejects a top-level array, scalar or null before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "GetPlaybackSettingsRequest");
            final Iterator<String> fields = tree.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode sub = tree.get(fieldName);
                try {
                    switch(fieldName) {
                    case "responseFormatVersion":
                    	// An explicit JSON null skips the sub-parser and leaves the field null. So
                    	// {"responseFormatVersion": null} builds with an absent Optional, while
                    	// {"customer": null} leaves customer unset for the required check after
                    	// the loop.
                    	builder.responseFormatVersion = sub.isNull() ? null : stringParser.parse(sub);
                    	break;
                    case "customer":
                    	builder.customer = sub.isNull() ? null : mCustomerParser.parse(sub);
                        break;
                    case "asset":
                    	builder.asset = sub.isNull() ? null : mAssetParser.parse(sub);
                        break;
                    case "device":
                    	builder.device = sub.isNull() ? null : mDeviceParser.parse(sub);
                        break;
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught; IOException still propagates. The
                    // failing field keeps its earlier value, which is null if it was not set
                    // before, and the loop continues. A bad optional field is therefore dropped,
                    // while a bad required field shows up at the null checks below.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetPlaybackSettingsRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // Check that customer was successfully parsed
            JsonParsingUtils.checkNotNull(builder.customer, this, "customer");
            // Check that asset was successfully parsed
            JsonParsingUtils.checkNotNull(builder.asset, this, "asset");
            // Check that device was successfully parsed
            JsonParsingUtils.checkNotNull(builder.device, this, "device");

            // The constructor repeats the null checks on customer, asset and device and turns a
            // null format version into an absent Optional.
            return builder.build();
        }

        @Nonnull
        private GetPlaybackSettingsRequest parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // Token-stream version of the tree method above, with the same field rules.
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token. The loop runs only while JsonValidator.isInsideObject
            // accepts the token just read.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken jsonToken = parser.getCurrentToken();
                // Only a key starts a new entry; any other token reached here is passed over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the key to its value, so token holds the value's first token, such as
                // VALUE_STRING, START_OBJECT or VALUE_NULL.
                parser.nextToken();
                final JsonToken token = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "responseFormatVersion":
                    	// Null is detected by token type here because there is no node to call
                    	// isNull() on.
                    	builder.responseFormatVersion = token == JsonToken.VALUE_NULL ? null : stringParser.parse(parser);
                    	break;
                    case "customer":
                    	builder.customer = token == JsonToken.VALUE_NULL ? null : mCustomerParser.parse(parser);
                        break;
                    case "asset":
                    	// A repeated key overwrites the builder field. For example, {"asset": A,
                    	// "asset": B} keeps B.
                    	builder.asset = token == JsonToken.VALUE_NULL ? null : mAssetParser.parse(parser);
                        break;
                    case "device":
                    	builder.device = token == JsonToken.VALUE_NULL ? null : mDeviceParser.parse(parser);
                        break;
                    default:
                        // Unlike the tree path, an unknown key's value must be skipped explicitly.
                        // For a nested object or array, skipChildren moves to the matching end
                        // token, so the inner keys are not read as keys of this request. For a
                        // scalar value it does nothing.
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException e) {
                    // Same recovery as the tree path: the field stays as it was and parsing moves
                    // on to the next token.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetPlaybackSettingsRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue " +
                            "parsing.");
                }
            }

            // Check that customer was successfully parsed
            JsonParsingUtils.checkNotNull(builder.customer, this, "customer");
            // Check that asset was successfully parsed
            JsonParsingUtils.checkNotNull(builder.asset, this, "asset");
            // Check that device was successfully parsed
            JsonParsingUtils.checkNotNull(builder.device, this, "device");

            // Builds with the same constructor checks as the tree path, so both input forms
            // produce equal objects for the same JSON.
            return builder.build();
        }
    }
}
