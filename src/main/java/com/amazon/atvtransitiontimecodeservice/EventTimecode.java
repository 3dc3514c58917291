/*
 * Holds two long values, e and s, and builds them from a JSON object, read either as a Jackson
 * tree or from a streaming JsonParser. Each Parser.parse call wraps its parseInternal in a
 * ServiceTypesProxy trace, fills a Builder and builds an immutable instance. Both fields are
 * primitives, so a missing key leaves 0. A JSON null, or a value that fails to parse as a long, is
 * reported through ServiceTypesProxy and also leaves 0 instead of failing the whole parse. No
 * check relates e to s.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The time markers of a segment: s is the start timecode and e the end timecode.
 */
public class EventTimecode {

    /**
     * Because this is a primitive, an absent, null or unparseable input leaves 0, and that 0
     * cannot be told apart from a real 0 in the JSON.
     */
    public final long e;

    /**
     * Defaults the same way as e: absent, null or unparseable input gives 0.
     */
    public final long s;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EventTimecode)) {
            return false;
        }
        EventTimecode other = (EventTimecode) o;
        // Objects.equal boxes each long and compares the values, so this amounts to e == other.e
        // && s == other.s.
        return Objects.equal(e, other.e) && Objects.equal(s, other.s);
    }

    @Override
    public int hashCode() {
        // Both longs are boxed so Objects.hashCode can combine them; equal instances therefore
        // hash alike.
        return Objects.hashCode(Long.valueOf(e), Long.valueOf(s));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("e", e).add("s", s).toString();
    }

    /**
     * Both fields start at 0, and any field the parser does not set keeps that value.
     */
    public static class Builder {
        public long e;
        public long s;

        public EventTimecode build() {
            EventTimecode std = new EventTimecode(this);
            return std;
        }
    }

    public static class Parser extends JacksonJsonParserBase<EventTimecode> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public EventTimecode parse(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object operationTimer = metrics.beginTrace("EventTimecode:ParseTree");
            try {
                return parseInternal(json_node);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        @Nonnull
        @Override
        public EventTimecode parse(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            final Object operationTimer = metrics.beginTrace("EventTimecode:Parse");
            try {
                return parseInternal(json_parser);
            } finally {
                metrics.endTrace(operationTimer);
            }
        }

        /**
         * Rejects a node that is not an object, then handles e and s by name; other names match no
         * case and are ignored. Example: {"s": 90, "e": null} gives s = 90 and e = 0, with one
         * exception report for e.
         */
        @Nonnull
        private EventTimecode parseInternal(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(json_node, "EventTimecode");
            final Builder builder = new EventTimecode.Builder();

            Iterator<String> json_node_iterator = json_node.fieldNames();
            while (json_node_iterator.hasNext()) {
                final String fieldName = json_node_iterator.next();
                final JsonNode fieldValue = json_node.get(fieldName);
                switch (fieldName) {
                    case "e":
                    {
                        try {
                            // Null is turned into a contract exception here so it goes to the same
                            // catch as a malformed number; a long field cannot hold null.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field e can't be null");
                            }
                            // Any JsonContractException from the conversion is caught below, and e
                            // keeps 0.
                            builder.e = SimpleParsers.parsePrimitiveLong(fieldValue);
                            break;
                        } catch (JsonContractException parseContractException) {
                            ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                    + " failed to parse when parsing EventTimecode so we may drop this from the response (if field was required). Will try"
                                    + " to continue parsing.");
                            // Both the try and the catch end in break, so control never falls
                            // through into the s case and parsing continues with the next field
                            // name.
                            break;
                        }
                    }
                    case "s":
                    {
                        try {
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field s can't be null");
                            }
                            // Same handling as e: a null or bad value is reported, and s stays 0.
                            builder.s = SimpleParsers.parsePrimitiveLong(fieldValue);
                            break;
                        } catch (JsonContractException parseContractException) {
                            ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                    + " failed to parse when parsing EventTimecode so we may drop this from the response (if field was required). Will try"
                                    + " to continue parsing.");
                            break;
                        }
                    }
                }
            }
            return builder.build();
        }


        /**
         * The parser must be on START_OBJECT. Each FIELD_NAME is followed by a step onto its value
         * before dispatch, and other tokens met by the loop match no case and are passed over.
         */
        @Nonnull
        private EventTimecode parseInternal(@Nonnull final JsonParser json_parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new EventTimecode.Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, json_parser.getCurrentToken(), json_parser);
            while (JsonValidator.isInsideObject(json_parser.nextToken())) {
                switch (json_parser.getCurrentToken()) {
                    case FIELD_NAME:
                        final String fieldName = json_parser.getCurrentName();
                        json_parser.nextToken();
                        final JsonToken value = json_parser.getCurrentToken();
                        switch (fieldName) {
                            case "e":
                            {
                                try {
                                    // The null test uses the value token already read, before the
                                    // long parser touches it.
                                    if (value == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field e can't be null");
                                    }
                                    // If the key repeats, each readable occurrence overwrites e,
                                    // so the last one wins; a failing repeat keeps the earlier
                                    // value.
                                    builder.e = SimpleParsers.parsePrimitiveLong(json_parser);
                                    break;
                                } catch (JsonContractException parseContractException) {
                                    ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                            + " failed to parse when parsing EventTimecode so we may drop this from the response (if field was required). Will try"
                                            + " to continue parsing.");
                                    break;
                                }
                            }
                            // Reached only by its own label, because every path through the e case
                            // ends in break.
                            case "s":
                            {
                                try {
                                    if (value == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field s can't be null");
                                    }
                                    builder.s = SimpleParsers.parsePrimitiveLong(json_parser);
                                    break;
                                } catch (JsonContractException parseContractException) {
                                    ServiceTypesProxy.getInstance().exception(parseContractException, fieldName
                                            + " failed to parse when parsing EventTimecode so we may drop this from the response (if field was required). Will try"
                                            + " to continue parsing.");
                                    break;
                                }
                            }
                            default:
                                // For unknown keys, jumps past any nested object or array so the
                                // loop resumes at the next field; scalar values need no skipping.
                                json_parser.skipChildren();
                         }
                }
            }
            return builder.build();
        }
    }

    private EventTimecode(Builder builder) {
        // Copies both longs with no range or order check, so negative values, or e below s, are
        // kept as given.
        e =  builder.e;

        s =  builder.s;

    }
}
