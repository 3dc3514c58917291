/*
 * Holds a betting card's progress bar as an immutable value whose eight fields are all optional,
 * and reads it from JSON. Parser works like the card parser: a tree entry point and a streaming
 * entry point each wrap a private parseInternal in a trace, fill a Builder field by field, log and
 * skip a field whose sub-parser throws JsonContractException, then call build(). The constructor
 * wraps every Builder field in Guava Optional. No field is required, so an empty JSON object
 * yields a bar with every field absent.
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
import javax.annotation.Nullable;

/**
 * The constructor is private, so instances come only from Builder.build() or Parser. All fields
 * are final.
 */
public class BettingPersonalizedCardProgressBar {

    /**
     * Every field is nullable, so build() on a fresh Builder succeeds and gives an all-absent bar.
     */
    static public class Builder {
        /**
         * pct is the only numeric field and is read as a Float. accessibility is a nested object,
         * and the remaining fields are strings.
         */
        @Nullable
        public Float pct;
        @Nullable
        @Deprecated
        public String subTitle;
        @Nullable
        public String tgt;
        @Nullable
        public String curr;
        @Nullable
        public CardContentAccessibility accessibility;
        @Nullable
        public String title;
        @Nullable
        public String dlm;
        @Nullable
        @Deprecated
        public String format;
        /**
         * There are no required fields, so the constructor has no null checks that could fail
         * here.
         */
        public BettingPersonalizedCardProgressBar build() {
            return new BettingPersonalizedCardProgressBar(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<BettingPersonalizedCardProgressBar> {

        @Override
        @Nonnull
        public BettingPersonalizedCardProgressBar parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            final Object tracer = instance.beginTrace("BettingPersonalizedCardProgressBar:ParseTree");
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
        public BettingPersonalizedCardProgressBar parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            // Same tracing as the tree entry point, under a different label, so the two paths can
            // be told apart.
            final Object tracer = instance.beginTrace("BettingPersonalizedCardProgressBar:Parse");
            try {
                return parseInternal(parser);
            } finally {
                instance.endTrace(tracer);
            }
        }

        @Nonnull
        private BettingPersonalizedCardProgressBar parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object is rejected before a Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "BettingPersonalizedCardProgressBar");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Keys are read by name, so JSON order does not matter, and unknown keys fall
                // through the switch untouched.
                final JsonNode childNode = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "pct": {
                            // A JSON null and a missing "pct" both leave the Builder field null,
                            // which the constructor turns into Optional.absent().
                            builder.pct = (childNode.isNull()) ? null : mPercentParser.parse(childNode);
                            break;
                        }
                        case "subTitle": {
                            builder.subTitle = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "tgt": {
                            builder.tgt = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "curr": {
                            builder.curr = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "accessibility": {
                            builder.accessibility = (childNode.isNull()) ? null : mCardContentAccessibilityParser.parse(childNode);
                            break;
                        }
                        case "title": {
                            builder.title = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "dlm": {
                            builder.dlm = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                        case "format": {
                            builder.format = (childNode.isNull()) ? null : mStringParser.parse(childNode);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A field that fails its contract is logged and stays null, and parsing
                    // continues. Because every field is optional, a bad field ends up absent
                    // instead of failing the whole bar.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingPersonalizedCardProgressBar so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }//end while
            // Unlike the card parser, no required-field checks follow, so build() is reached
            // whenever the loop finishes.
            return builder.build();
        }

        @Nonnull
        private BettingPersonalizedCardProgressBar parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on START_OBJECT, so the first nextToken reads either a
            // field name or the closing brace.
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
                // Moves from the name to the value's first token, which both the null test and the
                // sub-parsers rely on.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "pct": {
                            // Fields are assigned in arrival order, so a repeated key keeps its
                            // last value.
                            builder.pct = (currentToken == JsonToken.VALUE_NULL) ? null : mPercentParser.parse(parser);
                            break;
                        }
                        case "subTitle": {
                            builder.subTitle = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "tgt": {
                            builder.tgt = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "curr": {
                            builder.curr = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "accessibility": {
                            builder.accessibility = (currentToken == JsonToken.VALUE_NULL) ? null : mCardContentAccessibilityParser.parse(parser);
                            break;
                        }
                        case "title": {
                            builder.title = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "dlm": {
                            builder.dlm = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "format": {
                            builder.format = (currentToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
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
                    // Logged and continued as in the tree path. The parser is not repositioned, so
                    // the loop resumes from wherever the failed sub-parse stopped.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingPersonalizedCardProgressBar so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }//end while
            return builder.build();
        }

        /**
         * Only the accessibility parser needs the ObjectMapper. The float and string parsers are
         * shared singletons set by field initializers, which run right after super() and before
         * the rest of this body.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        private final SimpleParsers.FloatParser mPercentParser = SimpleParsers.FloatParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;
    }

    /*
     * Immutability Initializer
     */

    private BettingPersonalizedCardProgressBar(@Nonnull final Builder builder) {
        // Each null Builder value becomes Optional.absent(), and none of these lines can throw.
        pct = Optional.fromNullable(builder.pct);
        subTitle = Optional.fromNullable(builder.subTitle);
        tgt = Optional.fromNullable(builder.tgt);
        curr = Optional.fromNullable(builder.curr);
        accessibility = Optional.fromNullable(builder.accessibility);
        title = Optional.fromNullable(builder.title);
        dlm = Optional.fromNullable(builder.dlm);
        format = Optional.fromNullable(builder.format);
    }

    @Nonnull
    public final Optional<Float> pct;

    /**
     * Deprecated, but still parsed, compared, hashed and printed like the other fields.
     */
    @Nonnull
    @Deprecated
    public final Optional<String> subTitle;

    @Nonnull
    public final Optional<String> tgt;

    @Nonnull
    public final Optional<String> curr;

    @Nonnull
    public final Optional<CardContentAccessibility> accessibility;

    @Nonnull
    public final Optional<String> title;

    @Nonnull
    public final Optional<String> dlm;

    @Nonnull
    @Deprecated
    public final Optional<String> format;

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof BettingPersonalizedCardProgressBar)) {
            return false;
        }
        final BettingPersonalizedCardProgressBar that = (BettingPersonalizedCardProgressBar)other;
        // Compares all eight Optional fields. Two bars match when each field is absent on both
        // sides or holds equal values, so "pct": null and a missing pct compare equal.
        return Objects.equal(this.pct, that.pct)
            && Objects.equal(this.subTitle, that.subTitle)
            && Objects.equal(this.tgt, that.tgt)
            && Objects.equal(this.curr, that.curr)
            && Objects.equal(this.accessibility, that.accessibility)
            && Objects.equal(this.title, that.title)
            && Objects.equal(this.dlm, that.dlm)
            && Objects.equal(this.format, that.format);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal bars get equal hash codes.
        return Objects.hashCode(this.pct, this.subTitle, this.tgt, this.curr, this.accessibility, this.title, this.dlm, this.format);
    }

    @Override
    public String toString() {
        // Each field prints as Optional.absent() or Optional.of(...), showing which values were
        // present.
        return MoreObjects.toStringHelper(this)
            .add("pct", pct)
            .add("subTitle", subTitle)
            .add("tgt", tgt)
            .add("curr", curr)
            .add("accessibility", accessibility)
            .add("title", title)
            .add("dlm", dlm)
            .add("format", format)
            .toString();
    }
}
