/*
 * Holds one betting card's text, optional logo data, accessibility data and parlay id as an
 * immutable value, and reads that value from JSON. Parser has two entry points, a JsonNode tree
 * and a streaming JsonParser. Each wraps a private parseInternal in a trace, fills a mutable
 * Builder field by field, logs and skips a field whose sub-parser throws JsonContractException,
 * then calls build(). The private constructor copies the Builder, rejects a null subTitle,
 * preTitle or title, and wraps the other five fields in Guava Optional. equals, hashCode and
 * toString then work over plain final fields.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The constructor is private, so instances come only from Builder.build() or Parser, and each
 * field is set once.
 */
public class BettingPersonalizedCardData {

    /**
     * A mutable staging area with public fields and no checks of its own. It can be reused: each
     * build() call makes a new instance from the field values at that moment.
     */
    static public class Builder {
        /**
         * Required, like preTitle and title: build() throws NullPointerException if it is still
         * null.
         */
        public String subTitle;
        @Nullable
        @Deprecated
        public ImmutableMap<String, ImmutableList<Image>> logosMap;
        public String preTitle;
        @Nullable
        public CardAccessibility accessibility;
        @Nullable
        public ImmutableMap<String, ImmutableList<LogoImage>> logosV2;
        @Nullable
        public String parlayId;
        @Nullable
        @Deprecated
        public ImmutableList<Image> logos;
        public String title;
        /**
         * The private constructor reads this Builder's fields once, so changing the Builder
         * afterwards does not alter the returned object.
         */
        public BettingPersonalizedCardData build() {
            return new BettingPersonalizedCardData(this);
        }
    }

    /**
     * Creates one sub-parser per field type in its constructor, all from the same ObjectMapper,
     * and reuses them for every card it parses.
     */
    public static class Parser extends JacksonJsonParserBase<BettingPersonalizedCardData> {

        @Override
        @Nonnull
        public BettingPersonalizedCardData parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            final Object tracer = instance.beginTrace("BettingPersonalizedCardData:ParseTree");
            // endTrace sits in finally, so the trace closes whether parseInternal returns or
            // throws.
            try {
                return parseInternal(node);
            } finally {
                instance.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public BettingPersonalizedCardData parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            // Same tracing as the tree entry point, under a different label, so the two input
            // paths can be told apart.
            final Object tracer = instance.beginTrace("BettingPersonalizedCardData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                instance.endTrace(tracer);
            }
        }

