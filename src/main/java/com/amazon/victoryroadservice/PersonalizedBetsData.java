/*
 * Models the result of a personalized-bets lookup as a set of optional values and reads it from
 * JSON. Parser accepts either a parsed JsonNode tree or a streaming JsonParser positioned on an
 * object's opening token. Both routes fill a mutable Builder one field at a time and then call
 * build, which wraps each builder value in Optional, so a missing or JSON-null field becomes
 * absent. A field whose value fails with JsonContractException is reported to the tracer and left
 * unset while parsing continues, and unknown field names are ignored.
 */
package com.amazon.victoryroadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.pv.liveexplore.Card;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Every field is final and never null: a value the input did not supply is Optional.absent(), so
 * callers test isPresent rather than checking for null.
 */
public class PersonalizedBetsData {

    public final Optional<GetPersonalizedBetDataStatus> status;
    public final Optional<Boolean> isCustomerBetsPending;
    /**
     * Still parsed, compared, hashed and printed like every other field despite the deprecation
     * mark.
     */
    @Deprecated
    public final Optional<Card> accountLinkingCard;
    public final Optional<ImmutableList<Card>> bets;
    /**
     * Read on its own from the JSON; nothing here ties it to the size of bets, so the two can
     * disagree.
     */
    public final Optional<Integer> totalBetCount;
    public final Optional<ImmutableMap<String, Card>> staticCards;
    /**
     * Taken as given with no range check, so zero or negative values pass through unchanged.
     */
    public final Optional<Integer> pollingIntervalMillis;
    public final Optional<Boolean> isCustomerAccountLinked;

    /**
     * Reads the builder's fields at this moment, so later assignments to the builder do not reach
     * an instance already built; each null becomes Optional.absent().
     */
    private PersonalizedBetsData(@Nonnull final Builder builder) {
        status = Optional.fromNullable(builder.status);
        isCustomerBetsPending = Optional.fromNullable(builder.isCustomerBetsPending);
        accountLinkingCard = Optional.fromNullable(builder.accountLinkingCard);
        bets = Optional.fromNullable(builder.bets);
        totalBetCount = Optional.fromNullable(builder.totalBetCount);
        staticCards = Optional.fromNullable(builder.staticCards);
        pollingIntervalMillis = Optional.fromNullable(builder.pollingIntervalMillis);
        isCustomerAccountLinked = Optional.fromNullable(builder.isCustomerAccountLinked);
    }


    /**
     * Compares all eight Optional fields, and absent only equals absent, so objects parsed from {}
     * and from {"bets": null} compare equal.
     */
    @Override
    public boolean equals(final Object instance) {
        if (instance == this) {
            return true;
        }
        if (!(instance instanceof PersonalizedBetsData)) {
            return false;
        }
        final PersonalizedBetsData that = (PersonalizedBetsData)instance;


        return Objects.equal(status, that.status) &&
               Objects.equal(isCustomerBetsPending, that.isCustomerBetsPending) &&
               Objects.equal(accountLinkingCard, that.accountLinkingCard) &&
               Objects.equal(bets, that.bets) &&
               Objects.equal(totalBetCount, that.totalBetCount) &&
               Objects.equal(staticCards, that.staticCards) &&
               Objects.equal(pollingIntervalMillis, that.pollingIntervalMillis) &&
               Objects.equal(isCustomerAccountLinked, that.isCustomerAccountLinked);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping the two consistent for use in sets
        // and maps.
        return Objects.hashCode(
               status,
               isCustomerBetsPending,
               accountLinkingCard,
               bets,
               totalBetCount,
               staticCards,
               pollingIntervalMillis,
               isCustomerAccountLinked);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("status", status)
                          .add("isCustomerBetsPending", isCustomerBetsPending)
                          .add("accountLinkingCard", accountLinkingCard)
                          .add("bets", bets)
                          .add("totalBetCount", totalBetCount)
                          .add("staticCards", staticCards)
                          .add("pollingIntervalMillis", pollingIntervalMillis)
                          .add("isCustomerAccountLinked", isCustomerAccountLinked)
                          .toString();
    }

    /**
     * Mutable staging area whose fields start null; the parsers assign only the fields whose names
     * appear. build may be called more than once, and each call makes a new instance from the
     * current values.
     */
    public static class Builder {

        public GetPersonalizedBetDataStatus status;
        public Boolean isCustomerBetsPending;

        @Deprecated
        public Card accountLinkingCard;

        public ImmutableList<Card> bets;
        public Integer totalBetCount;
        public ImmutableMap<String, Card> staticCards;
        public Integer pollingIntervalMillis;
        public Boolean isCustomerAccountLinked;

