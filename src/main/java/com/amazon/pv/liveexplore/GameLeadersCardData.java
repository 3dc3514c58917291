/*
 * Holds a card's title, its call to action and optional accessibility data, and reads them from
 * JSON. The Parser accepts either a parsed tree node or a streaming token parser. Both paths fill
 * a mutable Builder key by key, check the two required strings and call build. The private
 * constructor wraps the optional accessibility in an Optional and rejects a null title or call to
 * action. Each public parse call is bracketed by a trace begin and end through the
 * ServiceTypesProxy instance.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Datum object for displaying a game leaders card.
 */
public class GameLeadersCardData {
    /**
     * Required: the constructor rejects a null builder value, so this is never null once an
     * instance exists.
     */
    public final String title;
    /**
     * Absent rather than null when the JSON omitted the key, gave it as null, or its value failed
     * to parse.
     */
    public final Optional<CardAccessibility> accessibility;
    public final String callToAction;

    /**
     * Constructs an instance of GameLeadersCardData. Use {@link Builder} to create an instance.
     *
     * @param builder Builds an instance of this class.
     */
    private GameLeadersCardData(@Nonnull final Builder builder) {
        // Required fields are checked in declaration order, so when both are missing the exception
        // names title.
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        accessibility = Optional.fromNullable(builder.accessibility);
        callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GameLeadersCardData)) {
            return false;
        }

        final GameLeadersCardData that = (GameLeadersCardData) obj;
        // Optional values compare by content, so two cards that both lack accessibility are equal
        // when their strings match.
        return Objects.equal(title, that.title) &&
               Objects.equal(accessibility, that.accessibility) &&
               Objects.equal(callToAction, that.callToAction);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title, accessibility, callToAction);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("accessibility", accessibility)
                .add("callToAction", callToAction)
                .toString();
    }

    /**
     * A builder which is capable of building a validated instance of {@link
     * GameLeadersCardData}. This object is mutable and not threadsafe.
     */
    public static class Builder {
                /**
                 * Builder fields start null; the parser assigns only the keys it finds, so a key
                 * that is never seen stays null until it is checked.
                 */
                public String title;
        public CardAccessibility accessibility;
        public String callToAction;


        /**
         * Builds an instance of {@link GameLeadersCardData}.
         *
         * @return A non-null instance of GameLeadersCardData.
         */
        @Nonnull
        public GameLeadersCardData build() {
            return new GameLeadersCardData(this);
        }
    }

    /**
     * Parser implementation which reads the JSON representation of an object of type GameLeadersCardData.
     */
    public static class Parser extends JacksonJsonParserBase<GameLeadersCardData> {
        /**
         * Built once per Parser from the same ObjectMapper and reused for every accessibility
         * value this parser reads.
         */
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Constructor for the Parser class.
         *
         * @param objectMapper Parser requires ObjectMapper object.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public GameLeadersCardData parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle from beginTrace is ended in finally, so the trace closes whether parsing
            // returns or throws.
            Object traceHandle = proxy.beginTrace("GameLeadersCardData:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public GameLeadersCardData parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceHandle = proxy.beginTrace("GameLeadersCardData:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private GameLeadersCardData parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected here, before any builder is made.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GameLeadersCardData");

            final Builder builder = new Builder();

            // Keys are visited in the node's own order; a key the switch does not match has no
            // default branch and is ignored.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();

                final JsonNode currentNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                                                case "title":
                            // An explicit JSON null sets the field to null, which for this
                            // required field ends the same way as a missing key.
                            builder.title = currentNode.isNull() ? null : mStringParser.parse(currentNode);
                            break;
                        case "accessibility":
                            builder.accessibility = currentNode.isNull() ? null : mCardAccessibilityParser.parse(currentNode);
                            break;
                        case "callToAction":
                            builder.callToAction = currentNode.isNull() ? null : mStringParser.parse(currentNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A contract failure in one field is reported and swallowed so the loop goes
                    // on. The field keeps what it held before, which is null if the key was not
                    // seen earlier, and a required field left unset is caught by the checks below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GameLeadersCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Example: {"title":"A"} leaves callToAction null, so the second check catches it. The
            // check reports through the parsing utility with this parser and the field name,
            // before build and its Preconditions are reached.
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            return builder.build();
        }

        @Nonnull
        private GameLeadersCardData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The current token should be the START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken currentToken;
            // Each pass advances one token and only FIELD_NAME tokens do work; the loop stops once
            // isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                switch (currentToken) {
                    case FIELD_NAME:
                        final String currentFieldName = jp.getCurrentName();

                        // Move to the current field's value.
                        jp.nextToken();

                        // After the advance above, this is the value's first token, and the nested
                        // parsers are handed jp positioned on it.
                        final JsonToken currentValueToken = jp.getCurrentToken();

                        try {
                            switch (currentFieldName) {
                                                                case "title":
                                        // VALUE_NULL is tested on the token instead of being
                                        // parsed, so a null maps to a null builder field without
                                        // calling the string parser.
                                        builder.title = currentValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                case "accessibility":
                                        builder.accessibility = currentValueToken == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(jp);
                                    break;
                                case "callToAction":
                                        builder.callToAction = currentValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                    default:
                                        // Unknown keys are skipped. For an object or array value,
                                        // skipChildren moves to its closing token, so the next
                                        // nextToken lands on the following field name; for a
                                        // scalar value it does nothing.
                                        jp.skipChildren();
                            }
                        } catch (JsonContractException e) {
                            // Same per-field recovery as the tree path: report and continue with
                            // the next token.
                            ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing GameLeadersCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    default:
                        break;
                }
            }

            // Same required-field checks as the tree path, applied after the loop has read the
            // whole object.
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");

            return builder.build();
        }
    }
}
