/*
 * Models one card-content entry as 27 slots, each holding a different kind of card line, header,
 * legend, grid or betting widget, and parses it from JSON. Callers fill the public fields of
 * Builder and call build(), which wraps each slot in an Optional, so an unset slot reads as absent
 * and never as null. Parser builds an instance from either a JsonNode tree or a streaming
 * JsonParser, hands each recognised key to the child parser made for that slot's type, and fills
 * the same Builder. A failed field is logged and skipped rather than failing the whole object, so
 * a result can have fewer present slots than the input had keys.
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
 * Immutable value object; every slot is final and is set once in the constructor from a Builder.
 * Nothing here checks how many slots are present, so zero, one or all 27 can be present at once.
 */
public class CardContentData {

    /**
     * Each slot below is absent when its JSON key was missing, was explicit null, or failed to
     * parse; callers must check isPresent() before get().
     */
    public final Optional<HeadToHeadLine> h2hLine;
    public final Optional<ScoreboardColumnLine> scoreboardColumnLine;
    public final Optional<StandingsHeaderLine> standingsHeader;
    public final Optional<BettingOddsFeedMultiSidedCardLine> popularBetMultiSidedLine;
    public final Optional<BettingPersonalizedCardProgressBar> personalizedProgressBar;
    public final Optional<LineupLine> lineupLine;
    public final Optional<StandingsLegend> standingsLegend;
    public final Optional<BettingOddsFeedCardContentOddsTile> popularBetOddsTile;
    public final Optional<PlayerStatsLine> playerStatsLine;
    public final Optional<BettingOddsFeedTeamTwoSidedCardContentScoreBug> popularBetScoreBug;
    public final Optional<BettingPersonalizedCardStatus> personalizedStatus;
    public final Optional<BettingOddsFeedCardColorGauge> popularBetColorGauge;
    public final Optional<ShopGrid> shopGrid;
    public final Optional<ScoreboardLine> scoreboardLine;
    public final Optional<StandingsSolidLine> standingsSolidLine;
    public final Optional<SolidLineSeparator> solidLineSeparator;
    public final Optional<StandingsDashedLine> standingsDashedLine;
    public final Optional<SingleLabelHeader> singleLabelHeader;
    public final Optional<StandingsLine> standingsLine;
    public final Optional<CardLegend> cardLegend;
    public final Optional<PlayerStatsHeaderLine> playerStatsHeader;
    public final Optional<BettingPersonalizedCardScoreBug> personalizedScoreBug;
    public final Optional<HeadToHeadHeader> h2hHeader;
    public final Optional<CardContentDataGroups> cardContentDataGroups;
    public final Optional<GameLeadersLine> gameLeadersLine;
    public final Optional<ScoreboardRowHeader> scoreboardRowHeader;
    public final Optional<LineupHeader> lineupHeader;

    /**
     * Private, so Builder.build() is the only way to create an instance. Each builder field is
     * read exactly once here, so later changes to the builder do not affect this object.
     */
    private CardContentData(@Nonnull final Builder builder) {
        // fromNullable turns a null builder field into Optional.absent(), so a slot the parser
        // never reached and one given as JSON null both end up absent.
        h2hLine = Optional.fromNullable(builder.h2hLine);
        scoreboardColumnLine = Optional.fromNullable(builder.scoreboardColumnLine);
        standingsHeader = Optional.fromNullable(builder.standingsHeader);
        popularBetMultiSidedLine = Optional.fromNullable(builder.popularBetMultiSidedLine);
        personalizedProgressBar = Optional.fromNullable(builder.personalizedProgressBar);
        lineupLine = Optional.fromNullable(builder.lineupLine);
        standingsLegend = Optional.fromNullable(builder.standingsLegend);
        popularBetOddsTile = Optional.fromNullable(builder.popularBetOddsTile);
        playerStatsLine = Optional.fromNullable(builder.playerStatsLine);
        popularBetScoreBug = Optional.fromNullable(builder.popularBetScoreBug);
        personalizedStatus = Optional.fromNullable(builder.personalizedStatus);
        popularBetColorGauge = Optional.fromNullable(builder.popularBetColorGauge);
        shopGrid = Optional.fromNullable(builder.shopGrid);
        scoreboardLine = Optional.fromNullable(builder.scoreboardLine);
        standingsSolidLine = Optional.fromNullable(builder.standingsSolidLine);
        solidLineSeparator = Optional.fromNullable(builder.solidLineSeparator);
        standingsDashedLine = Optional.fromNullable(builder.standingsDashedLine);
        singleLabelHeader = Optional.fromNullable(builder.singleLabelHeader);
        standingsLine = Optional.fromNullable(builder.standingsLine);
        cardLegend = Optional.fromNullable(builder.cardLegend);
        playerStatsHeader = Optional.fromNullable(builder.playerStatsHeader);
        personalizedScoreBug = Optional.fromNullable(builder.personalizedScoreBug);
        h2hHeader = Optional.fromNullable(builder.h2hHeader);
        cardContentDataGroups = Optional.fromNullable(builder.cardContentDataGroups);
        gameLeadersLine = Optional.fromNullable(builder.gameLeadersLine);
        scoreboardRowHeader = Optional.fromNullable(builder.scoreboardRowHeader);
        lineupHeader = Optional.fromNullable(builder.lineupHeader);
    }

