/*
 * Pairs an Item with a string id and builds such pairs from JSON, either from a Jackson tree that
 * is already built or by reading tokens one at a time. Both paths of the nested Parser fill a
 * mutable Builder field by field. A field that fails its contract is reported and skipped, and
 * parsing goes on. After the loop, item and id are checked and build() passes the Builder to the
 * private constructor. That constructor throws a NullPointerException if item or id is null, so
 * every built instance holds both.
 */
package com.amazon.atv.xrayv2;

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

public class IdBasedItem
{
    public final Item item;

    @Nonnull
    public final String id;

    /**
     * Builder.build() is the only caller. Values are read from the Builder once, so later changes
     * to that Builder do not touch this instance.
     */
    private IdBasedItem(@Nonnull Builder builder) {
        this.item = Preconditions.checkNotNull(builder.item, "Unexpected null field: item");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof IdBasedItem)) {
            return false;
        }

        final IdBasedItem other = (IdBasedItem) obj;

        // Objects.equal accepts nulls and otherwise calls Item.equals. hashCode uses the same two
        // fields, so equal objects get equal hashes.
        return Objects.equal(this.item, other.item) &&
               Objects.equal(this.id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.item,
                this.id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("item", item)
            .add("id", id)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<IdBasedItem> {
        /**
         * Held for reuse across calls. The Item parser is built from the same ObjectMapper this
         * parser receives.
         */
        @Nonnull private final Item.Parser mItemParser;
        @Nonnull private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mItemParser = new Item.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public IdBasedItem parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends even when parsing throws.
            final Object token = stp.beginTrace("IdBasedItem:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                stp.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public IdBasedItem parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // Same trace pattern as the tree overload, under its own label so the two paths can be
            // told apart.
            final Object token = stp.beginTrace("IdBasedItem:Parse");
            try {
                return parseInternal(jp);
            } finally {
                stp.endTrace(token);
            }
        }

        @Nonnull
        private IdBasedItem parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A JSON array or scalar is rejected before any Builder work starts.
            JsonParsingUtils.throwIfNotObject(jsonNode, "IdBasedItem");
            final Builder b = new Builder();
            Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                String fieldName = iter.next();
                // Field names are taken in the order the node gives them. Names other than item
                // and id hit the default case and are ignored.
                final JsonNode value = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "item":
                            // An explicit JSON null stores null here. The required check after the
                            // loop then catches it.
                            b.item = value.isNull() ? null : this.mItemParser.parse(value); 
                            break;
                        case "id":
                            b.id = value.isNull() ? null : this.mStringParser.parse(value); 
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    // A failure in one field is reported and swallowed. That field keeps whatever
                    // the Builder already held, null if it was not seen before, and the loop
                    // continues with the next name.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing IdBasedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after the loop, so field order does not matter. For example,
            // {"id":"x"} with no item reaches this line with b.item still null.
            JsonParsingUtils.checkNotNull(b.item, this, "item");
            JsonParsingUtils.checkNotNull(b.id, this, "id");
            return b.build();
        }

        @Nonnull
        private IdBasedItem parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder b = new Builder();
            // The caller must leave the parser on the START_OBJECT token of this object. The loop
            // then advances until the object's closing token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                JsonToken current = jp.getCurrentToken();
                if (current == JsonToken.FIELD_NAME) {
                    String fieldName = jp.getCurrentName();
                    // Moves from the FIELD_NAME token to its value, which is the token each case
                    // below inspects.
                    jp.nextToken(); // Move to field value
                    try {
                        switch (fieldName) {
                            case "item":
                                // If a key appears twice, the later value overwrites the earlier
                                // one.
                                b.item = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : this.mItemParser.parse(jp);
                                break;
                            case "id":
                                b.id = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jp);
                                break;
                            default:
                                // skipChildren jumps past a nested object or array, so the next
                                // nextToken lands on the following field name. On a scalar value
                                // it does nothing.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException jce) {
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing IdBasedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(b.item, this, "item");
            JsonParsingUtils.checkNotNull(b.id, this, "id");
            return b.build();
        }
    }

    /**
     * A mutable holder with public fields. Fields left unset stay null, and build() fails unless
     * both are set.
     */
    public static class Builder {
        public Item item;
        public String id;

        public IdBasedItem build() {
            return new IdBasedItem(this);
        }
    }
}
