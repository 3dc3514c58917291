/*
 * Holds one page of items and decodes it from JSON. The page has the item list and version it
 * inherits, plus optional actions, the start index, item counts and an optional pagination action.
 * Parser reads either a Jackson tree or a token stream into a Builder, delegating items to the
 * polymorphic Item parser, actions to Action lists and the pagination link to PaginationAction.
 * Fields that fail their contract are logged through ServiceTypesProxy and skipped; then itemList,
 * numItems and maxItems are checked before build copies the builder into the immutable object.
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Container for a list of items
 */

public class Items extends ItemsBase {
    /**
     * Actions parsed as a list; a missing or JSON-null itemActionList becomes absent.
     */
    public final Optional<ImmutableList<Action>> itemActionList;
    /**
     * Primitive ints default to 0 when their JSON field is missing or fails to parse, so a value
     * of 0 can also mean the field was not read.
     */
    public final int startIndex;
    public final int numItems;
    public final int maxItems;
    public final Optional<PaginationAction> paginationLink;

    /**
     * super(builder) sets the fields ItemsBase owns before this class copies its own.
     */
    private Items(@Nonnull final Builder builder) {
        super(builder);
        itemActionList = Optional.fromNullable(builder.itemActionList);
        startIndex = builder.startIndex;
        numItems = builder.numItems;
        maxItems = builder.maxItems;
        paginationLink = Optional.fromNullable(builder.paginationLink);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Items)) {
            return false;
        }
        final Items that = (Items) obj;
        // Adds this class's five fields to the ItemsBase comparison; startIndex and the counts are
        // boxed by Objects.equal and compared by value.
        return super.equals(obj)
                && Objects.equal(itemActionList, that.itemActionList)
                && Objects.equal(startIndex, that.startIndex)
                && Objects.equal(numItems, that.numItems)
                && Objects.equal(maxItems, that.maxItems)
                && Objects.equal(paginationLink, that.paginationLink);
    }

    @Override
    public int hashCode() {
        // Mixes the ItemsBase hash in first, so objects that are equal under the equals above get
        // equal hashes.
        return Objects.hashCode(super.hashCode(), itemActionList, startIndex, numItems, maxItems, paginationLink);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("itemActionList", itemActionList)
                .add("startIndex", startIndex)
                .add("numItems", numItems)
                .add("maxItems", maxItems)
                .add("paginationLink", paginationLink)
                .toString();
    }

    /**
     * Extends ItemsBase.Builder, which supplies the itemList and version fields that the parser
     * also assigns.
     */
    public static class Builder extends ItemsBase.Builder {
        @CheckForNull
        public ImmutableList<Action> itemActionList;
        public int startIndex;
        public int numItems;
        public int maxItems;
        @CheckForNull
        public PaginationAction paginationLink;

        public Items build() {
            return new Items(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Items> {
        private final PaginationAction.Parser mPaginationActionParser;
        private final ListParser<Action> mActionListParser;
        /**
         * Each element is handed to the polymorphic Item.Parser.
         */
        private final ListParser<Item> mItemListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mPaginationActionParser = new PaginationAction.Parser(objectMapper);
            mActionListParser = ListParser.newParser(new Action.Parser(objectMapper));
            mItemListParser = ListParser.newParser(new Item.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public Items parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("Items:ParseTree");
            try {
                return parseInternal(jsonNode);
            }
            finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public Items parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Uses a different trace name from the tree overload, so the two input forms are
            // traced under separate names.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("Items:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private  Items parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Fails at once if the root is not a JSON object.
            JsonParsingUtils.throwIfNotObject(rootNode, "Items");
            final Builder builder = new Builder();
            for (final Iterator<String> fieldIter = rootNode.fieldNames(); fieldIter.hasNext(); ) {
                final String fieldName = fieldIter.next();
                final JsonNode valueNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "itemList":
                            // A JSON null stores null, which the itemList check after the loop
                            // then sees.
                            builder.itemList = valueNode.isNull() ? null : mItemListParser.parse(valueNode);
                            break;
                        case "itemActionList":
                            builder.itemActionList = valueNode.isNull() ? null : mActionListParser.parse(valueNode);
                            break;
                        // Primitive fields cannot hold null, so a JSON null becomes a contract
                        // error; the catch below logs it and startIndex keeps its default of 0.
                        // For example, {"startIndex": null, "numItems": 5} yields startIndex 0 and
                        // numItems 5.
                        case "startIndex":
                            if (valueNode.isNull()) {
                                throw new JsonContractException("primitive field startIndex can't be null");
                            }

                            builder.startIndex = SimpleParsers.parsePrimitiveInt(valueNode);
                            break;
                        case "numItems":
                            if (valueNode.isNull()) {
                                throw new JsonContractException("primitive field numItems can't be null");
                            }

                            builder.numItems = SimpleParsers.parsePrimitiveInt(valueNode);
                            break;
                        case "maxItems":
                            if (valueNode.isNull()) {
                                throw new JsonContractException("primitive field maxItems can't be null");
                            }

                            builder.maxItems = SimpleParsers.parsePrimitiveInt(valueNode);
                            break;
                        case "paginationLink":
                            // paginationLink is decoded as one PaginationAction object, and a JSON
                            // null leaves it absent.
                            builder.paginationLink = valueNode.isNull() ? null : mPaginationActionParser.parse(valueNode);
                            break;
                        // version is stored on the builder even though Items.Builder does not
                        // declare it; the field comes from ItemsBase.Builder.
                        case "version":
                            if (valueNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }

                            builder.version = SimpleParsers.parsePrimitiveInt(valueNode);
                            break;
                    }
                }
                catch (final JsonContractException e) {
                    // Logging instead of rethrowing lets the remaining fields be read; the failed
                    // field keeps whatever the builder held before.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Items so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required-field checks run only after every field has been seen, because JSON object
            // fields can arrive in any order.
            JsonParsingUtils.checkNotNull(builder.itemList, this, "itemList");
            JsonParsingUtils.checkNotNull(builder.numItems, this, "numItems");
            JsonParsingUtils.checkNotNull(builder.maxItems, this, "maxItems");
            return builder.build();
        }

        @Nonnull
        private  Items parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the stream on the object's START_OBJECT token; the loop ends
            // at the matching end of that object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value so fieldToken can be tested for null and sub-parsers
                    // start on the value's first token.
                    parser.nextToken();
                    final JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "itemList":
                                // A repeated field name is parsed again, and the later value
                                // replaces the earlier one in the builder.
                                builder.itemList = fieldToken == JsonToken.VALUE_NULL ? null : mItemListParser.parse(parser);
                                break;
                            case "itemActionList":
                                builder.itemActionList = fieldToken == JsonToken.VALUE_NULL ? null : mActionListParser.parse(parser);
                                break;
                            case "startIndex":
                                // Same null rule as the tree path: a JSON null for a primitive
                                // raises a contract error that the catch logs, leaving startIndex
                                // at 0.
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field startIndex can't be null");
                                }

                                builder.startIndex = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "numItems":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field numItems can't be null");
                                }

                                builder.numItems = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "maxItems":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field maxItems can't be null");
                                }

                                builder.maxItems = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "paginationLink":
                                builder.paginationLink = fieldToken == JsonToken.VALUE_NULL ? null : mPaginationActionParser.parse(parser);
                                break;
                            case "version":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }

                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            default:
                                // Unknown fields are skipped whole, nested objects and arrays
                                // included, so the next loop token is the following field name or
                                // the object's end; the tree path needs no default because
                                // unmatched names are simply ignored.
                                parser.skipChildren();
                                break;
                        }
                    }
                    catch (final JsonContractException e) {
                        // When the stream still sits on the failed value's start token, this
                        // passes over the rest of that value so parsing can resume at the next
                        // field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Items so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Both input forms run the same checks on itemList, numItems and maxItems before
            // building.
            JsonParsingUtils.checkNotNull(builder.itemList, this, "itemList");
            JsonParsingUtils.checkNotNull(builder.numItems, this, "numItems");
            JsonParsingUtils.checkNotNull(builder.maxItems, this, "maxItems");
            return builder.build();
        }
    }
}
