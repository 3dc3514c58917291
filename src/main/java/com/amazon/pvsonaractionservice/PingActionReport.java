/*
 * Holds an immutable report for one ping and converts it to and from JSON; host, nested
 * PingResult, id and timeout are all required. The Parser reads tree or streaming input into a
 * mutable Builder and reports a failure in one field through ServiceTypesProxy, then continues
 * with the other fields. It checks the required fields before build() runs the constructor's null
 * checks. PingResult values are read and written by that type's own nested Parser and Generator.
 * The Generator writes the four fields under the same names the Parser reads.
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

/**
 * No field is optional and there is no Optional wrapper, so every public field is non-null once an
 * instance exists.
 */
public class PingActionReport {

    /* host which is being pinged. */
    public final com.amazon.pvsonaractionservice.pingHosts host;

    /* result of the ping attempt */
    public final PingResult pingResult;

    /* id of ping action. */
    public final String id;

    /* Timeout of the request */
    public final Integer timeoutMs;

    /**
     * Each of the four fields passes through Guava's Preconditions.checkNotNull, so a Builder
     * missing any of them makes build() throw NullPointerException naming that field. This
     * guarantee is why the Generator writes every field without null checks.
     */
    private PingActionReport(final Builder builder) {
        host = Preconditions.checkNotNull(builder.host, "Unexpected null field: host");
        pingResult = Preconditions.checkNotNull(builder.pingResult, "Unexpected null field: pingResult");
        id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        timeoutMs = Preconditions.checkNotNull(builder.timeoutMs, "Unexpected null field: timeoutMs");
    }

    /**
     * Value equality over all four fields; whether two pingResult values match depends on
     * PingResult's own equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof PingActionReport)) {
            return false;
        }
        final PingActionReport other = (PingActionReport) obj;
        return Objects.equal(host, other.host) &&
               Objects.equal(pingResult, other.pingResult) &&
               Objects.equal(id, other.id) &&
               Objects.equal(timeoutMs, other.timeoutMs);
    }

    /**
     * Hashes the same four fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(host, pingResult, id, timeoutMs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
               .add("host", host)
               .add("pingResult", pingResult)
               .add("id", id)
               .add("timeoutMs", timeoutMs)
               .toString();
    }

    /**
     * The public mutable fields let the Parser set values in any order and overwrite them. Nothing
     * is checked until build().
     */
    public static class Builder {

        public com.amazon.pvsonaractionservice.pingHosts host;

        public PingResult pingResult;

        public String id;

        public Integer timeoutMs;

        public PingActionReport build() {
            return new PingActionReport(this);
        }
    }

    /**
     * The PingResult.Parser is built with the same mapper as this parser, so nested results use
     * the same ObjectMapper as the report. The enum, integer and string parsers are created once
     * per Parser.
     */
    public static class Parser extends JacksonJsonParserBase<PingActionReport> {

        private final PingResult.Parser mPingResultParser;

        private final EnumParser<com.amazon.pvsonaractionservice.pingHosts> mpingHostsParser;

        private final SimpleParsers.IntegerParser mintegerParser;

