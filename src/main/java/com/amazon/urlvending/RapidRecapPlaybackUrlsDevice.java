/*
 * Holds a set of optional device attributes and fills them from JSON, either from an already built
 * JsonNode tree or from a streaming JsonParser. Each public parse method opens a trace through
 * ServiceTypesProxy, delegates to the matching private parseInternal and closes the trace in a
 * finally block. Both parseInternal variants write recognised keys into a mutable Builder, then
 * call build, which wraps every value in a Guava Optional. A JSON null, a missing key or a value
 * that fails with JsonContractException all leave the field absent unless an earlier key already
 * set it; the failure is reported and parsing goes on with the next key.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.Hdcp;
import com.amazon.urlvending.types.ProtocolType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Java representation of the RapidRecapPlaybackUrlsDevice JSON type.
 */
public class RapidRecapPlaybackUrlsDevice
{

    /**
     * Absent means the key was missing, was JSON null or could not be parsed; callers cannot tell
     * these cases apart from the object alone.
     */
    public final Optional<String> deviceCapabilityToken;
    public final Optional<ProtocolType> networkProtocol;
    public final Optional<ImmutableList<StreamingTechnologyInfoV2>> streamingTechnologies;
    public final Optional<String> userAgent;
    public final Optional<String> deviceId;
    public final Optional<String> deviceCategory;
    public final Optional<String> devicePlatform;
    public final Optional<String> deviceTypeId;
    public final Optional<Hdcp> hdcpLevel;
    public final Optional<String> firmware;
    public final Optional<String> operatingSystem;

    /**
     * Private constructor used by the builder.
     */
    private RapidRecapPlaybackUrlsDevice(final Builder builder) {
        // fromNullable turns each null builder field into Optional.absent(), so the instance never
        // holds a null field; the builder itself is not kept, so changing or reusing it after
        // build does not alter this instance.
        this.deviceCapabilityToken = Optional.fromNullable(builder.deviceCapabilityToken);
        this.networkProtocol = Optional.fromNullable(builder.networkProtocol);
        this.streamingTechnologies = Optional.fromNullable(builder.streamingTechnologies);
        this.userAgent = Optional.fromNullable(builder.userAgent);
        this.deviceId = Optional.fromNullable(builder.deviceId);
        this.deviceCategory = Optional.fromNullable(builder.deviceCategory);
        this.devicePlatform = Optional.fromNullable(builder.devicePlatform);
        this.deviceTypeId = Optional.fromNullable(builder.deviceTypeId);
        this.hdcpLevel = Optional.fromNullable(builder.hdcpLevel);
        this.firmware = Optional.fromNullable(builder.firmware);
        this.operatingSystem = Optional.fromNullable(builder.operatingSystem);
    }

    /**
     * Guava Optional equality treats two absent values as equal and compares contained values
     * otherwise, so {"deviceId": null} and {} give equal objects; a new field must be added here
     * and in hashCode together.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        else if (!(other instanceof RapidRecapPlaybackUrlsDevice))
        {
            return false;
        }

        RapidRecapPlaybackUrlsDevice that = (RapidRecapPlaybackUrlsDevice)other;
        return Objects.equal(this.deviceCapabilityToken, that.deviceCapabilityToken)
                && Objects.equal(this.networkProtocol, that.networkProtocol)
                && Objects.equal(this.streamingTechnologies, that.streamingTechnologies)
                && Objects.equal(this.userAgent, that.userAgent)
                && Objects.equal(this.deviceId, that.deviceId)
                && Objects.equal(this.deviceCategory, that.deviceCategory)
                && Objects.equal(this.devicePlatform, that.devicePlatform)
                && Objects.equal(this.deviceTypeId, that.deviceTypeId)
                && Objects.equal(this.hdcpLevel, that.hdcpLevel)
                && Objects.equal(this.firmware, that.firmware)
                && Objects.equal(this.operatingSystem, that.operatingSystem);
    }

    /**
     * Hashes exactly the same eleven fields that equals compares, which keeps equal instances
     * hashing alike in sets and map keys.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.deviceCapabilityToken,
                this.networkProtocol,
                this.streamingTechnologies,
                this.userAgent,
                this.deviceId,
                this.deviceCategory,
                this.devicePlatform,
                this.deviceTypeId,
                this.hdcpLevel,
                this.firmware,
                this.operatingSystem);
    }

    /**
     * Values print inside their Optional wrappers, for example deviceId=Optional.of(abc) or
     * firmware=Optional.absent().
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("deviceCapabilityToken", this.deviceCapabilityToken)
                .add("networkProtocol", this.networkProtocol)
                .add("streamingTechnologies", this.streamingTechnologies)
                .add("userAgent", this.userAgent)
                .add("deviceId", this.deviceId)
                .add("deviceCategory", this.deviceCategory)
                .add("devicePlatform", this.devicePlatform)
                .add("deviceTypeId", this.deviceTypeId)
                .add("hdcpLevel", this.hdcpLevel)
                .add("firmware", this.firmware)
                .add("operatingSystem", this.operatingSystem)
                .toString();
    }

    /**
     * A class to help build the parent RapidRecapPlaybackUrlsDevice object.
     */
    public static class Builder
    {

