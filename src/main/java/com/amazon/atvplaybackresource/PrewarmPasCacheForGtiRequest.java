/*
 * Holds an immutable request made of three required values, territory, gti and deviceCapability,
 * and builds it from JSON given either as a Jackson tree node or as a streaming JsonParser. Each
 * Parser.parse entry opens a ServiceTypesProxy trace, fills a fresh Builder field by field, and
 * closes the trace in a finally block whatever the outcome. A field whose value throws
 * JsonContractException is reported to ServiceTypesProxy and left unset, and the remaining fields
 * are still read. After the walk, the required fields go through JsonParsingUtils.checkNotNull,
 * and Builder.build hands the builder to the private constructor, which throws
 * NullPointerException for any null.
 */
package com.amazon.atvplaybackresource;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Value type whose equality, hash and printed form all use the three fields; instances come only
 * from Builder.build because the constructor is private, so every field is non-null once an
 * instance exists.
 */
public class PrewarmPasCacheForGtiRequest {

    public final String territory;
    public final String gti;
    public final DeviceCapability deviceCapability;

    /**
     * Guava checkNotNull throws NullPointerException at the first null, in the order territory,
     * gti, deviceCapability; for example, a Builder missing only gti fails with "Unexpected null
     * field: gti".
     */
    private PrewarmPasCacheForGtiRequest(@Nonnull final Builder builder) {
        this.territory = Preconditions.checkNotNull(builder.territory, "Unexpected null field: territory");
        this.gti = Preconditions.checkNotNull(builder.gti, "Unexpected null field: gti");
        this.deviceCapability = Preconditions.checkNotNull(builder.deviceCapability, "Unexpected null field: deviceCapability");
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here instead of reaching the
        // cast.
        if (!(object instanceof PrewarmPasCacheForGtiRequest)) {
            return false;
        }
        PrewarmPasCacheForGtiRequest other = (PrewarmPasCacheForGtiRequest) object;
        return Objects.equal(this.territory, other.territory) &&
            Objects.equal(this.gti, other.gti) &&
            Objects.equal(this.deviceCapability, other.deviceCapability);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so two equal requests always get the
        // same hash code.
        return Objects.hashCode(this.territory, this.gti, this.deviceCapability);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("territory", this.territory)
            .add("gti", this.gti)
            .add("deviceCapability", this.deviceCapability)
            .toString();
    }

    /**
     * Each parse call starts from a new Builder, so nothing read in one call carries into the next
     * and one Parser can be reused.
     */
    public static class Parser extends JacksonJsonParserBase<PrewarmPasCacheForGtiRequest> {
        private final SimpleParsers.StringParser mstringTargetParser;
        private final DeviceCapability.Parser mDeviceCapabilityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // deviceCapability is a nested object, so it gets its own DeviceCapability.Parser
            // built on the same ObjectMapper, while both string fields share the single
            // StringParser instance.
            mDeviceCapabilityParser = new DeviceCapability.Parser(objectMapper);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public PrewarmPasCacheForGtiRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when parsing throws IOException,
            // JsonContractException, or a NullPointerException from build.
            Object traceHandle = stProxy.beginTrace("PrewarmPasCacheForGtiRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stProxy.endTrace(traceHandle);
            }

        }

        @Nonnull
        private PrewarmPasCacheForGtiRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "PrewarmPasCacheForGtiRequest");
            Builder builder = new Builder();

            // A name that matches no case below is simply ignored, so extra fields in the input
            // never fail this parse.
            Iterator<String> fieldEntries = node.fieldNames();
            while (fieldEntries.hasNext()) {
                final String fieldName = fieldEntries.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "territory": {
                            String territory = null;
                            // An explicit JSON null is stored as null instead of being passed to
                            // the string parser, so the required checks after the loop treat it
                            // the same as a missing field.
                            if (!fieldValue.isNull()) {
                                territory = mstringTargetParser.parse(fieldValue);
                            }
                            builder.territory = territory;
                            break;
                        }
                        case "gti": {
                            String gti = null;
                            if (!fieldValue.isNull()) {
                                gti = mstringTargetParser.parse(fieldValue);
                            }
                            builder.gti = gti;
                            break;
                        }
                        case "deviceCapability": {
                            DeviceCapability deviceCapability = null;
                            if (!fieldValue.isNull()) {
                                deviceCapability = mDeviceCapabilityParser.parse(fieldValue);
                            }
                            builder.deviceCapability = deviceCapability;
                            break;
                        }
                    }
                } catch(final JsonContractException e) {
                    // After a failure the builder keeps whatever it already held for that field,
                    // which is null unless the field was set earlier, so a bad required field
                    // surfaces at the checks below rather than here.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing PrewarmPasCacheForGtiRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Each required field is passed to JsonParsingUtils.checkNotNull with this parser and
            // its name before build runs the constructor's own null checks.
            JsonParsingUtils.checkNotNull(builder.territory, this, "territory");
            JsonParsingUtils.checkNotNull(builder.gti, this, "gti");
            JsonParsingUtils.checkNotNull(builder.deviceCapability, this, "deviceCapability");

            return builder.build();
        }

        @Nonnull
        @Override
        public PrewarmPasCacheForGtiRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            Object traceHandle = stProxy.beginTrace("PrewarmPasCacheForGtiRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private PrewarmPasCacheForGtiRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token; the loop below
            // starts reading from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken jsonToken = null;
            // Each pass advances one token and acts only on FIELD_NAME; once a value has been
            // consumed, the next token is either the following name or whatever ends the object.
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    parser.nextToken(); // move to value token
                    // jsonToken now holds the value's token, which is what the VALUE_NULL checks
                    // in each case compare against.
                    jsonToken = parser.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "territory": {
                                String territory = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    territory = mstringTargetParser.parse(parser);
                                }
                                builder.territory = territory;
                                break;
                            }
                            case "gti": {
                                String gti = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    gti = mstringTargetParser.parse(parser);
                                }
                                builder.gti = gti;
                                break;
                            }
                            case "deviceCapability": {
                                DeviceCapability deviceCapability = null;
                                if (jsonToken != JsonToken.VALUE_NULL) {
                                    deviceCapability = mDeviceCapabilityParser.parse(parser);
                                }
                                builder.deviceCapability = deviceCapability;
                                break;
                            }
                            default: {
                                // Unknown fields are skipped whole: skipChildren jumps past a
                                // nested object or array so its inner names are not read as this
                                // object's fields, and it does nothing for a scalar value.
                                parser.skipChildren();
                            }
                        }
                    } catch(final JsonContractException e) {
                        // Skipping first lets the loop resume at this object's next field when the
                        // failing value was an object or array.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PrewarmPasCacheForGtiRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required checks as the tree path, so both inputs accept and reject the same
            // documents.
            JsonParsingUtils.checkNotNull(builder.territory, this, "territory");
            JsonParsingUtils.checkNotNull(builder.gti, this, "gti");
            JsonParsingUtils.checkNotNull(builder.deviceCapability, this, "deviceCapability");
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers or by callers directly; every build call creates a new
     * request from the current field values and fails if any of them is still null.
     */
    public static class Builder {
        public String territory;
        public String gti;
        public DeviceCapability deviceCapability;

        public PrewarmPasCacheForGtiRequest build() {
            return new PrewarmPasCacheForGtiRequest(this);
        }
    }
}
