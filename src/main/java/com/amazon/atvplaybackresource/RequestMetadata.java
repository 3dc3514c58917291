/*
 * Holds immutable request metadata and builds it from JSON, either from a Jackson tree node or
 * from a streaming JsonParser. Five values are required: resourceUsage, marketplaceId,
 * desiredResources, apiVersion and consumptionType. playbackEnvelope, testOverrides and tenantId
 * are optional and stored as Guava Optional. Both Parser.parse paths wrap their work in a
 * ServiceTypesProxy trace, read each known field into a Builder, pass over unknown names, and log
 * a JsonContractException for a single field without stopping the loop. The required fields are
 * then checked, and Builder.build passes everything to the private constructor, which throws
 * NullPointerException for any missing required value.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.ResourceUsage;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Equality, hashing and printing use all eight fields, and the Optional wrappers themselves are
 * compared, so two instances that both lack tenantId can still be equal.
 */
public class RequestMetadata {

    public final ResourceUsage resourceUsage;
    public final String marketplaceId;
    /**
     * Never null: it is Optional.absent() when the input omitted the field or gave JSON null, and
     * likewise for testOverrides and tenantId.
     */
    @Nonnull
    public final Optional<String> playbackEnvelope;
    /**
     * Each element is a Resource enum constant produced by the list parser that is set up in
     * Parser's constructor.
     */
    public final ImmutableList<Resource> desiredResources;
    public final String apiVersion;
    @Nonnull
    public final Optional<TestOverrides> testOverrides;
    public final ConsumptionType consumptionType;
    @Nonnull
    public final Optional<String> tenantId;

