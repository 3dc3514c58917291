/*
 * Models a betting-odds feed card as a holder of up to five card variants, each kept as an
 * Optional, and turns JSON into it either from an already-read JsonNode tree or from a streaming
 * JsonParser. Both parse paths fill a mutable Builder field by field, hand each known key to a
 * nested parser for that variant, and finish with build(), which wraps each builder slot with
 * Optional.fromNullable. No code requires exactly one variant, so a result can carry none, one or
 * several. A variant whose nested parse throws JsonContractException is reported through
 * ServiceTypesProxy and left unset, while the remaining keys are still read.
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
import javax.annotation.Nullable;

/**
 * The five public fields are final and set only by the private constructor, so they cannot be
 * reassigned after build(). equals, hashCode and toString all cover the same five fields.
 */
public class BettingOddsFeedCardData {

    /**
     * This is absent when the JSON key was missing, was an explicit null, or its nested parse
     * failed. The same holds for the four fields below.
     */
    public final Optional<BettingOddsFeedBehindLiveCardData> behindLive;
    public final Optional<BettingOddsFeedPromoCardData> promo;
    public final Optional<BettingOddsFeedMultiSidedCardData> multiSided;
    public final Optional<BettingOddsFeedTeamTwoSidedCardData> teamTwoSided;
    public final Optional<BettingOddsFeedPlayerPropCardData> playerProp;

