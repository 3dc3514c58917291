/*
 * Holds the data for one card as sixteen optional slots, one per card kind, and builds them from
 * JSON. The Parser reads either a tree (JsonNode) or a token stream (JsonParser) and hands each
 * known field name to the sub-parser for that kind. Results go into a mutable Builder, whose
 * build() wraps every slot in a Guava Optional, so an omitted field and an explicit JSON null both
 * end up absent. Both public parse methods run inside a trace that is begun before parsing and
 * ended afterwards. A field whose sub-parser throws JsonContractException is reported and left
 * unset while the remaining fields are still read, and unknown field names are ignored.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build() and every field is final. No slot excludes another, so
 * a CardData may carry several card kinds at once, or none at all.
 */
public class CardData {
    /**
     * A slot is absent when the JSON left the field out, gave it as null, or its sub-parser failed
     * with JsonContractException.
     */
    public final Optional<EmptyCardData> empty;
    public final Optional<PlayerStatsCardData> playerStats;
    public final Optional<LineUpCardData> lineup;
    public final Optional<BettingOddsFeedCardData> popularBets;
    public final Optional<BettingGenericCardData> bettingGenericCardData;
    public final Optional<HeadToHeadCardData> h2h;
    public final Optional<GameLeadersCardData> gameLeaders;
    public final Optional<AccountLinkingPromptCardData> accountLinkingCardData;
    public final Optional<ScoreboardCardData> scoreboard;
    public final Optional<StandingsCardData> standings;
    public final Optional<ReplayCardData> replay;
    public final Optional<ScaledViewPromptCardData> scaledViewPromptCardData;
    public final Optional<NotificationCardData> notification;
    public final Optional<ScoreboardTableCardData> scoreboardTable;
    public final Optional<BettingPersonalizedCardData> personalizedBetCardData;
    public final Optional<ShopCardData> shopCardData;

    /**
     * Each builder field is read once here, so reassigning a builder field later does not change a
     * CardData that was already built.
     */
    private CardData(final Builder builder) {
        this.empty = Optional.fromNullable(builder.empty);
        this.playerStats = Optional.fromNullable(builder.playerStats);
        this.lineup = Optional.fromNullable(builder.lineup);
        this.popularBets = Optional.fromNullable(builder.popularBets);
        this.bettingGenericCardData = Optional.fromNullable(builder.bettingGenericCardData);
        this.h2h = Optional.fromNullable(builder.h2h);
        this.gameLeaders = Optional.fromNullable(builder.gameLeaders);
        this.accountLinkingCardData = Optional.fromNullable(builder.accountLinkingCardData);
        this.scoreboard = Optional.fromNullable(builder.scoreboard);
        this.standings = Optional.fromNullable(builder.standings);
        this.replay = Optional.fromNullable(builder.replay);
        this.scaledViewPromptCardData = Optional.fromNullable(builder.scaledViewPromptCardData);
        this.notification = Optional.fromNullable(builder.notification);
        this.scoreboardTable = Optional.fromNullable(builder.scoreboardTable);
        this.personalizedBetCardData = Optional.fromNullable(builder.personalizedBetCardData);
        this.shopCardData = Optional.fromNullable(builder.shopCardData);
    }