    /**
     * Required fields go through checkNotNull and optional ones through Optional.fromNullable, so
     * a Builder with a null tenantId yields Optional.absent(), while a null apiVersion throws
     * "Unexpected null field: apiVersion". The checks run in field order, so when both
     * resourceUsage and marketplaceId are null the message names resourceUsage.
     */
    private RequestMetadata(@Nonnull final Builder builder) {
        this.resourceUsage = Preconditions.checkNotNull(builder.resourceUsage, "Unexpected null field: resourceUsage");
        this.marketplaceId = Preconditions.checkNotNull(builder.marketplaceId, "Unexpected null field: marketplaceId");
		this.playbackEnvelope = Optional.fromNullable(builder.playbackEnvelope);
        this.desiredResources = Preconditions.checkNotNull(builder.desiredResources, "Unexpected null field: desiredResources");
        this.apiVersion = Preconditions.checkNotNull(builder.apiVersion, "Unexpected null field: apiVersion");
		this.testOverrides = Optional.fromNullable(builder.testOverrides);
        this.consumptionType = Preconditions.checkNotNull(builder.consumptionType, "Unexpected null field: consumptionType");
		this.tenantId = Optional.fromNullable(builder.tenantId);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof RequestMetadata)) {
            return false;
        }
        RequestMetadata other = (RequestMetadata) object;
        // Comparing each field with Objects.equal keeps the check null-tolerant, although after
        // construction only the Optional fields can be absent and none of the fields is null.
        return Objects.equal(this.resourceUsage, other.resourceUsage) &&
            Objects.equal(this.marketplaceId, other.marketplaceId) &&
			Objects.equal(this.playbackEnvelope, other.playbackEnvelope) &&
            Objects.equal(this.desiredResources, other.desiredResources) &&
            Objects.equal(this.apiVersion, other.apiVersion) &&
			Objects.equal(this.testOverrides, other.testOverrides) &&
            Objects.equal(this.consumptionType, other.consumptionType) &&
			Objects.equal(this.tenantId, other.tenantId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the eight values that equals compares, so requests that are equal always
        // share a hash code.
        return Objects.hashCode(this.resourceUsage, this.marketplaceId, this.playbackEnvelope, this.desiredResources, this.apiVersion, this.testOverrides, this.consumptionType, this.tenantId);
    }

    @Override
    public String toString() {
        // Optional fields print through their wrapper's toString, so a missing tenantId shows as
        // Optional.absent() rather than null.
        return MoreObjects.toStringHelper(this)
            .add("resourceUsage", this.resourceUsage)
            .add("marketplaceId", this.marketplaceId)
			.add("playbackEnvelope", this.playbackEnvelope)
            .add("desiredResources", this.desiredResources)
            .add("apiVersion", this.apiVersion)
			.add("testOverrides", this.testOverrides)
            .add("consumptionType", this.consumptionType)
			.add("tenantId", this.tenantId)
            .toString();
    }

    /**
     * Each parse call fills a new Builder, so one Parser can serve many calls without values from
     * one call reaching the next.
     */
    public static class Parser extends JacksonJsonParserBase<RequestMetadata> {
        private final EnumParser<ResourceUsage> mresourceUsageParser;
        private final SimpleParsers.StringParser mstringTargetParser;
        private final ListParser<Resource> mDesiredResourcesListParser;
        private final EnumParser<ConsumptionType> mconsumptionTypeParser;
        private final TestOverrides.Parser mTestOverridesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each enum field gets an EnumParser bound to its own enum type, and the four string
            // fields marketplaceId, playbackEnvelope, apiVersion and tenantId share one
            // StringParser.
            mresourceUsageParser = EnumParser.newParser(ResourceUsage.class);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
            // desiredResources is a JSON array of Resource values, so an EnumParser for Resource
            // is wrapped in a ListParser that returns an ImmutableList.
            mDesiredResourcesListParser = ListParser.newParser(EnumParser.newParser(Resource.class));
            mconsumptionTypeParser = EnumParser.newParser(ConsumptionType.class);
            // testOverrides is a nested object, so it gets its own TestOverrides.Parser built on
            // the same ObjectMapper.
            mTestOverridesParser = new TestOverrides.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public RequestMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when a required-field check or build
            // throws.
            Object traceHandle = stProxy.beginTrace("RequestMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stProxy.endTrace(traceHandle);
            }

        }

        @Nonnull
        private RequestMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before the builder is touched.
            JsonParsingUtils.throwIfNotObject(node, "RequestMetadata");
            Builder builder = new Builder();

            // Names with no matching case below are ignored, so extra fields in the tree never
            // fail the parse.
            Iterator<String> fieldEntries = node.fieldNames();
            while (fieldEntries.hasNext()) {
                final String fieldName = fieldEntries.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "resourceUsage": {
                            ResourceUsage resourceUsage = null;
                            // An explicit JSON null is kept as null instead of being passed to the
                            // enum parser; for a required field like this one, the checks after
                            // the loop then treat it like a missing field.
                            if (!fieldValue.isNull()) {
                                resourceUsage = mresourceUsageParser.parse(fieldValue);
                            }
                            builder.resourceUsage = resourceUsage;
                            break;
                        }
                        case "marketplaceId": {
                            String marketplaceId = null;
                            if (!fieldValue.isNull()) {
                                marketplaceId = mstringTargetParser.parse(fieldValue);
                            }
                            builder.marketplaceId = marketplaceId;
                            break;
                        }
                        // Optional field: leaving it null here is allowed, and the constructor
                        // turns it into Optional.absent().
                        case "playbackEnvelope": {
                            String playbackEnvelope = null;
                            if (!fieldValue.isNull()) {
                                playbackEnvelope = mstringTargetParser.parse(fieldValue);
                            }
                            builder.playbackEnvelope = playbackEnvelope;
                            break;
                        }
                        // A null list is never replaced with an empty one, so JSON null or a
                        // missing desiredResources fails the required check after the loop.
                        case "desiredResources": {
                            ImmutableList<Resource> desiredResources = null;
                            if (!fieldValue.isNull()) {
                                desiredResources = mDesiredResourcesListParser.parse(fieldValue);
                            }
                            builder.desiredResources = desiredResources;
                            break;
                        }
                        case "apiVersion": {
                            String apiVersion = null;
                            if (!fieldValue.isNull()) {
                                apiVersion = mstringTargetParser.parse(fieldValue);
                            }
                            builder.apiVersion = apiVersion;
                            break;
                        }
                        case "testOverrides": {
                            TestOverrides testOverrides = null;
                            if (!fieldValue.isNull()) {
                                testOverrides = mTestOverridesParser.parse(fieldValue);
                            }
                            builder.testOverrides = testOverrides;
                            break;
                        }
                        case "consumptionType": {
                            ConsumptionType consumptionType = null;
                            if (!fieldValue.isNull()) {
                                consumptionType = mconsumptionTypeParser.parse(fieldValue);
                            }
                            builder.consumptionType = consumptionType;
                            break;
                        }
                        case "tenantId": {
                            String tenantId = null;
                            if (!fieldValue.isNull()) {
                                tenantId = mstringTargetParser.parse(fieldValue);
                            }
                            builder.tenantId = tenantId;
                            break;
                        }
                    }
                } catch(final JsonContractException e) {
                    // A failing optional field is logged and simply ends up absent, while a
                    // failing required field stays null and is caught by the checks below.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing RequestMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Only the five required fields are checked here; playbackEnvelope, testOverrides and
            // tenantId may remain null.
            JsonParsingUtils.checkNotNull(builder.resourceUsage, this, "resourceUsage");
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.desiredResources, this, "desiredResources");
            JsonParsingUtils.checkNotNull(builder.apiVersion, this, "apiVersion");
            JsonParsingUtils.checkNotNull(builder.consumptionType, this, "consumptionType");

            return builder.build();
        }

        @Nonnull
        @Override
        public RequestMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            Object traceHandle = stProxy.beginTrace("RequestMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private RequestMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token; reading starts
            // from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken jsonToken = null;
            // Each pass advances one token and acts only on FIELD_NAME; each case consumes its
            // value, so the next token is either the following name or whatever ends the object.
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    parser.nextToken(); // move to value token
                    // jsonToken now holds the value's token, which the VALUE_NULL checks compare
                    // against before any sub-parser is called.
                    jsonToken = parser.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "resourceUsage": {
                                ResourceUsage resourceUsage = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    resourceUsage = mresourceUsageParser.parse(parser);
                                }
                                builder.resourceUsage = resourceUsage;
                                break;
                            }
                            case "marketplaceId": {
                                String marketplaceId = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    marketplaceId = mstringTargetParser.parse(parser);
                                }
                                builder.marketplaceId = marketplaceId;
                                break;
                            }
                            case "playbackEnvelope": {
                                String playbackEnvelope = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    playbackEnvelope = mstringTargetParser.parse(parser);
                                }
                                builder.playbackEnvelope = playbackEnvelope;
                                break;
                            }
                            case "desiredResources": {
                                ImmutableList<Resource> desiredResources = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    // The list parser consumes the whole array, leaving the parser
                                    // at the array's end so the next nextToken call reaches the
                                    // following field.
                                    desiredResources = mDesiredResourcesListParser.parse(parser);
                                }
                                builder.desiredResources = desiredResources;
                                break;
                            }
                            case "apiVersion": {
                                String apiVersion = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    apiVersion = mstringTargetParser.parse(parser);
                                }
                                builder.apiVersion = apiVersion;
                                break;
                            }
                            case "testOverrides": {
                                TestOverrides testOverrides = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    // The nested parser is handed the parser positioned on the
                                    // value's own START_OBJECT, matching the position this method
                                    // itself requires.
                                    testOverrides = mTestOverridesParser.parse(parser);
                                }
                                builder.testOverrides = testOverrides;
                                break;
                            }
                            case "consumptionType": {
                                ConsumptionType consumptionType = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    consumptionType = mconsumptionTypeParser.parse(parser);
                                }
                                builder.consumptionType = consumptionType;
                                break;
                            }
                            case "tenantId": {
                                String tenantId = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    tenantId = mstringTargetParser.parse(parser);
                                }
                                builder.tenantId = tenantId;
                                break;
                            }
                            default: {
                                // Unknown fields are skipped whole: skipChildren jumps past a
                                // nested object or array so its inner names are not read as this
                                // object's fields, and it does nothing for a scalar.
                                parser.skipChildren();
                            }
                        }
                    } catch(final JsonContractException e) {
                        // Skipping before logging lets the loop resume at this object's next field
                        // when the failing value was an object or array.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing RequestMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required checks as the tree path, so both input forms accept and reject the
            // same documents.
            JsonParsingUtils.checkNotNull(builder.resourceUsage, this, "resourceUsage");
            JsonParsingUtils.checkNotNull(builder.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(builder.desiredResources, this, "desiredResources");
            JsonParsingUtils.checkNotNull(builder.apiVersion, this, "apiVersion");
            JsonParsingUtils.checkNotNull(builder.consumptionType, this, "consumptionType");
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers or by callers directly; every build call makes a new
     * RequestMetadata from the current values, turning null optional fields into absent ones and
     * failing on any null required field.
     */
    public static class Builder {
        public ResourceUsage resourceUsage;
        public String marketplaceId;
		public String playbackEnvelope;
        public ImmutableList<Resource> desiredResources;
        public String apiVersion;
		public TestOverrides testOverrides;
        public ConsumptionType consumptionType;
		public String tenantId;

        public RequestMetadata build() {
            return new RequestMetadata(this);
        }
    }
}
