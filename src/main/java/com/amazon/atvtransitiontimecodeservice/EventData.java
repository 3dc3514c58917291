/*
 * Holds an event's optional list of strings and builds it from a JSON object, read either as a
 * Jackson tree (JsonNode) or from a streaming JsonParser. Each Parser.parse entry point runs its
 * parseInternal inside a ServiceTypesProxy trace, fills a mutable Builder field by field and calls
 * build, whose private constructor wraps the list in an Optional. A dataList value that fails to
 * parse is reported through ServiceTypesProxy and left unset instead of failing the whole parse.
 * Keys other than dataList are ignored.
 */
package com.amazon.atvtransitiontimecodeservice;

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
 * The contents of an individual event: an optional list of data strings.
 */
public class EventData {

    /**
     * The data associated with the event, absent when not provided or null.
     */
    public final Optional<ImmutableList<String>> dataList;

    /**
     * Two instances are equal when their Optionals are equal, so two absent lists match and
     * present lists are compared element by element in order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EventData)) {
            return false;
        }
        EventData other = (EventData) o;
        return Objects.equal(dataList, other.dataList);
    }

    /**
     * Hashes only dataList, so the hash stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(dataList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("dataList", dataList).toString();
    }

    /**
     * Mutable holder that the parsers fill; dataList may be left null, and build turns that into
     * an absent Optional.
     */
    public static class Builder {
        public ImmutableList<String> dataList;

        public EventData build() {
            EventData std = new EventData(this);
            return std;
        }
    }

    public static class Parser extends JacksonJsonParserBase<EventData> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Created once per Parser and shared by both parseInternal paths; each element goes
         * through the string parser.
         */
        private final ListParser<String> mdataListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        @Nonnull
        @Override
        public EventData parse(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it is closed even when parsing throws IOException
            // or JsonContractException.
            final Object operationTimer = metrics.beginTrace("EventData:ParseTree");
            try {
                return parseInternal(json_node);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        @Nonnull
        @Override
        public EventData parse(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object operationTimer = metrics.beginTrace("EventData:Parse");
            try {
                return parseInternal(json_parser);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        /**
         * Rejects a node that is not an object, then walks its field names; only dataList matches
         * a case, and any other name falls out of the switch untouched.
         */
        @Nonnull
        private EventData parseInternal(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(json_node, "EventData");
            final Builder builder = new EventData.Builder();

            Iterator<String> json_node_iterator = json_node.fieldNames();
            while (json_node_iterator.hasNext()) {
                final String fieldName = json_node_iterator.next();
                final JsonNode fieldValue = json_node.get(fieldName);
                switch (fieldName) {
                    case "dataList":
                    {
                        try {
                            // A JSON null is stored as null on purpose, so the built instance
                            // reports the list as absent rather than empty.
                            builder.dataList = fieldValue.isNull() ? null : mdataListParser.parse(fieldValue);
                            break;
                        } catch (JsonContractException parseContractException) {
                            ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                    + " failed to parse when parsing EventData so we may drop this from the response (if field was required). Will try"
                                    + " to continue parsing.");
                            break;
                        }
                    }
                }
            }
            return builder.build();
        }


        /**
         * The caller must already have moved the parser onto the object's START_OBJECT token. The
         * loop then advances one token at a time for as long as JsonValidator.isInsideObject
         * accepts it.
         */
        @Nonnull
        private EventData parseInternal(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new EventData.Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, json_parser.getCurrentToken(), json_parser);
            while (JsonValidator.isInsideObject(json_parser.nextToken())) {
                switch (json_parser.getCurrentToken()) {
                    case FIELD_NAME:
                        final String fieldName = json_parser.getCurrentName();
                        // Steps from the field name onto its value, so the null test and the list
                        // parser both start at the value's first token.
                        json_parser.nextToken();
                        final JsonToken value = json_parser.getCurrentToken();
                        switch (fieldName) {
                            case "dataList":
                            {
                                try {
                                    // This break exits the inner switch, so a handled dataList
                                    // never falls into default. If the key repeats, the later
                                    // assignment replaces the earlier one.
                                    builder.dataList = value == JsonToken.VALUE_NULL ? null : mdataListParser.parse(json_parser);
                                    break;
                                } catch (JsonContractException parseContractException) {
                                    ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                            + " failed to parse when parsing EventData so we may drop this from the response (if field was required). Will try"
                                            + " to continue parsing.");
                                    break;
                                }
                            }
                            default:
                                // For an unknown key, skips the whole nested object or array so
                                // the next nextToken lands on the following field. For a scalar
                                // value it does nothing, because that value is already the current
                                // token.
                                json_parser.skipChildren();
                         }
                }
            }
            return builder.build();
        }
    }

    private EventData(Builder builder) {
        // Because of fromNullable, dataList itself is never null; callers test isPresent instead.
        dataList =  Optional.fromNullable(builder.dataList);

    }
}
