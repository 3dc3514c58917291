/*
 * Holds one scheduled airing with start and end times as longs plus optional attributes, id and
 * program, and builds it from JSON. Values go into the mutable Builder, set either directly or by
 * the nested Parser, and build copies them into the immutable object, wrapping each nullable
 * reference in an Optional. The Parser takes a JsonNode tree or a streaming JsonParser on an
 * object's opening brace, reads five known fields, hands the program to LinearProgram.Parser and
 * the attribute list to a string ListParser, and logs and skips any field that breaks its contract
 * so a partly bad airing is still returned.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Linear airing present in a schedule.
 */

public class LinearAiring {

    /**
     * Null builder references become Optional.absent(); the two times are copied as they are, so a
     * time never set is 0, the default for a long field.
     */
    private LinearAiring(@Nonnull final Builder builder) {
        this.airingAttributes = Optional.fromNullable(builder.airingAttributes);
        this.startTime = builder.startTime;
        this.airingId = Optional.fromNullable(builder.airingId);
        this.endTime = builder.endTime;
        this.program = Optional.fromNullable(builder.program);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof LinearAiring)) { return false; }
        final LinearAiring other = (LinearAiring) obj;
        // Optionals compare by content, so two airings that both lack an id still match on that
        // field, and the times compare by value.
        return Objects.equal(this.airingAttributes, other.airingAttributes)
            && Objects.equal(this.startTime, other.startTime)
            && Objects.equal(this.airingId, other.airingId)
            && Objects.equal(this.endTime, other.endTime)
            && Objects.equal(this.program, other.program);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.airingAttributes,
                this.startTime,
                this.airingId,
                this.endTime,
                this.program);
    }

    @Nonnull
    @Override
    public String toString() {
        // Optional fields print in Optional's own form, for example Optional.absent() for a
        // missing id.
        return MoreObjects.toStringHelper(this)
            .add("airingAttributes", airingAttributes)
            .add("startTime", startTime)
            .add("airingId", airingId)
            .add("endTime", endTime)
            .add("program", program)
            .toString();
    }

    /**
     * Attributes of this airing.
     */
    public final Optional<ImmutableList<String>> airingAttributes;
    /**
     * The start time of this airing.
     */
    public final long startTime;
    /**
     * The airing id that identifies the airing.
     */
    public final Optional<String> airingId;
    /**
     * The end time of this airing.
     */
    public final long endTime;
    /**
     * The program that is scheduled to air.
     */
    public final Optional<LinearProgram> program;

    /**
     * Mutable holder with public fields; references left null become absent Optionals and longs
     * left unset become 0 once built.
     */
    public static class Builder {
        public ImmutableList<String> airingAttributes;
        public long startTime;
        public String airingId;
        public long endTime;
        public LinearProgram program;

        public Builder() {
            // No-op constructor, not all fields are required.
        }

        @Nonnull
        public LinearAiring build() {
            // Each call makes a new LinearAiring from the current values, and later reassignments
            // on the builder do not change objects already built.
            return new LinearAiring(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LinearAiring> {
        /**
         * Reads a JSON array into an ImmutableList, with each element parsed by the shared string
         * parser.
         */
        private final ListParser<String> mLinearAiringAttributeListParser = 
            ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final LinearProgram.Parser mLinearProgramParser;
        private final SimpleParsers.StringParser mAiringIdParser;

        /** @param objectMapper An objectMapper used to parse the json content */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested program parser is given the same ObjectMapper as this parser.
            mLinearProgramParser = new LinearProgram.Parser(objectMapper);
            mAiringIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public LinearAiring parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The span closes in finally, so it ends whether parsing returns or throws, and nested
            // program and list parsing run inside it.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("LinearAiring:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public LinearAiring parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {

            // Same tracing as the tree path, under a separate label for streaming parses.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("LinearAiring:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /** {@link #parse} helper. Operates on {@link JsonNode} */
        @Nonnull
        private LinearAiring parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {

            // A non-object node fails the whole parse with JsonContractException before any field
            // is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "LinearAiring");
            final Builder builder = new Builder();
            // Fields are visited in the tree's own order, and names not listed in the switch are
            // ignored.
            for (final Iterator<String> iterator = jsonNode.fieldNames(); iterator.hasNext(); ) {
                final String currentFieldName = iterator.next();
                final JsonNode fieldNode = jsonNode.get(currentFieldName);
                try {
                    switch(currentFieldName) {
                        case "airingAttributes":
                            builder.airingAttributes = fieldNode.isNull() ? null : mLinearAiringAttributeListParser.parse(fieldNode);
                            break;
                        case "startTime":
                            // A null cannot be stored in a long, so this throws; the catch below
                            // reports it and leaves the builder's time unchanged. For
                            // {"startTime":null,"endTime":100} the airing gets startTime 0 and
                            // endTime 100.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field startTime can't be null");
                            }
                            builder.startTime = SimpleParsers.parsePrimitiveLong(fieldNode);
                            break;
                        case "airingId":
                            builder.airingId = fieldNode.isNull() ? null : mAiringIdParser.parse(fieldNode);
                            break;
                        case "endTime":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field endTime can't be null");
                            }
                            builder.endTime = SimpleParsers.parsePrimitiveLong(fieldNode);
                            break;
                        case "program":
                            // A JsonContractException from the nested program parser is caught
                            // below like any other field failure, so the airing is still built,
                            // with program absent unless an earlier occurrence had set it.
                            builder.program = fieldNode.isNull() ? null : mLinearProgramParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Per-field contract errors are reported and the loop continues, while an
                    // IOException from any field is not caught and aborts the parse.
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse " +
                            "when parsing LinearAiring so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /** {@link #parse} helper. Operates on {@link JsonParser} */
        @Nonnull
        private LinearAiring parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must be on START_OBJECT, and the loop runs until isInsideObject reports
            // the close; each branch must leave the parser on its value's last token so that
            // nextToken lands on the next field name or the closing brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken token = jsonParser.nextToken();
                    JsonValidator.isInsideObject(token);
                    token = jsonParser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String currentFieldName = jsonParser.getCurrentName();
                    // Moves onto the value so its token can be tested for null before any parsing.
                    jsonParser.nextToken();
                    final JsonToken fieldValue = jsonParser.getCurrentToken();
                    try {
                        switch(currentFieldName) {
                            case "airingAttributes":
                                builder.airingAttributes = fieldValue == JsonToken.VALUE_NULL ? null : mLinearAiringAttributeListParser.parse(jsonParser);
                                break;
                            case "startTime":
                                // Same null rule for times as the tree path: the exception is
                                // caught below and the time keeps its earlier value, 0 if it was
                                // never set.
                                if (fieldValue == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field startTime can't be null");
                                }
                                builder.startTime = SimpleParsers.parsePrimitiveLong(jsonParser);
                                break;
                            case "airingId":
                                // A repeated field name is assigned again, so its last occurrence
                                // wins.
                                builder.airingId = fieldValue == JsonToken.VALUE_NULL ? null : mAiringIdParser.parse(jsonParser);
                                break;
                            case "endTime":
                                if (fieldValue == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field endTime can't be null");
                                }
                                builder.endTime = SimpleParsers.parsePrimitiveLong(jsonParser);
                                break;
                            case "program":
                                builder.program = fieldValue == JsonToken.VALUE_NULL ? null : mLinearProgramParser.parse(jsonParser);
                                break;
                            default:
                                // Skips a whole nested object or array under an unknown name so
                                // its contents are not read as fields of this airing.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse " +
                                "when parsing LinearAiring so we may drop this from the response " +
                                "(if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Fields missing from the input give absent Optionals or zero times rather than an
            // error.
            return builder.build();
        }
    }
}
