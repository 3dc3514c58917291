/*
 * Models a request for detail page actions as an immutable value, with a JSON parser and a mutable
 * builder. The Parser reads either a Jackson tree or a streaming parser and fills a Builder one
 * field at a time. Unknown fields are ignored. A field whose sub-parser throws
 * JsonContractException is logged through ServiceTypesProxy and left unset, and parsing goes on.
 * After the loop, the five required fields are checked, and build() hands the Builder to the
 * private constructor. The constructor wraps the eight optional fields in Guava Optional and
 * checks the required ones again.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.DebugMode;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances are only created through Builder.build(), so every instance has passed the
 * constructor's null checks on deviceTypeId, identifiers, deviceId, geoToken and identityContext.
 */
public class DetailPageActionsRequest {
    /**
     * Absent when the JSON value was null, the key was missing, or the element parser threw a
     * contract error for this field.
     */
    public final Optional<ImmutableList<DebugMode>> enabledDebugModes;

    /**
     * Required and never null in a built instance. An explicit JSON null here leaves the builder
     * field null, and parsing then fails at the required-field checks.
     */
    public final String deviceTypeId;

    public final Optional<String> sessionId;

    public final Optional<ImmutableList<String>> preferredLocaleList;

    public final Optional<String> customerAccessToken;

    public final String deviceId;

    public final String geoToken;

    public final Optional<ImmutableMap<String, String>> weblabOverrides;

    public final Optional<DetailPageFeatures> features;

    public final String identityContext;

    /**
     * Required list, kept as the ImmutableList instance produced by the list parser or set on the
     * Builder.
     */
    public final ImmutableList<String> identifiers;

    public final Optional<String> journeyIngressContext;

    public final Optional<String> resiliencyToken;

    /**
     * The constructor's rules apply whether the Builder was filled by the Parser or by hand.
     * Optional.fromNullable turns each null optional field into Optional.absent().
     * Preconditions.checkNotNull throws NullPointerException for a null required field, with a
     * message naming that field.
     */
    private DetailPageActionsRequest(@Nonnull final Builder builder) {
        enabledDebugModes = Optional.fromNullable(builder.enabledDebugModes);
        // Required fields are checked in this order: deviceTypeId, identifiers, deviceId,
        // geoToken, identityContext. When several are null, only the first one is named in the
        // exception.
        deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: " + "deviceTypeId");
        identifiers = Preconditions.checkNotNull(builder.identifiers, "Unexpected null field: " + "identifiers");
        sessionId = Optional.fromNullable(builder.sessionId);
        preferredLocaleList = Optional.fromNullable(builder.preferredLocaleList);
        customerAccessToken = Optional.fromNullable(builder.customerAccessToken);
        deviceId = Preconditions.checkNotNull(builder.deviceId, "Unexpected null field: " + "deviceId");
        geoToken = Preconditions.checkNotNull(builder.geoToken, "Unexpected null field: " + "geoToken");
        weblabOverrides = Optional.fromNullable(builder.weblabOverrides);
        features = Optional.fromNullable(builder.features);
        identityContext = Preconditions.checkNotNull(builder.identityContext, "Unexpected null field: " + "identityContext");
        journeyIngressContext = Optional.fromNullable(builder.journeyIngressContext);
        resiliencyToken = Optional.fromNullable(builder.resiliencyToken);
    }

