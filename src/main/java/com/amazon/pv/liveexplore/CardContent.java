/*
 * Holds one card entry decoded from JSON: a required string id plus optional visibility flags,
 * accessibility details, a priority and nested card data. The nested Parser accepts either a
 * JsonNode tree or a streaming JsonParser. Both routes fill a mutable Builder field by field, hand
 * nested values to the accessibility and data parsers, then build an immutable CardContent. A
 * field whose value fails to parse is logged and left unset so the rest of the object still
 * parses, but a missing or null id stops the parse. An explicit JSON null and a missing key both
 * end up as Optional.absent.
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
 * CardContent entries.
 */
public class CardContent {

    /**
     * Never null: the constructor rejects a null id, and both parser routes check for it before
     * building.
     */
    public final String id;
    /**
     * Each optional field below is absent both when its key was missing and when its JSON value
     * was null, so callers cannot tell those two cases apart.
     */
    public final Optional<Boolean> hideInFullView;
    public final Optional<Boolean> showInOverview;
    public final Optional<CardContentAccessibility> accessibility;
    public final Optional<Long> priority;
    public final Optional<CardContentData> data;

    /**
     * Takes the builder's current values, so reassigning builder fields afterwards does not change
     * this instance.
     */
    private CardContent(Builder builder) {
        // Throws NullPointerException with this message if id was never set, which can only happen
        // when a Builder is used directly, since both parser routes check id before building.
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.hideInFullView = Optional.fromNullable(builder.hideInFullView);
        this.showInOverview = Optional.fromNullable(builder.showInOverview);
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.priority = Optional.fromNullable(builder.priority);
        this.data = Optional.fromNullable(builder.data);
    }


    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof CardContent)) {
            return false;
        }

        CardContent other = (CardContent) object;

        // Compares the Optional wrappers, so two absent fields count as equal and present ones
        // compare by their contents' equals.
        return Objects.equal(this.id, other.id)
            && Objects.equal(this.hideInFullView, other.hideInFullView)
            && Objects.equal(this.showInOverview, other.showInOverview)
            && Objects.equal(this.accessibility, other.accessibility)
            && Objects.equal(this.priority, other.priority)
            && Objects.equal(this.data, other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id, this.hideInFullView, this.showInOverview, this.accessibility, this.priority, this.data);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", this.id)
            .add("hideInFullView", this.hideInFullView)
            .add("showInOverview", this.showInOverview)
            .add("accessibility", this.accessibility)
            .add("priority", this.priority)
            .add("data", this.data)
            .toString();
    }

    /**
     * Parses from JSON the contents of {@link CardContent}.
     */
    public static class Parser extends JacksonJsonParserBase<CardContent> {
        /**
         * Child parsers are created once per Parser and reused for every card; the simple value
         * parsers are shared singletons.
         */
        private final CardContentData.Parser mCardContentDataParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final SimpleParsers.StringParser mIdentifierParser;
        private final SimpleParsers.LongParser mPriorityParser;
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCardContentDataParser = new CardContentData.Parser(objectMapper);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mIdentifierParser = SimpleParsers.StringParser.INSTANCE;
            mPriorityParser = SimpleParsers.LongParser.INSTANCE;
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public CardContent parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block so it closes even when parsing throws.
            Object traceId = serviceTypesProxy.beginTrace("CardContent:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public CardContent parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("CardContent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private CardContent parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not an object before the loop, which assumes named fields.
            JsonParsingUtils.throwIfNotObject(node, "CardContent");

            final Builder builder = new Builder();

            // Keys not listed in the switch are ignored; the tree is already fully read, so
            // nothing needs to be skipped.
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                String fieldName = it.next();
                final JsonNode json = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "id":
                            // A JSON null stores null, which the constructor turns into
                            // Optional.absent; for id it makes the required check after the loop
                            // fail.
                            builder.id = json.isNull() ? null : mIdentifierParser.parse(json);
                            break;
                        case "hideInFullView":
                            builder.hideInFullView = json.isNull() ? null : mBooleanParser.parse(json);
                            break;
                        case "showInOverview":
                            builder.showInOverview = json.isNull() ? null : mBooleanParser.parse(json);
                            break;
                        case "accessibility":
                            builder.accessibility = json.isNull() ? null : mCardContentAccessibilityParser.parse(json);
                            break;
                        case "priority":
                            builder.priority = json.isNull() ? null : mPriorityParser.parse(json);
                            break;
                        case "data":
                            builder.data = json.isNull() ? null : mCardContentDataParser.parse(json);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only contract errors are caught: the failing field keeps its earlier value
                    // (null unless set before) and the loop moves to the next key, while an
                    // IOException still ends the whole parse.
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                            e,
                            fieldName + " failed to parse when parsing CardContent so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."
                        );
                }
            }

            // Runs after the loop so that an id that was missing, null or failed to parse is
            // reported by this check instead of by the constructor's NullPointerException.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            return builder.build();
        }

        @Nonnull
        private CardContent parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Requires the current token to be this object's opening brace, so the caller must
            // already have moved the stream onto it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Reads tokens until isInsideObject reports that this object has ended; any token that
            // is not a field name is passed over by the check below.
            for (JsonToken branches = parser.nextToken(); JsonValidator.isInsideObject(branches); branches = parser.nextToken()) {
                if(branches != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // Moves from the field name to its value so that both the null test and the
                // sub-parsers start on the value's first token.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "id":
                            // If a key repeats in the stream, the later value wins because each
                            // case simply reassigns the builder field.
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : mIdentifierParser.parse(parser);
                            break;
                        case "hideInFullView":
                            builder.hideInFullView = currentToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        case "showInOverview":
                            builder.showInOverview = currentToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        case "accessibility":
                            builder.accessibility = currentToken == JsonToken.VALUE_NULL ? null : mCardContentAccessibilityParser.parse(parser);
                            break;
                        case "priority":
                            builder.priority = currentToken == JsonToken.VALUE_NULL ? null : mPriorityParser.parse(parser);
                            break;
                        case "data":
                            builder.data = currentToken == JsonToken.VALUE_NULL ? null : mCardContentDataParser.parse(parser);
                            break;
                        // Unknown keys must be skipped: skipChildren jumps over a nested object or
                        // array so its inner keys are not read as this object's. Example: with
                        // {"id":"a","extra":{"id":"b"}} the inner id is skipped and id stays "a".
                        default:
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                            e,
                            fieldName + " failed to parse when parsing CardContent so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."
                        );
                }
            }

            // Same required-id check as the tree route, so both kinds of input reject a card
            // without a usable id.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");

            return builder.build();
        }
    }

    /**
     * Builder for {@link CardContent}.
     */
    public static class Builder {
        /**
         * Mutable fields filled by the parser; any left null become absent Optionals in the built
         * object, except id, for which build() throws.
         */
        public String id;
        public Boolean hideInFullView;
        public Boolean showInOverview;
        public CardContentAccessibility accessibility;
        public Long priority;
        public CardContentData data;

        public CardContent build() {
            return new CardContent(this);
        }
    }
}
