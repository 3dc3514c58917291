/*
 * Models one traceroute result and converts it to and from JSON. Its required fields are elapsed
 * time, host IP, hop list, IP version and hop count, and it has two optional timestamps. Parser
 * reads either a streaming JsonParser or a JsonNode tree into a mutable Builder, one field at a
 * time, then checks the required fields and calls build(). The private constructor wraps the
 * timestamps in Optional and rejects nulls for the rest. Generator writes the same field names
 * back and leaves out absent timestamps. Hops are read and written by TracerouteHopResponse's
 * parser and generator, each wrapped in a list variant.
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

/**
 * Every field is final and the hop list is an ImmutableList. The private constructor is reached
 * only through Builder.build().
 */
public class TracerouteResponseResult {
    /**
     * Absent when the JSON field was missing or explicitly null; Generator then omits it.
     */
    public final Optional<Long> startTimestampMs;
    public final Long elapsedMs;
    public final String hostIp;
    public final Optional<Long> endTimestampMs;
    public final ImmutableList<TracerouteHopResponse> responses;
    public final String ipVersion;
    public final Integer hopCount;
    
    private TracerouteResponseResult(Builder builder) {
        // Only the two timestamps may be null in the builder. fromNullable turns a null into
        // Optional.absent(), so equals and toString see absent, not null.
        this.startTimestampMs = Optional.fromNullable(builder.startTimestampMs);
        // The required fields are checked in declaration order, so the first null one throws
        // NullPointerException with a message such as "Unexpected null field: elapsedMs".
        this.elapsedMs = Preconditions.checkNotNull(builder.elapsedMs, "Unexpected null field: elapsedMs");
        this.hostIp = Preconditions.checkNotNull(builder.hostIp, "Unexpected null field: hostIp");
        this.endTimestampMs = Optional.fromNullable(builder.endTimestampMs);
        this.responses = Preconditions.checkNotNull(builder.responses, "Unexpected null field: responses");
        this.ipVersion = Preconditions.checkNotNull(builder.ipVersion, "Unexpected null field: ipVersion");
        this.hopCount = Preconditions.checkNotNull(builder.hopCount, "Unexpected null field: hopCount");
    }
    