    /**
     * Two requests are equal when all thirteen fields match. Optional fields compare by content,
     * so two absent values are equal and Optional.of("a") equals Optional.of("a").
     */
    @Override
    public boolean equals(final java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DetailPageActionsRequest)) {
            return false;
        }
        final DetailPageActionsRequest other = (DetailPageActionsRequest)obj;
        // Any field added to the class has to be added here, in hashCode and in toString, or equal
        // objects could print or hash differently.
        return Objects.equal(this.enabledDebugModes, other.enabledDebugModes) 
                && Objects.equal(this.deviceTypeId, other.deviceTypeId) 
                && Objects.equal(this.sessionId, other.sessionId) 
                && Objects.equal(this.preferredLocaleList, other.preferredLocaleList) 
                && Objects.equal(this.customerAccessToken, other.customerAccessToken) 
                && Objects.equal(this.deviceId, other.deviceId) 
                && Objects.equal(this.geoToken, other.geoToken) 
                && Objects.equal(this.weblabOverrides, other.weblabOverrides) 
                && Objects.equal(this.features, other.features) 
                && Objects.equal(this.identityContext, other.identityContext) 
                && Objects.equal(this.identifiers, other.identifiers) 
                && Objects.equal(this.journeyIngressContext, other.journeyIngressContext) 
                && Objects.equal(this.resiliencyToken, other.resiliencyToken) 
                ;
    }

    /**
     * Hashes the same thirteen fields as equals, in a different order. That keeps the
     * equals/hashCode contract as long as both methods cover the same set of fields.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(deviceTypeId, sessionId, preferredLocaleList, customerAccessToken, features, identifiers, deviceId, enabledDebugModes, geoToken, journeyIngressContext, resiliencyToken, weblabOverrides, identityContext 
        );
    }

    /**
     * Optional fields print as Optional.of(...) or Optional.absent(), so a missing value and a
     * present value can be told apart in the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceTypeId", deviceTypeId)
                .add("sessionId", sessionId)
                .add("preferredLocaleList", preferredLocaleList)
                .add("customerAccessToken", customerAccessToken)
                .add("features", features)
                .add("identifiers", identifiers)
                .add("deviceId", deviceId)
                .add("enabledDebugModes", enabledDebugModes)
                .add("geoToken", geoToken)
                .add("journeyIngressContext", journeyIngressContext)
                .add("resiliencyToken", resiliencyToken)
                .add("weblabOverrides", weblabOverrides)
                .add("identityContext", identityContext)
                .toString();
    }

    /**
     * Builds each sub-parser once, in the constructor, and reuses it for every parse. Both entry
     * points go through parseInternal and share the same field names and required-field checks.
     */
    public static class Parser extends JacksonJsonParserBase<DetailPageActionsRequest> {

        private final ListParser<DebugMode> mEnabledDebugModesParser;

        private final SimpleParsers.StringParser mDeviceTypeIdParser;

        private final SimpleParsers.StringParser mSessionIdParser;

        private final ListParser<String> mLocaleListParser;

        private final SimpleParsers.StringParser mCustomerAccessTokenParser;

        private final SimpleParsers.StringParser mDeviceIdParser;

        private final SimpleParsers.StringParser mGeoTokenParser;

        private final MapParser<String, String> mWeblabOverridesParser;

        private final DetailPageFeatures.Parser mDetailPageFeaturesParser;

        private final SimpleParsers.StringParser mIdentityContextParser;

        private final ListParser<String> mIdentifiersParser;

        private final SimpleParsers.StringParser mJourneyIngressContextParser;

        private final SimpleParsers.StringParser mResiliencyTokenParser;

        /**
         * The string fields share SimpleParsers.StringParser.INSTANCE. The list and map parsers
         * wrap that same instance, debug modes go through an EnumParser over DebugMode, and the
         * features parser is given this parser's ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mEnabledDebugModesParser = ListParser.newParser(EnumParser.newParser(DebugMode.class));
            mDeviceTypeIdParser = SimpleParsers.StringParser.INSTANCE;
            mSessionIdParser = SimpleParsers.StringParser.INSTANCE;
            mLocaleListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mCustomerAccessTokenParser = SimpleParsers.StringParser.INSTANCE;
            mDeviceIdParser = SimpleParsers.StringParser.INSTANCE;
            mGeoTokenParser = SimpleParsers.StringParser.INSTANCE;
            mWeblabOverridesParser = MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE, 
                    SimpleParsers.StringParser.INSTANCE);
            mDetailPageFeaturesParser = new DetailPageFeatures.Parser(mapper);
            mIdentityContextParser = SimpleParsers.StringParser.INSTANCE;
            mIdentifiersParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mJourneyIngressContextParser = SimpleParsers.StringParser.INSTANCE;
            mResiliencyTokenParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. The trace handle is closed in finally, so the trace ends even when
         * parsing throws.
         */
        @Nonnull
        @Override
        public DetailPageActionsRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("DetailPageActionsRequest:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(handle);
            }
        }

        /**
         * Streaming entry point. It is traced under a name different from the tree path, so the
         * two paths can be told apart.
         */
        @Nonnull
        @Override
        public DetailPageActionsRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("DetailPageActionsRequest:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        /**
         * Walks the object's field names once and dispatches each name to its sub-parser. Fields
         * the switch does not list fall through to the empty default and are dropped.
         */
        @Nonnull
        private DetailPageActionsRequest parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read, so an array or
            // scalar never reaches the field loop.
            JsonParsingUtils.throwIfNotObject(root, "DetailPageActionsRequest");

            final Builder builder = new Builder();
            final Iterator<String> fieldsItr = root.fieldNames();

            while (fieldsItr.hasNext()) {
                final String field = fieldsItr.next();
                final JsonNode value = root.get(field);
                // The try is per field, so a contract error in one value affects only that field.
                // IOException is not caught and ends the whole parse.
                try {
                    switch (field) {
                                                case "enabledDebugModes": {
                            
                            // A JSON null is turned into a Java null without calling the
                            // sub-parser. For example, "enabledDebugModes": null leaves the
                            // builder field null, and the constructor turns that into
                            // Optional.absent().
                            builder.enabledDebugModes = value.isNull() ? null : mEnabledDebugModesParser.parse(value);
                            break;
                        }
                                                case "deviceTypeId": {
                            
                            builder.deviceTypeId = value.isNull() ? null : mDeviceTypeIdParser.parse(value);
                            break;
                        }
                                                case "sessionId": {
                            
                            builder.sessionId = value.isNull() ? null : mSessionIdParser.parse(value);
                            break;
                        }
                                                case "preferredLocaleList": {
                            
                            builder.preferredLocaleList = value.isNull() ? null : mLocaleListParser.parse(value);
                            break;
                        }
                                                case "customerAccessToken": {
                            
                            builder.customerAccessToken = value.isNull() ? null : mCustomerAccessTokenParser.parse(value);
                            break;
                        }
                                                case "deviceId": {
                            
                            builder.deviceId = value.isNull() ? null : mDeviceIdParser.parse(value);
                            break;
                        }
                                                case "geoToken": {
                            
                            builder.geoToken = value.isNull() ? null : mGeoTokenParser.parse(value);
                            break;
                        }
                                                case "weblabOverrides": {
                            
                            builder.weblabOverrides = value.isNull() ? null : mWeblabOverridesParser.parse(value);
                            break;
                        }
                                                case "features": {
                            
                            builder.features = value.isNull() ? null : mDetailPageFeaturesParser.parse(value);
                            break;
                        }
                                                case "identityContext": {
                            
                            builder.identityContext = value.isNull() ? null : mIdentityContextParser.parse(value);
                            break;
                        }
                                                case "identifiers": {
                            
                            builder.identifiers = value.isNull() ? null : mIdentifiersParser.parse(value);
                            break;
                        }
                                                case "journeyIngressContext": {
                            
                            builder.journeyIngressContext = value.isNull() ? null : mJourneyIngressContextParser.parse(value);
                            break;
                        }
                                                case "resiliencyToken": {
                            
                            builder.resiliencyToken = value.isNull() ? null : mResiliencyTokenParser.parse(value);
                            break;
                        }
                        // Unknown keys need no skipping here, because the tree already holds each
                        // value as a separate node.
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // We use this to keep parsing when there is an error.
                    // We want to stop any errors here to retain the ability to parse the rest of the response
                    // The next parsing steps will determine if things will go south
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing "
                            + "DetailPageActionsRequest so we may drop this from the response (if field was required). "
                                                            + "Will try to continue parsing.");
                }

            }
            // These checks run after the loop so that failures in optional fields never stop the
            // parse. For example, an object without "geoToken", or whose geoToken failed to parse,
            // reaches JsonParsingUtils.checkNotNull for geoToken here rather than the
            // constructor's NullPointerException.
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            JsonParsingUtils.checkNotNull(builder.deviceId, this, "deviceId");
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.identityContext, this, "identityContext");

            // At this point, any required field left null would still make the constructor throw
            // NullPointerException.
            return builder.build();
        }

        /**
         * Precondition: the parser's current token must already be the START_OBJECT of this
         * request, so the caller positions it first. The loop reads tokens until
         * JsonValidator.isInsideObject reports that the object has ended.
         */
        @Nonnull
        private DetailPageActionsRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {
                switch (token) {
                    // Only field names are handled. Each case reads the name, moves to the value,
                    // and dispatches it.
                    case FIELD_NAME: {
                        final String field = jsonParser.getCurrentName();
                        // Moves the parser onto the value's first token before dispatch. Each
                        // sub-parser therefore starts on its value, and the null check compares
                        // this token.
                        token = jsonParser.nextToken();
                        try {
                            switch (field) {
                                                                    case "enabledDebugModes": {
                                    // For a null value the single VALUE_NULL token is the whole
                                    // value, so not calling the parser leaves the stream correctly
                                    // placed at the next field. If a key repeats in the stream,
                                    // the later value overwrites the earlier one.
                                    builder.enabledDebugModes = (token == JsonToken.VALUE_NULL) ? null : mEnabledDebugModesParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "deviceTypeId": {
                                    builder.deviceTypeId = (token == JsonToken.VALUE_NULL) ? null : mDeviceTypeIdParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "sessionId": {
                                    builder.sessionId = (token == JsonToken.VALUE_NULL) ? null : mSessionIdParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "preferredLocaleList": {
                                    builder.preferredLocaleList = (token == JsonToken.VALUE_NULL) ? null : mLocaleListParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "customerAccessToken": {
                                    builder.customerAccessToken = (token == JsonToken.VALUE_NULL) ? null : mCustomerAccessTokenParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "deviceId": {
                                    builder.deviceId = (token == JsonToken.VALUE_NULL) ? null : mDeviceIdParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "geoToken": {
                                    builder.geoToken = (token == JsonToken.VALUE_NULL) ? null : mGeoTokenParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "weblabOverrides": {
                                    builder.weblabOverrides = (token == JsonToken.VALUE_NULL) ? null : mWeblabOverridesParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "features": {
                                    builder.features = (token == JsonToken.VALUE_NULL) ? null : mDetailPageFeaturesParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "identityContext": {
                                    builder.identityContext = (token == JsonToken.VALUE_NULL) ? null : mIdentityContextParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "identifiers": {
                                    builder.identifiers = (token == JsonToken.VALUE_NULL) ? null : mIdentifiersParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "journeyIngressContext": {
                                    builder.journeyIngressContext = (token == JsonToken.VALUE_NULL) ? null : mJourneyIngressContextParser.parse(jsonParser);
                                    break;
                                }
                                                                    case "resiliencyToken": {
                                    builder.resiliencyToken = (token == JsonToken.VALUE_NULL) ? null : mResiliencyTokenParser.parse(jsonParser);
                                    break;
                                }
                                // Unknown fields are skipped with skipChildren, which jumps to the
                                // matching end of an object or array value. For a scalar the call
                                // does nothing, since its one token has already been read, so the
                                // next nextToken lands on the following field name.
                                default: {
                                    jsonParser.skipChildren();
                                    break;
                                }
                            }
                        } catch (final JsonContractException e) {
                            // skipChildren is called before logging. If the current token still
                            // opens an object or array, the whole value is skipped, so the loop
                            // does not read the failed value's members as fields of this request.
                            jsonParser.skipChildren();
                            // We use this to keep parsing when there is an error.
                            // We want to stop any errors here to retain the ability to parse the rest of the response
                            // The next parsing steps will determine if things will go south
                            ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing "
                            + "DetailPageActionsRequest so we may drop this from the response (if field was required). "
                                            + "Will try to continue parsing.");
                        }
                        // Ends the FIELD_NAME case. Without it, control would fall into the
                        // default case.
                        break;
                    }
                    // Any other token seen at this level is passed over without changing the
                    // builder.
                    default: {
                        break;
                    }
                }
            }
            // Same required-field checks, in the same order, as the tree path, so both entry
            // points reject the same inputs.
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            JsonParsingUtils.checkNotNull(builder.deviceId, this, "deviceId");
            JsonParsingUtils.checkNotNull(builder.geoToken, this, "geoToken");
            JsonParsingUtils.checkNotNull(builder.identityContext, this, "identityContext");

            return builder.build();
        }

    }

    /**
     * Plain mutable holder with public fields, where null means unset. It is not thread-safe, and
     * it can be reused: each build() reads the field values as they are at that moment.
     */
    public static class Builder {
        public ImmutableList<DebugMode> enabledDebugModes;

        public String deviceTypeId;

        public String sessionId;

        public ImmutableList<String> preferredLocaleList;

        public String customerAccessToken;

        public String deviceId;

        public String geoToken;

        /**
         * Only String keys and values are accepted here, matching the map parser that fills this
         * field.
         */
        public ImmutableMap<String, String> weblabOverrides;

        public DetailPageFeatures features;

        public String identityContext;

        public ImmutableList<String> identifiers;

        public String journeyIngressContext;

        public String resiliencyToken;

        /**
         * Each call builds a new request that wraps the builder's current field values. It throws
         * NullPointerException if any of the five required fields is still null.
         */
        public DetailPageActionsRequest build() {
            return new DetailPageActionsRequest(this);
        }
    }
}