    // Private create for Builder and Parser
    private BettingOddsFeedCardData(@Nonnull final Builder builder) {
        // fromNullable turns a builder slot left null into Optional.absent(), so callers never see
        // null in these fields.
        behindLive = Optional.fromNullable(builder.behindLive);
        promo = Optional.fromNullable(builder.promo);
        multiSided = Optional.fromNullable(builder.multiSided);
        teamTwoSided = Optional.fromNullable(builder.teamTwoSided);
        playerProp = Optional.fromNullable(builder.playerProp);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BettingOddsFeedCardData)) {
            return false;
        }
        final BettingOddsFeedCardData that = (BettingOddsFeedCardData)obj;
        // Optional equality compares the wrapped values, so cards built by separate parses are
        // equal when their variants are equal. Two absent slots also match.
        return Objects.equal(this.behindLive, that.behindLive)
            && Objects.equal(this.promo, that.promo)
            && Objects.equal(this.multiSided, that.multiSided)
            && Objects.equal(this.teamTwoSided, that.teamTwoSided)
            && Objects.equal(this.playerProp, that.playerProp);
    }

    @Override
    public int hashCode() {
        // This hashes the same fields that equals compares, which keeps the two consistent for
        // hash-based collections.
        return Objects.hashCode(behindLive, promo, multiSided, teamTwoSided, playerProp);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("behindLive", behindLive)
            .add("promo", promo)
            .add("multiSided", multiSided)
            .add("teamTwoSided", teamTwoSided)
            .add("playerProp", playerProp)
            .toString();
    }

    /**
     * This is a mutable, unchecked staging area: every slot may stay null, and build() never fails
     * because a variant is missing. Calling build() twice yields two separate cards that share the
     * same variant objects.
     */
    public static class Builder {
        @Nullable public BettingOddsFeedBehindLiveCardData behindLive;
        @Nullable public BettingOddsFeedPromoCardData promo;
        @Nullable public BettingOddsFeedMultiSidedCardData multiSided;
        @Nullable public BettingOddsFeedTeamTwoSidedCardData teamTwoSided;
        @Nullable public BettingOddsFeedPlayerPropCardData playerProp;

        public BettingOddsFeedCardData build() {
            return new BettingOddsFeedCardData(this);
        }
    }

    // Parser implementation
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedCardData> {
        
        /**
         * Each nested parser is created once per Parser and reused for every parse call. All of
         * them share the ObjectMapper passed to the constructor.
         */
        private final BettingOddsFeedPlayerPropCardData.Parser mBettingOddsFeedPlayerPropCardDataParser;
        private final BettingOddsFeedBehindLiveCardData.Parser mBettingOddsFeedBehindLiveCardDataParser;
        private final BettingOddsFeedPromoCardData.Parser mBettingOddsFeedPromoCardDataParser;
        private final BettingOddsFeedTeamTwoSidedCardData.Parser mBettingOddsFeedTeamTwoSidedCardDataParser;
        private final BettingOddsFeedMultiSidedCardData.Parser mBettingOddsFeedMultiSidedCardDataParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mBettingOddsFeedPlayerPropCardDataParser = new BettingOddsFeedPlayerPropCardData.Parser(objectMapper);
            this.mBettingOddsFeedBehindLiveCardDataParser = new BettingOddsFeedBehindLiveCardData.Parser(objectMapper);
            this.mBettingOddsFeedPromoCardDataParser = new BettingOddsFeedPromoCardData.Parser(objectMapper);
            this.mBettingOddsFeedTeamTwoSidedCardDataParser = new BettingOddsFeedTeamTwoSidedCardData.Parser(objectMapper);
            this.mBettingOddsFeedMultiSidedCardDataParser = new BettingOddsFeedMultiSidedCardData.Parser(objectMapper);
        }

        /**
         * This wraps the tree-based parse in a trace span labelled ParseTree. The finally block
         * ends the span whether parseInternal returns or throws.
         */
        @Override
        @Nonnull
        public BettingOddsFeedCardData parse(@Nonnull final JsonNode esn) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("BettingOddsFeedCardData:ParseTree");
            try {
                return parseInternal(esn);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public BettingOddsFeedCardData parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The Parse label separates streaming parses from tree parses in traces.
            final Object tracer = serviceTypesProxy.beginTrace("BettingOddsFeedCardData:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        /**
         * This walks every key of an object node and acts only on the five known keys. Any other
         * key falls through the switch untouched, and no skipping is needed because the tree is
         * already fully read.
         */
        @Nonnull
        private BettingOddsFeedCardData parseInternal(@Nonnull final JsonNode esn) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is examined.
            JsonParsingUtils.throwIfNotObject(esn, "BettingOddsFeedCardData");
            final Builder builder = new Builder();
            final Iterator<String> it = esn.fieldNames();
            while (it.hasNext()) {
                final String name = it.next();
                final JsonNode child = esn.get(name);
                try {
                    switch (name) {
                        case "behindLive":
                            // A JSON null clears the slot instead of calling the nested parser.
                            // Example: {"promo": null} leaves promo absent after build().
                            builder.behindLive = child.isNull()
                                ? (BettingOddsFeedBehindLiveCardData)null
                                : mBettingOddsFeedBehindLiveCardDataParser.parse(child);
                            break;
                        case "promo":
                            builder.promo = child.isNull()
                                ? (BettingOddsFeedPromoCardData)null
                                : mBettingOddsFeedPromoCardDataParser.parse(child);
                            break;
                        case "multiSided":
                            builder.multiSided = child.isNull()
                                ? (BettingOddsFeedMultiSidedCardData)null
                                : mBettingOddsFeedMultiSidedCardDataParser.parse(child);
                            break;
                        case "teamTwoSided":
                            builder.teamTwoSided = child.isNull()
                                ? (BettingOddsFeedTeamTwoSidedCardData)null
                                : mBettingOddsFeedTeamTwoSidedCardDataParser.parse(child);
                            break;
                        case "playerProp":
                            builder.playerProp = child.isNull()
                                ? (BettingOddsFeedPlayerPropCardData)null
                                : mBettingOddsFeedPlayerPropCardDataParser.parse(child);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught per field. The failing variant keeps
                    // whatever value it had (null unless set earlier), and the loop moves to the
                    // next key. An IOException still ends the whole parse.
                    final String msg = name + " failed to parse when parsing BettingOddsFeedCardData so we may drop this from the "
                        + "response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, msg);
                }
            }
            return builder.build();
        }

        /**
         * This is the streaming form, and the parser must be positioned on the START_OBJECT of
         * this card. Nested parsers are handed the same JsonParser, positioned on their value's
         * first token.
         */
        @Nonnull
        private BettingOddsFeedCardData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonToken token = jp.getCurrentToken();
            // This enforces the precondition that the current token opens an object, before any
            // token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jp);
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                // Only field names start a new entry, so any other token inside the loop is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                // This advances from the field name to its value, so fieldToken is the value's
                // first token. For example, it is START_OBJECT for a variant or VALUE_NULL for
                // null.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (name) {
                        case "behindLive":
                            // A repeated key is parsed again and overwrites the earlier value, and
                            // a later null clears it.
                            builder.behindLive = fieldToken == JsonToken.VALUE_NULL
                                ? (BettingOddsFeedBehindLiveCardData)null
                                : mBettingOddsFeedBehindLiveCardDataParser.parse(jp);
                            break;
                        case "promo":
                            builder.promo = fieldToken == JsonToken.VALUE_NULL
                                ? (BettingOddsFeedPromoCardData)null
                                : mBettingOddsFeedPromoCardDataParser.parse(jp);
                            break;
                        case "multiSided":
                            builder.multiSided = fieldToken == JsonToken.VALUE_NULL
                                ? (BettingOddsFeedMultiSidedCardData)null
                                : mBettingOddsFeedMultiSidedCardDataParser.parse(jp);
                            break;
                        case "teamTwoSided":
                            builder.teamTwoSided = fieldToken == JsonToken.VALUE_NULL
                                ? (BettingOddsFeedTeamTwoSidedCardData)null
                                : mBettingOddsFeedTeamTwoSidedCardDataParser.parse(jp);
                            break;
                        case "playerProp":
                            builder.playerProp = fieldToken == JsonToken.VALUE_NULL
                                ? (BettingOddsFeedPlayerPropCardData)null
                                : mBettingOddsFeedPlayerPropCardDataParser.parse(jp);
                            break;
                        default:
                            // Unknown keys must still be consumed. skipChildren moves past a
                            // nested object or array so that the next nextToken lands on the
                            // following field name; for a scalar value it leaves the position
                            // unchanged.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    final String msg = name + " failed to parse when parsing BettingOddsFeedCardData so we may drop this from the "
                        + "response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, msg);
                }
            }
            // The result is built without any required-field check, so an empty object {} produces
            // a card with all five variants absent.
            return builder.build();
        }
    }

}
