/*
 * Holds three required device capability values (two Boolean flags and a SupportedVideoQuality) as
 * an immutable object and builds it from JSON. The nested Parser reads either a Jackson tree node
 * or a streaming JsonParser, fills a mutable Builder field by field, and then calls build, whose
 * private constructor rejects any null with Preconditions. When one field's value fails to parse,
 * the failure is logged through ServiceTypesProxy and parsing continues with the remaining fields.
 * Each public parse method wraps its private parseInternal in a trace begun and ended on the
 * ServiceTypesProxy singleton.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackresource.types.SupportedVideoQuality;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The only way to create an instance is Builder.build, because the constructor is private; all
 * three fields are final and non-null once construction succeeds.
 */
public class DeviceCapability {
    public final Boolean supportsDai;

    public final Boolean supportsInsecureWidevine;

    public final SupportedVideoQuality maxSupportedQuality;

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given message for the first
     * null field it finds, checked in the order supportsDai, supportsInsecureWidevine,
     * maxSupportedQuality, so an object is never created with a value missing.
     */
    private DeviceCapability(@Nonnull final Builder builder) {
        this.supportsDai = Preconditions.checkNotNull(builder.supportsDai,
                "Unexpected null field: supportsDai");
        this.supportsInsecureWidevine = Preconditions.checkNotNull(builder.supportsInsecureWidevine,
                "Unexpected null field: supportsInsecureWidevine");
        this.maxSupportedQuality = Preconditions.checkNotNull(builder.maxSupportedQuality,
                "Unexpected null field: maxSupportedQuality");

    }

    /**
     * Two instances are equal when all three fields match by value through Guava Objects.equal;
     * the instanceof test also returns false for null.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DeviceCapability)) {
            return false;
        }

        final DeviceCapability other = (DeviceCapability)obj;
        return Objects.equal(this.supportsDai, other.supportsDai)
                && Objects.equal(this.supportsInsecureWidevine, other.supportsInsecureWidevine)
                && Objects.equal(this.maxSupportedQuality, other.maxSupportedQuality);

    }

    /**
     * Hashes the same three fields that equals compares, so equal objects always give equal hash
     * codes.
     */
    public int hashCode() {
        return Objects.hashCode(supportsDai, supportsInsecureWidevine, maxSupportedQuality);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("supportsDai", supportsDai)
                .add("supportsInsecureWidevine", supportsInsecureWidevine)
                .add("maxSupportedQuality", maxSupportedQuality)
                .toString();
    }

    /**
     * Mutable holder whose public fields the parsers set directly; every field starts null and
     * must be set before build, or construction throws NullPointerException.
     */
    public static class Builder {
        public Boolean supportsDai;

        public Boolean supportsInsecureWidevine;

        public SupportedVideoQuality maxSupportedQuality;

        public Builder() {
        }

        @Nonnull
        public DeviceCapability build() {
            return new DeviceCapability(this);
        }
    }

