/*
 * Models one device's capabilities as a value object with eleven optional attributes, filled from
 * JSON. The nested Parser reads either a streaming token parser or a parsed tree. Each path writes
 * values into a mutable Builder one field at a time, then calls build(), which wraps each value in
 * an Optional. A JSON null, a missing key, or a field that fails with a contract exception all
 * leave that attribute absent, and parsing continues with the next field. equals, hashCode and
 * toString all cover the same eleven fields.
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
import com.amazon.urlvending.types.FrameRate;
import com.amazon.urlvending.types.Hdcp;
import com.amazon.urlvending.types.HdrFormat;
import com.amazon.urlvending.types.SyeCodec;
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
 * Immutable once built: every field is final and holds an Optional, so callers test presence
 * instead of null.
 */
public class GetSyeAssetsV3Device {
    
    /**
     * Absent when the key was missing, was an explicit JSON null, or failed to parse; present
     * values come straight from the parser.
     */
    public final Optional<String> deviceCategory;
    public final Optional<String> deviceId;
    public final Optional<Hdcp> hdcpLevel;
    public final Optional<String> devicePlatform;
    public final Optional<String> deviceCapabilityToken;
    public final Optional<String> deviceTypeId;
    public final Optional<ImmutableList<SyeCodec>> codecs;
    public final Optional<String> userAgent;
    public final Optional<String> contentProtectionDeviceFamily;
    public final Optional<FrameRate> frameRate;
    public final Optional<HdrFormat> hdrFormat;

    /**
     * Reads each builder field once and wraps it with fromNullable, so null becomes absent.
     * Because the values are copied here, later writes to the builder's public fields do not reach
     * this instance.
     */
    private GetSyeAssetsV3Device(final Builder builder) {
        this.deviceCategory = Optional.fromNullable(builder.deviceCategory);
        this.deviceId = Optional.fromNullable(builder.deviceId);
        this.hdcpLevel = Optional.fromNullable(builder.hdcpLevel);
        this.devicePlatform = Optional.fromNullable(builder.devicePlatform);
        this.deviceCapabilityToken = Optional.fromNullable(builder.deviceCapabilityToken);
        this.deviceTypeId = Optional.fromNullable(builder.deviceTypeId);
        this.codecs = Optional.fromNullable(builder.codecs);
        this.userAgent = Optional.fromNullable(builder.userAgent);
        this.contentProtectionDeviceFamily = Optional.fromNullable(builder.contentProtectionDeviceFamily);
        this.frameRate = Optional.fromNullable(builder.frameRate);
        this.hdrFormat = Optional.fromNullable(builder.hdrFormat);
    }

