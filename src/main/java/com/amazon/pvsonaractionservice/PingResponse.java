/*
 * Holds the outcome of a ping as an immutable value with a mutable builder, a Jackson parser and a
 * Jackson generator. The parser accepts either a tree node or a streaming parser. Both paths fill
 * a fresh Builder field by field, report and swallow a JsonContractException from any one field,
 * and then require isReachable, elapsedMs and hostIp before calling build(). The constructor wraps
 * the two timestamps in Optional and rejects a null required field a second time. The generator
 * writes the timestamps only when present and always writes the three required fields, so parsing
 * its output yields an equal object.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Body of 'PingResponse' Json object containing a response to the Ping request.
 */
public class PingResponse {
    /**
     * Required and never null once constructed, because the constructor checks it. Boxed so the
     * builder can hold null until validation.
     */
    public final Boolean isReachable;
    /**
     * Absent when the builder field was left unset or the JSON value was null. The generator omits
     * the field entirely in that case.
     */
    public final Optional<Long> startTimestampMs;
    public final Optional<Long> endTimestampMs;
    public final Long elapsedMs;
    public final String hostIp;

    /**
     * The timestamps are wrapped without checks. Each required field goes through checkNotNull, so
     * a builder with a missing value throws NullPointerException here instead of producing a
     * partly filled object. Callers that use Builder directly get that NullPointerException, while
     * the parsers fail earlier with their own check.
     */
    private PingResponse(Builder builder) {
        this.startTimestampMs = Optional.fromNullable(builder.startTimestampMs);
        this.endTimestampMs = Optional.fromNullable(builder.endTimestampMs);
        this.isReachable = Preconditions.checkNotNull(builder.isReachable, "Unexpected null field: isReachable");
        this.elapsedMs = Preconditions.checkNotNull(builder.elapsedMs, "Unexpected null field: elapsedMs");
        this.hostIp = Preconditions.checkNotNull(builder.hostIp, "Unexpected null field: hostIp");
    }

    /**
     * Compares all five fields. The timestamps compare as Optionals, so two absent timestamps are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PingResponse)) {
            return false;
        }
        final PingResponse that = (PingResponse)obj;
        return Objects.equal(this.startTimestampMs, that.startTimestampMs)
                && Objects.equal(this.endTimestampMs, that.endTimestampMs)
                && Objects.equal(this.isReachable, that.isReachable)
                && Objects.equal(this.elapsedMs, that.elapsedMs)
                && Objects.equal(this.hostIp, that.hostIp);
    }

    /**
     * Hashes the same five fields that equals compares, which keeps equal objects in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(startTimestampMs, endTimestampMs, isReachable, elapsedMs, hostIp);
    }

    /**
     * The timestamps print in Guava Optional form, for example Optional.of(5) or
     * Optional.absent(), rather than as bare numbers.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("startTimestampMs", startTimestampMs)
                .add("endTimestampMs", endTimestampMs)
                .add("isReachable", isReachable)
                .add("elapsedMs", elapsedMs)
                .add("hostIp", hostIp).toString();
    }

    /**
     * Builder for {@link PingResponse}.
     */
    public static class Builder {
        /**
         * Public mutable fields with no validation until build(). Each build() call reads the
         * current values, so one builder can produce several objects.
         */
        public Long startTimestampMs;
        public Long endTimestampMs;
        public Boolean isReachable;
        public Long elapsedMs;
        public String hostIp;

        /**
         * Throws NullPointerException if isReachable, elapsedMs or hostIp is still null.
         */
        public PingResponse build() {
            return new PingResponse(this);
        }
    }

