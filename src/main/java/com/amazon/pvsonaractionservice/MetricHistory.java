/*
 * Converts a metric history, made of a list of MetricHistoryEntry values plus a cadenceMs number
 * and a metricType id, to and from JSON. Generator writes the three fields through a list
 * generator that hands each entry to MetricHistoryEntry.Generator. Parser reads them back from a
 * JsonNode tree or a streaming JsonParser into a Builder, handing entries to
 * MetricHistoryEntry.Parser. A field that fails to parse is logged and skipped, and since all
 * three fields are required, parseCheckBuilder and the constructor reject a history missing any of
 * them.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every field is final and non-null after construction; history is an ImmutableList, so the list
 * cannot be changed through this object.
 */
public class MetricHistory {
    /**
     * Keeps no state beyond its three sub-generators, which are built once in the constructor.
     */
    public static class Generator implements JacksonJsonGenerator<MetricHistory> {
        private final EnumGenerator<metricType> mmetricTypeGenerator;
        private final ListGenerator<MetricHistoryEntry> mMetricHistoryHistoryListGenerator;
        private final SimpleGenerators.LongGenerator mlongGenerator;

        public Generator() {
            mmetricTypeGenerator = EnumGenerator.newGenerator(metricType.class);
            mMetricHistoryHistoryListGenerator = ListGenerator.newGenerator(new MetricHistoryEntry.Generator());
            mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        }

        /**
         * Wraps writeFields in object braces; values built through Builder never hold nulls, so no
         * field needs a null guard here.
         */
        @Override
        public void generate(MetricHistory value, JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(value,generator);
            generator.writeEndObject();
        }

        /**
         * Writes the three name/value pairs without braces, in the order history, cadenceMs, id,
         * so a caller that has already opened an object can add these fields to it. A null value
         * throws NullPointerException on the first field access.
         */
        public void writeFields(MetricHistory value, JsonGenerator generator) throws IOException {
            generator.writeFieldName("history");
            mMetricHistoryHistoryListGenerator.generate(value.history,generator);
            generator.writeFieldName("cadenceMs");
            mlongGenerator.generate(value.cadenceMs,generator);
            generator.writeFieldName("id");
            mmetricTypeGenerator.generate(value.id,generator);
        }
    }

    public static class Parser extends JacksonJsonParserBase<MetricHistory> {
        private final EnumParser<metricType> mmetricTypeParser;
        private final ListParser<MetricHistoryEntry> mMetricHistoryHistoryListParser;
        private final SimpleParsers.LongParser mlongParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mmetricTypeParser = EnumParser.newParser(metricType.class);
            // The entry parser gets the same ObjectMapper, so nested entries are parsed under the
            // same mapper as this object.
            mMetricHistoryHistoryListParser = ListParser.newParser(new MetricHistoryEntry.Parser(objectMapper));
            mlongParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Nonnull
        @Override
        public MetricHistory parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("MetricHistory:ParseTree");
            // endTrace sits in finally, so the trace closes even if parsing throws.
            try { return parseInternal(root); } finally { serviceTypesProxy.endTrace(traceId); }
        }

