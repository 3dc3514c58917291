/*
 * Holds the fields of a GetSyeAssetsV3 request as Optional values and builds them from JSON. The
 * nested Parser reads either a Jackson tree or a streaming JsonParser. Either way it fills a
 * mutable Builder one field at a time and then calls build, whose private constructor wraps each
 * nullable Builder field in Optional. Nested objects go to the GetSyeAssetsV3Ads,
 * GetSyeAssetsV3Device and GetSyeAssetsV3Customer parsers, and string fields go to the shared
 * StringParser. A field that breaks its JSON contract is reported and left at its Builder value,
 * so the rest of the object is still read.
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

/**
 * Every field is final and is set once by the private constructor. A key that is missing from the
 * JSON, or is JSON null, shows up as Optional.absent() rather than as null.
 */
public class GetSyeAssetsV3Request {
    public final Optional<String> requestTag;

    public final Optional<String> syeDeviceProperties;

    public final Optional<String> playbackSessionTicket;

    public final Optional<GetSyeAssetsV3Ads> ads;

    public final Optional<String> sursData;

    public final Optional<GetSyeAssetsV3Device> device;

    /**
     * A plain boolean with no Optional wrapper, so a request that never sets it reads as false,
     * the Builder default. Both parse paths refuse a JSON null for it.
     */
    public final boolean withDebugInfo;

    public final Optional<GetSyeAssetsV3Customer> customer;

    /**
     * Only Builder.build calls this. Optional.fromNullable turns each null Builder field into
     * Optional.absent(); for example, JSON with no "ads" key yields ads.isPresent() == false.
     */
    private GetSyeAssetsV3Request(GetSyeAssetsV3Request.Builder builder) {
        requestTag = Optional.fromNullable(builder.requestTag);
        syeDeviceProperties = Optional.fromNullable(builder.syeDeviceProperties);
        playbackSessionTicket = Optional.fromNullable(builder.playbackSessionTicket);
        ads = Optional.fromNullable(builder.ads);
        sursData = Optional.fromNullable(builder.sursData);
        device = Optional.fromNullable(builder.device);
        withDebugInfo = builder.withDebugInfo;
        customer = Optional.fromNullable(builder.customer);
    }

    /**
     * Two requests are equal when all eight fields match. Optional equality compares the wrapped
     * values, so two absent fields count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetSyeAssetsV3Request)) {
            return false;
        }

        final GetSyeAssetsV3Request that = (GetSyeAssetsV3Request)obj;
        return Objects.equal(this.ads, that.ads) &&
            Objects.equal(this.sursData, that.sursData) &&
            Objects.equal(this.requestTag, that.requestTag) &&
            Objects.equal(this.device, that.device) &&
            Objects.equal(this.syeDeviceProperties, that.syeDeviceProperties) &&
            Objects.equal(this.withDebugInfo, that.withDebugInfo) &&
            Objects.equal(this.customer, that.customer) &&
            Objects.equal(this.playbackSessionTicket, that.playbackSessionTicket);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal requests give equal hash codes.
     * A field added to one of the two methods must also be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(ads, sursData, requestTag, device, syeDeviceProperties, withDebugInfo, customer, playbackSessionTicket);
    }

    /**
     * Lists every field by name, including absent ones, which Guava prints as Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("ads", ads)
            .add("sursData", sursData)
            .add("requestTag", requestTag)
            .add("device", device)
            .add("syeDeviceProperties", syeDeviceProperties)
            .add("withDebugInfo", withDebugInfo)
            .add("customer", customer)
            .add("playbackSessionTicket", playbackSessionTicket)
            .toString();
    }

    /**
     * Turns JSON into a GetSyeAssetsV3Request through two public entry points, one for a parsed
     * tree and one for a token stream. Each entry point wraps a private parseInternal in a named
     * trace. The sub-parsers are created once in the constructor and reused on every call.
     */
    public static class Parser extends JacksonJsonParserBase<GetSyeAssetsV3Request> {
        private final GetSyeAssetsV3Ads.Parser mGetSyeAssetsV3AdsParser;
        /**
         * Both string-parser fields point at the same shared SimpleParsers.StringParser.INSTANCE.
         * requestTag uses this one, and the other string fields use mStringParser.
         */
        private final SimpleParsers.StringParser mRequestTagParser;
        private final SimpleParsers.StringParser mStringParser;
        private final GetSyeAssetsV3Device.Parser mGetSyeAssetsV3DeviceParser;
        private final GetSyeAssetsV3Customer.Parser mGetSyeAssetsV3CustomerParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each nested type gets its own parser, built with the same ObjectMapper that this
            // parser passes to its base class.
            mGetSyeAssetsV3AdsParser = new GetSyeAssetsV3Ads.Parser(objectMapper);
            mRequestTagParser = SimpleParsers.StringParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mGetSyeAssetsV3DeviceParser = new GetSyeAssetsV3Device.Parser(objectMapper);
            mGetSyeAssetsV3CustomerParser = new GetSyeAssetsV3Customer.Parser(objectMapper);
        }

