/*
 * Holds an immutable metric description made of an enum id and two long values, cadenceMs and
 * historySize, and reads it from JSON through its nested Parser. Both parse entry points wrap a
 * parseInternal variant in a trace. Each variant fills a fresh Builder field by field, logs and
 * skips values that fail to parse, checks that all three fields are set and then builds. Every
 * field here is required.
 */
package com.amazon.pvsonaractionservice;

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

public class DeviceMetric {

    public final metricType id;

    public final Long cadenceMs;

    public final Long historySize;

    /**
     * All three fields are required, and a null in any of them makes the constructor throw
     * NullPointerException naming that field.
     */
    private DeviceMetric(Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.cadenceMs = Preconditions.checkNotNull(builder.cadenceMs, "Unexpected null field: cadenceMs");
        this.historySize = Preconditions.checkNotNull(builder.historySize, "Unexpected null field: historySize");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeviceMetric)) {
            return false;
        }
        DeviceMetric ins = (DeviceMetric) obj;
        // Equality uses the same three fields as hashCode, so equal metrics hash alike.
        return Objects.equal(this.id, ins.id) && Objects.equal(this.cadenceMs, ins.cadenceMs) && Objects.equal(this.historySize, ins.historySize);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id, this.cadenceMs, this.historySize);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", this.id).add("cadenceMs", this.cadenceMs).add("historySize", this.historySize).toString();
    }

    /**
     * Mutable and unchecked until build. For example, a builder with only id and cadenceMs set
     * throws on build because historySize is null.
     */
    public static class Builder {
        public Long cadenceMs;
        public metricType id;
        public Long historySize;

        public DeviceMetric build() {
            return new DeviceMetric(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DeviceMetric> {
        private final EnumParser<metricType> mmetricTypeParser = EnumParser.newParser(metricType.class);
        /**
         * Both long-parser fields hold the same LongParser.INSTANCE, so cadenceMs and historySize
         * are parsed identically despite the separate field.
         */
        private final SimpleParsers.LongParser mDeviceMetricCadenceMsLongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public DeviceMetric parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object parseTreeTimer = stp.beginTrace("DeviceMetric:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                stp.endTrace(parseTreeTimer);
            }
        }

        @Override
        @Nonnull
        public DeviceMetric parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object parseTimer = stp.beginTrace("DeviceMetric:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(parseTimer);
            }
        }

        @Nonnull
        private DeviceMetric parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "DeviceMetric");
            Builder builder = new Builder();
            Iterator<String> it = jsonNode.fieldNames();
            while (it.hasNext()) {
                String fieldName = it.next();
                JsonNode valueNode = jsonNode.get(fieldName);
                try {
                    // Map the field name to its index; unknown fields stay at 65535
                    char c = 65535;
                    // Nested hash tests take the place of a switch: the hash narrows the candidate
                    // name and equals confirms it. For example, "id" hashes to 105*31+100 = 3355
                    // and gets index 0, while any other name with that hash keeps 65535.
                    int hashCode = fieldName.hashCode();
                    if (hashCode != 3355) {
                        if (hashCode != 256780567) {
                            if (hashCode == 351981237 && fieldName.equals("historySize")) {
                                c = 2;
                            }
                        } else if (fieldName.equals("cadenceMs")) {
                            c = 1;
                        }
                    } else if (fieldName.equals("id")) {
                        c = 0;
                    }
                    // An explicit JSON null stores null, which the required checks after the loop
                    // then report. Index 65535 matches no branch, so that field is dropped.
                    if (c == 0) {
                        builder.id = valueNode.isNull() ? null : this.mmetricTypeParser.parse(valueNode);
                    } else if (c == 1) {
                        builder.cadenceMs = valueNode.isNull() ? null : this.mDeviceMetricCadenceMsLongParser.parse(valueNode);
                    } else if (c == 2) {
                        builder.historySize = valueNode.isNull() ? null : this.mlongParser.parse(valueNode);
                    }
                } catch (JsonContractException e) {
                    // A failing value is reported and parsing continues. That field stays null, so
                    // the required checks below catch it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DeviceMetric so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // All three checks run after the loop, so every field is read before a missing one is
            // reported.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.cadenceMs, this, "cadenceMs");
            JsonParsingUtils.checkNotNull(builder.historySize, this, "historySize");
            return builder.build();
        }

        @Nonnull
        private DeviceMetric parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves onto the value token so the type parser starts there and VALUE_NULL
                    // can be checked first.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();
                    try {
                        // Map the field name to its index; unknown fields stay at 65535
                        char c = 65535;
                        int hashCode = fieldName.hashCode();
                        if (hashCode != 3355) {
                            if (hashCode != 256780567) {
                                if (hashCode == 351981237 && fieldName.equals("historySize")) {
                                    c = 2;
                                }
                            } else if (fieldName.equals("cadenceMs")) {
                                c = 1;
                            }
                        } else if (fieldName.equals("id")) {
                            c = 0;
                        }
                        if (c == 0) {
                            builder.id = valueToken == JsonToken.VALUE_NULL ? null : this.mmetricTypeParser.parse(parser);
                        } else if (c == 1) {
                            builder.cadenceMs = valueToken == JsonToken.VALUE_NULL ? null : this.mDeviceMetricCadenceMsLongParser.parse(parser);
                        } else if (c != 2) {
                            parser.skipChildren();
                        } else {
                            builder.historySize = valueToken == JsonToken.VALUE_NULL ? null : this.mlongParser.parse(parser);
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DeviceMetric so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required checks as the tree path. By this point a repeated field name has
            // already been overwritten by its last occurrence.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.cadenceMs, this, "cadenceMs");
            JsonParsingUtils.checkNotNull(builder.historySize, this, "historySize");
            return builder.build();
        }
    }
}