    /**
     * Value equality over all 27 slots, compared by their Optional wrappers.
     */
    @Override
    public boolean equals(Object obj) {
        // Identity shortcut avoids the 27 comparisons when an object is compared to itself.
        if (obj == this) return true;
        // instanceof also returns false for null, so equals(null) is false without a separate
        // check.
        if (!(obj instanceof CardContentData)) return false;
        final @Nonnull CardContentData rhs = (CardContentData) obj;
        // Objects.equal on two Optionals is true when both are absent or both hold equal values.
        // For example, two instances with only shopGrid present are equal exactly when their
        // ShopGrid values are equal. A new slot must be added here, in hashCode and in toString,
        // or two objects differing only in that slot would compare equal.
        return  Objects.equal(h2hLine, rhs.h2hLine) &&
                Objects.equal(scoreboardColumnLine, rhs.scoreboardColumnLine) &&
                Objects.equal(standingsHeader, rhs.standingsHeader) &&
                Objects.equal(popularBetMultiSidedLine, rhs.popularBetMultiSidedLine) &&
                Objects.equal(personalizedProgressBar, rhs.personalizedProgressBar) &&
                Objects.equal(lineupLine, rhs.lineupLine) &&
                Objects.equal(standingsLegend, rhs.standingsLegend) &&
                Objects.equal(popularBetOddsTile, rhs.popularBetOddsTile) &&
                Objects.equal(playerStatsLine, rhs.playerStatsLine) &&
                Objects.equal(popularBetScoreBug, rhs.popularBetScoreBug) &&
                Objects.equal(personalizedStatus, rhs.personalizedStatus) &&
                Objects.equal(popularBetColorGauge, rhs.popularBetColorGauge) &&
                Objects.equal(shopGrid, rhs.shopGrid) &&
                Objects.equal(scoreboardLine, rhs.scoreboardLine) &&
                Objects.equal(standingsSolidLine, rhs.standingsSolidLine) &&
                Objects.equal(solidLineSeparator, rhs.solidLineSeparator) &&
                Objects.equal(standingsDashedLine, rhs.standingsDashedLine) &&
                Objects.equal(singleLabelHeader, rhs.singleLabelHeader) &&
                Objects.equal(standingsLine, rhs.standingsLine) &&
                Objects.equal(cardLegend, rhs.cardLegend) &&
                Objects.equal(playerStatsHeader, rhs.playerStatsHeader) &&
                Objects.equal(personalizedScoreBug, rhs.personalizedScoreBug) &&
                Objects.equal(h2hHeader, rhs.h2hHeader) &&
                Objects.equal(cardContentDataGroups, rhs.cardContentDataGroups) &&
                Objects.equal(gameLeadersLine, rhs.gameLeadersLine) &&
                Objects.equal(scoreboardRowHeader, rhs.scoreboardRowHeader) &&
                Objects.equal(lineupHeader, rhs.lineupHeader);
    }

