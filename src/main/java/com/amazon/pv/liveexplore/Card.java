/*
 * Turns one JSON card object into an immutable Card, either from a JsonNode tree that has already
 * been read or straight from a streaming JsonParser. Both paths fill a mutable Builder key by key.
 * Nested values go to sub-parsers for the content list, view specifications, data and analytics. A
 * field whose sub-parser throws JsonContractException is reported and left unset, and parsing
 * carries on; afterwards analytics, data and id are checked before Builder.build runs the private
 * constructor. The built Card wraps priority, items and viewSpecifications in Optional and exposes
 * every field as public final.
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
 * A built instance always holds non-null analytics, data and id; the other three fields are
 * Optional, so callers test isPresent rather than compare with null.
 */
public class Card {

    /**
     * Absent when the JSON has no priority key, gives it as null, or has a value that failed to
     * parse and was skipped.
     */
    public final Optional<Long> priority;

    /**
     * Content objects of the card.
     */
    public final Optional<ImmutableList<CardContent>> items;

    /**
     * Metrics information for the card.
     */
    public final CardAnalytics analytics;

    /**
     * Additional data associated with the card.
     */
    public final CardData data;

    /**
     * Additional information on how the view should present the card.
     */
    public final Optional<CardViewSpecifications> viewSpecifications;

    /**
     * Identifier for the card.
     */
    public final String id;

    /**
     * Mutable staging area that both parse paths write into. Every field starts null, and a later
     * assignment overwrites an earlier one, so in the streaming path a repeated key keeps its last
     * value.
     */
    public static class Builder {
        public Long priority;
        public ImmutableList<CardContent> items;
        public CardAnalytics analytics;
        public CardData data;
        public CardViewSpecifications viewSpecifications;
        public String id;

        /**
         * Hands itself to the private constructor, which throws NullPointerException if analytics,
         * data or id is still null and turns the other null fields into Optional.absent().
         */
        public Card build() {
            return new Card(this);
        }
    }

    /**
     * Each parse builds a fresh local Builder, so per-call state never lands on the parser; its
     * own fields are only the sub-parsers set in the constructor, which parsing reuses but never
     * reassigns.
     */
    public static class Parser extends JacksonJsonParserBase<Card> {

        @Nonnull private final ListParser<CardContent> mCardContentListParser;
        @Nonnull private final CardViewSpecifications.Parser mCardViewSpecificationsParser;
        @Nonnull private final SimpleParsers.LongParser mPriorityParser;
        @Nonnull private final SimpleParsers.StringParser mIdentifierParser;
        @Nonnull private final CardData.Parser mCardDataParser;
        @Nonnull private final CardAnalytics.Parser mCardAnalyticsParser;

        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            // All nested parsers are created once here from the same ObjectMapper; the content
            // list parser wraps a CardContent parser.
            mCardContentListParser = ListParser.newParser(new CardContent.Parser(mapper));
            mCardViewSpecificationsParser = new CardViewSpecifications.Parser(mapper);
            // The priority and id parsers are shared singleton instances rather than new objects.
            mPriorityParser = SimpleParsers.LongParser.INSTANCE;
            mIdentifierParser = SimpleParsers.StringParser.INSTANCE;
            mCardDataParser = new CardData.Parser(mapper);
            mCardAnalyticsParser = new CardAnalytics.Parser(mapper);
        }

        @Override
        @Nonnull
        public Card parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // The tree path is traced under a name distinct from the streaming path; endTrace sits
            // in finally so the trace closes even when parseInternal throws.
            final ServiceTypesProxy timer = ServiceTypesProxy.getInstance();
            final Object tracer = timer.beginTrace("Card:ParseTree");

            try {
                return parseInternal(rootNode);
            } finally {
                timer.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public Card parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy timer = ServiceTypesProxy.getInstance();
            // Same tracing pattern as the tree overload, under the name used for streaming input.
            final Object tracer = timer.beginTrace("Card:Parse");

            try {
                return parseInternal(parser);
            } finally {
                timer.endTrace(tracer);
            }
        }

