/*
 * Models one change to an item at a point in time: a change type, an item id and a long time
 * position. It also parses that change from JSON in one of two ways: from a JsonNode tree, or from
 * a streaming JsonParser that is positioned on the object's START_OBJECT. Either way, the parse
 * runs inside a ServiceTypesProxy trace and fills a mutable Builder field by field. A field that
 * breaks its contract is reported and skipped, then the required fields are checked and build()
 * creates the immutable result. The constructor rejects a null change type or item id, so every
 * built instance carries both.
 */
package com.amazon.avod.xray;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Defines a model for a TimedItemChange.
 */
public class TimedItemChange {
    /**
     * Required: Guava's checkNotNull in the constructor throws NullPointerException with a named
     * message when the builder left this null; itemId follows the same rule.
     */
    public final ItemChangeType changeType;

    public final String itemId;

    /**
     * A primitive has no null check: when the JSON omits timePosition, or its value fails to
     * parse, the builder's default of 0 ends up here.
     */
    public final long timePosition;

    /**
     * Values are read from the builder once, so changing or reusing the Builder afterwards leaves
     * this instance unchanged.
     */
    private TimedItemChange(Builder builder) {
        changeType = Preconditions.checkNotNull(builder.changeType, "Unexpected null field: changeType");
        itemId = Preconditions.checkNotNull(builder.itemId, "Unexpected null field: itemId");
        timePosition = builder.timePosition;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof TimedItemChange)) {
            return false;
        }

        TimedItemChange rhs = (TimedItemChange)other;
        // Compares the same three fields that hashCode hashes, keeping the equals/hashCode
        // contract; timePosition is boxed to Long for Objects.equal, which compares by value, so
        // 1500 equals 1500.
        return Objects.equal(changeType, rhs.changeType)
            && Objects.equal(itemId, rhs.itemId)
            && Objects.equal(timePosition, rhs.timePosition)
            ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(changeType, itemId, timePosition);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("changeType", changeType)
                .add("itemId", itemId)
                .add("timePosition", timePosition)
                .toString();
    }

    /**
     * Mutable holder for the fields of a TimedItemChange.
     */
    public static class Builder {
        /**
         * Public, unchecked fields; validation happens only when build() runs the constructor.
         */
        public ItemChangeType changeType;
        public String itemId;
        public long timePosition;
        public Builder() {}

        /**
         * Throws NullPointerException when changeType or itemId is still null; timePosition is not
         * checked.
         */
        public TimedItemChange build() {
            return new TimedItemChange(this);
        }
    }

    /**
     * Parser for the TimedItemChange model.
     */
    public static class Parser extends JacksonJsonParserBase<TimedItemChange> {
        /**
         * Built once per Parser and reused for every object it parses; the string parser is a
         * shared singleton and the enum parser is bound to ItemChangeType.
         */
        private final SimpleParsers.StringParser mStringParser;
        private final EnumParser<ItemChangeType> mItemChangeTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mItemChangeTypeParser = EnumParser.newParser(ItemChangeType.class);
        }

        @Override
        @Nonnull
        public TimedItemChange parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace is ended in finally so it closes whether parseInternal returns or throws;
            // the name ParseTree tells this tree path apart from the streaming path's Parse.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTrace = serviceTypesProxy
                    .beginTrace("TimedItemChange:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy
                        .endTrace(parseTrace);
            }
        }

        @Override
        @Nonnull
        public TimedItemChange parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // Same tracing pattern as the tree overload; the caller must already have the parser
            // on this object's START_OBJECT token.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTrace = serviceTypesProxy
                    .beginTrace("TimedItemChange:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy
                        .endTrace(parseTrace);
            }
        }

        @Nonnull
        private TimedItemChange parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Guards that the node is a JSON object before its field names are walked.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TimedItemChange");
            final Builder builder = new Builder();

            // Field order in the JSON does not matter: each name is matched on its own and written
            // into the builder.
            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "changeType":
                            // An explicit JSON null leaves changeType null, which the required
                            // check below then reports exactly as if the field were missing.
                            builder.changeType = fieldValue.isNull() ? null
                                    : mItemChangeTypeParser.parse(fieldValue);
                            break;
                        case "itemId":
                            builder.itemId = fieldValue.isNull() ? null
                                    : mStringParser.parse(fieldValue);
                            break;
                        case "timePosition":
                            // A long cannot hold null, so a JSON null is turned into a contract
                            // failure; the catch below reports it and timePosition stays 0.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field timePosition can't be null");
                            }
                            builder.timePosition = SimpleParsers.parsePrimitiveLong(fieldValue);
                            break;
                        // Unknown fields are ignored; with a tree, nothing has to be consumed to
                        // move past them.
                        default:
                            // Don't consider this an error, just continue
                    }
                } catch (JsonContractException e) {
                    // Per-field failures are reported and swallowed so one bad field does not stop
                    // the others; the failed field keeps whatever the builder already held, null
                    // or 0.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing TimedItemChange so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every field has been seen; for example
            // {"itemId":"a","timePosition":10} reaches this point with changeType null. If build()
            // still runs with a null, the constructor throws NullPointerException.
            JsonParsingUtils.checkNotNull(builder.changeType, this, "changeType");
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");
            JsonParsingUtils.checkNotNull(builder.timePosition, this, "timePosition");

            return builder.build();
        }

        @Nonnull
        private TimedItemChange parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the current token must be the object's START_OBJECT; the loop then
            // advances one token at a time while JsonValidator says the object is still open.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token reached here is passed
                // over.
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value so that the null test and the value parsers both start from
                // the value token.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "changeType":
                            // Null is detected from the token itself, so the enum parser is never
                            // called on VALUE_NULL.
                            builder.changeType = fieldValueToken == JsonToken.VALUE_NULL ? null
                                    : mItemChangeTypeParser.parse(jsonParser);
                            break;
                        case "itemId":
                            builder.itemId = fieldValueToken == JsonToken.VALUE_NULL ? null
                                    : mStringParser.parse(jsonParser);
                            break;
                        case "timePosition":
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field timePosition can't be null");
                            }
                            builder.timePosition = SimpleParsers.parsePrimitiveLong(jsonParser);
                            break;
                        default:
                            // skipChildren moves past a nested object or array in one step so its
                            // inner field names are not mistaken for this object's; on a scalar
                            // value it does nothing.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Duplicate keys are handled in stream order: a later valid value overwrites
                    // an earlier one, while a later failing one is reported and the earlier value
                    // stays.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing TimedItemChange so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path, run once the end of the object is
            // reached.
            JsonParsingUtils.checkNotNull(builder.changeType, this, "changeType");
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");
            JsonParsingUtils.checkNotNull(builder.timePosition, this, "timePosition");

            return builder.build();
        }

    }
}
