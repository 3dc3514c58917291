/*
 * Describes one call to a dependency: the resource it served, the service name and operation, the
 * request and response text, and a timestamp. It reads this from JSON as a Jackson tree or as a
 * token stream. Parser fills a mutable Builder one named field at a time, and build() wraps each
 * value in Optional, so a missing or JSON-null field comes out absent. Each public parse opens a
 * ServiceTypesProxy trace, runs the matching parseInternal and ends the trace in finally.
 * DebugInfo.Parser uses this parser for each element of its dependencyCalls list, and a field that
 * fails its contract is reported and skipped instead of failing the record.
 */
package com.amazon.atvplaybackresource.debug;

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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Six final Optional fields are set once from a Builder; all six take part in equals, hashCode and
 * toString.
 */
public class DependencyCallDebugInfo {
    public final Optional<String> forResource;
    public final Optional<String> response;
    /**
     * Read by SimpleParsers.DateParser; it is the only field not read with the string parser.
     */
    public final Optional<Date> timestamp;
    public final Optional<String> serviceName;
    public final Optional<String> request;
    public final Optional<String> operation;

    /**
     * Each builder field is read as it stands at build time; a null becomes Optional.absent().
     */
    private DependencyCallDebugInfo(@Nonnull final DependencyCallDebugInfo.Builder builder) {
        this.forResource = Optional.fromNullable(builder.forResource);
        this.response = Optional.fromNullable(builder.response);
        this.timestamp = Optional.fromNullable(builder.timestamp);
        this.serviceName = Optional.fromNullable(builder.serviceName);
        this.request = Optional.fromNullable(builder.request);
        this.operation = Optional.fromNullable(builder.operation);
    }

    /**
     * Compares all six Optionals in turn and stops at the first mismatch; absent equals only
     * absent.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DependencyCallDebugInfo)) {
            return false;
        } else {
            DependencyCallDebugInfo other = (DependencyCallDebugInfo)obj;
            return Objects.equal(this.forResource, other.forResource)
                    && Objects.equal(this.response, other.response)
                    && Objects.equal(this.timestamp, other.timestamp)
                    && Objects.equal(this.serviceName, other.serviceName)
                    && Objects.equal(this.request, other.request)
                    && Objects.equal(this.operation, other.operation);
        }
    }

    public int hashCode() {
        return Objects.hashCode(forResource, response, timestamp, serviceName, request, operation);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("forResource", forResource)
                .add("response", response)
                .add("timestamp", timestamp)
                .add("serviceName", serviceName)
                .add("request", request)
                .add("operation", operation)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<DependencyCallDebugInfo> {
        /**
         * Every parser field refers to a shared INSTANCE, and the four string fields all hold the
         * same StringParser object, so swapping them changes nothing. mjsonStringParser reads both
         * request and response.
         */
        private final SimpleParsers.DateParser mtimestampParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.StringParser mresourceParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mjsonStringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mserviceNameParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser moperationParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * None of the simple parsers needs the ObjectMapper; it only goes to the base class.
         */
        public Parser(@Nonnull ObjectMapper jacksonObjectMapper) {
            super(jacksonObjectMapper);
        }

        @Nonnull
        public DependencyCallDebugInfo parse(@Nonnull JsonNode document) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ended in finally, so the trace closes even when parsing throws.
            Object handle = proxy.beginTrace("DependencyCallDebugInfo:ParseTree");

            DependencyCallDebugInfo result;
            try {
                result = parseInternal(document);
            } finally {
                proxy.endTrace(handle);
            }