        public PersonalizedBetsData build() {
            return new PersonalizedBetsData(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PersonalizedBetsData> {

        /**
         * Turns the status value into a GetPersonalizedBetDataStatus constant through EnumParser.
         */
        private final EnumParser<GetPersonalizedBetDataStatus> mGetPersonalizedBetDataStatusParser =
                EnumParser.newParser(GetPersonalizedBetDataStatus.class);

        private final ListParser<Card> mCardListParser;

        private final SimpleParsers.BooleanParser mBooleanParser;

        private final Card.Parser mCardParser;

        private final SimpleParsers.IntegerParser mIntegerParser;

        private final MapParser<String, Card> mStaticCardMapParser;

        public Parser(@Nonnull final ObjectMapper pMapper) {
            super(pMapper);
            mCardListParser = ListParser.newParser(new Card.Parser(pMapper));
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mCardParser = new Card.Parser(pMapper);
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            // Map keys are read as strings and each value as a Card, giving the staticCards lookup
            // by name.
            mStaticCardMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Card.Parser(pMapper));
        }

        @Nonnull
        @Override
        public PersonalizedBetsData parse(@Nonnull final JsonNode pNode)
                throws IOException, JsonContractException {
            // The trace is ended in finally so it is closed even when parseInternal throws.
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object context = tracer.beginTrace("PersonalizedBetsData:ParseTree");
            try {
                return this.parseInternal(pNode);
            } finally {
                tracer.endTrace(context);
            }
        }
        @Nonnull
        @Override
        public PersonalizedBetsData parse(@Nonnull final JsonParser pParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object context = tracer.beginTrace("PersonalizedBetsData:Parse");
            try {
                return this.parseInternal(pParser);
            } finally {
                tracer.endTrace(context);
            }
        }

        @Nonnull
        private PersonalizedBetsData parseInternal(@Nonnull final JsonNode pNode)
                throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, so the loop below always walks
            // an object's fields.
            JsonParsingUtils.throwIfNotObject(pNode, "PersonalizedBetsData");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = pNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = pNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "status":
                            // JSON null is checked before delegating, so the sub-parser never sees
                            // a null node; the builder field stays null and build turns it into
                            // absent.
                            builder.status = fieldValue.isNull() ? null : mGetPersonalizedBetDataStatusParser.parse(fieldValue);
                            break;
                        case "isCustomerBetsPending":
                            builder.isCustomerBetsPending = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        case "accountLinkingCard":
                            builder.accountLinkingCard = fieldValue.isNull() ? null : mCardParser.parse(fieldValue);
                            break;
                        case "bets":
                            builder.bets = fieldValue.isNull() ? null : mCardListParser.parse(fieldValue);
                            break;
                        case "totalBetCount":
                            builder.totalBetCount = fieldValue.isNull() ? null : mIntegerParser.parse(fieldValue);
                            break;
                        case "staticCards":
                            builder.staticCards = fieldValue.isNull() ? null : mStaticCardMapParser.parse(fieldValue);
                            break;
                        case "pollingIntervalMillis":
                            builder.pollingIntervalMillis = fieldValue.isNull() ? null : mIntegerParser.parse(fieldValue);
                            break;
                        case "isCustomerAccountLinked":
                            builder.isCustomerAccountLinked = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught here. The failing field keeps its
                    // earlier value, normally null, and the loop moves to the next name, while an
                    // IOException still aborts the whole parse.
                    final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                    tracer.exception(ex, fieldName + " failed to parse when parsing PersonalizedBetsData so we may drop this from " +
                        "the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PersonalizedBetsData parseInternal(@Nonnull final JsonParser pParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on START_OBJECT. The first nextToken then lands on
            // the first field name, or on END_OBJECT for {}.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, pParser.getCurrentToken(), pParser);
            JsonToken token = pParser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = pParser.getCurrentName();
                    // Moves onto the value so the null test can inspect it and each sub-parser
                    // starts on the value's first token.
                    token = pParser.nextToken();
                    try {
                        switch (fieldName) {
                            case "status":
                                builder.status = token == JsonToken.VALUE_NULL ? null : mGetPersonalizedBetDataStatusParser.parse(pParser);
                                break;
                            case "isCustomerBetsPending":
                                builder.isCustomerBetsPending = token == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(pParser);
                                break;
                            case "accountLinkingCard":
                                builder.accountLinkingCard = token == JsonToken.VALUE_NULL ? null : mCardParser.parse(pParser);
                                break;
                            case "bets":
                                builder.bets = token == JsonToken.VALUE_NULL ? null : mCardListParser.parse(pParser);
                                break;
                            case "totalBetCount":
                                builder.totalBetCount = token == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(pParser);
                                break;
                            case "staticCards":
                                builder.staticCards = token == JsonToken.VALUE_NULL ? null : mStaticCardMapParser.parse(pParser);
                                break;
                            case "pollingIntervalMillis":
                                builder.pollingIntervalMillis = token == JsonToken.VALUE_NULL ? null : mIntegerParser.parse(pParser);
                                break;
                            case "isCustomerAccountLinked":
                                builder.isCustomerAccountLinked = token == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(pParser);
                                break;
                            default:
                                // Unknown values must be consumed so their inner tokens are not
                                // read as this object's fields. For {"extra": {"a": 1},
                                // "totalBetCount": 3}, the current token is START_OBJECT of extra,
                                // skipChildren moves to its END_OBJECT, and the nextToken below
                                // then reaches FIELD_NAME totalBetCount.
                                pParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException ex) {
                        // skipChildren moves only when the current token opens an object or array,
                        // passing its matching close so the loop resumes at this object's level;
                        // on a scalar it stays put.
                        pParser.skipChildren();
                        final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
                        tracer.exception(ex, fieldName + " failed to parse when parsing PersonalizedBetsData so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                    }
                }
                // Runs after every value, leaving the token on the next field name or on this
                // object's closing brace, which ends the loop.
                token = pParser.nextToken();
            }
            return builder.build();
        }

    }

}
