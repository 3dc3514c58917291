/*
 * Holds an immutable player prop card (player, logo, headshot, titles, icon, plus an optional
 * status, accessibility and prefixed header) and builds it from JSON. The nested Parser reads
 * either a JsonNode tree or a streaming JsonParser into the public, mutable Builder one field at a
 * time. It hands nested objects to the Image, CardAccessibility and ImageWithText parsers and
 * strings to a shared string parser. A field that breaks its own contract is reported through
 * ServiceTypesProxy and left unset, and parsing goes on; after the loop the required fields are
 * checked and build() passes the Builder to the private constructor. Both public parse methods
 * wrap their work in a beginTrace/endTrace pair.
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
import javax.annotation.Nullable;

/**
 * Player Prop card containing headshot and player information.
 */
public class BettingOddsFeedPlayerPropCardData {
    /**
     * Required. The constructor throws NullPointerException naming this field if the builder left
     * it null.
     */
    @Nonnull
    public final String player;
    @Nonnull
    public final Image logo;
    @Nonnull
    public final Optional<String> status;
    /**
     * Still required despite the deprecation: both parse paths check it and the constructor
     * rejects null, so input without preTitle cannot produce a card.
     */
    @Deprecated
    @Nonnull
    public final String preTitle;
    @Nonnull
    public final String subTitle;
    @Nonnull
    public final Optional<CardAccessibility> accessibility;
    /**
     * Deprecated but still required, checked the same way as preTitle.
     */
    @Deprecated
    @Nonnull
    public final String icon;
    @Nonnull
    public final Optional<ImageWithText> prefixedHeader;
    @Nonnull
    public final Image headshot;

    /**
     * Copies the required fields through Preconditions.checkNotNull and wraps status,
     * accessibility and prefixedHeader with Optional.fromNullable. The Builder fields are public,
     * so code that fills a Builder by hand skips the parser's checks and meets these instead.
     */
    private BettingOddsFeedPlayerPropCardData(@Nonnull final BettingOddsFeedPlayerPropCardData.Builder builder) {
        player = Preconditions.checkNotNull(builder.player, "Unexpected null field: player");
        logo = Preconditions.checkNotNull(builder.logo, "Unexpected null field: logo");
        status = Optional.fromNullable(builder.status);
        preTitle = Preconditions.checkNotNull(builder.preTitle, "Unexpected null field: preTitle");
        subTitle = Preconditions.checkNotNull(builder.subTitle, "Unexpected null field: subTitle");
        accessibility = Optional.fromNullable(builder.accessibility);
        icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        prefixedHeader = Optional.fromNullable(builder.prefixedHeader);
        headshot = Preconditions.checkNotNull(builder.headshot, "Unexpected null field: headshot");
    }

    /**
     * Compares all nine fields. Optional fields compare by presence and contents, so two cards
     * that both lack a status can still be equal.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BettingOddsFeedPlayerPropCardData)) {
            return false;
        }
        final BettingOddsFeedPlayerPropCardData other = (BettingOddsFeedPlayerPropCardData)o;
        return Objects.equal(player, other.player)
            && Objects.equal(logo, other.logo)
            && Objects.equal(status, other.status)
            && Objects.equal(preTitle, other.preTitle)
            && Objects.equal(subTitle, other.subTitle)
            && Objects.equal(accessibility, other.accessibility)
            && Objects.equal(icon, other.icon)
            && Objects.equal(prefixedHeader, other.prefixedHeader)
            && Objects.equal(headshot, other.headshot);
    }

    /**
     * Hashes the same nine fields that equals compares, so equal cards hash alike. A new field
     * must be added to both lists.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(player, logo, status, preTitle, subTitle, accessibility, icon, prefixedHeader, headshot);
    }

    /**
     * Optional fields print in their wrapped form, for example status=Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("player", player)
            .add("logo", logo)
            .add("status", status)
            .add("preTitle", preTitle)
            .add("subTitle", subTitle)
            .add("accessibility", accessibility)
            .add("icon", icon)
            .add("prefixedHeader", prefixedHeader)
            .add("headshot", headshot)
            .toString();
    }

    /**
     * A builder for {@link com.amazon.pv.liveexplore.BettingOddsFeedPlayerPropCardData}s.
     */
    public static class Builder {