        /**
         * This device's capability token.
         */
        public String deviceCapabilityToken;

        /**
         * The network protocol used by the playing device.
         */
        public ProtocolType networkProtocol;

        /**
         * The streaming technologies the playback device supports for this request.
         */
        public ImmutableList<StreamingTechnologyInfoV2> streamingTechnologies;

        /**
         * The user-agent of the device.
         */
        public String userAgent;

        /**
         * The id of the device.
         */
        public String deviceId;

        /**
         * The device category of the device, such as 'Mobile', 'STV', 'PC', etc.
         */
        public String deviceCategory;

        /**
         * The device platform of the device, such as 'Android', 'WinNT', etc.
         */
        public String devicePlatform;

        /**
         * The type ID of the device.
         */
        public String deviceTypeId;

        /**
         * The level of HDCP technology, or whether HDCP is in place at all, for this device.
         */
        public Hdcp hdcpLevel;

        /**
         * The firmware version reported by the device.
         */
        public String firmware;

        /**
         * The operating system reported by the device.
         */
        public String operatingSystem;

        /**
         * Does no validation: a fresh Builder with nothing set yields an instance whose fields are
         * all absent.
         */
        public RapidRecapPlaybackUrlsDevice build() {
            return new RapidRecapPlaybackUrlsDevice(this);
        }
    }

    /**
     * Handle the Jackson JSON parsing of RapidRecapPlaybackUrlsDevice types.
     */
    public static class Parser extends JacksonJsonParserBase<RapidRecapPlaybackUrlsDevice>
    {

        /**
         * Created in the constructor rather than inline because the element parser for
         * StreamingTechnologyInfoV2 needs the same ObjectMapper passed to this parser.
         */
        private final ListParser<StreamingTechnologyInfoV2> mStreamingTechnologyInfoListV2Parser;
        /**
         * A shared singleton, so every string field is read by the same parser instance.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Parses the hdcpLevel value into the Hdcp enum; a value it cannot map surfaces as a
         * JsonContractException caught per field below.
         */
        private final EnumParser<Hdcp> mHdcpParser = EnumParser.newParser(Hdcp.class);
        private final EnumParser<ProtocolType> mProtocolTypeParser = EnumParser.newParser(ProtocolType.class);

        /**
         * The ObjectMapper goes to the base class and to the nested list parser, so tree and
         * stream parsing of nested elements use one configuration.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStreamingTechnologyInfoListV2Parser = ListParser.newParser(new StreamingTechnologyInfoV2.Parser(objectMapper));
        }

        /**
         * The trace is ended in finally, so it is closed even when parseInternal throws
         * IOException or JsonContractException.
         */
        @Nonnull
        @Override
        public RapidRecapPlaybackUrlsDevice parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTrace = proxy.beginTrace("RapidRecapPlaybackUrlsDevice:ParseTree");

