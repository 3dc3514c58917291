/*
 * Turns one JSON object into an immutable TrickplayUrlsCdnSet holding an optional weights-rank
 * string, an optional Cdn enum value and an optional list of TrickplayUrlInfo entries. It accepts
 * a parsed JsonNode tree or a streaming JsonParser. Each public parse method opens a telemetry
 * trace and delegates to the matching parseInternal, which walks the object's keys, sends each
 * known one to its own sub-parser, and stores the result in a mutable Builder. build() wraps every
 * builder field with Optional.fromNullable. So a key that is missing, explicitly null or fails its
 * contract check is absent in the result, while the other fields are still filled.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackresource.types.Cdn;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 * This object contains the trickplay metadata urls and their associated resources.
 */
public class TrickplayUrlsCdnSet {

    // --------- Parser
    public static class Parser extends JacksonJsonParserBase<TrickplayUrlsCdnSet> {
        // ---------------- From Constructor
        private final SimpleParsers.StringParser mcdnWeightsRankParser;

        /**
         * Maps a JSON value to a Cdn constant; created per Parser instance from the enum class.
         */
        private final EnumParser<Cdn> mcdnParser;

        /**
         * Parses each element of the "trickplayUrlInfoList" array with a TrickplayUrlInfo.Parser
         * built from the same mapper.
         */
        private final ListParser<TrickplayUrlInfo> mTrickplayUrlInfoListParser;