        /**
         * All Builder fields are nullable and written directly by the parser; nothing is validated
         * until build().
         */
        @Nullable
        public String player;
        @Nullable
        public Image logo;
        @Nullable
        public String status;
        @Deprecated
        @Nullable
        public String preTitle;
        @Nullable
        public String subTitle;
        @Nullable
        public CardAccessibility accessibility;
        @Deprecated
        @Nullable
        public String icon;
        @Nullable
        public ImageWithText prefixedHeader;
        @Nullable
        public Image headshot;

        /**
         * Reads the builder's current field values each time it is called and throws
         * NullPointerException if any required field is still null.
         */
        public BettingOddsFeedPlayerPropCardData build() {
            return new BettingOddsFeedPlayerPropCardData(this);
        }
    }

    /**
     * Parser for {@link com.amazon.pv.liveexplore.BettingOddsFeedPlayerPropCardData}.
     */
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedPlayerPropCardData> {
        /**
         * The child parsers are created once per Parser and reused for every card parsed; logo and
         * headshot share mImageParser.
         */
        private final ImageWithText.Parser mImageWithTextParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mImageWithTextParser = new ImageWithText.Parser(objectMapper);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            // A shared singleton rather than a per-Parser instance.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageParser = new Image.Parser(objectMapper);
        }

        /**
         * The trace name ending in ParseTree separates tree parsing from the streaming path. The
         * finally block makes sure endTrace runs even when parseInternal throws.
         */
        @Nonnull
        @Override
        public BettingOddsFeedPlayerPropCardData parse(@Nonnull final JsonNode root)
            throws IOException, JsonContractException {
            final ServiceTypesProxy contract = ServiceTypesProxy.getInstance();
            final Object context = contract.beginTrace("BettingOddsFeedPlayerPropCardData:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                contract.endTrace(context);
            }
        }

