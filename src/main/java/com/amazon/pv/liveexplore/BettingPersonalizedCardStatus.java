/*
 * Holds an immutable status record for a personalized betting card, with an optional title, status
 * string and accessibility block, and parses it from JSON. Values come either from the public
 * Builder or from Parser, which accepts a tree node or a streaming parser on an object's opening
 * token. Each entry point wraps its parse in a ServiceTypesProxy trace span, fills one Builder and
 * builds once. A key whose value fails to parse is logged and left absent rather than failing the
 * whole record.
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

public class BettingPersonalizedCardStatus {

    /**
     * A field is absent when its key was missing, null or failed to parse. All three take part in
     * equals, hashCode and toString.
     */
    public final Optional<CardContentAccessibility> accessibility;
    public final Optional<String> title;
    public final Optional<String> status;

    /**
     * Each null builder value becomes Optional.absent(); the builder is not kept after
     * construction.
     */
    private BettingPersonalizedCardStatus(@Nonnull Builder builder) {
        accessibility = Optional.fromNullable(builder.accessibility);
        title = Optional.fromNullable(builder.title);
        status = Optional.fromNullable(builder.status);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof BettingPersonalizedCardStatus)) {
            return false;
        }

        BettingPersonalizedCardStatus that = (BettingPersonalizedCardStatus) obj;
        // Field-by-field comparison of the three Optionals, matching the set hashed below.
        return Objects.equal(this.accessibility, that.accessibility) && Objects.equal(this.title, that.title) && Objects.equal(this.status, that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(accessibility, title, status);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accessibility", accessibility)
                .add("title", title)
                .add("status", status)
                .toString();
    }

    /**
     * Unvalidated public fields. Each build() call snapshots their current values into a new
     * instance.
     */
    public static class Builder {

        public CardContentAccessibility accessibility;
        public String title;
        public String status;

        public BettingPersonalizedCardStatus build() {
            return new BettingPersonalizedCardStatus(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<BettingPersonalizedCardStatus> {

        private final SimpleParsers.StringParser mStringParser;
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        /**
         * StringParser is a shared singleton, while the accessibility parser is built per instance
         * over the given ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        /**
         * Tree entry point. The finally block closes the ":ParseTree" span whether parsing returns
         * or throws.
         */
        @Override
        @Nonnull
        public BettingPersonalizedCardStatus parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object span = stp.beginTrace("BettingPersonalizedCardStatus:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(span);
            }
        }

        /**
         * Streaming entry point, traced as ":Parse"; the parser must already be on START_OBJECT.
         */
        @Override
        @Nonnull
        public BettingPersonalizedCardStatus parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object span = stp.beginTrace("BettingPersonalizedCardStatus:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(span);
            }
        }

        /**
         * Looks up each key of the node exactly. Unknown keys are ignored, and a JSON null leaves
         * the matching field absent without calling a sub-parser.
         */
        @Nonnull
        private BettingPersonalizedCardStatus parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "BettingPersonalizedCardStatus");
            final Builder builder = new Builder();
            final Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                final JsonNode value = node.get(key);

                // Only JsonContractException is caught, per key: it is logged and the field stays
                // unset. IOException propagates to the caller.
                try {
                    switch (key) {
                        case "accessibility": {
                            builder.accessibility = value.isNull() ? null : mCardContentAccessibilityParser.parse(value);
                            break;
                        }
                        case "title": {
                            builder.title = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "status": {
                            builder.status = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing BettingPersonalizedCardStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Example: {"status":"LIVE","title":null,"foo":{"a":1}} yields status "LIVE" and an absent
         * title. "foo" is unknown, so skipChildren moves past its object to the matching
         * END_OBJECT, and the next token closes the outer object.
         */
        @Nonnull
        private BettingPersonalizedCardStatus parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                // The loop stops once the token is outside the object, normally at its END_OBJECT.
                JsonToken currentToken = parser.nextToken();
                if (!JsonValidator.isInsideObject(currentToken)) {
                    break;
                }
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Advances to the value so the VALUE_NULL check and the sub-parser both start on
                // the value's first token.
                parser.nextToken();
                currentToken = parser.getCurrentToken();

                try {
                    switch (key) {
                        case "accessibility": {
                            builder.accessibility = currentToken == JsonToken.VALUE_NULL ? null : mCardContentAccessibilityParser.parse(parser);
                            // continue bypasses the skipChildren call after the switch, which only
                            // unknown keys should reach.
                            continue;
                        }
                        case "title": {
                            builder.title = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        case "status": {
                            builder.status = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            continue;
                        }
                        default: {
                            // Breaking out of the switch sends an unknown key's value to
                            // skipChildren, which skips nested objects and arrays and leaves
                            // scalars as they are.
                            break;
                        }
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (final JsonContractException e) {
                    // Skips the rest of the value only when the parser still rests on its opening
                    // object or array token, then logs and continues with the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing BettingPersonalizedCardStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Built once after the loop, from whichever keys parsed successfully.
            return builder.build();
        }
    }
}
