/*
 * Holds a parsed item collection with a maximum item count and an optional pagination action, and
 * builds it from JSON either from a tree node or from a streaming parser. Both parse entry points
 * open a trace, delegate to a matching parseInternal, and close the trace in finally. Each
 * parseInternal reads fields into a Builder, logs and skips any field whose value breaks the
 * contract, then checks the required fields and calls build. build hands the builder to ItemsBase
 * and copies maxItems and paginationLink. Unknown fields are ignored.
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

import javax.annotation.Nonnull;

public class ItemsV2 extends ItemsBase {
    /**
     * Copied from the builder as is; if the JSON had no usable maxItems it is the int default 0.
     */
    public final int maxItems;
    /**
     * Absent when the JSON omitted paginationLink, gave it as null, or its value failed to parse.
     */
    public final Optional<PaginationActionBase> paginationLink;

    /**
     * Keeps one item list parser and one pagination parser, built once from the same ObjectMapper
     * and reused for every object this parser reads.
     */
    public static class Parser extends JacksonJsonParserBase<ItemsV2> {
        private final ListParser<Item> mItemListParser;
        private final PaginationActionBase.Parser mPaginationActionBaseParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // Wraps the single Item parser in a ListParser so the itemList array is read element
            // by element into an ImmutableList.
            this.mItemListParser = ListParser.newParser(new Item.Parser(objectMapper));
            this.mPaginationActionBaseParser = new PaginationActionBase.Parser(objectMapper);
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public ItemsV2 parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must be handed back to endTrace; the finally block does
            // that even when parseInternal throws IOException or JsonContractException.
            Object beginTrace = serviceTypesProxy.beginTrace("ItemsV2:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public ItemsV2 parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace = serviceTypesProxy.beginTrace("ItemsV2:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private ItemsV2 parseInternal(@Nonnull JsonNode parentNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read, so fieldNames
            // below always walks object keys.
            JsonParsingUtils.throwIfNotObject(parentNode, "ItemsV2");
            Builder builder = new Builder();
            Iterator<String> fieldsIterator = parentNode.fieldNames();
            while (fieldsIterator.hasNext()) {
                String currentFieldName = fieldsIterator.next();
                JsonNode fieldNode = parentNode.get(currentFieldName);
                try {
                    // The hash of the name picks a candidate case and equals confirms it, so a
                    // name whose hash matches a known one but whose text differs keeps c at 65535.
                    // It then falls through every branch below and the field is left unread.
                    char c = 65535;
                    switch (currentFieldName.hashCode()) {
                        case 142868148:
                            if (currentFieldName.equals("paginationLink")) {
                                c = 3;
                                break;
                            }
                            c = 65535;
                            break;
                        case 351608024:
                            if (currentFieldName.equals("version")) {
                                c = 0;
                                break;
                            }
                            c = 65535;
                            break;
                        case 387780796:
                            if (currentFieldName.equals("maxItems")) {
                                c = 1;
                                break;
                            }
                            c = 65535;
                            break;
                        case 1177280081:
                            if (currentFieldName.equals("itemList")) {
                                c = 2;
                                break;
                            }
                            c = 65535;
                            break;
                    }
                    // A JSON null for either int field throws here and is caught below, so the
                    // builder keeps its previous value; for example {"maxItems": null, "itemList":
                    // []} yields maxItems 0 with the failure logged.
                    if (c == 0) {
                        if (!fieldNode.isNull()) {
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                        } else {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                    } else if (c == 1) {
                        if (!fieldNode.isNull()) {
                            builder.maxItems = SimpleParsers.parsePrimitiveInt(fieldNode);
                        } else {
                            throw new JsonContractException("primitive field maxItems can't be null");
                        }
                    } else if (c == 2) {
                        // A null itemList leaves builder.itemList null, which the required check
                        // after the loop then sees.
                        ImmutableList<Item> itemList = null;
                        if (!fieldNode.isNull()) {
                            itemList = this.mItemListParser.parse(fieldNode);
                        }
                        builder.itemList = itemList;
                    } else if (c == 3) {
                        // A null link is stored as null and becomes an absent Optional in the
                        // constructor.
                        PaginationActionBase paginationLink = null;
                        if (!fieldNode.isNull()) {
                            paginationLink = this.mPaginationActionBaseParser.parse(fieldNode);
                        }
                        builder.paginationLink = paginationLink;
                    }
                } catch (JsonContractException ex) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(currentFieldName);
                    sb.append(" failed to parse when parsing ItemsV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    ServiceTypesProxy.getInstance().exception(ex, sb.toString());
                }
            }
            // Required-field checks run after every field has been visited, so the order of fields
            // in the JSON does not matter; itemList is still null here if it was missing, null, or
            // failed to parse.
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.maxItems), this, "maxItems");
            JsonParsingUtils.checkNotNull(builder.itemList, this, "itemList");
            return builder.build();
        }

        @Nonnull
        private ItemsV2 parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            String fieldName;
            JsonToken nextToken;
            Builder builder = new Builder();
            // The parser must already sit on the START_OBJECT token of this object when called;
            // this method does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass reads one token; JsonValidator.isInsideObject decides when the object is
            // finished.
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                // Only field names start work; the value token after each name is consumed by the
                // branch that handles it.
                if (nextToken == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    // Moves onto the value so token and the sub-parsers below see the field's
                    // value rather than its name.
                    parser.nextToken();
                    JsonToken token = parser.getCurrentToken();
                    try {
                        // Same hash-then-equals lookup as the tree parser; unmatched names leave c
                        // at 65535 and go to skipChildren.
                        char c = 65535;
                        switch (fieldName.hashCode()) {
                            case 142868148:
                                if (fieldName.equals("paginationLink")) {
                                    c = 3;
                                    break;
                                }
                                c = 65535;
                                break;
                            case 351608024:
                                if (fieldName.equals("version")) {
                                    c = 0;
                                    break;
                                }
                                c = 65535;
                                break;
                            case 387780796:
                                if (fieldName.equals("maxItems")) {
                                    c = 1;
                                    break;
                                }
                                c = 65535;
                                break;
                            case 1177280081:
                                if (fieldName.equals("itemList")) {
                                    c = 2;
                                    break;
                                }
                                c = 65535;
                                break;
                        }
                        if (c == 0) {
                            // A VALUE_NULL token is rejected for the int fields, caught below, and
                            // the builder keeps its earlier value.
                            if (token != JsonToken.VALUE_NULL) {
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            } else {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                        } else if (c == 1) {
                            if (token != JsonToken.VALUE_NULL) {
                                builder.maxItems = SimpleParsers.parsePrimitiveInt(parser);
                            } else {
                                throw new JsonContractException("primitive field maxItems can't be null");
                            }
                        } else if (c == 2) {
                            ImmutableList<Item> itemList = null;
                            if (token != JsonToken.VALUE_NULL) {
                                itemList = this.mItemListParser.parse(parser);
                            }
                            builder.itemList = itemList;
                        } else if (c == 3) {
                            PaginationActionBase paginationLink = null;
                            if (token != JsonToken.VALUE_NULL) {
                                paginationLink = this.mPaginationActionBaseParser.parse(parser);
                            }
                            builder.paginationLink = paginationLink;
                        } else {
                            // Unknown fields are skipped: for an object or array value
                            // skipChildren moves to its matching end token so the next nextToken
                            // reads the following field; for a scalar it leaves the parser where
                            // it is.
                            parser.skipChildren();
                        }
                    } catch (JsonContractException ex) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(fieldName);
                        sb.append(" failed to parse when parsing ItemsV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                        ServiceTypesProxy.getInstance().exception(ex, sb.toString());
                    }
                }
            }
            // Same required checks as the tree path: maxItems is boxed from the int and itemList
            // may still be null.
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.maxItems), this, "maxItems");
            JsonParsingUtils.checkNotNull(builder.itemList, this, "itemList");
            return builder.build();
        }
    }

    /**
     * Private so instances come only through Builder.build; the base constructor takes the shared
     * fields before maxItems and paginationLink are copied.
     */
    private ItemsV2(@Nonnull Builder builder) {
        super(builder);
        this.maxItems = builder.maxItems;
        this.paginationLink = Optional.fromNullable(builder.paginationLink);
    }

    /**
     * Two instances match only when the ItemsBase part, maxItems and paginationLink all match;
     * because the test is instanceof, a subclass instance can compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ItemsV2)) {
            return false;
        }
        ItemsV2 other = (ItemsV2) obj;
        if (super.equals(obj) && Objects.equal(Integer.valueOf(this.maxItems), Integer.valueOf(other.maxItems)) && Objects.equal(this.paginationLink, other.paginationLink)) {
            return true;
        }
        return false;
    }

    /**
     * Folds the ItemsBase hash with this class's two fields, matching the fields equals compares.
     */
    public int hashCode() {
        return Objects.hashCode(Integer.valueOf(super.hashCode()), Integer.valueOf(this.maxItems), this.paginationLink);
    }

    /**
     * Lists only maxItems and paginationLink; fields held by ItemsBase do not appear.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this).add("maxItems", this.maxItems).add("paginationLink", this.paginationLink).toString();
    }

    /**
     * Mutable holder filled field by field during parsing; its own fields start as 0 and null
     * until a JSON value sets them.
     */
    public static class Builder extends ItemsBase.Builder {
        public int maxItems;
        public PaginationActionBase paginationLink;

        /**
         * Each call makes a new ItemsV2 from the builder's current values, so one builder can
         * produce several instances.
         */
        public ItemsV2 build() {
            return new ItemsV2(this);
        }
    }
}