        @Nonnull
        private BettingPersonalizedCardData parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object is rejected before any Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "BettingPersonalizedCardData");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Fields are looked up by name from the tree, so their order in the JSON does not
                // matter. A name the switch does not list is ignored, and a tree needs no
                // skipping.
                final JsonNode childNode = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "subTitle": {
                            // An explicit JSON null leaves the field null, the same as an absent
                            // key. For subTitle, that null later meets the required-field checks.
                            builder.subTitle = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "logosMap": {
                            builder.logosMap = (childNode.isNull()) ? null : mLogoMapParser.parse(childNode);
                            break;
                        }
                        case "preTitle": {
                            builder.preTitle = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "accessibility": {
                            builder.accessibility = (childNode.isNull()) ? null : mCardAccessibilityParser.parse(childNode);
                            break;
                        }
                        case "logosV2": {
                            builder.logosV2 = (childNode.isNull()) ? null : mLogoMapV2Parser.parse(childNode);
                            break;
                        }
                        case "parlayId": {
                            builder.parlayId = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "logos": {
                            builder.logos = (childNode.isNull()) ? null : mLogoListParser.parse(childNode);
                            break;
                        }
                        case "title": {
                            builder.title = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A contract failure in one field is logged and the loop moves on, leaving
                    // that field null. For subTitle, preTitle or title, that null then reaches the
                    // checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingPersonalizedCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }//end while
            // Required fields are checked only after every field has been read, so all parse
            // errors are logged first. If these calls return, the constructor's Guava checks still
            // throw NullPointerException for a null field.
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            return builder.build();
        }

        @Nonnull
        private BettingPersonalizedCardData parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The streaming path expects the parser to be on START_OBJECT already, so the first
            // nextToken reads either the first field name or the closing brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop ends on the first token that isInsideObject rejects, and the parser is
                // left on that token.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the name to the value's first token, which the null test and the
                // sub-parsers read. For "logos": [ ... ], that token is START_ARRAY.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "subTitle": {
                            // Fields are assigned as they arrive, so if a name repeats, the later
                            // value overwrites the earlier one.
                            builder.subTitle = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "logosMap": {
                            builder.logosMap = (currentToken == JsonToken.VALUE_NULL) ? null : mLogoMapParser.parse(parser);
                            break;
                        }
                        case "preTitle": {
                            builder.preTitle = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "accessibility": {
                            builder.accessibility = (currentToken == JsonToken.VALUE_NULL) ? null : mCardAccessibilityParser.parse(parser);
                            break;
                        }
                        case "logosV2": {
                            builder.logosV2 = (currentToken == JsonToken.VALUE_NULL) ? null : mLogoMapV2Parser.parse(parser);
                            break;
                        }
                        case "parlayId": {
                            builder.parlayId = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "logos": {
                            builder.logos = (currentToken == JsonToken.VALUE_NULL) ? null : mLogoListParser.parse(parser);
                            break;
                        }
                        case "title": {
                            builder.title = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        default:
                            // skipChildren jumps a nested object or array to its closing token and
                            // does nothing for a scalar, so the next nextToken lands on the
                            // following field name.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logged and continued as in the tree path. The parser is not repositioned
                    // here, so the loop resumes from wherever the failed sub-parse left it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingPersonalizedCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }//end while
            // The same required-field checks as the tree path, run after every field has been
            // consumed.
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            return builder.build();
        }

        /**
         * logosMap and logosV2 both map string keys to lists, of Image and of LogoImage
         * respectively, while logos is a plain Image list. The string parser is a shared
         * singleton.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mLogoListParser = ListParser.newParser(new Image.Parser(objectMapper));
            this.mLogoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new Image.Parser(objectMapper)));
            this.mLogoMapV2Parser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new LogoImage.Parser(objectMapper)));
            this.mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        private final ListParser<Image> mLogoListParser;
        private final MapParser<String, ImmutableList<Image>> mLogoMapParser;
        private final MapParser<String, ImmutableList<LogoImage>> mLogoMapV2Parser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
    }

    /*
     * Immutability Initializer
     */

    private BettingPersonalizedCardData(@Nonnull final Builder builder) {
        // Required fields fail fast with Guava's NullPointerException carrying the named message.
        // The other fields become Optional.absent() when null.
        subTitle = Preconditions.checkNotNull(builder.subTitle, "Unexpected null field: subTitle");
        logosMap = Optional.fromNullable(builder.logosMap);
        preTitle = Preconditions.checkNotNull(builder.preTitle, "Unexpected null field: preTitle");
        accessibility = Optional.fromNullable(builder.accessibility);
        logosV2 = Optional.fromNullable(builder.logosV2);
        parlayId = Optional.fromNullable(builder.parlayId);
        logos = Optional.fromNullable(builder.logos);
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
    }

    @Nonnull
    public final String subTitle;

    /**
     * Deprecated, but still parsed, compared, hashed and printed like the other fields.
     */
    @Nonnull
    @Deprecated
    public final Optional<ImmutableMap<String, ImmutableList<Image>>> logosMap;

    @Nonnull
    public final String preTitle;

    @Nonnull
    public final Optional<CardAccessibility> accessibility;

    @Nonnull
    public final Optional<ImmutableMap<String, ImmutableList<LogoImage>>> logosV2;

    @Nonnull
    public final Optional<String> parlayId;

    @Nonnull
    @Deprecated
    public final Optional<ImmutableList<Image>> logos;

    @Nonnull
    public final String title;

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof BettingPersonalizedCardData)) {
            return false;
        }
        final BettingPersonalizedCardData that = (BettingPersonalizedCardData)other;
        // Compares all eight fields. Optional fields match when both are absent or both hold equal
        // values, so a card parsed with "parlayId": null equals one parsed with no parlayId key.
        return Objects.equal(this.subTitle, that.subTitle)
            && Objects.equal(this.logosMap, that.logosMap)
            && Objects.equal(this.preTitle, that.preTitle)
            && Objects.equal(this.accessibility, that.accessibility)
            && Objects.equal(this.logosV2, that.logosV2)
            && Objects.equal(this.parlayId, that.parlayId)
            && Objects.equal(this.logos, that.logos)
            && Objects.equal(this.title, that.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal cards get equal hash codes.
        return Objects.hashCode(this.subTitle, this.logosMap, this.preTitle, this.accessibility, this.logosV2, this.parlayId, this.logos, this.title);
    }

    @Override
    public String toString() {
        // Optional fields print as Optional.absent() or Optional.of(...), which shows whether each
        // value was present.
        return MoreObjects.toStringHelper(this)
            .add("subTitle", subTitle)
            .add("logosMap", logosMap)
            .add("preTitle", preTitle)
            .add("accessibility", accessibility)
            .add("logosV2", logosV2)
            .add("parlayId", parlayId)
            .add("logos", logos)
            .add("title", title)
            .toString();
    }
}