        @Nonnull
        @Override
        public MetricHistory parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("MetricHistory:Parse");
            try { return parseInternal(parser); } finally { serviceTypesProxy.endTrace(traceId); }
        }

        @Nonnull
        private MetricHistory parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only a JSON object is accepted; fields other than id, cadenceMs and history match no
            // case and are ignored.
            JsonParsingUtils.throwIfNotObject(node,"MetricHistory");
            final Builder builder = new Builder();
            final Iterator<String> it = node.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode jsonNode = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "id": {
                            final metricType id;
                            if (jsonNode.isNull()) {
                                id = null;
                            } else {
                                id = mmetricTypeParser.parse(jsonNode);
                            }
                            builder.id = id;
                            break;
                        }
                        case "cadenceMs": {
                            final Long cadenceMs;
                            if (jsonNode.isNull()) {
                                cadenceMs = null;
                            } else {
                                cadenceMs = mlongParser.parse(jsonNode);
                            }
                            builder.cadenceMs = cadenceMs;
                            break;
                        }
                        case "history": {
                            final ImmutableList<MetricHistoryEntry> history;
                            // An empty JSON array is not null, so it is handed to the list parser
                            // rather than treated as missing; only an explicit null or an absent
                            // field leaves history unset and fails the required check.
                            if (jsonNode.isNull()) {
                                history = null;
                            } else {
                                history = mMetricHistoryHistoryListParser.parse(jsonNode);
                            }
                            builder.history = history;
                            break;
                        }
                    }
                } catch(final JsonContractException exception) {
                    // If an entry makes the list parser throw JsonContractException, the whole
                    // history field is dropped here, and parseCheckBuilder then rejects the
                    // object.
                    ServiceTypesProxy.getInstance().exception(exception,fieldName + " failed to parse when parsing MetricHistory so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            parseCheckBuilder(builder);
            return builder.build();
        }

        @Nonnull
        private MetricHistory parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,parser.getCurrentToken(),parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value, so the null test and sub-parsers start there; for history
                // that is the array's START_ARRAY token.
                parser.nextToken();
                final JsonToken jsonToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "id": {
                            final metricType id;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                id = null;
                            } else {
                                id = mmetricTypeParser.parse(parser);
                            }
                            builder.id = id;
                            break;
                        }
                        case "cadenceMs": {
                            final Long cadenceMs;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                cadenceMs = null;
                            } else {
                                cadenceMs = mlongParser.parse(parser);
                            }
                            builder.cadenceMs = cadenceMs;
                            break;
                        }
                        case "history": {
                            final ImmutableList<MetricHistoryEntry> history;
                            if (jsonToken == JsonToken.VALUE_NULL) {
                                history = null;
                            } else {
                                history = mMetricHistoryHistoryListParser.parse(parser);
                            }
                            builder.history = history;
                            break;
                        }
                        default:
                            // Skips an unknown field's whole value, including nested arrays or
                            // objects, so the loop resumes at this object's next field name.
                            parser.skipChildren();
                    }
                } catch(final JsonContractException exception) {
                    // Moves past the rest of a failed value when the parser still sits on its
                    // opening token, keeping the loop aligned with this object's fields.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(exception,fieldName + " failed to parse when parsing MetricHistory so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            parseCheckBuilder(builder);
            return builder.build();
        }

        /**
         * All three fields are checked, since MetricHistory has no optional fields.
         */
        private void parseCheckBuilder(@Nonnull final Builder builder) throws JsonContractException {
            JsonParsingUtils.checkNotNull(builder.history,this,"history");
            JsonParsingUtils.checkNotNull(builder.cadenceMs,this,"cadenceMs");
            JsonParsingUtils.checkNotNull(builder.id,this,"id");
        }
    }

    /**
     * Public fields are filled by the parsers or by hand; build throws NullPointerException if any
     * is still null.
     */
    public static class Builder {
        @Nullable
        public ImmutableList<MetricHistoryEntry> history;

        @Nullable
        public Long cadenceMs;

        @Nullable
        public metricType id;

        @Nonnull
        public MetricHistory build() {
            return new MetricHistory(this);
        }
    }

    @Nonnull
    public final ImmutableList<MetricHistoryEntry> history;

    @Nonnull
    public final Long cadenceMs;

    @Nonnull
    public final metricType id;

    /**
     * A value built by hand with a missing field fails here with a message naming that field; the
     * history list is stored as given.
     */
    private MetricHistory(@Nonnull final Builder builder) {
        history = Preconditions.checkNotNull(builder.history, "Unexpected null field: history");
        cadenceMs = Preconditions.checkNotNull(builder.cadenceMs, "Unexpected null field: cadenceMs");
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof MetricHistory)) return false;
        final MetricHistory that = (MetricHistory)obj;
        // Lists compare element by element in order, so the same entries in a different order make
        // two histories unequal.
        return Objects.equal(history,that.history) && Objects.equal(cadenceMs,that.cadenceMs) && Objects.equal(id,that.id);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals.
        return Objects.hashCode(history,cadenceMs,id);
    }

    @Override
    public String toString() {
        // history prints every entry, so the output grows with the length of the list.
        return MoreObjects.toStringHelper(this).add("history",history).add("cadenceMs",cadenceMs).add("id",id).toString();
    }
}
