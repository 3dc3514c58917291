/*
 * Holds an immutable score-bug record for a personalized betting card, made up of eight optional
 * string or accessibility values, and parses it from JSON. A caller either fills the public
 * Builder fields and calls build(), or hands Parser a tree node or a streaming parser positioned
 * on an object. Both parse paths open a trace span through ServiceTypesProxy, fill one Builder key
 * by key and build once at the end. A key that fails to parse is logged and left unset, so the
 * rest of the object is still returned.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class BettingPersonalizedCardScoreBug {

    /**
     * Each field is absent when its key was missing, was JSON null or failed to parse. equals,
     * hashCode and toString all cover the same eight fields, including the two deprecated ones.
     */
    public final Optional<String> btmPoints;
    public final Optional<CardContentAccessibility> accessibility;
    @Deprecated
    public final Optional<String> topScore;
    public final Optional<String> topPoints;
    @Deprecated
    public final Optional<String> btmScore;
    public final Optional<String> btmPtc;
    public final Optional<String> topPtc;
    public final Optional<String> clock;

    /**
     * Optional.fromNullable turns each null builder field into absent. The builder is read only
     * here, so later writes to it do not change an instance already built.
     */
    private BettingPersonalizedCardScoreBug(@Nonnull Builder builder) {
        btmPoints = Optional.fromNullable(builder.btmPoints);
        accessibility = Optional.fromNullable(builder.accessibility);
        topScore = Optional.fromNullable(builder.topScore);
        topPoints = Optional.fromNullable(builder.topPoints);
        btmScore = Optional.fromNullable(builder.btmScore);
        btmPtc = Optional.fromNullable(builder.btmPtc);
        topPtc = Optional.fromNullable(builder.topPtc);
        clock = Optional.fromNullable(builder.clock);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof BettingPersonalizedCardScoreBug)) {
            return false;
        }

        BettingPersonalizedCardScoreBug that = (BettingPersonalizedCardScoreBug) obj;
        // Two absent Optionals compare equal, so objects parsed from {} and from {"clock":null}
        // are equal. The field set must stay in step with hashCode below.
        return Objects.equal(this.btmPoints, that.btmPoints) && Objects.equal(this.accessibility, that.accessibility) && Objects.equal(this.topScore, that.topScore) && Objects.equal(this.topPoints, that.topPoints) && Objects.equal(this.btmScore, that.btmScore) && Objects.equal(this.btmPtc, that.btmPtc) && Objects.equal(this.topPtc, that.topPtc) && Objects.equal(this.clock, that.clock);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(btmPoints, accessibility, topScore, topPoints, btmScore, btmPtc, topPtc, clock);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("btmPoints", btmPoints)
                .add("accessibility", accessibility)
                .add("topScore", topScore)
                .add("topPoints", topPoints)
                .add("btmScore", btmScore)
                .add("btmPtc", btmPtc)
                .add("topPtc", topPtc)
                .add("clock", clock)
                .toString();
    }

    /**
     * Fields are public and unchecked, and any left null become absent. build() may be called more
     * than once, and each call makes a new instance from the current values.
     */
    public static class Builder {

        public String btmPoints;
        public CardContentAccessibility accessibility;
        @Deprecated
        public String topScore;
        public String topPoints;
        @Deprecated
        public String btmScore;
        public String btmPtc;
        public String topPtc;
        public String clock;

        public BettingPersonalizedCardScoreBug build() {
            return new BettingPersonalizedCardScoreBug(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<BettingPersonalizedCardScoreBug> {

        private final SimpleParsers.StringParser mStringParser;
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            // Nested accessibility objects are parsed with the same ObjectMapper this parser was
            // given.
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        /**
         * Tree entry point. The span ends in finally, so it is closed even when parseInternal
         * throws; the ":ParseTree" name tells it apart from the streaming entry's ":Parse".
         */
        @Override
        @Nonnull
        public BettingPersonalizedCardScoreBug parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object span = stp.beginTrace("BettingPersonalizedCardScoreBug:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(span);
            }
        }

        /**
         * Streaming entry point with the same tracing. The caller must leave the parser on the
         * object's START_OBJECT token, which parseInternal checks before reading.
         */
        @Override
        @Nonnull
        public BettingPersonalizedCardScoreBug parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object span = stp.beginTrace("BettingPersonalizedCardScoreBug:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(span);
            }
        }

        /**
         * Visits each field name of the node and matches the key exactly and case-sensitively.
         * Keys not listed fall to default and are ignored. A JSON null skips the sub-parser and
         * leaves the builder field null, which becomes absent.
         */
        @Nonnull
        private BettingPersonalizedCardScoreBug parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "BettingPersonalizedCardScoreBug");
            final Builder builder = new Builder();
            final Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                final JsonNode value = node.get(key);

                // The catch is per key. A JsonContractException from one value is logged and the
                // loop moves on with that field unset, while an IOException is not caught and ends
                // the whole parse.
                try {
                    switch (key) {
                        case "btmPoints": {
                            builder.btmPoints = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "accessibility": {
                            builder.accessibility = value.isNull() ? null : mCardContentAccessibilityParser.parse(value);
                            break;
                        }
                        case "topScore": {
                            builder.topScore = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "topPoints": {
                            builder.topPoints = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "btmScore": {
                            builder.btmScore = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "btmPtc": {
                            builder.btmPtc = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "topPtc": {
                            builder.topPtc = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "clock": {
                            builder.clock = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing BettingPersonalizedCardScoreBug so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Example: {"clock":"12:34","topPoints":null,"extra":[1,2]} gives clock "12:34" and an
         * absent topPoints. The "extra" array is skipped, the next token is END_OBJECT, and the
         * loop ends. In this path a repeated key overwrites the earlier value.
         */
        @Nonnull
        private BettingPersonalizedCardScoreBug parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                // The loop ends when the token is no longer inside the object, for example at the
                // closing END_OBJECT or at end of input.
                JsonToken currentToken = parser.nextToken();
                if (!JsonValidator.isInsideObject(currentToken)) {
                    break;
                }
                // Only FIELD_NAME tokens start a key; any other token inside the object is stepped
                // over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Moves onto the value token. The VALUE_NULL test below reads this token, so
                // sub-parsers are never handed a JSON null.
                parser.nextToken();
                currentToken = parser.getCurrentToken();

                try {
                    switch (key) {
                        case "btmPoints": {
                            builder.btmPoints = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            // continue goes straight to the next token and skips the skipChildren
                            // call after the switch, which is meant only for unknown keys.
                            continue;
                        }
                        case "accessibility": {
                            builder.accessibility = currentToken == JsonToken.VALUE_NULL ? null : mCardContentAccessibilityParser.parse(parser);
                            continue;
                        }
                        case "topScore": {
                            builder.topScore = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        case "topPoints": {
                            builder.topPoints = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        case "btmScore": {
                            builder.btmScore = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        case "btmPtc": {
                            builder.btmPtc = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        case "topPtc": {
                            builder.topPtc = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        case "clock": {
                            builder.clock = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        default: {
                            // break leaves just the switch, so an unknown key reaches
                            // skipChildren. That call passes over a whole object or array value
                            // and does nothing for a scalar.
                            break;
                        }
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (final JsonContractException e) {
                    // skipChildren acts only if the parser still sits on the start of an object or
                    // array; the failure is then logged and parsing goes on with the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing BettingPersonalizedCardScoreBug so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Whatever was set before the end of the object, including partial results after
            // logged failures, goes into the single build.
            return builder.build();
        }
    }
}