    /**
     * Guava Optional equality compares the wrapped values with their own equals. Two cards are
     * therefore equal when, for all sixteen slots, both are absent or both hold equal values.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CardData)) {
            return false;
        }
        final CardData that = (CardData) obj;

        return (Objects.equal(this.empty, that.empty))
            && (Objects.equal(this.playerStats, that.playerStats))
            && (Objects.equal(this.lineup, that.lineup))
            && (Objects.equal(this.popularBets, that.popularBets))
            && (Objects.equal(this.bettingGenericCardData, that.bettingGenericCardData))
            && (Objects.equal(this.h2h, that.h2h))
            && (Objects.equal(this.gameLeaders, that.gameLeaders))
            && (Objects.equal(this.accountLinkingCardData, that.accountLinkingCardData))
            && (Objects.equal(this.scoreboard, that.scoreboard))
            && (Objects.equal(this.standings, that.standings))
            && (Objects.equal(this.replay, that.replay))
            && (Objects.equal(this.scaledViewPromptCardData, that.scaledViewPromptCardData))
            && (Objects.equal(this.notification, that.notification))
            && (Objects.equal(this.scoreboardTable, that.scoreboardTable))
            && (Objects.equal(this.personalizedBetCardData, that.personalizedBetCardData))
            && (Objects.equal(this.shopCardData, that.shopCardData));
    }

    @Override
    public int hashCode() {
        // Hashes the same sixteen slots that equals compares, which keeps the hashes of equal
        // cards equal. A new slot has to be added here, in equals, toString, Builder, the
        // constructor and both parseInternal methods together.
        return Objects.hashCode(
            empty,
            playerStats,
            lineup,
            popularBets,
            bettingGenericCardData,
            h2h,
            gameLeaders,
            accountLinkingCardData,
            scoreboard,
            standings,
            replay,
            scaledViewPromptCardData,
            notification,
            scoreboardTable,
            personalizedBetCardData,
            shopCardData
        );
    }

    @Override
    public String toString() {
        // Lists every slot, including absent ones, which print as Optional.absent().
        return MoreObjects.toStringHelper(this)
                    .add("empty", empty)
                    .add("playerStats", playerStats)
                    .add("lineup", lineup)
                    .add("popularBets", popularBets)
                    .add("bettingGenericCardData", bettingGenericCardData)
                    .add("h2h", h2h)
                    .add("gameLeaders", gameLeaders)
                    .add("accountLinkingCardData", accountLinkingCardData)
                    .add("scoreboard", scoreboard)
                    .add("standings", standings)
                    .add("replay", replay)
                    .add("scaledViewPromptCardData", scaledViewPromptCardData)
                    .add("notification", notification)
                    .add("scoreboardTable", scoreboardTable)
                    .add("personalizedBetCardData", personalizedBetCardData)
                    .add("shopCardData", shopCardData)
                    .toString();
    }

    /**
     * Mutable staging area filled field by field by the parsers, where null means absent. It has
     * no locking, so one builder should not be filled from several threads.
     */
    public static class Builder {
        public EmptyCardData empty;
        public PlayerStatsCardData playerStats;
        public LineUpCardData lineup;
        public BettingOddsFeedCardData popularBets;
        public BettingGenericCardData bettingGenericCardData;
        public HeadToHeadCardData h2h;
        public GameLeadersCardData gameLeaders;
        public AccountLinkingPromptCardData accountLinkingCardData;
        public ScoreboardCardData scoreboard;
        public StandingsCardData standings;
        public ReplayCardData replay;
        public ScaledViewPromptCardData scaledViewPromptCardData;
        public NotificationCardData notification;
        public ScoreboardTableCardData scoreboardTable;
        public BettingPersonalizedCardData personalizedBetCardData;
        public ShopCardData shopCardData;

        /**
         * Each call makes a new CardData from the current field values, so one builder can produce
         * several snapshots.
         */
        public CardData build() {
            return new CardData(this);
        }
    }

