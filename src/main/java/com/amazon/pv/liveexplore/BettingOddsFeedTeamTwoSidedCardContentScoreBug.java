/*
 * Reads a two-value score object from JSON into an immutable value with two required strings,
 * rtScore and ltScore, and an optional accessibility value. A Parser accepts either a JsonNode
 * tree or a streaming JsonParser. Both paths fill a Builder key by key, log a key that fails to
 * parse and keep going, check the two required strings, and then call build(). The constructor
 * rejects a null score, so any built instance always has both scores.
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
 * The two scores are kept exactly as the JSON strings were read. No numeric conversion happens
 * here.
 */
public class BettingOddsFeedTeamTwoSidedCardContentScoreBug {
    public final String rtScore;

    public final String ltScore;

    /**
     * Absent when the key is missing, is JSON null, or fails to parse.
     */
    public final Optional<CardContentAccessibility> accessibility;

    /**
     * A null rtScore or ltScore throws NullPointerException that names the field, while a null
     * accessibility becomes Optional.absent().
     */
    private BettingOddsFeedTeamTwoSidedCardContentScoreBug(final Builder builder) {
        this.rtScore = Preconditions.checkNotNull(builder.rtScore, "Unexpected null field: rtScore");
        this.ltScore = Preconditions.checkNotNull(builder.ltScore, "Unexpected null field: ltScore");
        this.accessibility = Optional.fromNullable(builder.accessibility);
    }

    /**
     * Equal only to another instance of this type whose scores and accessibility all match.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof final BettingOddsFeedTeamTwoSidedCardContentScoreBug that)) {
            return false;
        }
        return Objects.equal(this.rtScore, that.rtScore)
            && Objects.equal(this.ltScore, that.ltScore)
            && Objects.equal(this.accessibility, that.accessibility);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.rtScore,
            this.ltScore,
            this.accessibility
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("rtScore", this.rtScore)
            .add("ltScore", this.ltScore)
            .add("accessibility", this.accessibility)
            .toString();
    }

    /**
     * A parser for {@link BettingOddsFeedTeamTwoSidedCardContentScoreBug}.
     */
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedTeamTwoSidedCardContentScoreBug> {
        /**
         * Created once in the constructor with the same ObjectMapper and reused on every parse.
         */
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        private final SimpleParsers.StringParser mStringParser;

        /**
         * The string parser is the shared INSTANCE, and only the accessibility parser is built
         * new.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The trace token is closed in finally, so the trace also ends when parsing throws.
         */
        @Override
        @Nonnull
        public BettingOddsFeedTeamTwoSidedCardContentScoreBug parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object token = stp.beginTrace("BettingOddsFeedTeamTwoSidedCardContentScoreBug:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public BettingOddsFeedTeamTwoSidedCardContentScoreBug parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object token = stp.beginTrace("BettingOddsFeedTeamTwoSidedCardContentScoreBug:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(token);
            }
        }

        /**
         * Rejects a node that is not an object. It then reads the known keys and ignores the rest.
         */
        @Nonnull
        private BettingOddsFeedTeamTwoSidedCardContentScoreBug parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "BettingOddsFeedTeamTwoSidedCardContentScoreBug");
            final Builder builder = new Builder();
            Iterator<String> fieldNameIterator = node.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // Unknown keys are left alone, because a tree value needs no skipping.
                    switch (fieldName) {
                        case "rtScore":
                            builder.rtScore =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "ltScore":
                            builder.ltScore =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "accessibility":
                            // A JSON null gives a null builder field, which is allowed because
                            // accessibility is optional.
                            builder.accessibility =
                                    fieldNode.isNull() ? null :  mCardContentAccessibilityParser
                                            .parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logs the key's name and keeps parsing. The builder field keeps its earlier
                    // value, so a required score that failed stays null.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing BettingOddsFeedTeamTwoSidedCardContentScoreBug "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Only the two scores are checked. For example, {"rtScore":"2","ltScore":null} leaves
            // ltScore null, so it fails this check.
            JsonParsingUtils.checkNotNull(builder.rtScore, this, "rtScore");
            JsonParsingUtils.checkNotNull(builder.ltScore, this, "ltScore");
            return builder.build();
        }

        /**
         * The streaming form of the same parse. The caller must place the parser on START_OBJECT,
         * and every value must be consumed or skipped so the loop stays at this object's level.
         */
        @Nonnull
        private BettingOddsFeedTeamTwoSidedCardContentScoreBug parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(
                JsonToken.START_OBJECT,
                parser.getCurrentToken(),
                parser
            );
            // Advances one token per pass and stops when isInsideObject rejects the token, which
            // is expected at END_OBJECT.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value, so that the VALUE_NULL test and the nested parsers both
                // see its first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "rtScore":
                            builder.rtScore = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "ltScore":
                            builder.ltScore = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "accessibility":
                            builder.accessibility = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mCardContentAccessibilityParser.parse(parser);
                            break;
                        default:
                            // Skips over an unknown key's object or array value. For a scalar this
                            // does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips what is left of a failed object or array value before logging it, so
                    // the loop keeps reading this object's keys.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing BettingOddsFeedTeamTwoSidedCardContentScoreBug "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // The same required-score check as the tree path, made after the whole object has been
            // read.
            JsonParsingUtils.checkNotNull(builder.rtScore, this, "rtScore");
            JsonParsingUtils.checkNotNull(builder.ltScore, this, "ltScore");
            return builder.build();
        }
    }

    /**
     * Builder for {@link BettingOddsFeedTeamTwoSidedCardContentScoreBug}
     */
    public static class Builder {
        /**
         * A public mutable slot written directly by both parse paths and checked only when build()
         * runs.
         */
        public String rtScore;

        public String ltScore;

        /**
         * Holds the plain accessibility value or null, and the constructor wraps it in Optional.
         */
        public CardContentAccessibility accessibility;

        /**
         * Throws NullPointerException if either score is null; otherwise it returns a new
         * immutable instance.
         */
        public BettingOddsFeedTeamTwoSidedCardContentScoreBug build() {
            return new BettingOddsFeedTeamTwoSidedCardContentScoreBug(this);
        }
    }
}
