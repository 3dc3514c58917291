/*
 * Holds one recorded metric sample, made of a Long timestamp and a string value, and converts it
 * to and from JSON. Both fields are required. Parser reads either a Jackson tree or a streaming
 * JsonParser into a mutable Builder one field at a time, and build() then hands the builder to the
 * private constructor, which rejects any null field. Both parse paths report a field that fails to
 * parse and keep going, so a required field lost that way reaches the checks after the loop.
 * Generator writes the two fields back as a JSON object in a fixed order.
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

/**
 * Immutable once built: both fields are final and are set only through Builder.
 */
public class MetricHistoryEntry {
    /**
     * Time the value was recorded, read from the JSON "timeRecordedUTC" member by LongParser; this
     * code does not fix its unit.
     */
    @Nonnull
    public final Long timeRecordedUTC;
    
    /**
     * Kept as text exactly as StringParser returns it; no numeric conversion happens here.
     */
    @Nonnull
    public final String value;
    
    /**
     * The only way to construct an entry. Preconditions.checkNotNull throws NullPointerException
     * with the given message if the builder left a field null, so no instance with a null field
     * can exist.
     */
    private MetricHistoryEntry(@Nonnull final Builder builder) {
        timeRecordedUTC = Preconditions.checkNotNull(builder.timeRecordedUTC, "Unexpected null field: timeRecordedUTC");
        value = Preconditions.checkNotNull(builder.value, "Unexpected null field: value");
    }

    /**
     * Two entries are equal when both timestamp and value match; Objects.equal compares with
     * equals, so two distinct Long objects holding the same number count as equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MetricHistoryEntry)) {
            return false;
        } else {
            MetricHistoryEntry that = (MetricHistoryEntry)o;
            return Objects.equal(timeRecordedUTC, that.timeRecordedUTC)
            && Objects.equal(value, that.value);
        }
    }

    /**
     * Hashes the same two fields that equals compares, so equal entries always get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            timeRecordedUTC, value);
    }

    /**
     * Guava's helper renders this as MetricHistoryEntry{timeRecordedUTC=..., value=...}.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("timeRecordedUTC", timeRecordedUTC)
            .add("value", value)
            .toString();
    }
    
    public static class Builder {
        
        @Nonnull
        public Long timeRecordedUTC;
        
        @Nonnull
        public String value;

        public MetricHistoryEntry build() {
            return new MetricHistoryEntry(this);
        }        
    }

    /**
     * Turns JSON into a MetricHistoryEntry from either an already parsed JsonNode tree or a live
     * token stream, applying the same field rules to both.
     */
    public static class Parser extends JacksonJsonParserBase<MetricHistoryEntry> {
        /**
         * Both field parsers are shared INSTANCE singletons, so these fields add no per-call
         * state.
         */
        @Nonnull
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        @Nonnull
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
        }

        /**
         * Wraps the tree parse in a trace span named MetricHistoryEntry:ParseTree; the finally
         * block ends the span even when parsing throws.
         */
        @Nonnull
        @Override
        public MetricHistoryEntry parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy st = ServiceTypesProxy.getInstance();
            final Object tp = st.beginTrace("MetricHistoryEntry:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                st.endTrace(tp);
            }
        }

        /**
         * Same tracing as the tree overload, but under MetricHistoryEntry:Parse; the parser must
         * already sit on the object's START_OBJECT token.
         */
        @Nonnull
        @Override
        public MetricHistoryEntry parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy st = ServiceTypesProxy.getInstance();
            final Object tp = st.beginTrace("MetricHistoryEntry:Parse");

            try {
                return parseInternal(jp);
            } finally {
                st.endTrace(tp);
            }
        }

        /**
         * Walks every member of the object node. Unknown names are ignored, and a JSON null leaves
         * the builder field null instead of failing at once.
         */
        @Nonnull
        private MetricHistoryEntry parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a non-object root before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "MetricHistoryEntry");

            final Builder builder = new MetricHistoryEntry.Builder();
            

            final Iterator<String> fieldsIter = root.fieldNames();
            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                final JsonNode fieldNode = root.get(fieldName);
                // A JsonContractException from one field is reported and swallowed, so parsing
                // continues with the next name, and the field keeps whatever it held before.
                try {
                    switch (fieldName) {
                        case "timeRecordedUTC":
                            // For {"timeRecordedUTC": null, "value": "3"} this sets null, and that
                            // null then reaches the required-field check after the loop.
                            builder.timeRecordedUTC = fieldNode.isNull()
                                ? null
                                : mlongParser.parse(fieldNode);
                            break;
                        case "value":
                            builder.value = fieldNode.isNull()
                                ? null
                                : mstringParser.parse(fieldNode);
                            break;

                        default:
                            break;

                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing MetricHistoryEntry so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Both fields are required. The checks run only after every member has been seen,
            // because the JSON may list the fields in any order.
            JsonParsingUtils.checkNotNull(builder.timeRecordedUTC, this, "timeRecordedUTC");
            JsonParsingUtils.checkNotNull(builder.value, this, "value");

            return builder.build();
        }

        /**
         * Streaming variant that starts at the current START_OBJECT and advances jp as it reads
         * each token.
         */
        @Nonnull
        private MetricHistoryEntry parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new MetricHistoryEntry.Builder();

            // Precondition: the caller has already moved jp onto the object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Each pass advances one token, and tokens other than FIELD_NAME are passed over.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    // Skip everything else.
                    continue;
                }

                // The name is read before the parser moves to the value token, which is the token
                // the switch and the null test inspect.
                final String fieldName = jp.getCurrentName();
                jp.nextToken();
                token = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "timeRecordedUTC":
                            // A repeated name assigns again, so the last occurrence wins; "value":
                            // "a" followed by "value": "b" leaves "b".
                            builder.timeRecordedUTC = token == JsonToken.VALUE_NULL
                                ? null
                                : mlongParser.parse(jp);
                            break;
                        case "value":
                            builder.value = token == JsonToken.VALUE_NULL
                                ? null
                                : mstringParser.parse(jp);
                            break;

                        default:
                            // For an unknown field, skipChildren jumps past a nested object or
                            // array so its inner names are not mistaken for this object's; for a
                            // scalar it does nothing, and the loop's nextToken moves past it.
                            jp.skipChildren();
                            break;

                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing MetricHistoryEntry so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field rule as the tree path.
            JsonParsingUtils.checkNotNull(builder.timeRecordedUTC, this, "timeRecordedUTC");
            JsonParsingUtils.checkNotNull(builder.value, this, "value");

            return builder.build();
        }

    }
    
    /**
     * Writes an entry as JSON, reading only its two public fields.
     */
    public static class Generator implements JacksonJsonGenerator<MetricHistoryEntry> {
        @Nonnull
        private final SimpleGenerators.LongGenerator mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        @Nonnull
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        /**
         * Emits a complete object by wrapping the output of writeFields in braces.
         */
        public void generate(@Nonnull final MetricHistoryEntry s, @Nonnull final JsonGenerator g) throws IOException {
            g.writeStartObject();
            writeFields(s, g);    
            g.writeEndObject();
        }

        /**
         * Writes only the name/value pairs without braces, so a caller can put them inside an
         * object it has already opened; the order is always timeRecordedUTC, then value.
         */
        public void writeFields(@Nonnull final MetricHistoryEntry s, @Nonnull final JsonGenerator g) throws IOException {
                
            g.writeFieldName("timeRecordedUTC");
            mlongGenerator.generate(s.timeRecordedUTC, g);
                
            g.writeFieldName("value");
            mstringGenerator.generate(s.value, g);
        }
    }



}
