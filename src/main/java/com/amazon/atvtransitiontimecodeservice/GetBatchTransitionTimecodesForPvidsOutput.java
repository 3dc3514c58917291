/*
 * Carries a required two-level map, from string keys to inner maps of string keys to TTSResponse,
 * and builds it from a JSON object read as a Jackson tree or from a streaming JsonParser. The
 * Parser nests a MapParser with TTSResponse.Parser values inside an outer MapParser with string
 * keys, so each inner value is handed to TTSResponse.Parser. Each parse runs inside a
 * ServiceTypesProxy trace, fills a Builder, requires pvidBatchMap to be set once all fields are
 * read, and builds. When pvidBatchMap is null, missing or fails to parse, it is reported and then
 * fails the required-field checks; no empty map is substituted.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Output of the batch transition timecode lookup: a map from string keys to maps of TTSResponse.
 */
public class GetBatchTransitionTimecodesForPvidsOutput {

    /**
     * Never null after construction. Example: {"pvidBatchMap": {"k1": {"k2": {...}}}} is read as
     * pvidBatchMap.get("k1").get("k2"), a TTSResponse.
     */
    public final ImmutableMap<String, ImmutableMap<String, TTSResponse>> pvidBatchMap;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetBatchTransitionTimecodesForPvidsOutput)) {
            return false;
        }
        GetBatchTransitionTimecodesForPvidsOutput other = (GetBatchTransitionTimecodesForPvidsOutput) o;
        // Equal when both nested maps hold the same keys with equal values, which relies on
        // TTSResponse.equals; key order does not matter for map equality.
        return Objects.equal(pvidBatchMap, other.pvidBatchMap);
    }

    @Override
    public int hashCode() {
        // Hashes the whole nested map, so the hash matches equals.
        return Objects.hashCode(pvidBatchMap);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("pvidBatchMap", pvidBatchMap).toString();
    }

    /**
     * build throws NullPointerException while pvidBatchMap is still null.
     */
    public static class Builder {
        public ImmutableMap<String, ImmutableMap<String, TTSResponse>> pvidBatchMap;

        public GetBatchTransitionTimecodesForPvidsOutput build() {
            GetBatchTransitionTimecodesForPvidsOutput std = new GetBatchTransitionTimecodesForPvidsOutput(this);
            return std;
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetBatchTransitionTimecodesForPvidsOutput> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Built in the constructor because the innermost TTSResponse.Parser needs the mapper.
            // The outer parser reads string keys and passes each value to the inner map parser,
            // which passes each of its values to TTSResponse.Parser.
            mpvidBatchMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new TTSResponse.Parser(mapper)));
        }

        /**
         * Holds the nested parser for the life of this Parser and is shared by both parseInternal
         * paths.
         */
        private final MapParser<String, ImmutableMap<String, TTSResponse>> mpvidBatchMapParser;

        @Nonnull
        @Override
        public GetBatchTransitionTimecodesForPvidsOutput parse(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // The trace closes in finally, so its timing is recorded even when parsing fails.
            final Object operationTimer = metrics.beginTrace("GetBatchTransitionTimecodesForPvidsOutput:ParseTree");
            try {
                return parseInternal(json_node);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        @Nonnull
        @Override
        public GetBatchTransitionTimecodesForPvidsOutput parse(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object operationTimer = metrics.beginTrace("GetBatchTransitionTimecodesForPvidsOutput:Parse");
            try {
                return parseInternal(json_parser);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        @Nonnull
        private GetBatchTransitionTimecodesForPvidsOutput parseInternal(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            // Input that is not an object is rejected before any field is read; keys other than
            // pvidBatchMap are ignored.
            JsonParsingUtils.throwIfNotObject(json_node, "GetBatchTransitionTimecodesForPvidsOutput");
            final Builder builder = new GetBatchTransitionTimecodesForPvidsOutput.Builder();

            Iterator<String> json_node_iterator = json_node.fieldNames();
            while (json_node_iterator.hasNext()) {
                final String fieldName = json_node_iterator.next();
                final JsonNode fieldValue = json_node.get(fieldName);
                switch (fieldName) {
                    case "pvidBatchMap":
                    {
                        try {
                            // If the nested parse throws JsonContractException, the catch below
                            // drops the whole map, not just the entry that failed.
                            builder.pvidBatchMap = fieldValue.isNull() ? null : mpvidBatchMapParser.parse(fieldValue);
                            break;
                        } catch (JsonContractException parseContractException) {
                            ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                    + " failed to parse when parsing GetBatchTransitionTimecodesForPvidsOutput so we may drop this from the response (if field was required). Will try"
                                    + " to continue parsing.");
                            break;
                        }
                    }
                }
            }
            // Checked only after the loop, so the key may appear anywhere in the object.
            JsonParsingUtils.checkNotNull(builder.pvidBatchMap, this, "pvidBatchMap");
            return builder.build();
        }


        @Nonnull
        private GetBatchTransitionTimecodesForPvidsOutput parseInternal(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new GetBatchTransitionTimecodesForPvidsOutput.Builder();

            // Checks that the parser is on START_OBJECT before the loop starts reading field
            // tokens.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json_parser.getCurrentToken(), json_parser);
            while (JsonValidator.isInsideObject(json_parser.nextToken())) {
                switch (json_parser.getCurrentToken()) {
                    case FIELD_NAME:
                        final String fieldName = json_parser.getCurrentName();
                        // Advances from the key to its value, so the null test reads the value
                        // token and the map parser starts on the value's opening token.
                        json_parser.nextToken();
                        final JsonToken value = json_parser.getCurrentToken();
                        switch (fieldName) {
                            case "pvidBatchMap":
                            {
                                try {
                                    // A repeated pvidBatchMap key replaces the earlier map; the
                                    // two maps are not merged.
                                    builder.pvidBatchMap = value == JsonToken.VALUE_NULL ? null : mpvidBatchMapParser.parse(json_parser);
                                    break;
                                } catch (JsonContractException parseContractException) {
                                    // After the report the loop moves to the next token. Unless an
                                    // earlier occurrence set the map, the field stays null and
                                    // fails the check after the loop.
                                    ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                            + " failed to parse when parsing GetBatchTransitionTimecodesForPvidsOutput so we may drop this from the response (if field was required). Will try"
                                            + " to continue parsing.");
                                    break;
                                }
                            }
                            default:
                                // Skips the full nested value of any unknown key, so the loop
                                // resumes at this object's next field.
                                json_parser.skipChildren();
                         }
                }
            }
            JsonParsingUtils.checkNotNull(builder.pvidBatchMap, this, "pvidBatchMap");
            return builder.build();
        }
    }

    private GetBatchTransitionTimecodesForPvidsOutput(Builder builder) {
        // Second null guard, which also covers a direct call to Builder.build; it throws
        // NullPointerException with this message.
        pvidBatchMap = Preconditions.checkNotNull(builder.pvidBatchMap, "Unexpected null field: pvidBatchMap");

    }
}