        /**
         *
         * Parses a JsonNode in to a javabean
         *
         * @param jsonNode to parse
         * @return the bean constructed out of the json
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public GetSyeAssetsV3Request parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace opened here is closed in the finally block, so it ends even when
            // parseInternal throws IOException or JsonContractException.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetSyeAssetsV3Request:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         *
         * Parses a JsonParser in to a javabean
         *
         * @param jsonParser to parse
         * @return the bean constructed out of the json
         * @throws IOException
         * @throws JsonParseException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public GetSyeAssetsV3Request parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree path, but under the ":Parse" name rather than ":ParseTree".
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetSyeAssetsV3Request:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetSyeAssetsV3Request parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a root that is not an object before any field is read. This check sits
            // outside the per-field try, so its JsonContractException reaches the caller instead
            // of being logged.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetSyeAssetsV3Request");


            final GetSyeAssetsV3Request.Builder builder = new GetSyeAssetsV3Request.Builder();

            // Walks the object's keys in whatever order they appear. Keys not matched below fall
            // into the default branch and are ignored.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonNodeValue = jsonNode.get(fieldName);
                // Each key is parsed inside its own try, so a contract failure on one field is
                // logged and the loop moves on to the next key.
                try {
                    switch (fieldName) {
                        case "ads":
                            // An explicit JSON null gives the same result as omitting the key: the
                            // field stays null and becomes absent after build.
                            if (jsonNodeValue.isNull()) {
                                builder.ads = null;
                            }
                            else {
                                builder.ads = mGetSyeAssetsV3AdsParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        case "requestTag":
                            if (jsonNodeValue.isNull()) {
                                builder.requestTag = null;
                            }
                            else {
                                builder.requestTag = mRequestTagParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        case "syeDeviceProperties":
                            if (jsonNodeValue.isNull()) {
                                builder.syeDeviceProperties = null;
                            }
                            else {
                                builder.syeDeviceProperties = mStringParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        case "playbackSessionTicket":
                            if (jsonNodeValue.isNull()) {
                                builder.playbackSessionTicket = null;
                            }
                            else {
                                builder.playbackSessionTicket = mStringParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        case "sursData":
                            if (jsonNodeValue.isNull()) {
                                builder.sursData = null;
                            }
                            else {
                                builder.sursData = mStringParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        case "device":
                            if (jsonNodeValue.isNull()) {
                                builder.device = null;
                            }
                            else {
                                builder.device = mGetSyeAssetsV3DeviceParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        // withDebugInfo cannot hold null, so a null value raises
                        // JsonContractException here. The catch below logs that exception, and the
                        // field keeps its current Builder value, which is false unless an earlier
                        // key set it.
                        case "withDebugInfo":
                            if (jsonNodeValue.isNull()) {
                                throw new JsonContractException("primitive field withDebugInfo can't be null");
                            } else {
                                builder.withDebugInfo = SimpleParsers.parsePrimitiveBoolean(jsonNodeValue);
                            }
                            break;
                        
                        case "customer":
                            if (jsonNodeValue.isNull()) {
                                builder.customer = null;
                            }
                            else {
                                builder.customer = mGetSyeAssetsV3CustomerParser.parse(jsonNodeValue);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing GetSyeAssetsV3Request so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Reached after every key has been tried, so the result can be missing any fields that
            // failed to parse.
            return builder.build();
        }

        @Nonnull
        private GetSyeAssetsV3Request parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

            final GetSyeAssetsV3Request.Builder builder = new GetSyeAssetsV3Request.Builder();

            // The caller must leave the parser on the object's opening token. The current token is
            // checked against START_OBJECT before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Reads one token per pass and leaves the loop at the first token that isInsideObject
            // rejects.
            while (true) {
                final JsonToken jsonToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }

                // Only a field-name token starts a field; any other token inside the object is
                // stepped over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                	continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves to the value so that each sub-parser below starts on its first token, for
                // example START_OBJECT for "device" or VALUE_STRING for "sursData".
                jsonParser.nextToken();
                final JsonToken jsonTokenValue = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "ads":
                            // A VALUE_NULL token is consumed as it stands, and the field is left
                            // null, which makes it absent after build.
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.ads = null;
                            }
                            else {
                                builder.ads = mGetSyeAssetsV3AdsParser.parse(jsonParser);
                            }
                            break;
                        case "requestTag":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.requestTag = null;
                            }
                            else {
                                builder.requestTag = mRequestTagParser.parse(jsonParser);
                            }
                            break;
                        case "syeDeviceProperties":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.syeDeviceProperties = null;
                            }
                            else {
                                builder.syeDeviceProperties = mStringParser.parse(jsonParser);
                            }
                            break;
                        case "playbackSessionTicket":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.playbackSessionTicket = null;
                            }
                            else {
                                builder.playbackSessionTicket = mStringParser.parse(jsonParser);
                            }
                            break;
                        case "sursData":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.sursData = null;
                            }
                            else {
                                builder.sursData = mStringParser.parse(jsonParser);
                            }
                            break;
                        case "device":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.device = null;
                            }
                            else {
                                builder.device = mGetSyeAssetsV3DeviceParser.parse(jsonParser);
                            }
                            break;
                        // Same rule as the tree path: a null token raises JsonContractException,
                        // the catch logs it, and withDebugInfo keeps its Builder value.
                        case "withDebugInfo":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field withDebugInfo can't be null");
                            } else {
                                builder.withDebugInfo = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            }
                            break;
                        case "customer":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.customer = null;
                            }
                            else {
                                builder.customer = mGetSyeAssetsV3CustomerParser.parse(jsonParser);
                            }
                            break;
                        default:
                            // Skips the value of an unknown key whole. On an object or array,
                            // skipChildren moves to the matching end token, and on a scalar it
                            // does nothing, so the next pass reads the following field name rather
                            // than tokens nested inside the skipped value.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Same per-field recovery as the tree path. A repeated key is simply assigned
                    // again, so the last value that parses successfully wins.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing GetSyeAssetsV3Request so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     *
     * Construct a new GetSyeAssetsV3Request
     *
     */
    public static class Builder {
        /**
         * The fields are public and start as null, so callers set only what they need. Anything
         * left null becomes absent in the built request.
         */
        public String requestTag;

        public String syeDeviceProperties;

        public String playbackSessionTicket;

        public GetSyeAssetsV3Ads ads;

        public String sursData;

        public GetSyeAssetsV3Device device;

        /**
         * Stays false when it is never set.
         */
        public boolean withDebugInfo;

        public GetSyeAssetsV3Customer customer;

        public Builder() {

        }

        /**
         * Makes a new request from the current field values. Later changes to the Builder do not
         * alter a request already built, and the Builder can be changed and built again.
         */
        public GetSyeAssetsV3Request build() {
            return new GetSyeAssetsV3Request(this);
        }
    }
}