    /**
     * A Jackson Parser for {@link PingResponse} objects.  Use this directly to parse JSON objects 
     * into {@link PingResponse} objects.  For example:
     *  
     * <pre>
     * PingResponse.Parser parser = new PingResponse.Parser(mapper);
     * PingResponse obj = parser.parse(jsonStr);
     *</pre>
     */
    public static class Parser extends JacksonJsonParserBase<PingResponse> {
        /**
         * Shared singleton instances hold all the field-level conversion. Both parse paths use the
         * same three parsers.
         */
        private final SimpleParsers.BooleanParser booleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.LongParser longParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * The mapper is handed to the base class. This class keeps no reference to it.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Parse a jackson JsonNode into a(n) {@link PingResponse}.
         * Fields that fail to parse are reported and skipped; parsing continues with the remaining fields.
         *
         * @param node The json node to parse
         * @return The parsed object
         * @throws IOException There was a problem parsing the input
         * @throws JsonContractException A required field (isReachable, elapsedMs or hostIp) is missing
         */
        @Nonnull
        @Override
        public PingResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Brackets the parse in a trace. endTrace runs in finally, so the trace closes even
            // when parsing throws.
            final ServiceTypesProxy client = ServiceTypesProxy.getInstance();
            final Object trace = client.beginTrace("PingResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                client.endTrace(trace);
            }
        }

        @Nonnull
        private PingResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, for example an array or a bare
            // number.
            JsonParsingUtils.throwIfNotObject(node, "PingResponse");
            
            final PingResponse.Builder builder = new PingResponse.Builder();
            
            // Walks the field names present in the node. Names not matched by the switch fall
            // through it untouched, because there is no default case.
            for (final Iterator<String> fieldNameItr = node.fieldNames(); fieldNameItr.hasNext();) {
                final String fieldName = fieldNameItr.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "startTimestampMs":
                            // An explicit JSON null leaves the builder field null, exactly as if
                            // the key were absent.
                            builder.startTimestampMs = fieldValue.isNull() ? null : longParser.parse(fieldValue);
                            break;
                        case "endTimestampMs":
                            builder.endTimestampMs = fieldValue.isNull() ? null : longParser.parse(fieldValue);
                            break;
                        case "isReachable":
                            builder.isReachable = fieldValue.isNull() ? null : booleanParser.parse(fieldValue);
                            break;
                        case "elapsedMs":
                            builder.elapsedMs = fieldValue.isNull() ? null : longParser.parse(fieldValue);
                            break;
                        case "hostIp":
                            builder.hostIp = fieldValue.isNull() ? null : stringParser.parse(fieldValue);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, while IOException still propagates.
                    // The failed field keeps its earlier value, which is null for a fresh builder,
                    // so a failed required field is then rejected by the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PingResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // These checks run after the loop, so the key order in the JSON does not matter. For
            // example, {"isReachable":true,"elapsedMs":12} passes the first two checks and fails
            // on hostIp, as does a hostIp that is null or failed to parse.
            JsonParsingUtils.checkNotNull(builder.isReachable, this, "isReachable");
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
            
            // Cannot throw NullPointerException here, because the three checks above have already
            // passed.
            return builder.build();
        }