        /**
         * All three sub-parsers are set up once here and reused for every object this Parser
         * reads, so one Parser can handle many sets.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTrickplayUrlInfoListParser =
                    ListParser.newParser(new TrickplayUrlInfo.Parser(objectMapper));

            mcdnParser = EnumParser.newParser(Cdn.class);
            // A shared singleton string parser; it is not created per Parser.
            mcdnWeightsRankParser = SimpleParsers.StringParser.INSTANCE;

        }

        @Override
        @Nonnull
        public TrickplayUrlsCdnSet parse(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parseInternal throws, so traces are
            // always paired.
            final Object trace = telemetry.beginTrace("TrickplayUrlsCdnSet:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                telemetry.endTrace(trace);
            }

        }

        @Override
        @Nonnull
        public TrickplayUrlsCdnSet parse(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
            final Object trace = telemetry.beginTrace("TrickplayUrlsCdnSet:Parse");
            try {
                return parseInternal(jp);
            } finally {
                telemetry.endTrace(trace);
            }
        }

        @Nonnull
        private TrickplayUrlsCdnSet parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // The node must be a JSON object before its field names are iterated; any other node
            // type is rejected before a builder is used.
            JsonParsingUtils.throwIfNotObject(rootNode, "TrickplayUrlsCdnSet");
            final Builder builder = new Builder();
            // we expect a startObject node from a parsed json
            for (Iterator<String> it = rootNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode value = rootNode.get(fieldName);
                try {
                    // Example: {"cdn": null, "trickplayUrlInfoList": [...], "extra": 5} leaves cdn
                    // null (absent), parses the list element by element, and ignores "extra"
                    // because this switch has no default branch.
                    switch (fieldName) {
                    case "cdnWeightsRank":
                        builder.cdnWeightsRank =
                                value.isNull() ? null : mcdnWeightsRankParser.parse(value);
                        break;
                    case "cdn":
                        builder.cdn = value.isNull() ? null : mcdnParser.parse(value);
                        break;
                    case "trickplayUrlInfoList":
                        builder.trickplayUrlInfoList = value.isNull() ? null
                                : mTrickplayUrlInfoListParser.parse(value);
                        break;
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
                    telemetry
                            .exception(
                                    e,
                                    fieldName
                                            + " failed to parse when parsing TrickplayUrlsCdnSet so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }

        @Nonnull
        private TrickplayUrlsCdnSet parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on this object's START_OBJECT, which a
            // ListParser or parent parser has to leave it on before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (true) {
                JsonToken jToken = jp.nextToken();
                // Stops as soon as a token is no longer inside the object, so the object's closing
                // token is the last one read here.
                if (!JsonValidator.isInsideObject(jToken)) {
                    break;
                }
                switch (jToken) {
                // atom class
                case START_OBJECT:
                case START_ARRAY:
                case VALUE_STRING:
                case VALUE_NUMBER_INT:
                case VALUE_NUMBER_FLOAT:
                case VALUE_EMBEDDED_OBJECT:
                case VALUE_TRUE:
                case VALUE_FALSE:
                case VALUE_NULL:
                    // Not expected
                case END_ARRAY:
                case END_OBJECT:
                case NOT_AVAILABLE:
                    break;
                case FIELD_NAME:
                    final String fieldName = jp.getCurrentName();
                    // get into the value
                    jp.nextToken();
                    jToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "cdnWeightsRank":
                            // JSON null is stored as null without calling the sub-parser; a
                            // repeated key overwrites whatever was stored for it earlier.
                            builder.cdnWeightsRank = jToken == JsonToken.VALUE_NULL ? null
                                    : mcdnWeightsRankParser.parse(jp);
                            break;
                        case "cdn":
                            builder.cdn =
                                    jToken == JsonToken.VALUE_NULL ? null : mcdnParser.parse(jp);
                            break;
                        case "trickplayUrlInfoList":
                            builder.trickplayUrlInfoList = jToken == JsonToken.VALUE_NULL ? null
                                    : mTrickplayUrlInfoListParser.parse(jp);
                            break;
                        default:
                            // Not an error: unknown fields are skipped
                            jp.skipChildren();
                            break;
                        }
                    } catch (JsonContractException e) {
                        final ServiceTypesProxy telemetry = ServiceTypesProxy.getInstance();
                        telemetry
                                .exception(
                                        e,
                                        fieldName
                                                + " failed to parse when parsing TrickplayUrlsCdnSet so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                    break;
                }
            }
            return builder.build();
        }
    }

    // -----------Members

    public final Optional<String> cdnWeightsRank;

    public final Optional<Cdn> cdn;

    public final Optional<ImmutableList<TrickplayUrlInfo>> trickplayUrlInfoList;

    // -----------Constructor

    private TrickplayUrlsCdnSet(final Builder builder) {
        // Each nullable builder field becomes an Optional here, so missing, null and failed fields
        // all look the same, as absent, to callers.
        cdnWeightsRank = Optional.<String> fromNullable(builder.cdnWeightsRank);

        cdn = Optional.<Cdn> fromNullable(builder.cdn);

        trickplayUrlInfoList = Optional.<ImmutableList<TrickplayUrlInfo>> fromNullable(builder.trickplayUrlInfoList);

    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrickplayUrlsCdnSet)) {
            return false;
        }
        TrickplayUrlsCdnSet other = (TrickplayUrlsCdnSet) obj;
        // Value equality over all three Optionals; the list compares element by element in order.
        return Objects.equal(this.cdnWeightsRank, other.cdnWeightsRank)
                && Objects.equal(this.cdn, other.cdn)
                && Objects.equal(this.trickplayUrlInfoList, other.trickplayUrlInfoList);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal sets produce equal hash
        // codes.
        return Objects.hashCode(cdnWeightsRank, cdn, trickplayUrlInfoList);

    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("cdnWeightsRank", cdnWeightsRank)
                .add("cdn", cdn).add("trickplayUrlInfoList", trickplayUrlInfoList).toString();
    }

    // --------Builder
    public static class Builder {
        /**
         * Public mutable fields that the parser assigns directly; fields left unassigned become
         * absent in the built object.
         */
        public Cdn cdn;

        public String cdnWeightsRank;

        public ImmutableList<TrickplayUrlInfo> trickplayUrlInfoList;

        public TrickplayUrlsCdnSet build() {
            return new TrickplayUrlsCdnSet(this);
        }
    }
}