    /**
     * Hash over the same 27 slots used by equals, which keeps equal objects producing equal
     * hashes.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode combines its arguments in order, so the order here fixes the result; it
        // need not match the field order but must list every slot that equals compares.
        return Objects.hashCode(
                h2hLine, scoreboardColumnLine, standingsHeader, popularBetMultiSidedLine, personalizedProgressBar, lineupLine,
                standingsLegend, popularBetOddsTile, playerStatsLine, popularBetScoreBug, personalizedStatus, popularBetColorGauge, shopGrid,
                scoreboardLine, standingsSolidLine, solidLineSeparator, standingsDashedLine, singleLabelHeader, standingsLine,
                cardLegend, playerStatsHeader, personalizedScoreBug, h2hHeader, cardContentDataGroups, gameLeadersLine,
                scoreboardRowHeader, lineupHeader);
    }

    /**
     * Debug text listing every slot by name, including absent ones, so a dump shows which card
     * parts were missing.
     */
    @Override
    public String toString() {
        // Labels are written by hand and must match the field names for logs to be readable after
        // a rename.
        return MoreObjects.toStringHelper(this)
                .add("h2hLine", h2hLine)
                .add("scoreboardColumnLine", scoreboardColumnLine)
                .add("standingsHeader", standingsHeader)
                .add("popularBetMultiSidedLine", popularBetMultiSidedLine)
                .add("personalizedProgressBar", personalizedProgressBar)
                .add("lineupLine", lineupLine)
                .add("standingsLegend", standingsLegend)
                .add("popularBetOddsTile", popularBetOddsTile)
                .add("playerStatsLine", playerStatsLine)
                .add("popularBetScoreBug", popularBetScoreBug)
                .add("personalizedStatus", personalizedStatus)
                .add("popularBetColorGauge", popularBetColorGauge)
                .add("shopGrid", shopGrid)
                .add("scoreboardLine", scoreboardLine)
                .add("standingsSolidLine", standingsSolidLine)
                .add("solidLineSeparator", solidLineSeparator)
                .add("standingsDashedLine", standingsDashedLine)
                .add("singleLabelHeader", singleLabelHeader)
                .add("standingsLine", standingsLine)
                .add("cardLegend", cardLegend)
                .add("playerStatsHeader", playerStatsHeader)
                .add("personalizedScoreBug", personalizedScoreBug)
                .add("h2hHeader", h2hHeader)
                .add("cardContentDataGroups", cardContentDataGroups)
                .add("gameLeadersLine", gameLeadersLine)
                .add("scoreboardRowHeader", scoreboardRowHeader)
                .add("lineupHeader", lineupHeader)
                .toString();
    }

    /**
     * Mutable holder filled by the Parser, one public nullable field per slot; null means "not
     * set". Assigning a field twice keeps the last value, which is how a repeated JSON key behaves
     * in the streaming path. Not thread-safe.
     */
    public static class Builder {
        /**
         * Each builder field has the same name as its slot in CardContentData and is copied into
         * it by the constructor.
         */
        public HeadToHeadLine h2hLine;
        public ScoreboardColumnLine scoreboardColumnLine;
        public StandingsHeaderLine standingsHeader;
        public BettingOddsFeedMultiSidedCardLine popularBetMultiSidedLine;
        public BettingPersonalizedCardProgressBar personalizedProgressBar;
        public LineupLine lineupLine;
        public StandingsLegend standingsLegend;
        public BettingOddsFeedCardContentOddsTile popularBetOddsTile;
        public PlayerStatsLine playerStatsLine;
        public BettingOddsFeedTeamTwoSidedCardContentScoreBug popularBetScoreBug;
        public BettingPersonalizedCardStatus personalizedStatus;
        public BettingOddsFeedCardColorGauge popularBetColorGauge;
        public ShopGrid shopGrid;
        public ScoreboardLine scoreboardLine;
        public StandingsSolidLine standingsSolidLine;
        public SolidLineSeparator solidLineSeparator;
        public StandingsDashedLine standingsDashedLine;
        public SingleLabelHeader singleLabelHeader;
        public StandingsLine standingsLine;
        public CardLegend cardLegend;
        public PlayerStatsHeaderLine playerStatsHeader;
        public BettingPersonalizedCardScoreBug personalizedScoreBug;
        public HeadToHeadHeader h2hHeader;
        public CardContentDataGroups cardContentDataGroups;
        public GameLeadersLine gameLeadersLine;
        public ScoreboardRowHeader scoreboardRowHeader;
        public LineupHeader lineupHeader;