        private final SimpleParsers.StringParser mstringParser;


        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mPingResultParser = new PingResult.Parser(mapper);
            mpingHostsParser = EnumParser.newParser(com.amazon.pvsonaractionservice.pingHosts.class);
            mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Opens a tree-parsing trace and ends it in finally, even when parseInternal throws.
         */
        @Nonnull
        @Override
        public PingActionReport parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PingActionReport:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Uses the same tracing under a streaming trace name. The caller must have the parser on
         * the object's START_OBJECT token.
         */
        @Nonnull
        @Override
        public PingActionReport parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PingActionReport:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Rejects non-object nodes, then assigns each known key to the Builder. Unknown keys fall
         * to the empty default branch and are ignored.
         */
        @Nonnull
        private PingActionReport parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "PingActionReport");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String name = fieldNames.next();
                final JsonNode value = node.get(name);
                try {
                    switch (name) {
                        case "host": {
                            com.amazon.pvsonaractionservice.pingHosts fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mpingHostsParser.parse(value);
                            }
                            builder.host = fieldValue;
                            break;
                        }
                        // The nested node is handed whole to PingResult's parser. If that parser
                        // throws JsonContractException, the catch below reports it and pingResult
                        // stays null, so the required check after the loop receives null.
                        case "pingResult": {
                            PingResult fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mPingResultParser.parse(value);
                            }
                            builder.pingResult = fieldValue;
                            break;
                        }
                        case "id": {
                            String fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mstringParser.parse(value);
                            }
                            builder.id = fieldValue;
                            break;
                        }
                        case "timeoutMs": {
                            Integer fieldValue = null;
                            if (!value.isNull()) {
                                fieldValue = mintegerParser.parse(value);
                            }
                            builder.timeoutMs = fieldValue;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                        name + " failed to parse when parsing PingActionReport so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after all keys are read, so the order of keys in the input does not affect
            // which fields are present.
            JsonParsingUtils.checkNotNull(builder.host, this, "host");
            JsonParsingUtils.checkNotNull(builder.pingResult, this, "pingResult");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");

            return builder.build();
        }

        /**
         * Streaming form of the same mapping. It starts by checking for START_OBJECT, then reads
         * keys until JsonValidator.isInsideObject rejects a token.
         */
        @Nonnull
        private PingActionReport parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken jsonToken;
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Moves from the key to its value token so the VALUE_NULL tests and the field
                // parsers begin at the value.
                jsonToken = parser.nextToken();
                try {
                    switch (name) {
                        case "host": {
                            com.amazon.pvsonaractionservice.pingHosts fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mpingHostsParser.parse(parser);
                            }
                            builder.host = fieldValue;
                            break;
                        }
                        case "pingResult": {
                            PingResult fieldValue = null;
                            // The nested PingResult parser starts at the value token, so it sees
                            // the nested object from its own opening token.
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mPingResultParser.parse(parser);
                            }
                            builder.pingResult = fieldValue;
                            break;
                        }
                        case "id": {
                            String fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mstringParser.parse(parser);
                            }
                            builder.id = fieldValue;
                            break;
                        }
                        case "timeoutMs": {
                            Integer fieldValue = null;
                            if (jsonToken != JsonToken.VALUE_NULL) {
                                fieldValue = mintegerParser.parse(parser);
                            }
                            builder.timeoutMs = fieldValue;
                            break;
                        }
                        default: {
                            // skipChildren passes over an unknown key's nested object or array so
                            // its inner keys are not taken as report fields. For scalars it does
                            // nothing.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Skips the failed value if the parser is still on a container start, keeping
                    // the outer loop on the report's own keys.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                        name + " failed to parse when parsing PingActionReport so we may drop this from the response " +
                        "(if field was required). Will try to continue parsing.");
                }
            }

            // These are the same four required checks as the tree path.
            JsonParsingUtils.checkNotNull(builder.host, this, "host");
            JsonParsingUtils.checkNotNull(builder.pingResult, this, "pingResult");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");

            return builder.build();
        }
    }

    /**
     * Writes a report as one JSON object whose keys are host, pingResult, id and timeoutMs, in
     * that order, which are the names the Parser accepts. Each value goes through a per-type
     * generator created once in the constructor.
     */
    public static class Generator implements JacksonJsonGenerator<PingActionReport> {

        private final PingResult.Generator mPingResultGenerator;

        private final EnumGenerator<com.amazon.pvsonaractionservice.pingHosts> mpingHostsGenerator;

        private final SimpleGenerators.IntegerGenerator mintegerGenerator;

        private final SimpleGenerators.StringGenerator mstringGenerator;


        public Generator() {
            mPingResultGenerator = new PingResult.Generator();
            mpingHostsGenerator = EnumGenerator.newGenerator(com.amazon.pvsonaractionservice.pingHosts.class);
            mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
            mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }

        /**
         * Wraps writeFields in start-object and end-object markers. When the caller has already
         * opened an object and wants these four keys inside it, call writeFields directly.
         */
        @Override
        public void generate(@Nonnull final PingActionReport obj, @Nonnull final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(obj, generator);
            generator.writeEndObject();
        }

        /**
         * Writes each name followed by its value, with no null checks because the constructor
         * guarantees all four fields are present. For a report with id "p1" and timeoutMs 500, the
         * output has "id":"p1" and then "timeoutMs":500 after the host and pingResult entries.
         */
        public void writeFields(@Nonnull final PingActionReport obj, @Nonnull final JsonGenerator generator) throws IOException {
            generator.writeFieldName("host");
            mpingHostsGenerator.generate(obj.host, generator);
            generator.writeFieldName("pingResult");
            mPingResultGenerator.generate(obj.pingResult, generator);
            generator.writeFieldName("id");
            mstringGenerator.generate(obj.id, generator);
            generator.writeFieldName("timeoutMs");
            mintegerGenerator.generate(obj.timeoutMs, generator);
        }

    }
}