    /**
     * Value equality over all seven fields. Optional compares its contained value, and
     * ImmutableList compares element by element using TracerouteHopResponse.equals.
     */
    @Override
    public boolean equals(final @javax.annotation.Nullable Object obj) {
        // self check
        if (this == obj)
            return true;
        // null and type check, then cast
        if (!(obj instanceof TracerouteResponseResult))
            return false;
        final TracerouteResponseResult other = (TracerouteResponseResult)obj;
        // field comparison
        return Objects.equal(startTimestampMs, other.startTimestampMs)
        && Objects.equal(elapsedMs, other.elapsedMs)
        && Objects.equal(hostIp, other.hostIp)
        && Objects.equal(endTimestampMs, other.endTimestampMs)
        && Objects.equal(responses, other.responses)
        && Objects.equal(ipVersion, other.ipVersion)
        && Objects.equal(hopCount, other.hopCount);
    }
    
    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, which keeps the equals/hashCode contract; a field
        // added to one must be added to the other.
        return Objects.hashCode(startTimestampMs, elapsedMs, hostIp, endTimestampMs, responses, ipVersion, hopCount);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("startTimestampMs", startTimestampMs)
        .add("elapsedMs", elapsedMs).add("hostIp", hostIp).add("endTimestampMs", endTimestampMs).add(
        "responses",
        responses).add("ipVersion", ipVersion).add("hopCount", hopCount).toString();
    }
    
    /**
     * Holds no per-parse state: each parseInternal call creates its own Builder, and the member
     * parsers are set up once.
     */
    public static class Parser extends JacksonJsonParserBase<TracerouteResponseResult> {
        private final ListParser<TracerouteHopResponse> mTracerouteHopResponseListParser;
        
        private final SimpleParsers.IntegerParser mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
        
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The hop list parser needs the mapper for TracerouteHopResponse.Parser, so it is
            // built here rather than in a field initializer like the simple parsers.
            mTracerouteHopResponseListParser = ListParser.newParser(new TracerouteHopResponse.Parser(mapper));
        }
        
        @Override
        @Nonnull
        public TracerouteResponseResult parse(final @Nonnull JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The ticket from beginTrace must be handed back to endTrace; the finally block closes
            // the trace even when parsing throws.
            final Object ticket = typesProxy.beginTrace("TracerouteResponseResult:Parse");
            try {
                return parseInternal(jp);
            } finally {
                typesProxy.endTrace(ticket);
            }
        }
        
        @Override
        @Nonnull
        public TracerouteResponseResult parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object ticket = typesProxy.beginTrace("TracerouteResponseResult:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                typesProxy.endTrace(ticket);
            }
        }
        
        @Nonnull
        private TracerouteResponseResult parseInternal(final @Nonnull JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must already have moved the parser onto the object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken jt = jp.nextToken(); JsonValidator.isInsideObject(jt); jt = jp.nextToken()) {
                if (jt != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves from the field name to its value, so each case below starts on the value's
                // first token.
                jp.nextToken();
                final JsonToken token = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "startTimestampMs": {
                            // A JSON null leaves the builder field null, the same as a missing
                            // field, so for the timestamps it becomes Optional.absent().
                            builder.startTimestampMs = (token == JsonToken.VALUE_NULL) ? null : mlongParser.parse(jp);
                            break;
                        }
                        case "elapsedMs": {
                            // For required fields a null passes through here and is caught by the
                            // checks after the loop. A repeated field name overwrites the earlier
                            // value, so the last one wins.
                            builder.elapsedMs = (token == JsonToken.VALUE_NULL) ? null : mlongParser.parse(jp);
                            break;
                        }
                        case "hostIp": {
                            builder.hostIp = (token == JsonToken.VALUE_NULL) ? null : mstringParser.parse(jp);
                            break;
                        }
                        case "endTimestampMs": {
                            builder.endTimestampMs = (token == JsonToken.VALUE_NULL) ? null : mlongParser.parse(jp);
                            break;
                        }
                        case "responses": {
                            builder.responses = (token == JsonToken.VALUE_NULL) ? null : mTracerouteHopResponseListParser.parse(jp);
                            break;
                        }
                        case "ipVersion": {
                            builder.ipVersion = (token == JsonToken.VALUE_NULL) ? null : mstringParser.parse(jp);
                            break;
                        }
                        case "hopCount": {
                            builder.hopCount = (token == JsonToken.VALUE_NULL) ? null : mintegerParser.parse(jp);
                            break;
                        }
                        default: {
                            // Unknown fields are skipped. skipChildren jumps past a nested object
                            // or array and does nothing on a scalar, so the next nextToken reaches
                            // the following field.
                            jp.skipChildren();
                        }
                    }
                } catch (final JsonContractException e) {
                    // A value that breaks its contract is reported through typesProxy.exception
                    // and is not stored, so the builder keeps its earlier value (null unless set
                    // before), and parsing continues. If the field is required, the null still
                    // reaches the checks below.
                    jp.skipChildren();
                    final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
                    typesProxy.exception(
                            e,
                            fieldName
                                    + " failed to parse when parsing TracerouteResponseResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
            JsonParsingUtils.checkNotNull(builder.responses, this, "responses");
            JsonParsingUtils.checkNotNull(builder.ipVersion, this, "ipVersion");
            JsonParsingUtils.checkNotNull(builder.hopCount, this, "hopCount");
            return builder.build();
        }
        
        @Nonnull
        private TracerouteResponseResult parseInternal(final @Nonnull JsonNode tree) throws IOException, JsonContractException {
            // Rejects a non-object tree up front, the counterpart of the START_OBJECT check in the
            // streaming path.
            JsonParsingUtils.throwIfNotObject(tree, "TracerouteResponseResult");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Each value is a complete node, so nothing needs skipping, and unknown names
                // simply match no case.
                final JsonNode jsonNode = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "startTimestampMs": {
                            builder.startTimestampMs = jsonNode.isNull() ? null : mlongParser.parse(jsonNode);
                            break;
                        }
                        case "elapsedMs": {
                            builder.elapsedMs = jsonNode.isNull() ? null : mlongParser.parse(jsonNode);
                            break;
                        }
                        case "hostIp": {
                            builder.hostIp = jsonNode.isNull() ? null : mstringParser.parse(jsonNode);
                            break;
                        }
                        case "endTimestampMs": {
                            builder.endTimestampMs = jsonNode.isNull() ? null : mlongParser.parse(jsonNode);
                            break;
                        }
                        case "responses": {
                            builder.responses = jsonNode.isNull() ? null : mTracerouteHopResponseListParser.parse(jsonNode);
                            break;
                        }
                        case "ipVersion": {
                            builder.ipVersion = jsonNode.isNull() ? null : mstringParser.parse(jsonNode);
                            break;
                        }
                        case "hopCount": {
                            builder.hopCount = jsonNode.isNull() ? null : mintegerParser.parse(jsonNode);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Same recovery as the streaming path but without skipChildren: the failing
                    // field stays unset and the loop moves on to the next name.
                    final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
                    typesProxy.exception(
                            e,
                            fieldName
                                    + " failed to parse when parsing TracerouteResponseResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.elapsedMs, this, "elapsedMs");
            JsonParsingUtils.checkNotNull(builder.hostIp, this, "hostIp");
            JsonParsingUtils.checkNotNull(builder.responses, this, "responses");
            JsonParsingUtils.checkNotNull(builder.ipVersion, this, "ipVersion");
            JsonParsingUtils.checkNotNull(builder.hopCount, this, "hopCount");
            return builder.build();
        }
    }
    
    /**
     * Mutable holder filled by Parser or by callers directly. Nothing is validated until build(),
     * and each build() call reads the current field values into a new instance.
     */
    public static class Builder {
        public Long startTimestampMs;
        public Long elapsedMs;
        public String hostIp;
        public Long endTimestampMs;
        public ImmutableList<TracerouteHopResponse> responses;
        public String ipVersion;
        public Integer hopCount;
        
        /**
         * Throws NullPointerException if elapsedMs, hostIp, responses, ipVersion or hopCount is
         * null; the timestamps may be left unset.
         */
        public TracerouteResponseResult build() {
            return new TracerouteResponseResult(this);
        }
    }
    
    public static class Generator implements JacksonJsonGenerator<TracerouteResponseResult> {
        private final ListGenerator<TracerouteHopResponse> mTracerouteHopResponseListGenerator = ListGenerator.newGenerator(new TracerouteHopResponse.Generator());
        
        private final SimpleGenerators.IntegerGenerator mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
        
        private final SimpleGenerators.LongGenerator mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        
        @Override
        public void generate(final @Nonnull TracerouteResponseResult obj, final @Nonnull JsonGenerator jg)
        throws IOException {
            jg.writeStartObject();
            // writeFields writes no braces, so a caller can also use it to add these fields inside
            // an object it has already opened.
            writeFields(obj, jg);
            jg.writeEndObject();
        }
        
        public void writeFields(final @Nonnull TracerouteResponseResult obj, final @Nonnull JsonGenerator jg)
        throws IOException {
            // Absent timestamps are omitted rather than written as null. A result parsed from
            // {"startTimestampMs":null,...} therefore serializes without that key, and parsing
            // that output again gives the same absent value.
            if (obj.startTimestampMs.isPresent()) {
                jg.writeFieldName("startTimestampMs");
                mlongGenerator.generate(obj.startTimestampMs.get(), jg);
            }
            // Required fields are written every time; they cannot be null here because the
            // constructor rejected null.
            jg.writeFieldName("elapsedMs");
            mlongGenerator.generate(obj.elapsedMs, jg);
            jg.writeFieldName("hostIp");
            mstringGenerator.generate(obj.hostIp, jg);
            if (obj.endTimestampMs.isPresent()) {
                jg.writeFieldName("endTimestampMs");
                mlongGenerator.generate(obj.endTimestampMs.get(), jg);
            }
            jg.writeFieldName("responses");
            mTracerouteHopResponseListGenerator.generate(obj.responses, jg);
            jg.writeFieldName("ipVersion");
            mstringGenerator.generate(obj.ipVersion, jg);
            jg.writeFieldName("hopCount");
            mintegerGenerator.generate(obj.hopCount, jg);
        }
    }
}