    /**
     * The helper parsers are either shared singletons or built once for each Parser instance, not
     * on every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<DeviceCapability> {
        @Nonnull
        private final SimpleParsers.BooleanParser booleanParser = SimpleParsers.BooleanParser.INSTANCE;

        @Nonnull
        private final EnumParser<SupportedVideoQuality> supportedVideoQualityParser = EnumParser.newParser(SupportedVideoQuality.class);

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        public DeviceCapability parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parseInternal returns or throws.
            Object trace = serviceTypesProxy.beginTrace("DeviceCapability:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        public DeviceCapability parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace name ends in ':Parse' here and ':ParseTree' on the tree path, which tells
            // the two input forms apart in traces.
            Object trace = serviceTypesProxy.beginTrace("DeviceCapability:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private DeviceCapability parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Any node that is not a JSON object is rejected before fields are read; keys not
            // listed below leave fieldIndex at -1 and are ignored, since a tree needs no skipping.
            JsonParsingUtils.throwIfNotObject(jsonNode, "DeviceCapability");
            Builder builder = new Builder();
            Iterator fieldNamesIterator = jsonNode.fieldNames();

            while (fieldNamesIterator.hasNext()) {
                String fieldName = (String)fieldNamesIterator.next();
                JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    byte fieldIndex = -1;
                    // Switching on String.hashCode picks a candidate name cheaply, and the equals
                    // call confirms it because a different name can share a hash; for example, the
                    // key "supportsDai" gives fieldIndex 0 and is read with booleanParser.
                    switch (fieldName.hashCode()) {
                        case -1850387864:
                            if (fieldName.equals("supportsDai")) {
                                fieldIndex = 0;
                            }
                            break;
                        case 746857973:
                            if (fieldName.equals("maxSupportedQuality")) {
                                fieldIndex = 2;
                            }
                            break;
                        case 1270841501:
                            if (fieldName.equals("supportsInsecureWidevine")) {
                                fieldIndex = 1;
                            }
                    }

                    switch (fieldIndex) {
                        case 0:
                            // An explicit JSON null stores null here, which the required-field
                            // checks after the loop then catch, rather than the value parser.
                            builder.supportsDai = fieldNode.isNull()?null:this.booleanParser.parse(fieldNode);
                            break;
                        case 1:
                            builder.supportsInsecureWidevine = fieldNode.isNull()?null:this.booleanParser.parse(fieldNode);
                            break;
                        case 2:
                            builder.maxSupportedQuality = fieldNode.isNull()?null:this.supportedVideoQualityParser.parse(fieldNode);
                    }
                } catch (JsonContractException e) {
                    // A JsonContractException from one field is logged and swallowed, leaving that
                    // builder field unchanged, and the loop moves on to the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DeviceCapability so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Each required field goes through JsonParsingUtils.checkNotNull before build, which
            // covers keys absent from the object, explicit nulls and values that failed to parse.
            JsonParsingUtils.checkNotNull(builder.supportsDai, this, "supportsDai");
            JsonParsingUtils.checkNotNull(builder.supportsInsecureWidevine, this, "supportsInsecureWidevine");
            JsonParsingUtils.checkNotNull(builder.maxSupportedQuality, this, "maxSupportedQuality");
            return builder.build();
        }

        @Nonnull
        private DeviceCapability parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already be positioned on START_OBJECT; the caller advances to it
            // before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token; after a value is read, the next nextToken lands on the
            // following FIELD_NAME or on the end of this object.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves from the field name to its value, so fieldToken is the value's first
                    // token, which both the null test and the value parsers need.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        switch (fieldName.hashCode()) {
                            case -1850387864:
                                if (fieldName.equals("supportsDai")) {
                                    fieldIndex = 0;
                                }
                                break;
                            case 746857973:
                                if (fieldName.equals("maxSupportedQuality")) {
                                    fieldIndex = 2;
                                }
                                break;
                            case 1270841501:
                                if (fieldName.equals("supportsInsecureWidevine")) {
                                    fieldIndex = 1;
                                }
                        }

                        switch (fieldIndex) {
                            case 0:
                                builder.supportsDai = fieldToken == JsonToken.VALUE_NULL?null:this.booleanParser.parse(parser);
                                break;
                            case 1:
                                builder.supportsInsecureWidevine = fieldToken == JsonToken.VALUE_NULL?null:this.booleanParser.parse(parser);
                                break;
                            case 2:
                                builder.maxSupportedQuality = fieldToken == JsonToken.VALUE_NULL?null:this.supportedVideoQualityParser.parse(parser);
                                break;
                            default:
                                // Unknown fields are passed over with skipChildren, which skips a
                                // whole nested object or array and does nothing for a scalar,
                                // keeping the loop aligned on this object's own field names.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DeviceCapability so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // These are the same required checks as on the tree path; a field repeated in the
            // stream keeps its last parsed value, since each occurrence overwrites the builder.
            JsonParsingUtils.checkNotNull(builder.supportsDai, this, "supportsDai");
            JsonParsingUtils.checkNotNull(builder.supportsInsecureWidevine, this, "supportsInsecureWidevine");
            JsonParsingUtils.checkNotNull(builder.maxSupportedQuality, this, "maxSupportedQuality");
            return builder.build();
        }
    }
}
