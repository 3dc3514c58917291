/*
 * Pairs a required Item with a required string id, and reads such pairs from JSON. The nested Item
 * is delegated to Item.Parser, while id uses the shared StringParser. Parser exposes a tree
 * overload and a streaming overload, each traced in a try/finally around its parseInternal. Both
 * versions gather values into a Builder, log and continue past per-field contract errors, then
 * require item and id before build. The private constructor repeats the null checks, so a built
 * IdBasedItem holds neither null.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Item;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class IdBasedItem {

    public final Item item;

    public final String id;

    private IdBasedItem(Builder builder) {
        // item is checked before id, so when both are null the NullPointerException message names
        // item.
        this.item = Preconditions.checkNotNull(builder.item, "Unexpected null field: item");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof IdBasedItem) {
            IdBasedItem other = (IdBasedItem)obj;
            // Item equality is delegated to Item.equals, and hashCode hashes the same two fields,
            // which keeps equals and hashCode consistent.
            return Objects.equal(this.item, other.item) &&
                    Objects.equal(this.id, other.id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(item, id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("item", item)
            .add("id", id)
            .toString();
    }

    /** JSON parser for IdBasedItem */
    public static class Parser extends JacksonJsonParserBase<IdBasedItem> {
        /**
         * This Item.Parser is created once per IdBasedItem.Parser with the same ObjectMapper, and
         * reused for every nested item on both parse paths.
         */
        private final Item.Parser mItemParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mItemParser = new Item.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull IdBasedItem parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace in the finally block closes this trace whether parseInternal returns or
            // throws.
            Object traceToken = serviceTypesProxy.beginTrace("IdBasedItem:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Override
        public @Nonnull IdBasedItem parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // This is the same bracketing under a separate label for streaming parses.
            Object traceToken = serviceTypesProxy.beginTrace("IdBasedItem:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        private @Nonnull IdBasedItem parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Precondition: node must be a JSON object. Anything else is rejected before fields
            // are read.
            JsonParsingUtils.throwIfNotObject(node, "IdBasedItem");
            Builder builder = new Builder();
            Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "item":
                            // A non-null item value is handed whole to mItemParser. A JSON null
                            // skips parsing and leaves item null, which the check after the loop
                            // rejects.
                            builder.item = fieldNode.isNull()
                                    ? null
                                    : mItemParser.parse(fieldNode);
                            break;
                        case "id":
                            builder.id = fieldNode.isNull()
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException,
                            fieldName + " failed to parse when parsing IdBasedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks catch a required field that was missing, null, or failed to parse,
            // before the constructor's own guard.
            JsonParsingUtils.checkNotNull(builder.item, this, "item");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            return builder.build();
        }

        private @Nonnull IdBasedItem parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the parser must already stand on START_OBJECT for this IdBasedItem.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // This moves from the key to the first token of its value, which is the token
                    // mItemParser.parse or mStringParser.parse starts from.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "item":
                                builder.item = fieldToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mItemParser.parse(parser);
                                break;
                            case "id":
                                builder.id = fieldToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mStringParser.parse(parser);
                                break;
                            default:
                                // The value of an unknown key is skipped whole, including nested
                                // objects or arrays, so its inner keys are not read as this
                                // object's fields.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException jsonContractException) {
                        // Only contract errors are caught, so an IOException from the nested item
                        // parse ends the whole parse.
                        ServiceTypesProxy.getInstance().exception(jsonContractException,
                                fieldName + " failed to parse when parsing IdBasedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // These are the same two required-field checks, run once the streaming loop stops.
            JsonParsingUtils.checkNotNull(builder.item, this, "item");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            return builder.build();
        }
    }

    /**
     * Both fields start null and must be set before build, or the constructor throws.
     */
    public static class Builder {
        public Item item;

        public String id;

        public IdBasedItem build() {
            return new IdBasedItem(this);
        }
    }
}
