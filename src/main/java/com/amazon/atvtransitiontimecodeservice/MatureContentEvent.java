/*
 * Describes one mature content event with three optional parts: an EventTimecode, an
 * ActionToPerform and an EventData. The event is read from JSON as a tree or as a token stream.
 * The Parser owns one sub-parser per field: EventTimecode.Parser and EventData.Parser, built with
 * the caller's ObjectMapper, and an EnumParser for the action. Each key is dispatched to the
 * matching sub-parser. Values collect in a mutable Builder and become Guava Optionals in the
 * immutable instance. The three fields fail independently: one bad field is logged and left absent
 * while the other two are kept.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.atvtransitiontimecodeservice.types.ActionToPerform;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * When the mature content event starts and possible action plus metadata
 */


public class MatureContentEvent {
    /** Gets the when value for this MatureContentEvent. */
    public final Optional<EventTimecode> when;

    /** Gets the action value for this MatureContentEvent. */
    public final Optional<ActionToPerform> action;

    /** Gets the data value for this MatureContentEvent. */
    public final Optional<EventData> data;

    /**
     * Each field is wrapped on its own, so any mix of present and absent parts can occur; for
     * example, an event may carry an action but no when.
     */
    private MatureContentEvent(@Nonnull final Builder builder) {
        when = Optional.fromNullable(builder.when);
        action = Optional.fromNullable(builder.action);
        data = Optional.fromNullable(builder.data);
    }


    /**
     * Staging fields filled by the parsers or by hand. Any field left null becomes absent in the
     * built event.
     */
    public static class Builder {
        public EventTimecode when;
        public ActionToPerform action;
        public EventData data;
        public MatureContentEvent build() {
            return new MatureContentEvent(this);
        }
    }    @Override
    public boolean equals(final Object obj) {
        // Equal only when all three Optionals are equal, so two events differing in data alone are
        // not equal.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MatureContentEvent)) {
            return false;
        } else {
            final MatureContentEvent peer = (MatureContentEvent)obj;
            return Objects.equal(when, peer.when)
                    && Objects.equal(action, peer.action)
                    && Objects.equal(data, peer.data);
        }
    }

    /**
     * Combines the same three fields as equals, in the same order, so equal events hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(when, action, data);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("when", when)
                .add("action", action)
                .add("data", data)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<MatureContentEvent> {

        // Parsers for member variables
        private final EventTimecode.Parser mEventTimecodeParser;
        /**
         * Built once per Parser and used to map each action value onto ActionToPerform.
         */
        private final EnumParser<ActionToPerform> mActionToPerformParser = EnumParser
                .newParser(ActionToPerform.class);
        private final EventData.Parser mEventDataParser;

        /**
         * Both nested parsers share the caller's mapper and are created per Parser. Each
         * MatureContentEvent.Parser, including the one inside MatureContentElement's list parser,
         * therefore has its own instances.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mEventTimecodeParser = new EventTimecode.Parser(mapper);
            mEventDataParser = new EventData.Parser(mapper);
        }

        @Nonnull
        @Override
        public MatureContentEvent parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Wraps the tree parse in a ParseTree trace that finally always ends.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("MatureContentEvent:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public MatureContentEvent parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Wraps the streaming parse in a Parse trace that finally always ends.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("MatureContentEvent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private MatureContentEvent parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before any key is read.
            JsonParsingUtils.throwIfNotObject(node, "MatureContentEvent");

            final Builder builder = new Builder();

            // Dispatches each key of the object. Only when, action and data are used; other keys
            // are ignored.
            Iterator<String> fieldNameIt = node.fieldNames();
            while (fieldNameIt.hasNext()) {
                final String fieldName = fieldNameIt.next();
                final JsonNode fieldValueNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "when":
                            // The nested when value goes to EventTimecode.Parser. JSON null stores
                            // null and gives an absent when.
                            builder.when = (fieldValueNode.isNull()) ? null
                                    : mEventTimecodeParser.parse(fieldValueNode);
                            break;
                        case "action":
                            // A JsonContractException from EnumParser leaves action null, while
                            // when and data are still read from their own keys.
                            builder.action = (fieldValueNode.isNull()) ? null
                                    : mActionToPerformParser.parse(fieldValueNode);
                            break;
                        case "data":
                            builder.data = (fieldValueNode.isNull()) ? null
                                    : mEventDataParser.parse(fieldValueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            fieldName
                                    + " failed to parse when parsing MatureContentEvent"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();

        }

        @Nonnull
        private MatureContentEvent parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = parser.getCurrentToken();

            // Precondition: the parser must be on this event's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, parser);

            // Loops while JsonValidator.isInsideObject accepts the next token. Each sub-parser
            // must therefore leave the parser on the last token of its value, so that this
            // nextToken() reaches the following key.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "when":
                                builder.when = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mEventTimecodeParser.parse(parser);
                                break;
                            case "action":
                                builder.action = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mActionToPerformParser.parse(parser);
                                break;
                            case "data":
                                builder.data = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mEventDataParser.parse(parser);
                                break;
                            default:
                                // Skips an unknown value as a whole, so nested keys inside it are
                                // not treated as event fields.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jce) {
                        // Steps past the rest of a failed value if the parser is still on its
                        // opening token, then logs and continues with the next key.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(
                                jce,
                                fieldName
                                        + " failed to parse when parsing MatureContentEvent"
                                        + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // All three fields are optional, so build() succeeds even for an empty object.
            return builder.build();

        }
    }
}