        /**
         * Expects the parser to be positioned on this object's START_OBJECT token already; the
         * internal method checks this before reading.
         */
        @Nonnull
        @Override
        public BettingOddsFeedPlayerPropCardData parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy contract = ServiceTypesProxy.getInstance();
            final Object context = contract.beginTrace("BettingOddsFeedPlayerPropCardData:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                contract.endTrace(context);
            }
        }

        @Nonnull
        private BettingOddsFeedPlayerPropCardData parseInternal(@Nonnull final JsonNode root)
            throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected here, before any Builder work is done.
            JsonParsingUtils.throwIfNotObject(root, "BettingOddsFeedPlayerPropCardData");

            final Builder builder = new Builder();

            // Walks every key present in the object node; keys that the switch does not list fall
            // to the default branch and are ignored.
            final Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                final String field = fieldNames.next();
                final JsonNode fieldValue = root.get(field);

                try {
                    switch (field) {
                        case "player":
                            // An explicit JSON null clears the builder field instead of calling
                            // the parser. So "player": null later fails the required check, while
                            // "status": null just gives an absent status.
                            if (!fieldValue.isNull()) {
                                builder.player = mStringParser.parse(fieldValue);
                            } else {
                                builder.player = null;
                            }
                            break;
                        case "logo":
                            if (!fieldValue.isNull()) {
                                builder.logo = mImageParser.parse(fieldValue);
                            } else {
                                builder.logo = null;
                            }
                            break;
                        case "status":
                            if (!fieldValue.isNull()) {
                                builder.status = mStringParser.parse(fieldValue);
                            } else {
                                builder.status = null;
                            }
                            break;
                        case "preTitle":
                            if (!fieldValue.isNull()) {
                                builder.preTitle = mStringParser.parse(fieldValue);
                            } else {
                                builder.preTitle = null;
                            }
                            break;
                        case "subTitle":
                            if (!fieldValue.isNull()) {
                                builder.subTitle = mStringParser.parse(fieldValue);
                            } else {
                                builder.subTitle = null;
                            }
                            break;
                        case "accessibility":
                            if (!fieldValue.isNull()) {
                                builder.accessibility = mCardAccessibilityParser.parse(fieldValue);
                            } else {
                                builder.accessibility = null;
                            }
                            break;
                        case "icon":
                            if (!fieldValue.isNull()) {
                                builder.icon = mStringParser.parse(fieldValue);
                            } else {
                                builder.icon = null;
                            }
                            break;
                        case "prefixedHeader":
                            if (!fieldValue.isNull()) {
                                builder.prefixedHeader = mImageWithTextParser.parse(fieldValue);
                            } else {
                                builder.prefixedHeader = null;
                            }
                            break;
                        case "headshot":
                            if (!fieldValue.isNull()) {
                                builder.headshot = mImageParser.parse(fieldValue);
                            } else {
                                builder.headshot = null;
                            }
                            break;
                        // Unknown keys need no skipping here, because the tree is already fully
                        // read.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // The catch wraps one field at a time. For example, if "logo" is a number and
                    // mImageParser throws JsonContractException, the error is reported, logo stays
                    // null and the loop moves to the next key. The required check below then
                    // reports logo as missing. IOException is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, field +
                        " failed to parse when parsing BettingOddsFeedPlayerPropCardData" +
                        " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after the loop, so key order in the JSON does not
            // matter. status, accessibility and prefixedHeader are left out because the card
            // treats them as optional. This list must match the one in the streaming path and the
            // constructor's checks.
            JsonParsingUtils.checkNotNull(builder.player, this, "player");
            JsonParsingUtils.checkNotNull(builder.logo, this, "logo");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.headshot, this, "headshot");

            // By now every required builder field has passed the check above, so the constructor's
            // own null checks are a second guard for Builder users outside the parser.
            return builder.build();
        }

        @Nonnull
        private BettingOddsFeedPlayerPropCardData parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // Streaming counterpart of the tree method: same fields, same null handling, same
            // required checks, but it reads tokens in order instead of looking up nodes.
            final Builder builder = new Builder();

            // we expect the current token to point at the START_OBJECT token of object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass moves forward one token, and the loop runs only while JsonValidator
            // reports that the token still lies within this object.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field names start a field. Any other token met at this level is stepped
                // over without being read.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is read before advancing, because after nextToken the current token is
                // the value, not the key.
                final String field = parser.getCurrentName();
                // move to field value
                parser.nextToken();
                // This token is used only for the null test. The child parsers read from the
                // parser itself, which is now on the value's first token.
                final JsonToken fieldValue = parser.getCurrentToken();

                try {
                    switch (field) {
                        case "player":
                            // For a null value nothing is consumed beyond the VALUE_NULL token,
                            // and the field is cleared. If a key appears twice, the later value
                            // overwrites the earlier one, because each case assigns.
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.player = mStringParser.parse(parser);
                            } else {
                                builder.player = null;
                            }
                            break;
                        case "logo":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.logo = mImageParser.parse(parser);
                            } else {
                                builder.logo = null;
                            }
                            break;
                        case "status":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.status = mStringParser.parse(parser);
                            } else {
                                builder.status = null;
                            }
                            break;
                        case "preTitle":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.preTitle = mStringParser.parse(parser);
                            } else {
                                builder.preTitle = null;
                            }
                            break;
                        case "subTitle":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.subTitle = mStringParser.parse(parser);
                            } else {
                                builder.subTitle = null;
                            }
                            break;
                        case "accessibility":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.accessibility = mCardAccessibilityParser.parse(parser);
                            } else {
                                builder.accessibility = null;
                            }
                            break;
                        case "icon":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.icon = mStringParser.parse(parser);
                            } else {
                                builder.icon = null;
                            }
                            break;
                        case "prefixedHeader":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.prefixedHeader = mImageWithTextParser.parse(parser);
                            } else {
                                builder.prefixedHeader = null;
                            }
                            break;
                        case "headshot":
                            if (fieldValue != JsonToken.VALUE_NULL) {
                                builder.headshot = mImageParser.parse(parser);
                            } else {
                                builder.headshot = null;
                            }
                            break;
                        default:
                            // skipping token in case of unknown field scenario.
                            // skipChildren is a no-op if the currentToken is not START_ARRAY or START_OBJECT
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Reported the same way as in the tree path. The failing field keeps whatever
                    // value it had before this key, which is null unless an earlier duplicate key
                    // set it.
                    ServiceTypesProxy.getInstance().exception(e, field +
                        " failed to parse when parsing BettingOddsFeedPlayerPropCardData" +
                        " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required set as the tree path. Keep the two lists and the constructor checks
            // identical when a field's optionality changes.
            JsonParsingUtils.checkNotNull(builder.player, this, "player");
            JsonParsingUtils.checkNotNull(builder.logo, this, "logo");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.headshot, this, "headshot");

            return builder.build();
        }

    }
}
