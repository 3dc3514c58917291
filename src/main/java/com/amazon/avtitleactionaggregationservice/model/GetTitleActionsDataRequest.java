/*
 * Turns a JSON object, either an already-read JsonNode tree or a live Jackson token stream, into
 * an immutable GetTitleActionsDataRequest whose fields all live in the base
 * TitleActionsDataRequest and its builder. Each public parse method wraps its work in a
 * ServiceTypesProxy trace, then walks the object's fields, fills the matching public builder field
 * through a per-field sub-parser, and calls build. A field whose value breaks its contract is
 * reported to the proxy and left as it was, so the walk can go on. Only identifiers, deviceId and
 * deviceTypeId are checked once the walk ends. The two parse paths accept the same field names and
 * have to be changed together.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * GetTitleActionsDataRequest model class
 */
public class GetTitleActionsDataRequest extends TitleActionsDataRequest {

    /**
     * Private, so instances come only from Builder.build; all state handling is left to the base
     * constructor.
     */
    private GetTitleActionsDataRequest(Builder builder) {
        super(builder);
    }

    /**
     * Adds no fields of its own to equality: after the identity and type checks it defers to
     * TitleActionsDataRequest.equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetTitleActionsDataRequest)) {
            return false;
        }

        GetTitleActionsDataRequest other = (GetTitleActionsDataRequest) obj;

        return super.equals(obj);
    }

    /**
     * Hashes the base hash once more, so it stays consistent with equals, which also rests only on
     * the base class.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode()
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Model builder class for GetTitleActionsDataRequest
     */
    public static class Builder extends TitleActionsDataRequest.Builder {

        /**
         * Adds nothing to the base builder; the Parser sets the inherited public fields directly
         * and calls this once the whole object is read.
         */
        public GetTitleActionsDataRequest build() {
            return new GetTitleActionsDataRequest(this);
        }
    }

    /**
     * {@link JacksonJsonParserBase Parser} implementation for GetTitleActionsDataRequest
     */
    public static class Parser extends JacksonJsonParserBase<GetTitleActionsDataRequest> {

        /**
         * Sub-parsers are built once per Parser and reused for every parse call; the list and map
         * parsers wrap the shared string parser, and debug modes are read element by element
         * through an enum parser for DebugMode.
         */
        private final Features.Parser mFeaturesParser;
        private final ListParser<String> mIdentifiersParser;
        private final ListParser<String> mLocaleListParser;
        private final ListParser<DebugMode> mEnabledDebugModesParser;

        /**
         * Every one of these holds the same StringParser.INSTANCE, and mTerritoryParser serves
         * both currentTerritory and homeTerritory, so changing it changes both fields.
         */
        private final SimpleParsers.StringParser mDeviceIdParser;
        private final SimpleParsers.StringParser mTerritoryParser;
        private final SimpleParsers.StringParser mSessionIdParser;
        private final SimpleParsers.StringParser mCustomerAccessTokenParser;
        private final SimpleParsers.StringParser mMarketplaceIdParser;
        private final SimpleParsers.StringParser mIdentityContextParser;
        private final SimpleParsers.StringParser mDeviceTypeIdParser;
        private final SimpleParsers.StringParser mGeoTokenParser;
        private final SimpleParsers.StringParser mIpAddressParser;
        private final SimpleParsers.StringParser mCustomerIdParser;

        /**
         * Reads a JSON object whose keys and values are both parsed as strings.
         */
        private final MapParser<String, String> mWeblabOverridesParser;

