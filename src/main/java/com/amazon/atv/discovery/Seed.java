/*
 * Defines an immutable seed made of a required item list, an optional action list and required
 * text, together with a builder and a JSON parser for it. The parser reads either a JsonNode tree
 * or a streaming JsonParser. Each entry point is timed by a trace and delegates to a private
 * parseInternal. Both walk the object's fields into a Builder and log and skip fields whose values
 * break their contract. They then require seedItems and seedText before building, and the
 * constructor enforces those two again.
 */
package com.amazon.atv.discovery;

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

public class Seed {

    /**
     * Never null: a null builder value makes the constructor throw NullPointerException; an empty
     * list is accepted.
     */
    public final ImmutableList<Item> seedItems;

    /**
     * Absent when the builder held null, which covers a missing key, a JSON null or a logged parse
     * failure.
     */
    public final Optional<ImmutableList<Action>> seedActions;

    /**
     * Required like seedItems; an empty string passes, since only null is rejected.
     */
    public final String seedText;

    private Seed(Builder builder) {
        this.seedItems = Preconditions.checkNotNull(builder.seedItems, "Unexpected null field: seedItems");
        this.seedActions = Optional.fromNullable(builder.seedActions);
        this.seedText = Preconditions.checkNotNull(builder.seedText, "Unexpected null field: seedText");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof Seed)) { return false; }
        final Seed obj2 = (Seed) obj;
        // All three fields must match; seedActions compares as Optional, so absent equals only
        // absent.
        return Objects.equal(this.seedItems, obj2.seedItems) && Objects.equal(this.seedActions, obj2.seedActions)
                && Objects.equal(this.seedText,
                        obj2.seedText);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(seedItems, seedActions, seedText);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("seedItems", seedItems).add("seedActions", seedActions).add("seedText",
                seedText).toString();
    }

    /**
     * Mutable holder whose public fields Parser assigns as keys arrive; nothing is validated until
     * build().
     */
    public static class Builder {

        public ImmutableList<Item> seedItems;

        public ImmutableList<Action> seedActions;

        public String seedText;

        public Seed build() {
            return new Seed(this);
        }
    }

    public static class Parser
            extends JacksonJsonParserBase<Seed> {

        private final ListParser<Item> mItemListParser;

        private final ListParser<Action> mActionListParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // Item and Action lists are parsed element by element by their own parsers, created
            // once here and reused for every parse call.
            this.mItemListParser = ListParser.newParser(new Item.Parser(objectMapper));
            this.mActionListParser = ListParser.newParser(new Action.Parser(objectMapper));
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Seed parse(@Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Traces the tree parse as Seed:ParseTree; finally ends the trace on success and on
            // exception alike.
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            Object timer = metrics.beginTrace("Seed:ParseTree");
            try {
                return this.parseInternal(jsonNode);
            } finally {
                metrics.endTrace(timer);
            }
        }

        @Override
        @Nonnull
        public Seed parse(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            Object timer = metrics.beginTrace("Seed:Parse");
            try {
                return this.parseInternal(jsonParser);
            } finally {
                metrics.endTrace(timer);
            }
        }

        @Nonnull
        private Seed parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "Seed");
            Builder builder = new Builder();
            Iterator<String> ir$ = jsonNode.fieldNames();
            while (ir$.hasNext()) {
                String key = ir$.next();
                JsonNode node = jsonNode.get(key);
                try {
                    switch (key) {
                        case "seedItems":
                            // A JSON null stores null without calling the list parser, so
                            // {"seedItems":null} reaches the required check after the loop.
                            builder.seedItems = (node.isNull() ? null : this.mItemListParser.parse(node));
                            break;

                        case "seedActions":
                            builder.seedActions = (node.isNull() ? null : this.mActionListParser.parse(node));
                            break;

                        case "seedText":
                            builder.seedText = (node.isNull() ? null : this.mStringParser.parse(node));
                            break;

                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance()
                            .exception(ex,
                                    key
                                            + " failed to parse when parsing Seed so we may " + "drop this from the response "
                                            + "(if field was required). Will try " + "to continue parsing.");
                }
            }
            // Required fields are checked after the loop because keys may arrive in any order;
            // e.g. an object with only seedText and seedActions is caught here.
            JsonParsingUtils.checkNotNull(builder.seedItems, this, "seedItems");
            JsonParsingUtils.checkNotNull(builder.seedText, this, "seedText");
            return builder.build();
        }

        @Nonnull
        private Seed parseInternal(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the parser sits on the START_OBJECT token of the seed object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only FIELD_NAME tokens start a field; other tokens are passed over until
                // isInsideObject stops the loop.
                if (JsonToken.FIELD_NAME != jsonParser.getCurrentToken()) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Steps onto the value so the null test and sub-parsers see it; each sub-parser
                // must leave the parser on the value's last token for the next loop step.
                jsonParser.nextToken();
                JsonToken token = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "seedItems":
                            builder.seedItems = (token == JsonToken.VALUE_NULL ? null : this.mItemListParser.parse(jsonParser));
                            // continue bypasses skipChildren, as the list parser has already
                            // consumed the array.
                            continue;

                        case "seedActions":
                            builder.seedActions = (token == JsonToken.VALUE_NULL ? null : this.mActionListParser.parse(jsonParser));
                            continue;

                        case "seedText":
                            builder.seedText = (token == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser));
                            continue;

                        default:
                            // Unknown keys fall through to skipChildren, which skips a nested
                            // object or array whole and leaves a scalar alone.
                            break;
                    }

                    // Unknown field: skip its value
                    jsonParser.skipChildren();
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance()
                            .exception(ex,
                                    fieldName
                                            + " failed to parse when parsing Seed so we may " + "drop this from the response "
                                            + "(if field was required). Will try " + "to continue parsing.");
                }
            }
            // Same required checks as the tree path; with duplicate keys the last value read is
            // the one checked.
            JsonParsingUtils.checkNotNull(builder.seedItems, this, "seedItems");
            JsonParsingUtils.checkNotNull(builder.seedText, this, "seedText");
            return builder.build();
        }
    }
}
