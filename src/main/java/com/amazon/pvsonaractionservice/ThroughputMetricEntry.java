/*
 * Holds one throughput sample, an elapsed time in milliseconds and a byte count, as an immutable
 * pair of non-null Longs created through a mutable Builder. Generator writes an instance as a JSON
 * object with elapsedTimeMs first and bytesReceived second, each value emitted by LongGenerator.
 * Parser reads such an object back, either from a JsonNode tree or by streaming a JsonParser, in
 * any key order. It ignores unknown keys, logs per-field contract failures through
 * ServiceTypesProxy and continues, then requires both values before building. Each public parse
 * call is wrapped in a ServiceTypesProxy trace.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Have the Elapsed Time and the amount of Bytes received. */
public class ThroughputMetricEntry {
    /** Elapsed time in milliseconds. */
    public final Long elapsedTimeMs;
    /** The number of bytes received. */
    public final Long bytesReceived;

    /**
     * Both values are required. Whichever is null first is named in the NullPointerException,
     * elapsedTimeMs being checked before bytesReceived.
     */
    private ThroughputMetricEntry(@Nonnull final Builder builder) {
        this.elapsedTimeMs = Preconditions.checkNotNull(builder.elapsedTimeMs, "Unexpected null field: elapsedTimeMs");
        this.bytesReceived = Preconditions.checkNotNull(builder.bytesReceived, "Unexpected null field: bytesReceived");
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThroughputMetricEntry)) {
            return false;
        }
        final ThroughputMetricEntry camelCaseName = (ThroughputMetricEntry) obj;
        // Two entries are equal only when both Longs match by value. For example, 1500 ms with
        // 3000000 bytes differs from 1500 ms with 2999999 bytes.
        return (Objects.equal(elapsedTimeMs, camelCaseName.elapsedTimeMs)
                && Objects.equal(bytesReceived, camelCaseName.bytesReceived));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hashCode(elapsedTimeMs, bytesReceived);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("elapsedTimeMs", elapsedTimeMs)
            .add("bytesReceived", bytesReceived)
            .toString();
    }

    /** ThroughputMetricEntry builder static inner class. */
    public static class Builder {
        /**
         * Both Builder fields start null and are not cleared by build(), so a Builder can be
         * reused or partly updated between builds.
         */
        public Long elapsedTimeMs;
        public Long bytesReceived;

        public ThroughputMetricEntry build() {
            return new ThroughputMetricEntry(this);
        }
    }

    public static class Generator implements JacksonJsonGenerator<ThroughputMetricEntry> {
        /**
         * One shared long writer serves both fields, since both values are Longs.
         */
        private final SimpleGenerators.LongGenerator longGenerator = SimpleGenerators.LongGenerator.INSTANCE;

        @Override
        public void generate(@Nonnull final ThroughputMetricEntry object, @Nonnull final JsonGenerator jg)
                throws IOException {
            // generate supplies the braces and writeFields supplies the contents. Calling generate
            // with an object already open produces a nested object.
            jg.writeStartObject();
            writeFields(object, jg);
            jg.writeEndObject();
        }

        /**
         * Writes only the two name/value pairs, without braces, for a caller that has already
         * started an object. The values are never null here, because the constructor rejected
         * nulls.
         */
        public void writeFields(@Nonnull final ThroughputMetricEntry object, @Nonnull final JsonGenerator jg)
                throws IOException {
            // Key order is fixed: elapsedTimeMs then bytesReceived. The parsers accept either
            // order.
            jg.writeFieldName("elapsedTimeMs");
            longGenerator.generate(object.elapsedTimeMs, jg);

            jg.writeFieldName("bytesReceived");
            longGenerator.generate(object.bytesReceived, jg);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ThroughputMetricEntry> {
        private final SimpleParsers.LongParser longParser =
            SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /** Parses the given JsonNode as an object of type ThroughputMetricEntry. */
        @Nonnull
        @Override
        public ThroughputMetricEntry parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token is ended in finally, so the trace closes even if parseInternal throws.
            final Object traceToken = serviceTypesProxy.beginTrace("ThroughputMetricEntry:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public ThroughputMetricEntry parse(@Nonnull final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("ThroughputMetricEntry:Parse");
            try {
                return parseInternal(p);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private ThroughputMetricEntry parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Non-object input is rejected before any field lookup, with the type name in the
            // failure.
            JsonParsingUtils.throwIfNotObject(node, "ThroughputMetricEntry");

            final ThroughputMetricEntry.Builder throughputMetricEntryBuilder =
                    new ThroughputMetricEntry.Builder();

            // Visits every key of the object. Keys other than the two known ones fall to the
            // default branch and are ignored.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "elapsedTimeMs": {
                            // A JSON null stores null, which the required checks after the loop
                            // then reject.
                            throughputMetricEntryBuilder.elapsedTimeMs =
                                                                                      fieldValue.isNull() ? null : longParser.parse(fieldValue);
                            break;
                        }
                        case "bytesReceived": {
                            throughputMetricEntryBuilder.bytesReceived =
                                                                                      fieldValue.isNull() ? null : longParser.parse(fieldValue);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // A contract failure on one value is logged and parsing continues. That field
                    // keeps its earlier value, usually null, so the required check after the loop
                    // reports it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                                                                 "ThroughputMetricEntry so we may drop this from the response (if field was required). Will try " +
                                                                 "to continue parsing.");
                }
            }
            // Both checks run after all keys are read, so a missing elapsedTimeMs is reported
            // before bytesReceived is looked at.
            JsonParsingUtils.checkNotNull(throughputMetricEntryBuilder.elapsedTimeMs,
                                                              this, "elapsedTimeMs");
            JsonParsingUtils.checkNotNull(throughputMetricEntryBuilder.bytesReceived,
                                                              this, "bytesReceived");

            return throughputMetricEntryBuilder.build();
        }

        @Nonnull
        private ThroughputMetricEntry parseInternal(@Nonnull final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            final ThroughputMetricEntry.Builder throughputMetricEntryBuilder =
                    new ThroughputMetricEntry.Builder();

            // Streaming requires the parser to start on the object's opening token, unlike the
            // tree form, which receives a whole node.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            JsonToken currToken = null;
            // Reads token by token until isInsideObject is false. Value tokens of known fields are
            // consumed by longParser inside the switch.
            while (JsonValidator.isInsideObject(currToken = p.nextToken())) {
                if (currToken == JsonToken.FIELD_NAME) {
                    String fieldName = p.getCurrentName();
                    // Steps onto the value, so the null test and longParser read the value rather
                    // than the field name.
                    p.nextToken();
                    final JsonToken fieldToken = p.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "elapsedTimeMs": {
                            throughputMetricEntryBuilder.elapsedTimeMs =
                                                                                      (fieldToken == JsonToken.VALUE_NULL) ? null : longParser.parse(p);
                            break;
                        }
                        case "bytesReceived": {
                            throughputMetricEntryBuilder.bytesReceived =
                                                                                      (fieldToken == JsonToken.VALUE_NULL) ? null : longParser.parse(p);
                            break;
                        }
                        default:
                            // Skips a nested object or array under an unknown key, so its inner
                            // tokens are not treated as this object's fields. A scalar value needs
                            // no skipping.
                            p.skipChildren();
                            break;
                        }
                    } catch (JsonContractException e) {
                        // Only JsonContractException is absorbed here. IOException and
                        // JsonParseException from the stream still end the parse.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                                                                                 "ThroughputMetricEntry so we may drop this from the response (if field was required). Will try " +
                                                                                 "to continue parsing.");
                    }
                }
            }
            // Enforces the same two required values as the tree parser, once the whole object has
            // been read.
            JsonParsingUtils.checkNotNull(throughputMetricEntryBuilder.elapsedTimeMs,
                                                              this, "elapsedTimeMs");
            JsonParsingUtils.checkNotNull(throughputMetricEntryBuilder.bytesReceived,
                                                              this, "bytesReceived");

            return throughputMetricEntryBuilder.build();
        }
    }
}
