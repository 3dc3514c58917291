/*
 * Concrete Item that adds a required Blueprint and a required string id to the shared item fields.
 * Its Parser reads it from JSON either as a parsed tree or as a token stream; each public parse
 * opens a trace through ServiceTypesProxy, delegates to the matching private parseInternal and
 * closes the trace in finally. Both parseInternal variants fill a Builder field by field, report
 * and move past a field whose parse raises JsonContractException, check the required fields once
 * the object is consumed, then call build, which runs the constructor null checks of Item and this
 * class.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ItemWithBlueprint extends Item {

    /**
     * Non-null once constructed, like id below; the constructor rejects a null builder value.
     */
    public final Blueprint blueprint;

    public final String id;

    /**
     * The base constructor runs first, so a null type is reported before a null blueprint or id.
     */
    protected ItemWithBlueprint(Builder builder) {
        super(builder);
        this.blueprint = Preconditions.checkNotNull(builder.blueprint, "Unexpected null field: blueprint");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ItemWithBlueprint)) {
            return false;
        }
        ItemWithBlueprint other = (ItemWithBlueprint) o;
        // super.equals compares analytics, debugAttributes, metadata, type and version; the two
        // extra fields are compared here, matching the fields hashCode mixes in.
        return super.equals(o) && Objects.equal(blueprint, other.blueprint) && Objects.equal(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), blueprint, id);
    }

    @Override
    public String toString() {
        // Prints only blueprint and id; the base fields do not appear in this string.
        return MoreObjects.toStringHelper(this).add("blueprint", blueprint).add("id", id).toString();
    }

    /**
     * Set fields directly, then call build; build throws NullPointerException when type, blueprint
     * or id is still null.
     */
    public static class Builder extends Item.Builder {
        public Blueprint blueprint;
        public String id;

        public ItemWithBlueprint build() {
            return new ItemWithBlueprint(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ItemWithBlueprint> {
        /**
         * Created per Parser instance; converts the type field into an ItemType.
         */
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);

        private final Analytics.Parser mAnalyticsParser;
        private final MapParser<String, String> mStringMapParser;
        private final Blueprint.Parser mBlueprintParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates the sub-parsers once so every parse call reuses them; metadata uses a map parser
         * with string keys and string values.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);
            mBlueprintParser = new Blueprint.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ItemWithBlueprint parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The key returned here must be handed back to endTrace; the finally block closes the
            // trace even when parsing throws.
            Object contextKey = serviceTypes.beginTrace("ItemWithBlueprint:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(contextKey);
            }
        }

        @Nonnull
        @Override
        public ItemWithBlueprint parse(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException,
                JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            Object contextKey = serviceTypes.beginTrace("ItemWithBlueprint:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypes.endTrace(contextKey);
            }
        }

        @Nonnull
        private ItemWithBlueprint parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "ItemWithBlueprint");

            final Builder builder = new Builder();
            Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // Fields are handled in the node's own order; a JSON null stores null in the
                    // builder, so a null required field, such as {"id": null}, reaches the checks
                    // after the loop still null.
                    switch (fieldName) {
                        case "blueprint":
                            builder.blueprint =
                                    fieldNode.isNull() ? null : mBlueprintParser.parse(fieldNode);
                            break;
                        case "id":
                            builder.id = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "analytics":
                            builder.analytics =
                                    fieldNode.isNull() ? null : mAnalyticsParser.parse(fieldNode);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "metadata":
                            builder.metadata =
                                    fieldNode.isNull() ? null : mStringMapParser.parse(fieldNode);
                            break;
                        case "type":
                            builder.type =
                                    fieldNode.isNull() ? null : mItemTypeParser.parse(fieldNode);
                            break;
                        case "version":
                            // version is a primitive, so a JSON null cannot be stored; the thrown
                            // JsonContractException is caught below and version keeps its default
                            // of 0.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field " +
                                        "version" + " can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        // Unknown fields are ignored; the tree is already fully read, so nothing
                        // needs skipping.
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy
                            .getInstance()
                            .exception(
                                    jce,
                                    fieldName
                                            + " failed to parse when parsing ItemWithBlueprint"
                                            + " so we may drop this from the response (if field"
                                            + " was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every field has been read, so their order in
            // the JSON does not matter; a missing or failed version stays at 0.
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private ItemWithBlueprint parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on the object's opening token; any other current
            // token fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each nextToken advances one token; the loop runs while the token is still within
            // this object.
            while (JsonValidator.isInsideObject((jp.nextToken()))) {
                // Only field names start a field; any other token at this point is passed over.
                if (!(JsonToken.FIELD_NAME == jp.getCurrentToken())) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();

                // Moves onto the field's value, which each sub-parser expects as its current
                // token.
                jp.nextToken();
                final JsonToken token = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "blueprint":
                            // A VALUE_NULL is a single token, so storing null needs no further
                            // advance.
                            builder.blueprint =
                                    token == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(jp);
                            break;
                        case "id":
                            builder.id = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "analytics":
                            builder.analytics =
                                    token == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes =
                                    token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "metadata":
                            builder.metadata =
                                    token == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
                            break;
                        case "type":
                            builder.type =
                                    token == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jp);
                            break;
                        case "version":
                            // As in the tree path, a JSON null version is reported and leaves
                            // version at 0.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field " +
                                        "version" + " can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;
                        default:
                            // For an unknown field holding an object or array, skipChildren moves
                            // to its closing token so the next nextToken reaches the following
                            // field; for a scalar value it leaves the parser in place.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy
                            .getInstance()
                            .exception(
                                    jce,
                                    fieldName
                                            + " failed to parse when parsing ItemWithBlueprint"
                                            + " so we may drop this from the response (if field"
                                            + " was required). Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path, made once the loop has consumed the
            // object.
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }
}