        /**
         * Parse the object at the current position of a jackson JsonParser into a(n) {@link PingResponse}.
         * Fields that fail to parse are reported and skipped; parsing continues with the remaining fields.
         *
         * @param parser The json parser to parse
         * @return The parsed object
         * @throws IOException There was a problem parsing the input
         * @throws JsonContractException A required field (isReachable, elapsedMs or hostIp) is missing
         */
        @Nonnull
        @Override
        public PingResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy client = ServiceTypesProxy.getInstance();
            // The trace name differs from the tree path ("ParseTree"), which keeps the two entry
            // points apart in traces.
            final Object trace = client.beginTrace("PingResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                client.endTrace(trace);
            }
        }

        @Nonnull
        private PingResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's START_OBJECT token, and the check below
            // enforces it. Callers usually advance the parser once before calling.
            final PingResponse.Builder builder = new PingResponse.Builder();
            
            // The parser must be positioned at the start of object token
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            
            // Process the field name and value tokens.  We will stop when we hit the end object token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Skips tokens that are not field names. The loop ends once isInsideObject reports
                // that the object is finished.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // Get the field name
                String fieldName = parser.getCurrentName();
                // Moves from the field name onto its value. Each case must leave the parser on the
                // value's last token, so the loop's nextToken lands on the next field name or the
                // end of the object.
                parser.nextToken();
                token = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "startTimestampMs":
                            // A JSON null is tested before any parser is called, so a null is
                            // never handed to the long parser.
                            if (token == JsonToken.VALUE_NULL) {
                                builder.startTimestampMs = null;
                            } else {
                                builder.startTimestampMs = longParser.parse(parser);
                            }
                            break;
                        case "endTimestampMs":
                            if (token == JsonToken.VALUE_NULL) {
                                builder.endTimestampMs = null;
                            } else {
                                builder.endTimestampMs = longParser.parse(parser);
                            }
                            break;
                        case "isReachable":
                            if (token == JsonToken.VALUE_NULL) {
                                builder.isReachable = null;
                            } else {
                                builder.isReachable = booleanParser.parse(parser);
                            }
                            break;
                        case "elapsedMs":
                            if (token == JsonToken.VALUE_NULL) {
                                builder.elapsedMs = null;
                            } else {
                                builder.elapsedMs = longParser.parse(parser);
                            }
                            break;
                        case "hostIp":
                            if (token == JsonToken.VALUE_NULL) {
                                builder.hostIp = null;
                            } else {
                                builder.hostIp = stringParser.parse(parser);
                            }
                            break;
                        default:
                            // For an unknown field whose value is an object or array, skipChildren
                            // jumps to the matching end token. Without it, nested keys would be
                            // read as fields of this object. For a scalar value it does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Reports the failure and continues with the next field. Required fields are
                    // still enforced after the loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PingResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // The same required-field rule as the tree path: a missing, null or failed value
            // throws here.
            JsonParsingUtils.checkNotNull(builder.isReachable, this, "isReachable");
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
            
            return builder.build();
        }
        
    }

    /**
     * A Jackson generator for {@link PingResponse} objects.  Use this directly to write 
     * {@link PingResponse} objects to a {@link JsonGenerator}.  
     * For example:
     *
     * <pre>
     *  PingResponse.Generator generator = new PingResponse.Generator();
     *  PingResponse obj = ...;
     *  try (final StringWriter output = new StringWriter()) {
     *      final JsonFactory factory = mapper.getFactory();
     *      try (final JsonGenerator jsonGenerator = factory.createGenerator(output)) {
     *          generator.generate(obj, jsonGenerator);
     *      }
     *  }
     * </pre>
     */
    public static class Generator implements JacksonJsonGenerator<PingResponse> {
        /**
         * The same stateless singletons are reused for every value written.
         */
        private final SimpleGenerators.BooleanGenerator booleanGenerator = SimpleGenerators.BooleanGenerator.INSTANCE;
        private final SimpleGenerators.LongGenerator longGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator stringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        
        @Override
        public void generate(@Nonnull final PingResponse value, @Nonnull JsonGenerator generator) throws IOException {
            // Wraps writeFields in object start and end tokens. Callers that need extra keys call
            // writeFields between their own start and end tokens instead.
            generator.writeStartObject();
            writeFields(value, generator);
            generator.writeEndObject();
        }

        /*
         * Use this if you need to write more data inside this object.
         */
        public void writeFields(@Nonnull final PingResponse value, @Nonnull JsonGenerator generator) throws IOException {
            // An absent timestamp is omitted rather than written as null. Both forms parse back to
            // absent.
            if (value.startTimestampMs.isPresent()) {
                generator.writeFieldName("startTimestampMs");
                longGenerator.generate(value.startTimestampMs.get(), generator);
            }
            
            if (value.endTimestampMs.isPresent()) {
                generator.writeFieldName("endTimestampMs");
                longGenerator.generate(value.endTimestampMs.get(), generator);
            }
            
            // Always written, because the constructor guarantees these fields are non-null. For
            // example, the output always contains "isReachable":true, "elapsedMs":40 and a hostIp
            // string.
            generator.writeFieldName("isReachable");
            booleanGenerator.generate(value.isReachable, generator);
            
            generator.writeFieldName("elapsedMs");
            longGenerator.generate(value.elapsedMs, generator);
            
            generator.writeFieldName("hostIp");
            stringGenerator.generate(value.hostIp, generator);
            
        }
    }
}