        /**
         * The Features parser gets the same ObjectMapper as the base class, so nested feature
         * objects go through the same mapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mFeaturesParser = new Features.Parser(objectMapper);
            mIdentifiersParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mLocaleListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mEnabledDebugModesParser = ListParser.newParser(EnumParser.newParser(DebugMode.class));
            mDeviceIdParser = SimpleParsers.StringParser.INSTANCE;
            mTerritoryParser = SimpleParsers.StringParser.INSTANCE;
            mSessionIdParser = SimpleParsers.StringParser.INSTANCE;
            mCustomerAccessTokenParser = SimpleParsers.StringParser.INSTANCE;
            mMarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;
            mIdentityContextParser = SimpleParsers.StringParser.INSTANCE;
            mDeviceTypeIdParser = SimpleParsers.StringParser.INSTANCE;
            mGeoTokenParser = SimpleParsers.StringParser.INSTANCE;
            mIpAddressParser = SimpleParsers.StringParser.INSTANCE;
            mCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
            mWeblabOverridesParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        }

        /**
         * Tree entry point: opens a trace and closes it in finally whether parseInternal returns
         * or throws, so a failed parse never leaves the trace open.
         */
        @Override
        @Nonnull
        public GetTitleActionsDataRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetTitleActionsDataRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Streaming entry point, traced the same way; the caller must leave the parser on the
         * object's START_OBJECT token, which parseInternal checks before reading anything.
         */
        @Override
        @Nonnull
        public GetTitleActionsDataRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("GetTitleActionsDataRequest:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private GetTitleActionsDataRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object, such as an array or a bare string, before
            // any field is read.
            JsonParsingUtils.throwIfNotObject(node, "GetTitleActionsDataRequest");

            final Builder builder = new Builder();
            // Field order in the input does not matter, since each name maps to one builder field;
            // an object node holds each name once, so no field is set twice on this path.
            final Iterator<String> it = node.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode fieldNode = node.get(fieldName);

                // A JsonContractException is caught per field, so a bad value in one field does
                // not stop the others from being read; any other exception is not caught here and
                // ends the parse.
                try {
                    switch (fieldName) {
                        case "marketplaceId": {
                            // An explicit JSON null is stored as null without reaching the
                            // sub-parser; every case below follows this pattern.
                            builder.marketplaceId = fieldNode.isNull() ? null : mMarketplaceIdParser.parse(fieldNode);
                            break;
                        }
                        case "identityContext": {
                            builder.identityContext = fieldNode.isNull() ? null : mIdentityContextParser.parse(fieldNode);
                            break;
                        }
                        case "deviceId": {
                            builder.deviceId = fieldNode.isNull() ? null : mDeviceIdParser.parse(fieldNode);
                            break;
                        }
                        case "currentTerritory": {
                            builder.currentTerritory = fieldNode.isNull() ? null : mTerritoryParser.parse(fieldNode);
                            break;
                        }
                        case "sessionId": {
                            builder.sessionId = fieldNode.isNull() ? null : mSessionIdParser.parse(fieldNode);
                            break;
                        }
                        case "features": {
                            builder.features = fieldNode.isNull() ? null : mFeaturesParser.parse(fieldNode);
                            break;
                        }
                        case "geoToken": {
                            builder.geoToken = fieldNode.isNull() ? null : mGeoTokenParser.parse(fieldNode);
                            break;
                        }
                        case "enabledDebugModes": {
                            builder.enabledDebugModes = fieldNode.isNull() ? null : mEnabledDebugModesParser.parse(fieldNode);
                            break;
                        }
                        case "deviceTypeId": {
                            builder.deviceTypeId = fieldNode.isNull() ? null : mDeviceTypeIdParser.parse(fieldNode);
                            break;
                        }
                        case "weblabOverrides": {
                            builder.weblabOverrides = fieldNode.isNull() ? null : mWeblabOverridesParser.parse(fieldNode);
                            break;
                        }
                        case "ipAddress": {
                            builder.ipAddress = fieldNode.isNull() ? null : mIpAddressParser.parse(fieldNode);
                            break;
                        }
                        case "customerId": {
                            builder.customerId = fieldNode.isNull() ? null : mCustomerIdParser.parse(fieldNode);
                            break;
                        }
                        case "preferredLocaleList": {
                            builder.preferredLocaleList = fieldNode.isNull() ? null : mLocaleListParser.parse(fieldNode);
                            break;
                        }
                        case "homeTerritory": {
                            builder.homeTerritory = fieldNode.isNull() ? null : mTerritoryParser.parse(fieldNode);
                            break;
                        }
                        case "customerAccessToken": {
                            builder.customerAccessToken = fieldNode.isNull() ? null : mCustomerAccessTokenParser.parse(fieldNode);
                            break;
                        }
                        case "identifiers": {
                            builder.identifiers = fieldNode.isNull() ? null : mIdentifiersParser.parse(fieldNode);
                            break;
                        }
                        // Unknown fields are ignored; in tree form their values are already fully
                        // read, so nothing has to be skipped, unlike the streaming path.
                        default: {
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // The failed field keeps whatever value the builder held before this field was
                    // tried, and the message names the field; the loop then moves on to the next
                    // name.
                    ServiceTypesProxy.getInstance().exception(
                            e, fieldName + " failed to parse when parsing GetTitleActionsDataRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The three required fields are handed to checkNotNull only after the loop, so one
            // that was absent, JSON null or left unset after a contract failure reaches this check
            // rather than stopping the loop. For example, with
            // {"identifiers":["a"],"deviceId":"d"} the first two are set and deviceTypeId reaches
            // its check as null.
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            JsonParsingUtils.checkNotNull(builder.deviceId, this, "deviceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");

            // Every field other than the three checked above may still be null when build is
            // called.
            return builder.build();
        }

        @Nonnull
        private GetTitleActionsDataRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Runs before any token is consumed, so the parser must already sit on the object's
            // START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass advances one token and keeps going while isInsideObject accepts it; tokens
            // that are not field names are passed over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken fieldNameToken = jsonParser.getCurrentToken();
                if (fieldNameToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Steps onto the value token, so each sub-parser starts at the value, and the
                // token type alone decides the null case without reading further.
                final JsonToken valueToken = jsonParser.nextToken();
                try {
                    switch (fieldName) {
                        case "marketplaceId": {
                            // A VALUE_NULL token yields null without a sub-parser call; every case
                            // below follows this rule.
                            builder.marketplaceId = valueToken == JsonToken.VALUE_NULL ? null : mMarketplaceIdParser.parse(jsonParser);
                            break;
                        }
                        case "identityContext": {
                            builder.identityContext = valueToken == JsonToken.VALUE_NULL ? null : mIdentityContextParser.parse(jsonParser);
                            break;
                        }
                        case "deviceId": {
                            builder.deviceId = valueToken == JsonToken.VALUE_NULL ? null : mDeviceIdParser.parse(jsonParser);
                            break;
                        }
                        case "currentTerritory": {
                            builder.currentTerritory = valueToken == JsonToken.VALUE_NULL ? null : mTerritoryParser.parse(jsonParser);
                            break;
                        }
                        case "sessionId": {
                            builder.sessionId = valueToken == JsonToken.VALUE_NULL ? null : mSessionIdParser.parse(jsonParser);
                            break;
                        }
                        case "features": {
                            builder.features = valueToken == JsonToken.VALUE_NULL ? null : mFeaturesParser.parse(jsonParser);
                            break;
                        }
                        case "geoToken": {
                            builder.geoToken = valueToken == JsonToken.VALUE_NULL ? null : mGeoTokenParser.parse(jsonParser);
                            break;
                        }
                        case "enabledDebugModes": {
                            builder.enabledDebugModes = valueToken == JsonToken.VALUE_NULL ? null : mEnabledDebugModesParser.parse(jsonParser);
                            break;
                        }
                        case "deviceTypeId": {
                            builder.deviceTypeId = valueToken == JsonToken.VALUE_NULL ? null : mDeviceTypeIdParser.parse(jsonParser);
                            break;
                        }
                        case "weblabOverrides": {
                            builder.weblabOverrides = valueToken == JsonToken.VALUE_NULL ? null : mWeblabOverridesParser.parse(jsonParser);
                            break;
                        }
                        case "ipAddress": {
                            builder.ipAddress = valueToken == JsonToken.VALUE_NULL ? null : mIpAddressParser.parse(jsonParser);
                            break;
                        }
                        case "customerId": {
                            builder.customerId = valueToken == JsonToken.VALUE_NULL ? null : mCustomerIdParser.parse(jsonParser);
                            break;
                        }
                        case "preferredLocaleList": {
                            builder.preferredLocaleList = valueToken == JsonToken.VALUE_NULL ? null : mLocaleListParser.parse(jsonParser);
                            break;
                        }
                        case "homeTerritory": {
                            builder.homeTerritory = valueToken == JsonToken.VALUE_NULL ? null : mTerritoryParser.parse(jsonParser);
                            break;
                        }
                        case "customerAccessToken": {
                            builder.customerAccessToken = valueToken == JsonToken.VALUE_NULL ? null : mCustomerAccessTokenParser.parse(jsonParser);
                            break;
                        }
                        case "identifiers": {
                            builder.identifiers = valueToken == JsonToken.VALUE_NULL ? null : mIdentifiersParser.parse(jsonParser);
                            break;
                        }
                        default: {
                            // For an unknown field whose value is an object or array, skipChildren
                            // moves to its matching end token, so the next nextToken lands on the
                            // following top-level name and not on names nested inside; for a
                            // scalar value it does nothing. For example, "extra":{"deviceId":"x"}
                            // is skipped whole and cannot overwrite the real deviceId.
                            jsonParser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // Same per-field recovery as the tree path: the failure is reported and the
                    // loop goes on to the next token.
                    ServiceTypesProxy.getInstance().exception(
                            e, fieldName + " failed to parse when parsing GetTitleActionsDataRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path, run once the loop has left the object.
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            JsonParsingUtils.checkNotNull(builder.deviceId, this, "deviceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");

            return builder.build();
        }
    }
}
