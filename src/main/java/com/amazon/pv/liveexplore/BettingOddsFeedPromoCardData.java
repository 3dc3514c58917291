/*
 * Holds the data for one promo card as an immutable value object and builds it from JSON, either
 * from a parsed JsonNode tree or from a streaming JsonParser. Both parse paths follow the same
 * steps. They fill a mutable Builder one field at a time, log a field that fails to parse and keep
 * going, check that the nine required fields are set, and then call build(). The constructor only
 * accepts a Builder and rejects a null required field, so a card that exists always has those nine
 * values. Its accessibility value may still be absent.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Nine of the ten fields must be non-null once constructed; accessibility is wrapped in Optional,
 * so callers test isPresent() instead of checking for null.
 */
public class BettingOddsFeedPromoCardData {
    public final Image logo;

    public final String paragraph;

    public final String subHeading;

    public final ImmutableList<String> gradientColors;

    /**
     * Absent both when the JSON has no accessibility key and when its value is JSON null or fails
     * to parse, because every one of these cases leaves the builder field null.
     */
    public final Optional<CardAccessibility> accessibility;

    public final String preTitle;

    public final String preTitleText;

    public final String heading;

    public final String icon;

    public final String title;

    /**
     * Each required builder field is checked in turn, and the first null one throws
     * NullPointerException with that field's name in the message, so a half-filled Builder never
     * yields an instance.
     */
    private BettingOddsFeedPromoCardData(final Builder builder) {
        this.logo = Preconditions.checkNotNull(builder.logo, "Unexpected null field: logo");
        this.paragraph = Preconditions.checkNotNull(builder.paragraph, "Unexpected null field: paragraph");
        this.subHeading = Preconditions.checkNotNull(builder.subHeading, "Unexpected null field: subHeading");
        this.gradientColors = Preconditions.checkNotNull(builder.gradientColors, "Unexpected null field: gradientColors");
        // fromNullable turns a missing accessibility into Optional.absent() rather than throwing,
        // which is what makes this the single optional field.
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.preTitle = Preconditions.checkNotNull(builder.preTitle, "Unexpected null field: preTitle");
        this.preTitleText = Preconditions.checkNotNull(builder.preTitleText, "Unexpected null field: preTitleText");
        this.heading = Preconditions.checkNotNull(builder.heading, "Unexpected null field: heading");
        this.icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
    }

    /**
     * The type check uses a pattern binding, so a non-matching or null argument returns false
     * before any field is compared; all ten fields must then match.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof final BettingOddsFeedPromoCardData that)) {
            return false;
        }
        return Objects.equal(this.logo, that.logo)
            && Objects.equal(this.paragraph, that.paragraph)
            && Objects.equal(this.subHeading, that.subHeading)
            && Objects.equal(this.gradientColors, that.gradientColors)
            && Objects.equal(this.accessibility, that.accessibility)
            && Objects.equal(this.preTitle, that.preTitle)
            && Objects.equal(this.preTitleText, that.preTitleText)
            && Objects.equal(this.heading, that.heading)
            && Objects.equal(this.icon, that.icon)
            && Objects.equal(this.title, that.title);
    }

    /**
     * Hashes the same ten fields that equals compares, so instances that are equal also share a
     * hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.logo,
            this.paragraph,
            this.subHeading,
            this.gradientColors,
            this.accessibility,
            this.preTitle,
            this.preTitleText,
            this.heading,
            this.icon,
            this.title
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("logo", this.logo)
            .add("paragraph", this.paragraph)
            .add("subHeading", this.subHeading)
            .add("gradientColors", this.gradientColors)
            .add("accessibility", this.accessibility)
            .add("preTitle", this.preTitle)
            .add("preTitleText", this.preTitleText)
            .add("heading", this.heading)
            .add("icon", this.icon)
            .add("title", this.title)
            .toString();
    }

    /**
     * A parser for {@link BettingOddsFeedPromoCardData}.
     */
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedPromoCardData> {
        
        /**
         * Built once per Parser and reused for every accessibility value this parser reads.
         */
        private final CardAccessibility.Parser mCardAccessibilityParser;

        /**
         * Wraps the shared string parser, so each element of gradientColors is read as a string
         * and the whole value comes back as an ImmutableList.
         */
        private final ListParser<String> mGradientColorListParser;

        /**
         * One string parser instance serves all seven string fields.
         */
        private final SimpleParsers.StringParser mStringParser;

        private final Image.Parser mImageParser;

        /**
         * Both nested parsers get the same ObjectMapper as this one, so the card and its logo and
         * accessibility are read with the same mapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mGradientColorListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageParser = new Image.Parser(objectMapper);
        }

        /**
         * Tree entry point; the token returned by beginTrace is passed to endTrace in the finally
         * block, so the trace is closed whether parseInternal returns or throws.
         */
        @Override
        @Nonnull
        public BettingOddsFeedPromoCardData parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object token = stp.beginTrace("BettingOddsFeedPromoCardData:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(token);
            }
        }