        /**
         * Creates a new immutable instance on each call; the builder can be reused, but its values
         * carry over into later builds unless reset.
         */
        public CardContentData build() {
            return new CardContentData(this);
        }
    }

    /**
     * Turns JSON into CardContentData in one of two modes, tree or streaming; both share the same
     * builder and the same child parsers, and both skip keys they do not know.
     */
    public static class Parser extends JacksonJsonParserBase<CardContentData> {
        /**
         * Creates one child parser per slot type up front, all sharing the given ObjectMapper, so
         * each parse call reuses them instead of building new ones. The constructor must assign
         * every final field below or the class will not compile.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Assignments here are not in field order; their order does not matter because no
            // child parser depends on another.
            mScoreboardLineParser = new ScoreboardLine.Parser(objectMapper);
            mHeadToHeadHeaderParser = new HeadToHeadHeader.Parser(objectMapper);
            mBettingOddsFeedCardContentOddsTileParser = new BettingOddsFeedCardContentOddsTile.Parser(objectMapper);
            mHeadToHeadLineParser = new HeadToHeadLine.Parser(objectMapper);
            mStandingsLineParser = new StandingsLine.Parser(objectMapper);
            mStandingsHeaderLineParser = new StandingsHeaderLine.Parser(objectMapper);
            mSolidLineSeparatorParser = new SolidLineSeparator.Parser(objectMapper);
            mStandingsSolidLineParser = new StandingsSolidLine.Parser(objectMapper);
            mStandingsDashedLineParser = new StandingsDashedLine.Parser(objectMapper);
            mGameLeadersLineParser = new GameLeadersLine.Parser(objectMapper);
            mBettingOddsFeedMultiSidedCardLineParser = new BettingOddsFeedMultiSidedCardLine.Parser(objectMapper);
            mBettingPersonalizedCardStatusParser = new BettingPersonalizedCardStatus.Parser(objectMapper);
            mPlayerStatsLineParser = new PlayerStatsLine.Parser(objectMapper);
            mLineupHeaderParser = new LineupHeader.Parser(objectMapper);
            mBettingOddsFeedTeamTwoSidedCardContentScoreBugParser = new BettingOddsFeedTeamTwoSidedCardContentScoreBug.Parser(objectMapper);
            mShopGridParser = new ShopGrid.Parser(objectMapper);
            mBettingPersonalizedCardScoreBugParser = new BettingPersonalizedCardScoreBug.Parser(objectMapper);
            mStandingsLegendParser = new StandingsLegend.Parser(objectMapper);
            mScoreboardRowHeaderParser = new ScoreboardRowHeader.Parser(objectMapper);
            mBettingPersonalizedCardProgressBarParser = new BettingPersonalizedCardProgressBar.Parser(objectMapper);
            mCardLegendParser = new CardLegend.Parser(objectMapper);
            mLineupLineParser = new LineupLine.Parser(objectMapper);
            mCardContentDataGroupsParser = new CardContentDataGroups.Parser(objectMapper);
            mBettingOddsFeedCardColorGaugeParser = new BettingOddsFeedCardColorGauge.Parser(objectMapper);
            mSingleLabelHeaderParser = new SingleLabelHeader.Parser(objectMapper);
            mPlayerStatsHeaderLineParser = new PlayerStatsHeaderLine.Parser(objectMapper);
            mScoreboardColumnLineParser = new ScoreboardColumnLine.Parser(objectMapper);
        }

        /**
         * Tree-mode entry point: brackets the real work in a named trace so time spent parsing a
         * JsonNode can be measured apart from streaming parses.
         */
        @Override
        @Nonnull
        public CardContentData parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace token from beginTrace must be handed back to endTrace; the finally block
            // does this even when parsing throws IOException or JsonContractException.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("CardContentData:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Runs on both normal return and exception, so a trace is never left open.
                proxy.endTrace(token);
            }
        }

        /**
         * Streaming entry point; same tracing pattern as the tree variant but under its own trace
         * name. The parser must already be on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public CardContentData parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // A different label from the tree path lets the two modes be told apart in trace
            // output.
            final Object token = proxy.beginTrace("CardContentData:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(token);
            }
        }

        /**
         * Walks the fields of an already-built JSON object in document order and fills the
         * builder. An empty object yields an instance with all 27 slots absent.
         */
        @Nonnull
        private CardContentData parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any work; this throws instead of being caught by
            // the per-field handler below, so the whole parse fails.
            JsonParsingUtils.throwIfNotObject(node, "CardContentData");
            final @Nonnull CardContentData.Builder builder = new CardContentData.Builder();
            // Only keys present in the node are visited; slots with no key stay null in the
            // builder and become absent.
            final @Nonnull Iterator<String> keys = node.fieldNames();
            while (keys.hasNext()) {
                final @Nonnull String key = keys.next();
                // get never returns null here because the key came from the node's own field
                // names; a JSON null value shows up as a NullNode, checked with isNull() below.
                final @Nonnull JsonNode v = node.get(key);
                try {
                    // This switch has no default case: unknown keys are simply passed over, which
                    // is safe in tree mode because no stream position needs to be advanced.
                    switch (key) {
                        case "h2hLine":
                            // Every case follows the same rule: explicit JSON null leaves the slot
                            // null (absent), any other value is handed to that slot's child
                            // parser. For example, {"h2hLine": null, "shopGrid": {}} gives absent
                            // h2hLine and a present shopGrid built from the empty object.
                            builder.h2hLine = v.isNull() ? null : mHeadToHeadLineParser.parse(v);
                            break;
                        case "scoreboardColumnLine":
                            builder.scoreboardColumnLine = v.isNull() ? null : mScoreboardColumnLineParser.parse(v);
                            break;
                        case "standingsHeader":
                            builder.standingsHeader = v.isNull() ? null : mStandingsHeaderLineParser.parse(v);
                            break;
                        case "popularBetMultiSidedLine":
                            builder.popularBetMultiSidedLine = v.isNull() ? null : mBettingOddsFeedMultiSidedCardLineParser.parse(v);
                            break;
                        case "personalizedProgressBar":
                            builder.personalizedProgressBar = v.isNull() ? null : mBettingPersonalizedCardProgressBarParser.parse(v);
                            break;
                        case "lineupLine":
                            builder.lineupLine = v.isNull() ? null : mLineupLineParser.parse(v);
                            break;
                        case "standingsLegend":
                            builder.standingsLegend = v.isNull() ? null : mStandingsLegendParser.parse(v);
                            break;
                        case "popularBetOddsTile":
                            builder.popularBetOddsTile = v.isNull() ? null : mBettingOddsFeedCardContentOddsTileParser.parse(v);
                            break;
                        case "playerStatsLine":
                            builder.playerStatsLine = v.isNull() ? null : mPlayerStatsLineParser.parse(v);
                            break;
                        case "popularBetScoreBug":
                            builder.popularBetScoreBug = v.isNull() ? null : mBettingOddsFeedTeamTwoSidedCardContentScoreBugParser.parse(v);
                            break;
                        case "personalizedStatus":
                            builder.personalizedStatus = v.isNull() ? null : mBettingPersonalizedCardStatusParser.parse(v);
                            break;
                        case "popularBetColorGauge":
                            builder.popularBetColorGauge = v.isNull() ? null : mBettingOddsFeedCardColorGaugeParser.parse(v);
                            break;
                        case "shopGrid":
                            builder.shopGrid = v.isNull() ? null : mShopGridParser.parse(v);
                            break;
                        case "scoreboardLine":
                            builder.scoreboardLine = v.isNull() ? null : mScoreboardLineParser.parse(v);
                            break;
                        case "standingsSolidLine":
                            builder.standingsSolidLine = v.isNull() ? null : mStandingsSolidLineParser.parse(v);
                            break;
                        case "solidLineSeparator":
                            builder.solidLineSeparator = v.isNull() ? null : mSolidLineSeparatorParser.parse(v);
                            break;
                        case "standingsDashedLine":
                            builder.standingsDashedLine = v.isNull() ? null : mStandingsDashedLineParser.parse(v);
                            break;
                        case "singleLabelHeader":
                            builder.singleLabelHeader = v.isNull() ? null : mSingleLabelHeaderParser.parse(v);
                            break;
                        case "standingsLine":
                            builder.standingsLine = v.isNull() ? null : mStandingsLineParser.parse(v);
                            break;
                        case "cardLegend":
                            builder.cardLegend = v.isNull() ? null : mCardLegendParser.parse(v);
                            break;
                        case "playerStatsHeader":
                            builder.playerStatsHeader = v.isNull() ? null : mPlayerStatsHeaderLineParser.parse(v);
                            break;
                        case "personalizedScoreBug":
                            builder.personalizedScoreBug = v.isNull() ? null : mBettingPersonalizedCardScoreBugParser.parse(v);
                            break;
                        case "h2hHeader":
                            builder.h2hHeader = v.isNull() ? null : mHeadToHeadHeaderParser.parse(v);
                            break;
                        case "cardContentDataGroups":
                            builder.cardContentDataGroups = v.isNull() ? null : mCardContentDataGroupsParser.parse(v);
                            break;
                        case "gameLeadersLine":
                            builder.gameLeadersLine = v.isNull() ? null : mGameLeadersLineParser.parse(v);
                            break;
                        case "scoreboardRowHeader":
                            builder.scoreboardRowHeader = v.isNull() ? null : mScoreboardRowHeaderParser.parse(v);
                            break;
                        case "lineupHeader":
                            builder.lineupHeader = v.isNull() ? null : mLineupHeaderParser.parse(v);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, per field: the bad key is reported
                    // through the proxy and the loop goes on, leaving that slot as it was
                    // (normally null, so absent). An IOException is not caught and ends the whole
                    // parse.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing CardContentData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds from whatever fields parsed successfully; a partly failed object still
            // produces an instance.
            return builder.build();
        }

        /**
         * Streaming variant: reads tokens directly from the parser, keeping the same per-key
         * mapping and error handling as the tree path but taking care to keep the stream position
         * correct.
         */
        @Nonnull
        private CardContentData parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            // The key is declared outside the loop so it can be reused on each iteration,
            // including in the catch block's message.
            final @Nonnull CardContentData.Builder builder = new CardContentData.Builder();
            @Nonnull String key;
            // Requires the caller to have positioned the parser on START_OBJECT; any other token
            // fails the whole parse before reading fields.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            // Each pass moves one token forward; the loop stops when isInsideObject reports the
            // object's end token.
            while (JsonValidator.isInsideObject(p.nextToken())) {
                // Only field names start a key/value pair; other tokens seen at this level are
                // passed over.
                if (p.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                // Reads the name while the parser is still on the FIELD_NAME token, before moving
                // to the value.
                key = p.getCurrentName();
                // Moves onto the first token of the value, so the child parser or skipChildren
                // starts at the value itself.
                p.nextToken();
                // The value's first token decides the null check; a VALUE_NULL token needs no
                // further consumption, because it is a single token.
                final @Nonnull JsonToken childToken = p.getCurrentToken();
                try {
                    // Unlike the tree path, this switch needs a default, because an unknown value
                    // still has to be consumed from the stream.
                    switch (key) {
                        case "h2hLine":
                            // Each case hands the parser, positioned on the value's first token,
                            // to that slot's child parser, or stores null for an explicit JSON
                            // null. A key repeated in the input is parsed again and the later
                            // value replaces the earlier one in the builder.
                            builder.h2hLine = childToken == JsonToken.VALUE_NULL ? null : mHeadToHeadLineParser.parse(p);
                            break;
                        case "scoreboardColumnLine":
                            builder.scoreboardColumnLine = childToken == JsonToken.VALUE_NULL ? null : mScoreboardColumnLineParser.parse(p);
                            break;
                        case "standingsHeader":
                            builder.standingsHeader = childToken == JsonToken.VALUE_NULL ? null : mStandingsHeaderLineParser.parse(p);
                            break;
                        case "popularBetMultiSidedLine":
                            builder.popularBetMultiSidedLine = childToken == JsonToken.VALUE_NULL ? null : mBettingOddsFeedMultiSidedCardLineParser.parse(p);
                            break;
                        case "personalizedProgressBar":
                            builder.personalizedProgressBar = childToken == JsonToken.VALUE_NULL ? null : mBettingPersonalizedCardProgressBarParser.parse(p);
                            break;
                        case "lineupLine":
                            builder.lineupLine = childToken == JsonToken.VALUE_NULL ? null : mLineupLineParser.parse(p);
                            break;
                        case "standingsLegend":
                            builder.standingsLegend = childToken == JsonToken.VALUE_NULL ? null : mStandingsLegendParser.parse(p);
                            break;
                        case "popularBetOddsTile":
                            builder.popularBetOddsTile = childToken == JsonToken.VALUE_NULL ? null : mBettingOddsFeedCardContentOddsTileParser.parse(p);
                            break;
                        case "playerStatsLine":
                            builder.playerStatsLine = childToken == JsonToken.VALUE_NULL ? null : mPlayerStatsLineParser.parse(p);
                            break;
                        case "popularBetScoreBug":
                            builder.popularBetScoreBug = childToken == JsonToken.VALUE_NULL ? null : mBettingOddsFeedTeamTwoSidedCardContentScoreBugParser.parse(p);
                            break;
                        case "personalizedStatus":
                            builder.personalizedStatus = childToken == JsonToken.VALUE_NULL ? null : mBettingPersonalizedCardStatusParser.parse(p);
                            break;
                        case "popularBetColorGauge":
                            builder.popularBetColorGauge = childToken == JsonToken.VALUE_NULL ? null : mBettingOddsFeedCardColorGaugeParser.parse(p);
                            break;
                        case "shopGrid":
                            builder.shopGrid = childToken == JsonToken.VALUE_NULL ? null : mShopGridParser.parse(p);
                            break;
                        case "scoreboardLine":
                            builder.scoreboardLine = childToken == JsonToken.VALUE_NULL ? null : mScoreboardLineParser.parse(p);
                            break;
                        case "standingsSolidLine":
                            builder.standingsSolidLine = childToken == JsonToken.VALUE_NULL ? null : mStandingsSolidLineParser.parse(p);
                            break;
                        case "solidLineSeparator":
                            builder.solidLineSeparator = childToken == JsonToken.VALUE_NULL ? null : mSolidLineSeparatorParser.parse(p);
                            break;
                        case "standingsDashedLine":
                            builder.standingsDashedLine = childToken == JsonToken.VALUE_NULL ? null : mStandingsDashedLineParser.parse(p);
                            break;
                        case "singleLabelHeader":
                            builder.singleLabelHeader = childToken == JsonToken.VALUE_NULL ? null : mSingleLabelHeaderParser.parse(p);
                            break;
                        case "standingsLine":
                            builder.standingsLine = childToken == JsonToken.VALUE_NULL ? null : mStandingsLineParser.parse(p);
                            break;
                        case "cardLegend":
                            builder.cardLegend = childToken == JsonToken.VALUE_NULL ? null : mCardLegendParser.parse(p);
                            break;
                        case "playerStatsHeader":
                            builder.playerStatsHeader = childToken == JsonToken.VALUE_NULL ? null : mPlayerStatsHeaderLineParser.parse(p);
                            break;
                        case "personalizedScoreBug":
                            builder.personalizedScoreBug = childToken == JsonToken.VALUE_NULL ? null : mBettingPersonalizedCardScoreBugParser.parse(p);
                            break;
                        case "h2hHeader":
                            builder.h2hHeader = childToken == JsonToken.VALUE_NULL ? null : mHeadToHeadHeaderParser.parse(p);
                            break;
                        case "cardContentDataGroups":
                            builder.cardContentDataGroups = childToken == JsonToken.VALUE_NULL ? null : mCardContentDataGroupsParser.parse(p);
                            break;
                        case "gameLeadersLine":
                            builder.gameLeadersLine = childToken == JsonToken.VALUE_NULL ? null : mGameLeadersLineParser.parse(p);
                            break;
                        case "scoreboardRowHeader":
                            builder.scoreboardRowHeader = childToken == JsonToken.VALUE_NULL ? null : mScoreboardRowHeaderParser.parse(p);
                            break;
                        case "lineupHeader":
                            builder.lineupHeader = childToken == JsonToken.VALUE_NULL ? null : mLineupHeaderParser.parse(p);
                            break;
                        default:
                            // Skips an unknown object or array up to its matching end token, so
                            // the next nextToken() lands on the following field name or the
                            // closing brace. For a scalar such as "extra": 5, skipChildren does
                            // nothing and the value is left behind by the loop's next step.
                            p.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Same recovery as the tree path: the failing key is reported and parsing goes
                    // on with the next token.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing CardContentData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns the instance built from every field that parsed; keys that failed, were null
            // or never appeared are absent.
            return builder.build();
        }
        /**
         * Child parsers, one per slot type, created in the constructor and shared by both parse
         * modes; each is used only for the key(s) mapped to its type in the switches above.
         */
        private final @Nonnull ScoreboardLine.Parser mScoreboardLineParser;
        private final @Nonnull HeadToHeadHeader.Parser mHeadToHeadHeaderParser;
        private final @Nonnull BettingOddsFeedCardContentOddsTile.Parser mBettingOddsFeedCardContentOddsTileParser;
        private final @Nonnull HeadToHeadLine.Parser mHeadToHeadLineParser;
        private final @Nonnull StandingsLine.Parser mStandingsLineParser;
        private final @Nonnull StandingsHeaderLine.Parser mStandingsHeaderLineParser;
        private final @Nonnull SolidLineSeparator.Parser mSolidLineSeparatorParser;
        private final @Nonnull StandingsSolidLine.Parser mStandingsSolidLineParser;
        private final @Nonnull StandingsDashedLine.Parser mStandingsDashedLineParser;
        private final @Nonnull GameLeadersLine.Parser mGameLeadersLineParser;
        private final @Nonnull BettingOddsFeedMultiSidedCardLine.Parser mBettingOddsFeedMultiSidedCardLineParser;
        private final @Nonnull BettingPersonalizedCardStatus.Parser mBettingPersonalizedCardStatusParser;
        private final @Nonnull PlayerStatsLine.Parser mPlayerStatsLineParser;
        private final @Nonnull LineupHeader.Parser mLineupHeaderParser;
        private final @Nonnull BettingOddsFeedTeamTwoSidedCardContentScoreBug.Parser mBettingOddsFeedTeamTwoSidedCardContentScoreBugParser;
        private final @Nonnull ShopGrid.Parser mShopGridParser;
        private final @Nonnull BettingPersonalizedCardScoreBug.Parser mBettingPersonalizedCardScoreBugParser;
        private final @Nonnull StandingsLegend.Parser mStandingsLegendParser;
        private final @Nonnull ScoreboardRowHeader.Parser mScoreboardRowHeaderParser;
        private final @Nonnull BettingPersonalizedCardProgressBar.Parser mBettingPersonalizedCardProgressBarParser;
        private final @Nonnull CardLegend.Parser mCardLegendParser;
        private final @Nonnull LineupLine.Parser mLineupLineParser;
        private final @Nonnull CardContentDataGroups.Parser mCardContentDataGroupsParser;
        private final @Nonnull BettingOddsFeedCardColorGauge.Parser mBettingOddsFeedCardColorGaugeParser;
        private final @Nonnull SingleLabelHeader.Parser mSingleLabelHeaderParser;
        private final @Nonnull PlayerStatsHeaderLine.Parser mPlayerStatsHeaderLineParser;
        private final @Nonnull ScoreboardColumnLine.Parser mScoreboardColumnLineParser;
    }
}