        /**
         * Walks the object's own keys once. Keys not named in the switch have no case and are
         * ignored, which is enough here because a tree node needs no skipping past unknown values.
         */
        @Nonnull
        private Card parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "Card");
            final Builder builder = new Builder();
            for (Iterator<String> fieldIterator = rootNode.fieldNames(); fieldIterator.hasNext();) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "priority": {
                            final Long priority;
                            // An explicit JSON null is stored as null instead of being sent to the
                            // sub-parser, so {"priority": null} yields Optional.absent() and never
                            // a parse error.
                            if (!fieldValue.isNull()) {
                                priority = mPriorityParser.parse(fieldValue);
                            } else {
                                priority = null;
                            }
                            builder.priority = priority;
                            break;
                        }
                        case "items": {
                            final ImmutableList<CardContent> items;
                            if (!fieldValue.isNull()) {
                                items = mCardContentListParser.parse(fieldValue);
                            } else {
                                items = null;
                            }
                            builder.items = items;
                            break;
                        }
                        case "analytics": {
                            final CardAnalytics analytics;
                            if (!fieldValue.isNull()) {
                                analytics = mCardAnalyticsParser.parse(fieldValue);
                            } else {
                                analytics = null;
                            }
                            builder.analytics = analytics;
                            break;
                        }
                        case "data": {
                            final CardData data;
                            if (!fieldValue.isNull()) {
                                data = mCardDataParser.parse(fieldValue);
                            } else {
                                data = null;
                            }
                            builder.data = data;
                            break;
                        }
                        case "viewSpecifications": {
                            final CardViewSpecifications viewSpecifications;
                            if (!fieldValue.isNull()) {
                                viewSpecifications = mCardViewSpecificationsParser.parse(fieldValue);
                            } else {
                                viewSpecifications = null;
                            }
                            builder.viewSpecifications = viewSpecifications;
                            break;
                        }
                        case "id": {
                            final String id;
                            if (!fieldValue.isNull()) {
                                id = mIdentifierParser.parse(fieldValue);
                            } else {
                                id = null;
                            }
                            builder.id = id;
                            break;
                        }
                    }
                } catch (JsonContractException parsingErr) {
                    // A JsonContractException from one field's sub-parser is reported and
                    // swallowed so the remaining keys still parse, and that field stays null.
                    // Other IOExceptions are not caught and end the whole parse.
                    ServiceTypesProxy.getInstance().exception(parsingErr,
                            fieldName + " failed to parse when parsing Card "
                                    + "so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }

            // These checks run after the loop because keys can arrive in any order. A required
            // field that was absent, null or failed to parse reaches JsonParsingUtils here, before
            // the constructor's own Preconditions checks.
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");
            JsonParsingUtils.checkNotNull(builder.data, this, "data");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            return builder.build();
        }

        /**
         * Precondition: the parser's current token is the card's START_OBJECT. The loop consumes
         * tokens until JsonValidator.isInsideObject rejects one, and it leaves the parser on that
         * token.
         */
        @Nonnull
        private Card parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Fails at once unless the caller left the parser on the object's opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each key's value is consumed inside the switch, so the following nextToken lands on
            // the next key or on the token that ends the object.
            for (JsonToken token = parser.nextToken(); (JsonValidator.isInsideObject(token));
                    token = parser.nextToken()) {
                // Tokens other than FIELD_NAME are passed over without action.
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so that the null test and the sub-parsers see the value
                    // token rather than the key.
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "priority": {
                                final Long priority;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    priority = mPriorityParser.parse(parser);
                                } else {
                                    priority = null;
                                }
                                builder.priority = priority;
                                break;
                            }
                            case "items": {
                                final ImmutableList<CardContent> items;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    items = mCardContentListParser.parse(parser);
                                } else {
                                    items = null;
                                }
                                builder.items = items;
                                break;
                            }
                            case "analytics": {
                                final CardAnalytics analytics;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    analytics = mCardAnalyticsParser.parse(parser);
                                } else {
                                    analytics = null;
                                }
                                builder.analytics = analytics;
                                break;
                            }
                            case "data": {
                                final CardData data;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    data = mCardDataParser.parse(parser);
                                } else {
                                    data = null;
                                }
                                builder.data = data;
                                break;
                            }
                            case "viewSpecifications": {
                                final CardViewSpecifications viewSpecifications;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    viewSpecifications = mCardViewSpecificationsParser.parse(parser);
                                } else {
                                    viewSpecifications = null;
                                }
                                builder.viewSpecifications = viewSpecifications;
                                break;
                            }
                            case "id": {
                                final String id;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    id = mIdentifierParser.parse(parser);
                                } else {
                                    id = null;
                                }
                                builder.id = id;
                                break;
                            }
                            default: {
                                // Unknown keys must be skipped explicitly here. skipChildren jumps
                                // over a nested object or array to its matching close token and
                                // does nothing for a scalar. For "extra": [1, [2]], the next
                                // nextToken therefore reads the following key and not the array's
                                // contents.
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (JsonContractException parsingErr) {
                        // Same per-field recovery as the tree path: the failing field stays null
                        // and the loop goes on with the next token.
                        ServiceTypesProxy.getInstance().exception(parsingErr,
                                fieldName + " failed to parse when parsing Card "
                                        + "so we may drop this from the response (if field was required). "
                                        + "Will try to continue parsing.");
                    }
                }
            }

            // Same required-field checks as the tree path.
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");
            JsonParsingUtils.checkNotNull(builder.data, this, "data");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            return builder.build();
        }
    }

    /**
     * Only Builder.build reaches this constructor. Optional fields go through
     * Optional.fromNullable; required ones go through Preconditions.checkNotNull, which throws
     * NullPointerException with the given message.
     */
    private Card(final Builder builder) {
        this.priority = Optional.fromNullable(builder.priority);
        this.items = Optional.fromNullable(builder.items);
        this.analytics = Preconditions.checkNotNull(builder.analytics, "Unexpected null field: analytics");
        this.data = Preconditions.checkNotNull(builder.data, "Unexpected null field: data");
        this.viewSpecifications = Optional.fromNullable(builder.viewSpecifications);
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Card)) {
            return false;
        }

        final Card other = (Card) obj;

        // Compares all six fields; Optional fields are equal when both are absent or both hold
        // equal values.
        return Objects.equal(this.priority, other.priority)
                && Objects.equal(this.items, other.items)
                && Objects.equal(this.analytics, other.analytics)
                && Objects.equal(this.data, other.data)
                && Objects.equal(this.viewSpecifications, other.viewSpecifications)
                && Objects.equal(this.id, other.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal cards get equal hash codes.
        return Objects.hashCode(this.priority, this.items, this.analytics, this.data,
                this.viewSpecifications, this.id);
    }

    @Override
    public String toString() {
        // Optional fields print in their wrapped form, so an absent priority shows as
        // Optional.absent() rather than null.
        return MoreObjects.toStringHelper(this).add("priority", this.priority)
                .add("items", this.items).add("analytics", this.analytics).add("data", this.data)
                .add("viewSpecifications", this.viewSpecifications).add("id", this.id).toString();
    }
}