        /**
         * Streaming entry point with the same trace pairing as the tree version; the caller must
         * leave the parser on the object's START_OBJECT token.
         */
        @Override
        @Nonnull
        public BettingOddsFeedPromoCardData parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object token = stp.beginTrace("BettingOddsFeedPromoCardData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(token);
            }
        }

        /**
         * Walks the keys of an already-parsed object node. A key that is missing, is JSON null or
         * fails to parse leaves its builder field null, and the required-field checks after the
         * loop then decide the outcome.
         */
        @Nonnull
        private BettingOddsFeedPromoCardData parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "BettingOddsFeedPromoCardData");
            final Builder builder = new Builder();
            // node.get(fieldName) is looked up only for names returned by this iterator, so
            // fieldNode is never a missing node here.
            Iterator<String> fieldNameIterator = node.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // This switch has no default branch, so unknown keys are simply ignored; a
                    // tree needs no skipping because each value is already its own node.
                    switch (fieldName) {
                        case "logo":
                            // An explicit JSON null is stored as a Java null rather than handed to
                            // the image parser.
                            builder.logo =
                                    fieldNode.isNull() ? null : mImageParser.parse(fieldNode);
                            break;
                        case "paragraph":
                            builder.paragraph =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "subHeading":
                            builder.subHeading =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "gradientColors":
                            // For example, ["#000","#fff"] becomes a two-element list, while a
                            // JSON null leaves the field null and fails the required check below.
                            builder.gradientColors =
                                    fieldNode.isNull() ? null : mGradientColorListParser
                                            .parse(fieldNode);
                            break;
                        case "accessibility":
                            builder.accessibility =
                                    fieldNode.isNull() ? null : mCardAccessibilityParser
                                            .parse(fieldNode);
                            break;
                        case "preTitle":
                            builder.preTitle =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "preTitleText":
                            builder.preTitleText =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "heading":
                            builder.heading =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "icon":
                            builder.icon =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "title":
                            builder.title =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A field whose parse throws JsonContractException is logged with its name,
                    // and the loop moves on. The builder field keeps the value it had before,
                    // which is null unless the same key was already set.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing BettingOddsFeedPromoCardData "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // The nine required fields are checked here, after every key has been seen, because
            // the keys can arrive in any order. Accessibility is left out because the constructor
            // accepts null for it. Any required field still null at this point would make build()
            // throw NullPointerException.
            JsonParsingUtils.checkNotNull(builder.logo, this, "logo");
            JsonParsingUtils.checkNotNull(builder.paragraph, this, "paragraph");
            JsonParsingUtils.checkNotNull(builder.subHeading, this, "subHeading");
            JsonParsingUtils.checkNotNull(builder.gradientColors, this, "gradientColors");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.preTitleText, this, "preTitleText");
            JsonParsingUtils.checkNotNull(builder.heading, this, "heading");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            return builder.build();
        }

        /**
         * Reads tokens directly from the stream. The checks and the null handling match the tree
         * version, but this version must move past every value itself, so that a nested field name
         * is never mistaken for one of this object's keys.
         */
        @Nonnull
        private BettingOddsFeedPromoCardData parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the parser to be on the START_OBJECT token already; this method never
            // advances onto it itself.
            JsonValidator.checkEqual(
                JsonToken.START_OBJECT,
                parser.getCurrentToken(),
                parser
            );
            // Each pass moves forward one token and stops once isInsideObject rejects it, which is
            // expected at the object's END_OBJECT.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Only field names begin a key/value pair. Any other token reached at this level
                // is skipped.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name onto its value, so that each nested parser below
                // begins on the value's first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "logo":
                            // The VALUE_NULL test is made before any parser is called, so a JSON
                            // null is never passed to the image parser.
                            builder.logo = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mImageParser.parse(parser);
                            break;
                        case "paragraph":
                            builder.paragraph = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "subHeading":
                            builder.subHeading = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "gradientColors":
                            builder.gradientColors = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mGradientColorListParser.parse(parser);
                            break;
                        case "accessibility":
                            builder.accessibility = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mCardAccessibilityParser.parse(parser);
                            break;
                        case "preTitle":
                            builder.preTitle = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "preTitleText":
                            builder.preTitleText = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "heading":
                            builder.heading = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "icon":
                            builder.icon = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        case "title":
                            builder.title = nextToken == JsonToken.VALUE_NULL ?
                                    null :
                                    mStringParser.parse(parser);
                            break;
                        default:
                            // Skips an unknown key's value. skipChildren passes over a whole
                            // object or array when the parser sits on its start token, and does
                            // nothing for a scalar value.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the failed value before logging it, so that what is left of an object
                    // or array value is not read as this card's own fields.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing BettingOddsFeedPromoCardData "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // The same required-field checks as the tree path, run once the closing token has been
            // reached.
            JsonParsingUtils.checkNotNull(builder.logo, this, "logo");
            JsonParsingUtils.checkNotNull(builder.paragraph, this, "paragraph");
            JsonParsingUtils.checkNotNull(builder.subHeading, this, "subHeading");
            JsonParsingUtils.checkNotNull(builder.gradientColors, this, "gradientColors");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.preTitleText, this, "preTitleText");
            JsonParsingUtils.checkNotNull(builder.heading, this, "heading");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            return builder.build();
        }
    }

    /**
     * Builder for {@link BettingOddsFeedPromoCardData}
     */
    public static class Builder {
        /**
         * The Builder's fields are public and mutable, and both parse paths assign them directly;
         * nothing is validated until build() is called.
         */
        public Image logo;

        public String paragraph;

        public String subHeading;

        public ImmutableList<String> gradientColors;

        /**
         * Holds the plain CardAccessibility value or null, and the card's constructor wraps it in
         * Optional.
         */
        public CardAccessibility accessibility;

        public String preTitle;

        public String preTitleText;

        public String heading;

        public String icon;

        public String title;

        /**
         * Throws NullPointerException when any of the nine required fields is null, and otherwise
         * returns a new immutable card built from the current field values.
         */
        public BettingOddsFeedPromoCardData build() {
            return new BettingOddsFeedPromoCardData(this);
        }
    }
}