            try {
                return this.parseInternal(node);
            } finally {
                proxy.endTrace(parseTreeTrace);
            }
        }

        /**
         * The trace label differs from the tree variant's, which lets the two parse paths be told
         * apart in traces.
         */
        @Nonnull
        @Override
        public RapidRecapPlaybackUrlsDevice parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("RapidRecapPlaybackUrlsDevice:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        /**
         * Walks the object's keys in the tree's order and assigns each recognised key; any other
         * key is ignored without error, since the tree is already fully read.
         */
        @Nonnull
        private RapidRecapPlaybackUrlsDevice parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // A non-object root fails here before the loop, and because this happens outside the
            // per-key try block the exception reaches the caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(rootNode, "RapidRecapPlaybackUrlsDevice");
            // Declared outside the loop only for reuse across iterations; each pass reassigns it
            // from the current key.
            JsonNode currentNode = null;

            final Builder builder = new Builder();
            final Iterator<String> keys = rootNode.fieldNames();
            while (keys.hasNext()) {
                final String currentKey = keys.next();
                currentNode = rootNode.get(currentKey);

                // Only JsonContractException is caught per key; an IOException escapes and aborts
                // the whole parse.
                try {
                    // There is no default branch, so unrecognised keys simply fall through and
                    // contribute nothing to the builder.
                    switch (currentKey)
                    {
                        case "deviceCapabilityToken":
                            // An explicit JSON null is checked before the string parser runs, so
                            // {"deviceId": null, "firmware": "1.2"} yields deviceId absent and
                            // firmware Optional.of(1.2) rather than a parse error.
                            if (currentNode.isNull()) {
                                builder.deviceCapabilityToken = null;
                            } else {
                                builder.deviceCapabilityToken = this.mStringParser.parse(currentNode);
                            }
                            break;
                        case "networkProtocol":
                            if (currentNode.isNull()) {
                                builder.networkProtocol = null;
                            } else {
                                builder.networkProtocol = this.mProtocolTypeParser.parse(currentNode);
                            }
                            break;
                        case "streamingTechnologies":
                            if (currentNode.isNull()) {
                                builder.streamingTechnologies = null;
                            } else {
                                // Each array element is handed to StreamingTechnologyInfoV2.Parser
                                // through the list parser; an empty array gives an empty list,
                                // which build wraps as present, not absent.
                                builder.streamingTechnologies =
                                    this.mStreamingTechnologyInfoListV2Parser.parse(currentNode);
                            }
                            break;
                        case "userAgent":
                            if (currentNode.isNull()) {
                                builder.userAgent = null;
                            } else {
                                builder.userAgent = this.mStringParser.parse(currentNode);
                            }
                            break;
                        case "deviceId":
                            if (currentNode.isNull()) {
                                builder.deviceId = null;
                            } else {
                                builder.deviceId = this.mStringParser.parse(currentNode);
                            }
                            break;
                        case "deviceCategory":
                            if (currentNode.isNull()) {
                                builder.deviceCategory = null;
                            } else {
                                builder.deviceCategory = this.mStringParser.parse(currentNode);
                            }
                            break;
                        case "devicePlatform":
                            if (currentNode.isNull()) {
                                builder.devicePlatform = null;
                            } else {
                                builder.devicePlatform = this.mStringParser.parse(currentNode);
                            }
                            break;
                        case "deviceTypeId":
                            if (currentNode.isNull()) {
                                builder.deviceTypeId = null;
                            } else {
                                builder.deviceTypeId = this.mStringParser.parse(currentNode);
                            }
                            break;
                        case "hdcpLevel":
                            if (currentNode.isNull()) {
                                builder.hdcpLevel = null;
                            } else {
                                builder.hdcpLevel = this.mHdcpParser.parse(currentNode);
                            }
                            break;
                        case "firmware":
                            if (currentNode.isNull()) {
                                builder.firmware = null;
                            } else {
                                builder.firmware = this.mStringParser.parse(currentNode);
                            }
                            break;
                        case "operatingSystem":
                            if (currentNode.isNull()) {
                                builder.operatingSystem = null;
                            } else {
                                builder.operatingSystem = this.mStringParser.parse(currentNode);
                            }
                            break;
                    }
                } catch (final JsonContractException e) {
                    // After logging, the builder field for this key keeps whatever it held before,
                    // normally null and therefore absent after build.
                    ServiceTypesProxy.getInstance().exception(e, currentKey + " failed to parse when parsing "
                            + "RapidRecapPlaybackUrlsDevice so we may drop this from the response "
                            + "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Reads fields one token at a time; the caller must have the parser positioned on the
         * object's START_OBJECT token, which is checked first.
         */
        @Nonnull
        private RapidRecapPlaybackUrlsDevice parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Fails with the validator's error when the current token is anything other than
            // START_OBJECT, before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken currentToken = null;
            String currentJsonField = null;

            // Each pass advances one token; the loop continues while JsonValidator.isInsideObject
            // accepts that token.
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken()))
            {
                // Only FIELD_NAME tokens start a field; value tokens are consumed by the field
                // parsers or by skipChildren, so they are not met here.
                if (currentToken == JsonToken.FIELD_NAME)
                {
                    currentJsonField = jsonParser.getCurrentName();

                    //Advance to the next token to parse the field value
                    jsonParser.nextToken();
                    // currentToken now holds the value's first token, which is what the VALUE_NULL
                    // checks below test.
                    currentToken = jsonParser.getCurrentToken();

                    try {
                        switch(currentJsonField)
                        {
                            case "deviceCapabilityToken":
                                // Comparing the token to VALUE_NULL keeps the string parser from
                                // being called on null, so a null value ends as an absent field
                                // without an error.
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.deviceCapabilityToken = null;
                                } else {
                                    builder.deviceCapabilityToken = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            case "networkProtocol":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.networkProtocol = null;
                                } else {
                                    builder.networkProtocol = this.mProtocolTypeParser.parse(jsonParser);
                                }
                                break;
                            case "streamingTechnologies":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.streamingTechnologies = null;
                                } else {
                                    // The list parser consumes the whole array from its opening
                                    // token; a stray position here would misalign every later
                                    // field.
                                    builder.streamingTechnologies = this.mStreamingTechnologyInfoListV2Parser.parse(jsonParser);
                                }
                                break;
                            case "userAgent":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.userAgent = null;
                                } else {
                                    builder.userAgent = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            case "deviceId":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.deviceId = null;
                                } else {
                                    builder.deviceId = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            case "deviceCategory":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.deviceCategory = null;
                                } else {
                                    builder.deviceCategory = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            case "devicePlatform":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.devicePlatform = null;
                                } else {
                                    builder.devicePlatform = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            case "deviceTypeId":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.deviceTypeId = null;
                                } else {
                                    builder.deviceTypeId = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            case "hdcpLevel":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.hdcpLevel = null;
                                } else {
                                    builder.hdcpLevel = this.mHdcpParser.parse(jsonParser);
                                }
                                break;
                            case "firmware":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.firmware = null;
                                } else {
                                    builder.firmware = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            case "operatingSystem":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    builder.operatingSystem = null;
                                } else {
                                    builder.operatingSystem = this.mStringParser.parse(jsonParser);
                                }
                                break;
                            // For an unknown key whose value is an object or array, skipChildren
                            // moves to its matching end token so the next nextToken lands on the
                            // following field; for a scalar it does nothing, which is enough
                            // because the scalar is the single value token.
                            default:
                                jsonParser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // If the failed parser left the stream on a START_OBJECT or START_ARRAY
                        // token, skipChildren moves past that container so the loop resumes at the
                        // next field name instead of reading nested keys as this object's keys.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, currentJsonField + " failed to parse when parsing "
                                + "RapidRecapPlaybackUrlsDevice so we may drop this from the response "
                                + "(if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Fields that never appeared, were null or failed stay null in the builder and become
            // absent here.
            return builder.build();
        }

    }

}
