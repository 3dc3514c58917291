/*
 * Holds an immutable record of nine optional device attributes (strings, enum values, a list and a
 * map) and reads it from a JSON object. Parser offers two entry points, one for a JsonNode tree
 * and one for a streaming JsonParser. Each entry point wraps the work in a trace span, walks the
 * object's fields and hands each recognised key to a type-specific sub-parser. The results go into
 * a mutable Builder. Builder.build passes them to the private constructor, which wraps each in
 * Optional, so a key that is missing, given as JSON null, or rejected with a JsonContractException
 * leaves its field absent.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.StreamingTechnologyInfoV2;
import com.amazon.urlvending.types.DeviceCategory;
import com.amazon.urlvending.types.DevicePlatform;
import com.amazon.urlvending.types.Hdcp;
import com.amazon.urlvending.types.ProtocolType;
import com.amazon.urlvending.types.StreamingTechnology;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Device {
    /**
     * Each field is absent when its key was missing, was null, or its value failed to parse.
     * equals and hashCode compare the Optionals, so an absent field and a present one make two
     * devices unequal.
     */
    public final Optional<String> userAgent;
    public final Optional<DeviceCategory> deviceCategory;
    public final Optional<String> deviceId;
    public final Optional<Hdcp> hdcpLevel;
    public final Optional<DevicePlatform> devicePlatform;
    public final Optional<ProtocolType> urlProtocol;
    public final Optional<ImmutableList<StreamingTechnologyInfoV2>> streamingTechnologies;
    public final Optional<String> deviceTypeId;
    public final Optional<ImmutableMap<StreamingTechnology, CuepointCapability>> cuepointCapabilities;

    /**
     * Reachable only through Builder.build. Optional.fromNullable turns each null builder field
     * into Optional.absent(), so none of the public fields is itself null.
     */
    private Device(Builder builder) {
        this.userAgent = Optional.fromNullable(builder.userAgent);
        this.deviceCategory = Optional.fromNullable(builder.deviceCategory);
        this.deviceId = Optional.fromNullable(builder.deviceId);
        this.hdcpLevel = Optional.fromNullable(builder.hdcpLevel);
        this.devicePlatform = Optional.fromNullable(builder.devicePlatform);
        this.urlProtocol = Optional.fromNullable(builder.urlProtocol);
        this.streamingTechnologies = Optional.fromNullable(builder.streamingTechnologies);
        this.deviceTypeId = Optional.fromNullable(builder.deviceTypeId);
        this.cuepointCapabilities = Optional.fromNullable(builder.cuepointCapabilities);
    }

    /**
     * Compares all nine Optionals in turn and stops at the first mismatch. Optional.absent()
     * equals only another absent value.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Device)) {
            return false;
        }
        Device that = (Device) obj;
        return (Objects.equal(this.userAgent, that.userAgent)
                && Objects.equal(this.deviceCategory, that.deviceCategory)
                && Objects.equal(this.deviceId, that.deviceId)
                && Objects.equal(this.hdcpLevel, that.hdcpLevel)
                && Objects.equal(this.devicePlatform, that.devicePlatform)
                && Objects.equal(this.urlProtocol, that.urlProtocol)
                && Objects.equal(this.streamingTechnologies, that.streamingTechnologies)
                && Objects.equal(this.deviceTypeId, that.deviceTypeId)
                && Objects.equal(this.cuepointCapabilities, that.cuepointCapabilities)
                );
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares; when a field is added, both lists must
        // be updated together or equal devices could hash differently.
        return Objects.hashCode(userAgent, deviceCategory, deviceId, hdcpLevel, devicePlatform,
                urlProtocol, streamingTechnologies, deviceTypeId, cuepointCapabilities);
    }

    @Override
    public String toString() {
        // Prints each field as its Optional, for example Optional.absent() for a field that was
        // not set.
        return MoreObjects.toStringHelper(this)
                .add("userAgent", userAgent)
                .add("deviceCategory", deviceCategory)
                .add("deviceId", deviceId)
                .add("hdcpLevel", hdcpLevel)
                .add("devicePlatform", devicePlatform)
                .add("urlProtocol", urlProtocol)
                .add("streamingTechnologies", streamingTechnologies)
                .add("deviceTypeId", deviceTypeId)
                .add("cuepointCapabilities", cuepointCapabilities)
                .toString();
    }

    /**
     * Sub-parsers are created once per Parser and reused for every parse call. The ObjectMapper is
     * passed to the base class and to the nested StreamingTechnologyInfoV2 and CuepointCapability
     * parsers.
     */
    public static class Parser extends JacksonJsonParserBase<Device> {
        private final EnumParser<Hdcp> mHdcpParser = EnumParser.newParser(Hdcp.class);
        private final ListParser<StreamingTechnologyInfoV2> mStreamingTechnologyInfoListV2Parser;
        private final MapParser<StreamingTechnology, CuepointCapability> mCuepointCapabilitiesParser;
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<ProtocolType> mProtocolTypeParser;
        private final EnumParser<DeviceCategory> mDeviceCategoryParser;
        private final EnumParser<DevicePlatform> mDevicePlatformParser;


        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mStreamingTechnologyInfoListV2Parser = ListParser.newParser(new StreamingTechnologyInfoV2.Parser(objectMapper));
            // Map keys are read as StreamingTechnology constants and values by
            // CuepointCapability.Parser, so the result pairs each streaming technology with one
            // capability.
            mCuepointCapabilitiesParser = MapParser.newParser(EnumParser.newParser(StreamingTechnology.class), new CuepointCapability.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mProtocolTypeParser = EnumParser.newParser(ProtocolType.class);
            mDeviceCategoryParser = EnumParser.newParser(DeviceCategory.class);
            mDevicePlatformParser = EnumParser.newParser(DevicePlatform.class);
        }

        @Override
        @Nonnull
        public Device parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Opens a trace named Device:ParseTree. The finally block closes it even when parsing
            // throws, so each beginTrace is matched by an endTrace.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceContext = serviceTypesProxy.beginTrace("Device:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Override
        @Nonnull
        public Device parse(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Same trace pattern as the tree entry point, under the name Device:Parse, for the
            // streaming path.
            Object traceContext = serviceTypesProxy.beginTrace("Device:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private Device parseInternal(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Runs outside the per-field try, so input that is not a JSON object fails the whole
            // parse instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Device");
            final Builder builder = new Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "userAgent":
                            // JSON null is turned into a Java null instead of being passed to the
                            // sub-parser. For example, {"userAgent": null} gives userAgent =
                            // Optional.absent(), the same as omitting the key.
                            builder.userAgent = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "deviceCategory":
                            builder.deviceCategory = fieldValue.isNull() ? null : mDeviceCategoryParser.parse(fieldValue);
                            break;
                        case "deviceId":
                            builder.deviceId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "hdcpLevel":
                            builder.hdcpLevel = fieldValue.isNull() ? null : mHdcpParser.parse(fieldValue);
                            break;
                        case "devicePlatform":
                            builder.devicePlatform = fieldValue.isNull() ? null : mDevicePlatformParser.parse(fieldValue);
                            break;
                        case "urlProtocol":
                            builder.urlProtocol = fieldValue.isNull() ? null : mProtocolTypeParser.parse(fieldValue);
                            break;
                        case "streamingTechnologies":
                            builder.streamingTechnologies = fieldValue.isNull() ? null : mStreamingTechnologyInfoListV2Parser.parse(fieldValue);
                            break;
                        case "deviceTypeId":
                            builder.deviceTypeId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "cuepointCapabilities":
                            builder.cuepointCapabilities = fieldValue.isNull() ? null : mCuepointCapabilitiesParser.parse(fieldValue);
                            break;
                        // Unknown keys are ignored. In tree mode the value is already
                        // materialised, so nothing needs to be skipped.
                        default:

                    }
                } catch (final JsonContractException ex) {
                    // A JsonContractException from one field is reported and swallowed so the
                    // remaining fields are still parsed. The builder field keeps its earlier
                    // value, null unless the key appeared before, so the failed field normally
                    // comes out absent. IOException is not caught and still ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Device so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Keys parsed successfully are kept even if other keys failed. If a key appears twice,
            // the later successful value wins.
            return builder.build();
        }

        @Nonnull
        private Device parseInternal(final @Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must already have moved the parser onto the object's START_OBJECT token,
            // because the loop below begins by calling nextToken.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Continues while JsonValidator.isInsideObject accepts the next token. Tokens at this
            // level that are not field names are passed over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Steps from the field name onto its value, so the null check reads the value's
                // token and each sub-parser starts at the value's first token.
                jsonParser.nextToken();
                JsonToken jsonToken = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "userAgent":
                            // Checking VALUE_NULL before calling the sub-parser gives the same
                            // result as the tree path: null leaves the field absent.
                            builder.userAgent = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "deviceCategory":
                            builder.deviceCategory = jsonToken == JsonToken.VALUE_NULL ? null : mDeviceCategoryParser.parse(jsonParser);
                            break;
                        case "deviceId":
                            builder.deviceId = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "hdcpLevel":
                            builder.hdcpLevel = jsonToken == JsonToken.VALUE_NULL ? null : mHdcpParser.parse(jsonParser);
                            break;
                        case "devicePlatform":
                            builder.devicePlatform = jsonToken == JsonToken.VALUE_NULL ? null : mDevicePlatformParser.parse(jsonParser);
                            break;
                        case "urlProtocol":
                            builder.urlProtocol = jsonToken == JsonToken.VALUE_NULL ? null : mProtocolTypeParser.parse(jsonParser);
                            break;
                        case "streamingTechnologies":
                            builder.streamingTechnologies = jsonToken == JsonToken.VALUE_NULL ? null : mStreamingTechnologyInfoListV2Parser.parse(jsonParser);
                            break;
                        case "deviceTypeId":
                            builder.deviceTypeId = jsonToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "cuepointCapabilities":
                            builder.cuepointCapabilities = jsonToken == JsonToken.VALUE_NULL ? null : mCuepointCapabilitiesParser.parse(jsonParser);
                            break;
                        default:
                            // For an unknown key, skipChildren jumps from an opening brace or
                            // bracket to its matching close, so the next nextToken lands on the
                            // following field. On a scalar value it does nothing.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // skipChildren skips only when the current token opens an object or array. If
                    // the sub-parser failed on the value's first token, this consumes the whole
                    // value so the loop resumes at the next field name.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Device so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder that Parser fills one field at a time. Fields left null become absent in the
     * built Device, and the list and map are Guava immutable collections.
     */
    public static class Builder {

        public String userAgent;
        public DeviceCategory deviceCategory;
        public String deviceId;
        public Hdcp hdcpLevel;
        public DevicePlatform devicePlatform;
        public ProtocolType urlProtocol;
        public ImmutableList<StreamingTechnologyInfoV2> streamingTechnologies;
        public String deviceTypeId;
        public ImmutableMap<StreamingTechnology, CuepointCapability> cuepointCapabilities;

        public Device build() {
            // Each call makes a new Device from the builder's current values. The constructor
            // reads every field once, so later changes to the builder do not alter a Device
            // already built.
            return new Device(this);
        }
    }

}