    /**
     * Compares all eleven Optionals with null-safe equality. Two absent values are equal, so two
     * devices parsed from objects that share only their null or missing keys compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSyeAssetsV3Device)) {
            return false;
        }
        final GetSyeAssetsV3Device other = (GetSyeAssetsV3Device)obj;
        return Objects.equal(this.deviceCategory, other.deviceCategory)
                && Objects.equal(this.deviceId, other.deviceId)
                && Objects.equal(this.hdcpLevel, other.hdcpLevel)
                && Objects.equal(this.devicePlatform, other.devicePlatform)
                && Objects.equal(this.deviceCapabilityToken, other.deviceCapabilityToken)
                && Objects.equal(this.deviceTypeId, other.deviceTypeId)
                && Objects.equal(this.codecs, other.codecs)
                && Objects.equal(this.userAgent, other.userAgent)
                && Objects.equal(this.contentProtectionDeviceFamily, other.contentProtectionDeviceFamily)
                && Objects.equal(this.frameRate, other.frameRate)
                && Objects.equal(this.hdrFormat, other.hdrFormat)
        ;
    }

    /**
     * Hashes the same eleven fields that equals compares, which keeps the two consistent for use
     * in hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.deviceCategory,
                this.deviceId,
                this.hdcpLevel,
                this.devicePlatform,
                this.deviceCapabilityToken,
                this.deviceTypeId,
                this.codecs,
                this.userAgent,
                this.contentProtectionDeviceFamily,
                this.frameRate,
                this.hdrFormat);
    }

    /**
     * Prints every field, absent ones included, so the output shows which attributes were present.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceCategory", this.deviceCategory)
                .add("deviceId", this.deviceId)
                .add("hdcpLevel", this.hdcpLevel)
                .add("devicePlatform", this.devicePlatform)
                .add("deviceCapabilityToken", this.deviceCapabilityToken)
                .add("deviceTypeId", this.deviceTypeId)
                .add("codecs", this.codecs)
                .add("userAgent", this.userAgent)
                .add("contentProtectionDeviceFamily", this.contentProtectionDeviceFamily)
                .add("frameRate", this.frameRate)
                .add("hdrFormat", this.hdrFormat)
                .toString();
    }
    /**
     * Holds one field parser per value type, each built once per Parser instance and reused for
     * every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<GetSyeAssetsV3Device> {
        private final EnumParser<Hdcp>mHdcpParser = EnumParser.newParser(Hdcp.class);
        private final EnumParser<HdrFormat>mHdrFormatParser = EnumParser.newParser(HdrFormat.class);
        private final EnumParser<FrameRate>mFrameRateParser = EnumParser.newParser(FrameRate.class);
        /**
         * Parses a JSON array whose elements are each read as a SyeCodec enum value.
         */
        private final ListParser<SyeCodec> mSyeCodecsParser = ListParser.newParser(EnumParser.newParser(SyeCodec.class));
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
       
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }
        
        /**
         * Opens a trace span before parsing and closes it in finally, so the span also ends when
         * parsing throws.
         */
        @Override
        @Nonnull
        public GetSyeAssetsV3Device parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object span = proxy.beginTrace("GetSyeAssetsV3Device:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(span);
            }
        }
        
        /**
         * The tree-input counterpart of the streaming entry point, traced under its own span name.
         */
        @Override
        @Nonnull
        public GetSyeAssetsV3Device parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object span = proxy.beginTrace("GetSyeAssetsV3Device:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(span);
            }
        }

        @Nonnull
        private GetSyeAssetsV3Device parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read, so a bad root
            // throws instead of yielding an empty device.
            JsonParsingUtils.throwIfNotObject(node, "GetSyeAssetsV3Device");
            final Builder builder = new Builder();

            // Visits keys in the node's own order. A key that matches no case falls through the
            // switch and is ignored.
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                    case "deviceCategory":
                        // An explicit JSON null is stored as null, which build() turns into
                        // absent, the same as a missing key.
                        builder.deviceCategory = !fieldNode.isNull() ? mStringParser.parse(fieldNode) : null;
                        break;
                    case "deviceId":
                        builder.deviceId = !fieldNode.isNull() ? mStringParser.parse(fieldNode) : null;
                        break;
                    case "hdcpLevel":
                        builder.hdcpLevel = !fieldNode.isNull() ? mHdcpParser.parse(fieldNode) : null;
                        break;
                    case "devicePlatform":
                        builder.devicePlatform = !fieldNode.isNull() ? mStringParser.parse(fieldNode) : null;
                        break;
                    case "deviceCapabilityToken":
                        builder.deviceCapabilityToken = !fieldNode.isNull() ? mStringParser.parse(fieldNode) : null;
                        break;
                    case "deviceTypeId":
                        builder.deviceTypeId = !fieldNode.isNull() ? mStringParser.parse(fieldNode) : null;
                        break;
                    case "codecs":
                        // The whole list is parsed by the codecs list parser. If that throws a
                        // contract exception, the catch below leaves codecs absent.
                        builder.codecs = !fieldNode.isNull() ? mSyeCodecsParser.parse(fieldNode) : null;
                        break;
                    case "userAgent":
                        builder.userAgent = !fieldNode.isNull() ? mStringParser.parse(fieldNode) : null;
                        break;
                    case "contentProtectionDeviceFamily":
                        builder.contentProtectionDeviceFamily = !fieldNode.isNull() ? mStringParser.parse(fieldNode) : null;
                        break;
                    case "frameRate":
                        builder.frameRate = !fieldNode.isNull() ? mFrameRateParser.parse(fieldNode) : null;
                        break;
                    case "hdrFormat":
                        builder.hdrFormat = !fieldNode.isNull() ? mHdrFormatParser.parse(fieldNode) : null;
                        break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                            " failed to parse when parsing GetSyeAssetsV3Device so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Builds from whatever fields parsed. The result can have every attribute absent, for
            // example when the input is {}.
            return builder.build();
        }

        @Nonnull
        private GetSyeAssetsV3Device parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Throws if the current token is not START_OBJECT, so a caller that has not advanced
            // the parser fails here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Reads tokens until JsonValidator reports the object has ended. Each pass handles one
            // field name and its value.
            for (JsonToken token; JsonValidator.isInsideObject(token = jp.nextToken());) {
                // Only field names start a field. Any other token that reaches here is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves from the field name onto its value token, which the value parsers and the
                // null check both read from.
                jp.nextToken();
                final JsonToken curToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "deviceCategory":
                        builder.deviceCategory = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "deviceId":
                        builder.deviceId = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "hdcpLevel":
                        builder.hdcpLevel = curToken != JsonToken.VALUE_NULL ? mHdcpParser.parse(jp) : null;
                        break;
                    case "devicePlatform":
                        builder.devicePlatform = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "deviceCapabilityToken":
                        builder.deviceCapabilityToken = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "deviceTypeId":
                        builder.deviceTypeId = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "codecs":
                        builder.codecs = curToken != JsonToken.VALUE_NULL ? mSyeCodecsParser.parse(jp) : null;
                        break;
                    case "userAgent":
                        builder.userAgent = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "contentProtectionDeviceFamily":
                        builder.contentProtectionDeviceFamily = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "frameRate":
                        builder.frameRate = curToken != JsonToken.VALUE_NULL ? mFrameRateParser.parse(jp) : null;
                        break;
                    case "hdrFormat":
                        builder.hdrFormat = curToken != JsonToken.VALUE_NULL ? mHdrFormatParser.parse(jp) : null;
                        break;
                    // Unknown keys must have their value skipped. For example, with "extra":
                    // {"deviceId":"x"} and no skip, the loop would later meet the inner deviceId
                    // as a field name and set it on this device. Jackson's skipChildren does
                    // nothing for scalar values.
                    default:
                        jp.skipChildren();
                    }
                } catch (final JsonContractException jce) {
                    // If a value parser throws while still on an object or array start token, this
                    // moves past that container so the loop resumes at the next field. Otherwise
                    // the call does nothing.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                            " failed to parse when parsing GetSyeAssetsV3Device so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
	
	/**
	 * Mutable accumulator whose public fields the Parser assigns directly. Null means absent, and
	 * unset fields default to null.
	 */
	public static class Builder {
        public String deviceCategory;
        public String deviceId;
        public Hdcp hdcpLevel;
        public String devicePlatform;
        public String deviceCapabilityToken;
        public String deviceTypeId;
        public ImmutableList<SyeCodec> codecs;
        public String userAgent;
        public String contentProtectionDeviceFamily;
        public FrameRate frameRate;
        public HdrFormat hdrFormat;
		
		/**
		 * Each call creates a new device from the builder's current values, so the builder can be
		 * reused.
		 */
		public GetSyeAssetsV3Device build(){
			return new GetSyeAssetsV3Device(this);
		}
	}
 
}
