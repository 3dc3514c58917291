/*
 * Models a seed made of required text, a required list of items and an optional list of actions,
 * and parses it from JSON through a nested Parser. Both parse paths, tree and streaming, fill a
 * Builder one field at a time, log and skip any field whose sub-parser raises
 * JsonContractException, check that seedText and seedItems were set, and then build. The
 * constructor wraps seedActions in a Guava Optional and rejects a null seedText or seedItems, so
 * those two are never null on a built Seed.
 */
package com.amazon.atv.xrayv2;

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
import javax.annotation.Nullable;

public class Seed {

    /**
     * Absent when seedActions was missing from the JSON, was null, or failed to parse.
     */
    @Nonnull
    public final Optional<ImmutableList<Action>> seedActions;

    @Nonnull
    public final String seedText;

    @Nonnull
    public final ImmutableList<Item> seedItems;

    /**
     * A null seedText or seedItems makes Preconditions throw NullPointerException here, so build
     * fails even when the Builder was filled by hand rather than by the Parser.
     */
    private Seed(@Nonnull final Builder builder) {
        this.seedActions = Optional.fromNullable(builder.seedActions);
        this.seedText = Preconditions.checkNotNull(builder.seedText, "Unexpected null field: seedText");
        this.seedItems = Preconditions.checkNotNull(builder.seedItems, "Unexpected null field: seedItems");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Seed)) {
            return false;
        }
        final Seed other = (Seed) o;
        // All three fields take part in equality, and two absent Optionals count as equal.
        return Objects.equal(seedActions, other.seedActions)
            && Objects.equal(seedText, other.seedText)
            && Objects.equal(seedItems, other.seedItems);
    }

    @Override
    public int hashCode() {
        // It hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hashCode(seedActions, seedText, seedItems);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("seedActions", seedActions)
            .add("seedText", seedText)
            .add("seedItems", seedItems)
            .toString();
    }

    /**
     * Its fields are public and unchecked; nothing is validated until build runs the constructor.
     */
    public static class Builder {

        @Nullable
        public ImmutableList<Action> seedActions;

        @Nullable
        public String seedText;

        @Nullable
        public ImmutableList<Item> seedItems;

        @Nonnull
        public Seed build() {
            return new Seed(this);
        }
    }

    /**
     * Each list parser wraps an element parser, so every element of a JSON array is parsed as one
     * Action or one Item.
     */
    public static class Parser extends JacksonJsonParserBase<Seed> {
        private final ListParser<Action> mActionListParser;
        private final ListParser<Item> mItemListParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mActionListParser = ListParser.newParser(new Action.Parser(objectMapper));
            mItemListParser = ListParser.newParser(new Item.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Seed parse(@Nonnull final JsonNode value) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace closes in finally, so it ends even when parseInternal throws.
            final Object timer = stp.beginTrace("Seed:ParseTree");
            try {
                return parseInternal(value);
            } finally {
                stp.endTrace(timer);
            }
        }

        @Override
        @Nonnull
        public Seed parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object timer = stp.beginTrace("Seed:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(timer);
            }
        }

        @Nonnull
        private Seed parseInternal(@Nonnull final JsonNode value)
                throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(value, "Seed");
            Seed.Builder fieldSetter = new Seed.Builder();
            // Field names are visited in the node's order; unknown names fall through to the empty
            // default.
            final Iterator<String> fieldIter = value.fieldNames();
            while (fieldIter.hasNext()) {
                final String currentName = fieldIter.next();
                final JsonNode currentValue = value.get(currentName);
                try {
                    switch (currentName) {
                        case "seedActions":
                            fieldSetter.seedActions = currentValue.isNull()
                                    ? null
                                    : mActionListParser.parse(currentValue);
                            break;
                        case "seedText":
                            // A null seedText leaves the builder field null, which the check after
                            // the loop then treats as missing.
                            fieldSetter.seedText = currentValue.isNull()
                                    ? null
                                    : mStringParser.parse(currentValue);
                            break;
                        case "seedItems":
                            fieldSetter.seedItems = currentValue.isNull()
                                    ? null
                                    : mItemListParser.parse(currentValue);
                            break;
                        default:
                    }
                } catch (JsonContractException ice) {
                    ServiceTypesProxy.getInstance().exception(
                            ice,
                            currentName + " failed to parse when parsing Seed so we may drop this from the "
                                    + "response (if field was required). Will try to continue parsing.");
                }
            }
            // Both required fields are checked before build, whose constructor would otherwise
            // throw NullPointerException for either one.
            JsonParsingUtils.checkNotNull(fieldSetter.seedText, this, "seedText");
            JsonParsingUtils.checkNotNull(fieldSetter.seedItems, this, "seedItems");
            return fieldSetter.build();
        }

        @Nonnull
        private Seed parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            Seed.Builder fieldSetter = new Seed.Builder();
            // The caller must position the parser on START_OBJECT; the loop then reads tokens
            // until isInsideObject reports the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken currentTok;
            while (JsonValidator.isInsideObject(currentTok = parser.nextToken())) {
                if (currentTok != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentName = parser.getCurrentName();
                // Moving to the value token lets both the null test and the sub-parser start on
                // the value itself, not on its name.
                parser.nextToken();
                final JsonToken currentValueToken = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        case "seedActions":
                            fieldSetter.seedActions = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mActionListParser.parse(parser);
                            break;
                        case "seedText":
                            fieldSetter.seedText = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mStringParser.parse(parser);
                            break;
                        case "seedItems":
                            // For a repeated field name the later value wins, since each case
                            // assigns the builder field again.
                            fieldSetter.seedItems = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mItemListParser.parse(parser);
                            break;
                        default:
                            // skipChildren passes over an unknown object or array value, so the
                            // next token read is the following field name; a scalar needs no
                            // skipping.
                            parser.skipChildren();
                    }
                } catch (JsonContractException ice) {
                    ServiceTypesProxy.getInstance().exception(
                            ice,
                            currentName + " failed to parse when parsing Seed so we may drop this from the "
                                    + "response (if field was required). Will try to continue parsing.");
                }
            }
            // The same required-field checks as the tree path, so both input forms reject the same
            // missing fields.
            JsonParsingUtils.checkNotNull(fieldSetter.seedText, this, "seedText");
            JsonParsingUtils.checkNotNull(fieldSetter.seedItems, this, "seedItems");
            return fieldSetter.build();
        }
    }
}
