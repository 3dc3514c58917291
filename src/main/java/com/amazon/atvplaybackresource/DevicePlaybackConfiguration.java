/*
 * Holds a single int setting, updateStatusCallbackInterval, and parses it from JSON through a
 * Builder, from either a Jackson tree node or a streaming JsonParser. Because the value is a
 * primitive, a missing key leaves the Builder default of 0, and build never fails on absence. A
 * null or unparseable value raises JsonContractException inside the field loop; it is logged
 * through ServiceTypesProxy and swallowed, which again leaves the current value in place. Each
 * public parse method runs its private parseInternal inside a ServiceTypesProxy trace.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class DevicePlaybackConfiguration {
    /**
     * Always holds an int, and holds 0 when the JSON gave no usable value.
     */
    public final int updateStatusCallbackInterval;

    /**
     * Copies the int without any range check, so any int is accepted, including 0 and negative
     * values.
     */
    private DevicePlaybackConfiguration(@Nonnull final Builder builder) {
        this.updateStatusCallbackInterval = builder.updateStatusCallbackInterval;

    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DevicePlaybackConfiguration)) {
            return false;
        }

        final DevicePlaybackConfiguration other = (DevicePlaybackConfiguration)obj;
        // Objects.equal boxes both ints and compares them by value.
        return Objects.equal(this.updateStatusCallbackInterval, other.updateStatusCallbackInterval);

    }

    public int hashCode() {
        return Objects.hashCode(updateStatusCallbackInterval);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("updateStatusCallbackInterval", updateStatusCallbackInterval)
                .toString();
    }

    public static class Builder {
        /**
         * This primitive defaults to 0 until a parser or a caller sets it.
         */
        public int updateStatusCallbackInterval;

        public Builder() {
        }

        @Nonnull
        public DevicePlaybackConfiguration build() {
            return new DevicePlaybackConfiguration(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DevicePlaybackConfiguration> {
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        public DevicePlaybackConfiguration parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, even when parsing throws.
            Object trace = serviceTypesProxy.beginTrace("DevicePlaybackConfiguration:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        public DevicePlaybackConfiguration parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("DevicePlaybackConfiguration:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private DevicePlaybackConfiguration parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object nodes are rejected up front; any other key is ignored because its
            // fieldIndex stays -1.
            JsonParsingUtils.throwIfNotObject(jsonNode, "DevicePlaybackConfiguration");
            Builder builder = new Builder();
            Iterator fieldNamesIterator = jsonNode.fieldNames();

            while (fieldNamesIterator.hasNext()) {
                String fieldName = (String)fieldNamesIterator.next();
                JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    byte fieldIndex = -1;
                    // The hash switch narrows the key to one candidate, and equals confirms it in
                    // case another name shares the hash.
                    switch (fieldName.hashCode()) {
                        case -1253016475:
                            if (fieldName.equals("updateStatusCallbackInterval")) {
                                fieldIndex = 0;
                            }
                    }

                    switch (fieldIndex) {
                        case 0:
                            // An explicit null cannot fit an int, so it becomes a
                            // JsonContractException; the catch below logs it and the field keeps
                            // 0, so {"updateStatusCallbackInterval": null} builds an object with
                            // 0.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field updateStatusCallbackInterval can\'t be null");
                            }

                            builder.updateStatusCallbackInterval = SimpleParsers.parsePrimitiveInt(fieldNode);
                    }
                } catch (JsonContractException e) {
                    // Contract failures are logged one field at a time, and the loop carries on
                    // with the remaining keys.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DevicePlaybackConfiguration so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // There is no required-field check, so build always succeeds with whatever value the
            // loop left.
            return builder.build();
        }

        @Nonnull
        private DevicePlaybackConfiguration parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The parser must already sit on START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Steps onto the value token so the null test below sees the value, not the
                    // name.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        switch (fieldName.hashCode()) {
                            case -1253016475:
                                if (fieldName.equals("updateStatusCallbackInterval")) {
                                    fieldIndex = 0;
                                }
                        }

                        switch (fieldIndex) {
                            case 0:
                                // This is the same null rule as on the tree path; throwing before
                                // parsePrimitiveInt keeps a null from being read as a number.
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field updateStatusCallbackInterval can\'t be null");
                                }

                                builder.updateStatusCallbackInterval = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            default:
                                // Skips the nested objects or arrays of unknown fields, so the
                                // next token read is a field name of this object or its end.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DevicePlaybackConfiguration so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // A repeated key leaves the last value that parsed successfully.
            return builder.build();
        }
    }
}