    /**
     * Parses CardData from JSON by dispatching on field name to one sub-parser per card kind. The
     * sub-parsers are created once in the constructor and reused on every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<CardData> {
        private final StandingsCardData.Parser mStandingsCardDataParser;
        private final NotificationCardData.Parser mNotificationCardDataParser;
        private final ShopCardData.Parser mShopCardDataParser;
        private final PlayerStatsCardData.Parser mPlayerStatsCardDataParser;
        private final BettingGenericCardData.Parser mBettingGenericCardDataParser;
        private final EmptyCardData.Parser mEmptyCardDataParser;
        private final HeadToHeadCardData.Parser mHeadToHeadCardDataParser;
        private final LineUpCardData.Parser mLineUpCardDataParser;
        private final BettingOddsFeedCardData.Parser mBettingOddsFeedCardDataParser;
        private final ScoreboardTableCardData.Parser mScoreboardTableCardDataParser;
        private final ReplayCardData.Parser mReplayCardDataParser;
        private final AccountLinkingPromptCardData.Parser mAccountLinkingPromptCardDataParser;
        private final GameLeadersCardData.Parser mGameLeadersCardDataParser;
        private final BettingPersonalizedCardData.Parser mBettingPersonalizedCardDataParser;
        private final ScaledViewPromptCardData.Parser mScaledViewPromptCardDataParser;
        private final ScoreboardCardData.Parser mScoreboardCardDataParser;

        /**
         * Every sub-parser receives the same ObjectMapper that is given to the base class.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStandingsCardDataParser = new StandingsCardData.Parser(objectMapper);
            mNotificationCardDataParser = new NotificationCardData.Parser(objectMapper);
            mShopCardDataParser = new ShopCardData.Parser(objectMapper);
            mPlayerStatsCardDataParser = new PlayerStatsCardData.Parser(objectMapper);
            mBettingGenericCardDataParser = new BettingGenericCardData.Parser(objectMapper);
            mEmptyCardDataParser = new EmptyCardData.Parser(objectMapper);
            mHeadToHeadCardDataParser = new HeadToHeadCardData.Parser(objectMapper);
            mLineUpCardDataParser = new LineUpCardData.Parser(objectMapper);
            mBettingOddsFeedCardDataParser = new BettingOddsFeedCardData.Parser(objectMapper);
            mScoreboardTableCardDataParser = new ScoreboardTableCardData.Parser(objectMapper);
            mReplayCardDataParser = new ReplayCardData.Parser(objectMapper);
            mAccountLinkingPromptCardDataParser = new AccountLinkingPromptCardData.Parser(objectMapper);
            mGameLeadersCardDataParser = new GameLeadersCardData.Parser(objectMapper);
            mBettingPersonalizedCardDataParser = new BettingPersonalizedCardData.Parser(objectMapper);
            mScaledViewPromptCardDataParser = new ScaledViewPromptCardData.Parser(objectMapper);
            mScoreboardCardDataParser = new ScoreboardCardData.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public CardData parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Tree parsing is traced under the "CardData:ParseTree" label, and stream parsing
            // under "CardData:Parse".
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object parseJsonObject = serviceTypesProxy.beginTrace("CardData:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                // Ending the trace in finally closes it even when parseInternal throws, so a
                // failed parse does not leave a trace open.
                serviceTypesProxy.endTrace(parseJsonObject);
            }
        }

        @Override
        @Nonnull
        public CardData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The stream path uses its own trace label, so tree parsing and stream parsing show up
            // separately.
            final Object parseJsonObject = serviceTypesProxy.beginTrace("CardData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(parseJsonObject);
            }
        }

        @Nonnull
        private CardData parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The root is checked with JsonParsingUtils.throwIfNotObject before any field is read,
            // and the "CardData" label is passed along for its error.
            JsonParsingUtils.throwIfNotObject(root, "CardData");
            final Builder r = new Builder();
            // Fields are visited in the order JsonNode.fieldNames() gives them, and each value is
            // fetched with root.get(name). An object with no fields yields a CardData with every
            // slot absent.
            for (final Iterator<String> fieldIterator = root.fieldNames(); fieldIterator.hasNext();) {
                final String currentName = fieldIterator.next();
                final JsonNode currentNode = root.get(currentName);
                try {
                    switch (currentName) {
                        case "empty":
                            // A JSON null sets the slot to null, so it becomes absent without
                            // calling the sub-parser. For {"empty": null, "h2h": {...}}, empty
                            // ends absent and h2h holds whatever mHeadToHeadCardDataParser
                            // returns.
                            r.empty = currentNode.isNull() ? null : mEmptyCardDataParser.parse(currentNode);
                            break;
                        case "playerStats":
                            r.playerStats = currentNode.isNull() ? null : mPlayerStatsCardDataParser.parse(currentNode);
                            break;
                        case "lineup":
                            r.lineup = currentNode.isNull() ? null : mLineUpCardDataParser.parse(currentNode);
                            break;
                        case "popularBets":
                            r.popularBets = currentNode.isNull() ? null : mBettingOddsFeedCardDataParser.parse(currentNode);
                            break;
                        case "bettingGenericCardData":
                            r.bettingGenericCardData = currentNode.isNull() ? null : mBettingGenericCardDataParser.parse(currentNode);
                            break;
                        case "h2h":
                            r.h2h = currentNode.isNull() ? null : mHeadToHeadCardDataParser.parse(currentNode);
                            break;
                        case "gameLeaders":
                            r.gameLeaders = currentNode.isNull() ? null : mGameLeadersCardDataParser.parse(currentNode);
                            break;
                        case "accountLinkingCardData":
                            r.accountLinkingCardData = currentNode.isNull() ? null : mAccountLinkingPromptCardDataParser.parse(currentNode);
                            break;
                        case "scoreboard":
                            r.scoreboard = currentNode.isNull() ? null : mScoreboardCardDataParser.parse(currentNode);
                            break;
                        case "standings":
                            r.standings = currentNode.isNull() ? null : mStandingsCardDataParser.parse(currentNode);
                            break;
                        case "replay":
                            r.replay = currentNode.isNull() ? null : mReplayCardDataParser.parse(currentNode);
                            break;
                        case "scaledViewPromptCardData":
                            r.scaledViewPromptCardData = currentNode.isNull() ? null : mScaledViewPromptCardDataParser.parse(currentNode);
                            break;
                        case "notification":
                            r.notification = currentNode.isNull() ? null : mNotificationCardDataParser.parse(currentNode);
                            break;
                        case "scoreboardTable":
                            r.scoreboardTable = currentNode.isNull() ? null : mScoreboardTableCardDataParser.parse(currentNode);
                            break;
                        case "personalizedBetCardData":
                            r.personalizedBetCardData = currentNode.isNull() ? null : mBettingPersonalizedCardDataParser.parse(currentNode);
                            break;
                        case "shopCardData":
                            r.shopCardData = currentNode.isNull() ? null : mShopCardDataParser.parse(currentNode);
                            break;
                        // Field names outside the sixteen known ones are ignored. The tree is
                        // already fully built, so nothing needs to be skipped here.
                        default:
                            break;
                    }
                } catch (final JsonContractException jpe) {
                    ServiceTypesProxy.getInstance().exception(jpe, String.format("%s failed to parse when parsing CardData so we may drop this from the response (if field was required). Will try to continue parsing.", currentName));
                }
            }
            // Whatever slots were filled become the result. A failed or missing field simply stays
            // absent.
            return r.build();
        }

        @Nonnull
        private CardData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            // Create a builder for this data structure
            final Builder r = new Builder();

            // Verify we are at the start of an object
            final JsonToken startToken = parser.getCurrentToken();
            // Streaming parsing expects the caller to have positioned the parser on the
            // START_OBJECT of the card. Any other current token is handed to
            // JsonValidator.checkEqual together with the parser.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, startToken, parser);

            // Walk through the open object until we get to its matching close
            while (true) {
                // Each pass reads exactly one token, and the value tokens are consumed further
                // down by the sub-parsers or by skipChildren.
                JsonToken token = parser.nextToken();
                // The loop stops at the first token that JsonValidator.isInsideObject rejects,
                // which marks the end of the CardData object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Only field names matter here; each one is immediately followed by its value.
                if (token != JsonToken.FIELD_NAME) {
                    // Any token that is not a field name is stepped over one at a time until the
                    // next field name or the end of the object.
                    continue;
                }

                // Read the value corresponding to the field whose name we just read.
                final String currentName = parser.getCurrentName();

                // Moves from the field name onto its value, so the sub-parsers and skipChildren
                // below start at the value's first token.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        case "empty":
                            // VALUE_NULL leaves the slot null without calling the sub-parser.
                            // Otherwise the sub-parser reads from the current value token. If a
                            // name appears twice in the stream, the later value overwrites the
                            // earlier one.
                            r.empty = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mEmptyCardDataParser.parse(parser);
                            break;
                        case "playerStats":
                            r.playerStats = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mPlayerStatsCardDataParser.parse(parser);
                            break;
                        case "lineup":
                            r.lineup = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mLineUpCardDataParser.parse(parser);
                            break;
                        case "popularBets":
                            r.popularBets = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mBettingOddsFeedCardDataParser.parse(parser);
                            break;
                        case "bettingGenericCardData":
                            r.bettingGenericCardData = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mBettingGenericCardDataParser.parse(parser);
                            break;
                        case "h2h":
                            r.h2h = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mHeadToHeadCardDataParser.parse(parser);
                            break;
                        case "gameLeaders":
                            r.gameLeaders = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mGameLeadersCardDataParser.parse(parser);
                            break;
                        case "accountLinkingCardData":
                            r.accountLinkingCardData = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mAccountLinkingPromptCardDataParser.parse(parser);
                            break;
                        case "scoreboard":
                            r.scoreboard = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mScoreboardCardDataParser.parse(parser);
                            break;
                        case "standings":
                            r.standings = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mStandingsCardDataParser.parse(parser);
                            break;
                        case "replay":
                            r.replay = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mReplayCardDataParser.parse(parser);
                            break;
                        case "scaledViewPromptCardData":
                            r.scaledViewPromptCardData = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mScaledViewPromptCardDataParser.parse(parser);
                            break;
                        case "notification":
                            r.notification = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mNotificationCardDataParser.parse(parser);
                            break;
                        case "scoreboardTable":
                            r.scoreboardTable = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mScoreboardTableCardDataParser.parse(parser);
                            break;
                        case "personalizedBetCardData":
                            r.personalizedBetCardData = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mBettingPersonalizedCardDataParser.parse(parser);
                            break;
                        case "shopCardData":
                            r.shopCardData = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mShopCardDataParser.parse(parser);
                            break;
                        default:
                            // For an unknown field, Jackson's skipChildren jumps to the matching
                            // end token when the value is an object or array and does nothing for
                            // a scalar. For example, "foo": [1, [2]] is skipped as a whole and
                            // "foo": 3 needs no skip, so in both cases the next token read is the
                            // following field name.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jpe) {
                    // After a contract failure, skipChildren moves to the matching close only if
                    // the parser sits on a START_OBJECT or START_ARRAY, and otherwise does
                    // nothing. The failure is then reported under the field name and the loop
                    // continues from where the parser now stands.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jpe, String.format("%s failed to parse when parsing CardData so we may drop this from the response (if field was required). Will try to continue parsing.", currentName));
                }
            }
            // Builds from whatever slots were filled before the object ended. Streamed JSON nulls,
            // unknown names and failed fields all leave their slots absent.
            return r.build();
        }
    }
}