            return result;
        }

        @Nonnull
        public DependencyCallDebugInfo parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("DependencyCallDebugInfo:Parse");

            DependencyCallDebugInfo result;
            try {
                result = parseInternal(jsonParser);
            } finally {
                proxy.endTrace(handle);
            }

            return result;
        }

        @Nonnull
        private DependencyCallDebugInfo parseInternal(@Nonnull JsonNode document) throws IOException, JsonContractException {
            // Rejects a non-object node before any builder is made, naming
            // "DependencyCallDebugInfo" in the error.
            JsonParsingUtils.throwIfNotObject(document, "DependencyCallDebugInfo");
            DependencyCallDebugInfo.Builder builder = new DependencyCallDebugInfo.Builder();

            for(Iterator nameIter = document.fieldNames(); nameIter.hasNext();) {
                String name = (String)nameIter.next();
                JsonNode value = document.get(name);

                try {
                    byte fieldIndex = -1;
                    // Maps the field name to an index. Each case value is the hashCode of the
                    // string it then compares, and equals guards against another name with the
                    // same hash. For example, "timestamp" hashes to 55126294 and gets index 0. The
                    // indices link this switch to the one below and must match there.
                    switch(name.hashCode()) {
                        case -1928572192:
                            if (name.equals("serviceName")) {
                                fieldIndex = 2;
                            }
                            break;
                        case 55126294:
                            if (name.equals("timestamp")) {
                                fieldIndex = 0;
                            }
                            break;
                        case -340323263:
                            if (name.equals("response")) {
                                fieldIndex = 3;
                            }
                            break;
                        case 888593399:
                            if (name.equals("forResource")) {
                                fieldIndex = 1;
                            }
                            break;
                        case 1095692943:
                            if (name.equals("request")) {
                                fieldIndex = 4;
                            }
                            break;
                        // As the last case, it leaves the switch without a break.
                        case 1662702951:
                            if (name.equals("operation")) {
                                fieldIndex = 5;
                            }
                    }

                    // Index -1, for an unknown name or a hash match that fails equals, fits no
                    // case, so that field is ignored. A known field stores null for JSON null,
                    // otherwise the parsed value, which build() later wraps in Optional.
                    switch(fieldIndex) {
                        case 0:
                            builder.timestamp = value.isNull() ? null : this.mtimestampParser.parse(value);
                            break;
                        case 1:
                            builder.forResource = value.isNull() ? null : this.mresourceParser.parse(value);
                            break;
                        case 2:
                            builder.serviceName = value.isNull() ? null : this.mserviceNameParser.parse(value);
                            break;
                        case 3:
                            builder.response = value.isNull() ? null : this.mjsonStringParser.parse(value);
                            break;
                        case 4:
                            builder.request = value.isNull() ? null : this.mjsonStringParser.parse(value);
                            break;
                        case 5:
                            builder.operation = value.isNull() ? null : this.moperationParser.parse(value);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing DependencyCallDebugInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DependencyCallDebugInfo parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            DependencyCallDebugInfo.Builder builder = new DependencyCallDebugInfo.Builder();
            // Parsing must start with the parser on START_OBJECT; any other current token fails
            // here before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while(true) {
                JsonToken token = parser.nextToken();
                // Stops only when isInsideObject rejects the token, then returns whatever fields
                // were collected. Non-name tokens inside the object are passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    return builder.build();
                }

                if (token == JsonToken.FIELD_NAME) {
                    String name = parser.getCurrentName();
                    // Moves onto the value, so the sub-parser starts there and a JSON null is
                    // recognised from this token alone.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        // This is the same name-to-index mapping as the tree form; when a field is
                        // added, both copies and both dispatch switches must change together.
                        switch(name.hashCode()) {
                            case -1928572192:
                                if (name.equals("serviceName")) {
                                    fieldIndex = 2;
                                }
                                break;
                            case 55126294:
                                if (name.equals("timestamp")) {
                                    fieldIndex = 0;
                                }
                                break;
                            case -340323263:
                                if (name.equals("response")) {
                                    fieldIndex = 3;
                                }
                                break;
                            case 888593399:
                                if (name.equals("forResource")) {
                                    fieldIndex = 1;
                                }
                                break;
                            case 1095692943:
                                if (name.equals("request")) {
                                    fieldIndex = 4;
                                }
                                break;
                            case 1662702951:
                                if (name.equals("operation")) {
                                    fieldIndex = 5;
                                }
                        }

                        // A repeated name overwrites the builder field, so the last occurrence
                        // wins.
                        switch(fieldIndex) {
                            case 0:
                                builder.timestamp = valueToken == JsonToken.VALUE_NULL ? null : this.mtimestampParser.parse(parser);
                                break;
                            case 1:
                                builder.forResource = valueToken == JsonToken.VALUE_NULL ? null : this.mresourceParser.parse(parser);
                                break;
                            case 2:
                                builder.serviceName = valueToken == JsonToken.VALUE_NULL ? null : this.mserviceNameParser.parse(parser);
                                break;
                            case 3:
                                builder.response = valueToken == JsonToken.VALUE_NULL ? null : this.mjsonStringParser.parse(parser);
                                break;
                            case 4:
                                builder.request = valueToken == JsonToken.VALUE_NULL ? null : this.mjsonStringParser.parse(parser);
                                break;
                            case 5:
                                builder.operation = valueToken == JsonToken.VALUE_NULL ? null : this.moperationParser.parse(parser);
                                break;
                            // Unknown fields are consumed so the loop stays aligned: skipChildren
                            // passes a nested object or array, and a scalar needs no extra step.
                            default:
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing DependencyCallDebugInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
        }
    }

    /**
     * Mutable holder that Parser fills directly; any field left null becomes an absent Optional in
     * build().
     */
    public static class Builder {
        public String forResource;
        public String response;
        public Date timestamp;
        public String serviceName;
        public String request;
        public String operation;

        public Builder() {
        }

        public DependencyCallDebugInfo build() {
            return new DependencyCallDebugInfo(this);
        }
    }
}
