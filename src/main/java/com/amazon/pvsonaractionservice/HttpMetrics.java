/*
 * Holds an immutable set of HTTP transfer metrics: three required Long values (time to first byte,
 * time to last byte, bytes acquired) and three optional ones (start and end timestamps and a
 * throughput history list). The private constructor turns each optional builder value into a Guava
 * Optional and rejects a null required value. Generator writes an object that leaves out absent
 * optional fields. Parser reads one from a tree node or a streaming JsonParser, reports and skips
 * fields that fail to parse, and then checks the three required ones. Throughput entries pass
 * through list wrappers around ThroughputMetricEntry's own Generator and Parser.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class HttpMetrics {

    /**
     * The Optional itself is never null. It is absent when the builder held null, which is what
     * both a missing field and a JSON null produce.
     */
    @Nonnull
    public final Optional<Long> startTimestampMs;

    /**
     * Absent and present-but-empty differ: a present empty list still has its field written, while
     * an absent one omits the field entirely.
     */
    @Nonnull
    public final Optional<ImmutableList<ThroughputMetricEntry>> throughputHistory;

    @Nonnull
    public final Long timeToFirstByteMs;

    @Nonnull
    public final Optional<Long> endTimestampMs;

    @Nonnull
    public final Long timeToLastByteMs;

    @Nonnull
    public final Long bytesAcquired;

    /**
     * Optional fields go through Optional.fromNullable, so a null becomes Optional.absent() rather
     * than an error. The three required fields go through Preconditions.checkNotNull in field
     * order, and the first null throws NullPointerException naming that field.
     */
    private HttpMetrics(final Builder builder) {
        this.startTimestampMs = Optional.fromNullable(builder.startTimestampMs);
        this.throughputHistory = Optional.fromNullable(builder.throughputHistory);
        this.timeToFirstByteMs = Preconditions.checkNotNull(builder.timeToFirstByteMs, "Unexpected null field: timeToFirstByteMs");
        this.endTimestampMs = Optional.fromNullable(builder.endTimestampMs);
        this.timeToLastByteMs = Preconditions.checkNotNull(builder.timeToLastByteMs, "Unexpected null field: timeToLastByteMs");
        this.bytesAcquired = Preconditions.checkNotNull(builder.bytesAcquired, "Unexpected null field: bytesAcquired");
    }

    /**
     * Optional fields compare by presence and value: two metrics both lacking endTimestampMs match
     * on that field, but absent never equals present.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        if (!(other instanceof HttpMetrics)) {
            return false;
        }

        final HttpMetrics otherTyped = (HttpMetrics) other;
        return 
                Objects.equal(startTimestampMs, otherTyped.startTimestampMs) &&
                Objects.equal(throughputHistory, otherTyped.throughputHistory) &&
                Objects.equal(timeToFirstByteMs, otherTyped.timeToFirstByteMs) &&
                Objects.equal(endTimestampMs, otherTyped.endTimestampMs) &&
                Objects.equal(timeToLastByteMs, otherTyped.timeToLastByteMs) &&
                Objects.equal(bytesAcquired, otherTyped.bytesAcquired);
    }

    /**
     * Uses the same six fields as equals; Optional's own hashing keeps absent values consistent
     * with its equality.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                startTimestampMs,
                throughputHistory,
                timeToFirstByteMs,
                endTimestampMs,
                timeToLastByteMs,
                bytesAcquired);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("startTimestampMs", startTimestampMs)
                .add("throughputHistory", throughputHistory)
                .add("timeToFirstByteMs", timeToFirstByteMs)
                .add("endTimestampMs", endTimestampMs)
                .add("timeToLastByteMs", timeToLastByteMs)
                .add("bytesAcquired", bytesAcquired)
                .toString();
    }

    /**
     * All six fields start null; only timeToFirstByteMs, timeToLastByteMs and bytesAcquired must
     * be set before build(). Reassigning a builder field after build() leaves the built instance
     * unchanged.
     */
    public static class Builder {

        public Long startTimestampMs;

        public ImmutableList<ThroughputMetricEntry> throughputHistory;

        public Long timeToFirstByteMs;

        public Long endTimestampMs;

        public Long timeToLastByteMs;

        public Long bytesAcquired;

        public HttpMetrics build() {
            return new HttpMetrics(this);
        }
    }

    public static class Generator implements JacksonJsonGenerator<HttpMetrics> {

        /**
         * Writes each list element with a ThroughputMetricEntry.Generator; it is built once per
         * Generator and reused for every call.
         */
        private final ListGenerator<ThroughputMetricEntry> mthroughputMetricEntryListGenerator =
            ListGenerator.newGenerator(new ThroughputMetricEntry.Generator());
        private final SimpleGenerators.LongGenerator mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;

        public Generator() {}

        @Override
        public void generate(@Nonnull final HttpMetrics object, @Nonnull final JsonGenerator obj)
                throws IOException {
            obj.writeStartObject();
            writeFields(object, obj);
            obj.writeEndObject();
        }
        
        /**
         * Writes name/value pairs into an object the caller has already opened. Required fields
         * are always written, and optional ones only when present, in the order startTimestampMs,
         * throughputHistory, timeToFirstByteMs, endTimestampMs, timeToLastByteMs, bytesAcquired.
         * Example: metrics built with only timeToFirstByteMs=12, timeToLastByteMs=40 and
         * bytesAcquired=1024 are written as those three fields alone, and parsing that output
         * gives back an equal instance with all three optionals absent.
         */
        public void writeFields(@Nonnull final HttpMetrics object, @Nonnull final JsonGenerator obj)
                throws IOException {
            if (object.startTimestampMs.isPresent()) {
                obj.writeFieldName("startTimestampMs");
                mlongGenerator.generate(object.startTimestampMs.get(), obj);
            }
            if (object.throughputHistory.isPresent()) {
                obj.writeFieldName("throughputHistory");
                mthroughputMetricEntryListGenerator.generate(object.throughputHistory.get(), obj);
            }
            {
                obj.writeFieldName("timeToFirstByteMs");
                mlongGenerator.generate(object.timeToFirstByteMs, obj);
            }
            if (object.endTimestampMs.isPresent()) {
                obj.writeFieldName("endTimestampMs");
                mlongGenerator.generate(object.endTimestampMs.get(), obj);
            }
            {
                obj.writeFieldName("timeToLastByteMs");
                mlongGenerator.generate(object.timeToLastByteMs, obj);
            }
            {
                obj.writeFieldName("bytesAcquired");
                mlongGenerator.generate(object.bytesAcquired, obj);
            }
        }
    }

    public static class Parser extends JacksonJsonParserBase<HttpMetrics> {

        private final ListParser<ThroughputMetricEntry> mthroughputMetricEntryListParser;
        private final SimpleParsers.LongParser mlongParser;

        /**
         * The list parser wraps a ThroughputMetricEntry.Parser that shares this parser's
         * ObjectMapper, so nested entries are read with the same mapper.
         */
        public Parser(@Nonnull final ObjectMapper objMapper) {
            super(objMapper);
            this.mthroughputMetricEntryListParser = ListParser.newParser(new ThroughputMetricEntry.Parser(objMapper));
            this.mlongParser = SimpleParsers.LongParser.INSTANCE;
        }

        /**
         * Runs parseInternal inside a ServiceTypesProxy trace; the finally block ends the trace
         * whether parsing returns or throws.
         */
        @Override
        @Nonnull
        public HttpMetrics parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObj = proxy.beginTrace("HttpMetrics:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        /**
         * Same tracing under the streaming trace name. The caller must leave the parser on this
         * object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public HttpMetrics parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObj = proxy.beginTrace("HttpMetrics:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        /**
         * Reads fields by name and ignores unknown ones. A JSON null sets the builder field to
         * null, so an optional field given as null ends up absent exactly as if it were missing:
         * "endTimestampMs": null yields Optional.absent(). A required field given as null fails
         * the checks after the loop.
         */
        @Nonnull
        private HttpMetrics parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "HttpMetrics");
            final Builder builder = new Builder();

            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String curFieldName = fieldIter.next();
                final JsonNode valueNode = node.get(curFieldName);

                // Per-field failures are reported and skipped. A failed optional field simply
                // stays absent, while a failed required field is left null and caught by the
                // checks after the loop.
                try {
                switch (curFieldName) {
                    case "startTimestampMs": 
                    {
                        builder.startTimestampMs = valueNode.isNull() ? null : mlongParser.parse(valueNode);
                        break;
                    }
                    case "throughputHistory": 
                    {
                        builder.throughputHistory = valueNode.isNull() ? null : mthroughputMetricEntryListParser.parse(valueNode);
                        break;
                    }
                    case "timeToFirstByteMs": 
                    {
                        builder.timeToFirstByteMs = valueNode.isNull() ? null : mlongParser.parse(valueNode);
                        break;
                    }
                    case "endTimestampMs": 
                    {
                        builder.endTimestampMs = valueNode.isNull() ? null : mlongParser.parse(valueNode);
                        break;
                    }
                    case "timeToLastByteMs": 
                    {
                        builder.timeToLastByteMs = valueNode.isNull() ? null : mlongParser.parse(valueNode);
                        break;
                    }
                    case "bytesAcquired": 
                    {
                        builder.bytesAcquired = valueNode.isNull() ? null : mlongParser.parse(valueNode);
                        break;
                    }
                }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, curFieldName + " failed to parse when parsing HttpMetrics so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Only the three required fields are checked here; the optional ones may stay null and
            // become absent in build().
            JsonParsingUtils.checkNotNull(builder.timeToFirstByteMs, this, "timeToFirstByteMs");
            JsonParsingUtils.checkNotNull(builder.timeToLastByteMs, this, "timeToLastByteMs");
            JsonParsingUtils.checkNotNull(builder.bytesAcquired, this, "bytesAcquired");
            return builder.build();
        }

        /**
         * Expects the cursor on START_OBJECT and walks tokens while JsonValidator.isInsideObject
         * accepts them. Each known field's value is handed to its sub-parser starting on the
         * value's first token. A repeated field name overwrites the earlier value.
         */
        @Nonnull
        private HttpMetrics parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // the parser must be positioned at the start of the object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken curToken;
            // reads the model fields
            while (JsonValidator.isInsideObject(curToken = parser.nextToken())) {
                // Tokens other than FIELD_NAME do not start a field and are passed over.
                if (curToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String curFieldName = parser.getCurrentName();
                parser.nextToken(); // Must advance the cursor to the next token (cannot be FIELD_NAME)
                final JsonToken fieldToken = parser.getCurrentToken();

                try {
                switch (curFieldName) {
                     case "startTimestampMs": 
                        {
                            builder.startTimestampMs = fieldToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                            continue;
                        }
                     case "throughputHistory": 
                        {
                            // The list parser receives the cursor on the array's first token. An
                            // explicit null keeps the history absent rather than making it an
                            // empty list.
                            builder.throughputHistory = fieldToken == JsonToken.VALUE_NULL ? null : mthroughputMetricEntryListParser.parse(parser);
                            continue;
                        }
                     case "timeToFirstByteMs": 
                        {
                            builder.timeToFirstByteMs = fieldToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                            continue;
                        }
                     case "endTimestampMs": 
                        {
                            builder.endTimestampMs = fieldToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                            continue;
                        }
                     case "timeToLastByteMs": 
                        {
                            builder.timeToLastByteMs = fieldToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                            continue;
                        }
                     case "bytesAcquired": 
                        {
                            builder.bytesAcquired = fieldToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(parser);
                            continue;
                        }
                }

                // For an unknown object or array value, Jackson advances to its matching end
                // token; a scalar value needs no skipping.
                parser.skipChildren(); // skips the value of an unknown field
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, curFieldName + " failed to parse when parsing HttpMetrics so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same three required checks as the tree path, so both ways of parsing accept and
            // reject the same field sets.
            JsonParsingUtils.checkNotNull(builder.timeToFirstByteMs, this, "timeToFirstByteMs");
            JsonParsingUtils.checkNotNull(builder.timeToLastByteMs, this, "timeToLastByteMs");
            JsonParsingUtils.checkNotNull(builder.bytesAcquired, this, "bytesAcquired");
            return builder.build();
        }
    }
}
