/*
 * Pairs a right and a left actor record as one line of a leader board and reads that pair from
 * JSON. Parsing works from either a tree node or a streaming parser. Both paths fill a mutable
 * Builder, require both sides to be non-null, then build, and the private constructor checks the
 * same again. One nested actor parser serves both sides, and each public parse is wrapped in a
 * trace through ServiceTypesProxy.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Datum object that represents a line in a leader board.
 */
public class GameLeadersLine {
    /**
     * Both sides are required; a line with either side missing is never constructed.
     */
    public final GameLeadersActorData rightActorData;
    public final GameLeadersActorData leftActorData;

    /**
     * Constructs an instance of GameLeadersLine. Use {@link Builder} to create an instance.
     *
     * @param builder Builds an instance of this class.
     */
    private GameLeadersLine(@Nonnull final Builder builder) {
        // Checked in declaration order, so when both sides are null the message names
        // rightActorData.
        rightActorData = Preconditions.checkNotNull(builder.rightActorData, "Unexpected null field: rightActorData");
        leftActorData = Preconditions.checkNotNull(builder.leftActorData, "Unexpected null field: leftActorData");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GameLeadersLine)) {
            return false;
        }

        final GameLeadersLine that = (GameLeadersLine) obj;
        // Equality and hash include both sides in a fixed order, so swapping left and right gives
        // a different line unless the two actors are equal.
        return Objects.equal(rightActorData, that.rightActorData) &&
               Objects.equal(leftActorData, that.leftActorData);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(rightActorData, leftActorData);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rightActorData", rightActorData)
                .add("leftActorData", leftActorData)
                .toString();
    }

    /**
     * A builder which is capable of building a validated instance of {@link
     * GameLeadersLine}. This object is mutable and not threadsafe.
     */
    public static class Builder {
                /**
                 * Stays null until the parser sees the matching key with a non-null value that
                 * parses.
                 */
                public GameLeadersActorData rightActorData;
        public GameLeadersActorData leftActorData;


        /**
         * Builds an instance of {@link GameLeadersLine}.
         *
         * @return A non-null instance of GameLeadersLine.
         */
        @Nonnull
        public GameLeadersLine build() {
            return new GameLeadersLine(this);
        }
    }

    /**
     * Parser implementation which reads the JSON representation of an object of type GameLeadersLine.
     */
    public static class Parser extends JacksonJsonParserBase<GameLeadersLine> {
        /**
         * One instance parses both the right and the left value; it is created once here from the
         * same ObjectMapper.
         */
        private final GameLeadersActorData.Parser mGameLeadersActorDataParser;

        /**
         * Constructor for the Parser class.
         *
         * @param objectMapper Parser requires ObjectMapper object.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mGameLeadersActorDataParser = new GameLeadersActorData.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public GameLeadersLine parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace ends even when parsing throws.
            Object traceHandle = proxy.beginTrace("GameLeadersLine:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public GameLeadersLine parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceHandle = proxy.beginTrace("GameLeadersLine:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private GameLeadersLine parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects any non-object node before work begins.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GameLeadersLine");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            // Example: {"leftActorData":{...},"rank":1} sets only the left side and ignores rank,
            // since the switch has no default, so the right-side check below catches the gap.
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();

                final JsonNode currentNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                                                case "rightActorData":
                            // A JSON null for either side leaves it null, which the required check
                            // then treats like a missing key.
                            builder.rightActorData = currentNode.isNull() ? null : mGameLeadersActorDataParser.parse(currentNode);
                            break;
                        case "leftActorData":
                            builder.leftActorData = currentNode.isNull() ? null : mGameLeadersActorDataParser.parse(currentNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A bad nested value is reported and skipped so other keys still parse; the
                    // side it belonged to stays unset.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GameLeadersLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after every key has been seen, since the keys may arrive in any order.
            JsonParsingUtils.checkNotNull(builder.rightActorData, this, "rightActorData");
            JsonParsingUtils.checkNotNull(builder.leftActorData, this, "leftActorData");
            return builder.build();
        }

        @Nonnull
        private GameLeadersLine parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The current token should be the START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken currentToken;
            // Reads token by token and acts only on field names; the loop ends once isInsideObject
            // rejects the token just read.
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                switch (currentToken) {
                    case FIELD_NAME:
                        final String currentFieldName = jp.getCurrentName();

                        // Move to the current field's value.
                        jp.nextToken();

                        // The parser now sits on the value, which is where the nested actor parser
                        // expects to start.
                        final JsonToken currentValueToken = jp.getCurrentToken();

                        try {
                            switch (currentFieldName) {
                                                                case "rightActorData":
                                        // A VALUE_NULL token is recognised here, so the actor
                                        // parser is never given a null value.
                                        builder.rightActorData = currentValueToken == JsonToken.VALUE_NULL ? null : mGameLeadersActorDataParser.parse(jp);
                                    break;
                                case "leftActorData":
                                        builder.leftActorData = currentValueToken == JsonToken.VALUE_NULL ? null : mGameLeadersActorDataParser.parse(jp);
                                    break;
                                    default:
                                        // For an unknown key, skipChildren passes over a nested
                                        // object or array so the loop resumes at the next field
                                        // name; a scalar needs no skipping.
                                        jp.skipChildren();
                            }
                        } catch (JsonContractException e) {
                            // Reports and continues, matching the tree path.
                            ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing GameLeadersLine so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    default:
                        break;
                }
            }

            // Both sides must have been set by the time the whole object has been read.
            JsonParsingUtils.checkNotNull(builder.rightActorData, this, "rightActorData");
            JsonParsingUtils.checkNotNull(builder.leftActorData, this, "leftActorData");

            return builder.build();
        }
    }
}
