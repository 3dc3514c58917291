/*
 * Holds a widget that carries an optional list of items and builds it from JSON, either from a
 * tree node or from a streaming parser. Each parse entry point wraps a matching parseInternal in a
 * trace that is closed in finally. The parseInternal methods fill a Builder with version, type,
 * id, debugAttributes, analytics, blueprint and items. They log and skip any field that breaks the
 * contract, require version and type, and then build. The constructor passes the shared widget
 * fields to Widget and keeps only items itself, as an Optional.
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

public class ItemsWidget extends Widget {
    /**
     * Absent when items was missing, given as null, or failed to parse.
     */
    public final Optional<ImmutableList<Item>> items;

    /**
     * Owns one parser per nested type, created once and reused; the string parser is the shared
     * INSTANCE, so type, id and debugAttributes all go through the same object.
     */
    public static class Parser extends JacksonJsonParserBase<ItemsWidget> {
        private final Analytics.Parser mAnalyticsParser;
        private final Blueprint.Parser mBlueprintParser;
        private final ListParser<Item> mItemListParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mItemListParser = ListParser.newParser(new Item.Parser(objectMapper));
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public ItemsWidget parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // beginTrace and endTrace are paired through the returned token; the finally releases
            // it whether parseInternal returns or throws.
            Object beginTrace = serviceTypesProxy.beginTrace("ItemsWidget:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public ItemsWidget parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Uses a different trace label from the tree path, so the two parse routes can be told
            // apart in traces.
            Object beginTrace = serviceTypesProxy.beginTrace("ItemsWidget:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private ItemsWidget parseInternal(@Nonnull JsonNode parentNode) throws IOException, JsonContractException {
            char c;
            // Fails at once for a non-object node; no builder field is touched in that case.
            JsonParsingUtils.throwIfNotObject(parentNode, "ItemsWidget");
            Builder builder = new Builder();
            Iterator<String> fieldsIterator = parentNode.fieldNames();
            while (fieldsIterator.hasNext()) {
                String currentFieldName = fieldsIterator.next();
                JsonNode fieldNode = parentNode.get(currentFieldName);
                try {
                    // Hash first, then equals: a key selects a branch only when its text matches
                    // exactly, and case counts, so "Items" or "ID" land in default.
                    switch (currentFieldName.hashCode()) {
                        case -1693017210:
                            if (currentFieldName.equals("analytics")) {
                                c = 5;
                                break;
                            }
                            c = 65535;
                            break;
                        case 3355:
                            if (currentFieldName.equals("id")) {
                                c = 2;
                                break;
                            }
                            c = 65535;
                            break;
                        case 3575610:
                            if (currentFieldName.equals("type")) {
                                c = 1;
                                break;
                            }
                            c = 65535;
                            break;
                        case 100526016:
                            if (currentFieldName.equals("items")) {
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
                        case 1965271699:
                            if (currentFieldName.equals("blueprint")) {
                                c = 6;
                                break;
                            }
                            c = 65535;
                            break;
                        case 2140311562:
                            if (currentFieldName.equals("debugAttributes")) {
                                c = 4;
                                break;
                            }
                            c = 65535;
                            break;
                        // Unknown keys reach no branch below and are silently ignored in the tree
                        // path.
                        default:
                            c = 65535;
                            break;
                    }
                    // The case numbers here differ from those in the streaming parser; they are
                    // only local labels, so each method's switch and its if chain must be changed
                    // together.
                    if (c == 0) {
                        if (!fieldNode.isNull()) {
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                        } else {
                            // A null version is caught below and logged, so the builder's version
                            // keeps whatever it held before.
                            throw new JsonContractException("primitive field version can't be null");
                        }
                    } else if (c == 1) {
                        // A JSON null stores null rather than failing; for type that null is then
                        // caught by the required check after the loop.
                        String type = null;
                        if (!fieldNode.isNull()) {
                            type = this.mStringParser.parse(fieldNode);
                        }
                        builder.type = type;
                    } else if (c == 2) {
                        String id = null;
                        if (!fieldNode.isNull()) {
                            id = this.mStringParser.parse(fieldNode);
                        }
                        builder.id = id;
                    } else if (c == 3) {
                        // A null items value leaves builder.items null, which the constructor
                        // turns into an absent Optional.
                        ImmutableList<Item> items = null;
                        if (!fieldNode.isNull()) {
                            items = this.mItemListParser.parse(fieldNode);
                        }
                        builder.items = items;
                    } else if (c == 4) {
                        String debugAttributes = null;
                        if (!fieldNode.isNull()) {
                            debugAttributes = this.mStringParser.parse(fieldNode);
                        }
                        builder.debugAttributes = debugAttributes;
                    } else if (c == 5) {
                        // Analytics and blueprint use their own nested parsers; a contract failure
                        // inside them is reported under this field's name and the builder field is
                        // left as it was.
                        Analytics analytics = null;
                        if (!fieldNode.isNull()) {
                            analytics = this.mAnalyticsParser.parse(fieldNode);
                        }
                        builder.analytics = analytics;
                    } else if (c == 6) {
                        Blueprint blueprint = null;
                        if (!fieldNode.isNull()) {
                            blueprint = this.mBlueprintParser.parse(fieldNode);
                        }
                        builder.blueprint = blueprint;
                    }
                } catch (JsonContractException ex) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(currentFieldName);
                    sb.append(" failed to parse when parsing ItemsWidget so we may drop this from the response (if field was required). Will try to continue parsing.");
                    ServiceTypesProxy.getInstance().exception(ex, sb.toString());
                }
            }
            // Runs after all keys are seen; version is boxed from the builder, and type is null
            // here if it was absent, JSON null, or failed to parse.
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private ItemsWidget parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            String fieldName;
            JsonToken nextToken;
            Builder builder = new Builder();
            // Requires the caller to have positioned the parser on this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Reads one token per pass until JsonValidator.isInsideObject reports the object has
            // ended.
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    // Steps from the field name onto its value so each branch reads the value
                    // token, and token records whether it is VALUE_NULL.
                    parser.nextToken();
                    JsonToken token = parser.getCurrentToken();
                    try {
                        // c starts at the unmatched value because this switch has no default; any
                        // name not matched keeps 65535 and reaches skipChildren.
                        char c = 65535;
                        switch (fieldName.hashCode()) {
                            case -1693017210:
                                if (fieldName.equals("analytics")) {
                                    c = 1;
                                    break;
                                }
                                c = 65535;
                                break;
                            case 3355:
                                if (fieldName.equals("id")) {
                                    c = 3;
                                    break;
                                }
                                c = 65535;
                                break;
                            case 3575610:
                                if (fieldName.equals("type")) {
                                    c = 2;
                                    break;
                                }
                                c = 65535;
                                break;
                            case 100526016:
                                if (fieldName.equals("items")) {
                                    c = 4;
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
                            case 1965271699:
                                if (fieldName.equals("blueprint")) {
                                    c = 5;
                                    break;
                                }
                                c = 65535;
                                break;
                            case 2140311562:
                                if (fieldName.equals("debugAttributes")) {
                                    c = 6;
                                    break;
                                }
                                c = 65535;
                                break;
                        }
                        // For example {"version": null, "type": "x"} throws here for version,
                        // which is logged, and the loop still goes on to set type.
                        if (c == 0) {
                            if (token != JsonToken.VALUE_NULL) {
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            } else {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                        } else if (c == 1) {
                            Analytics analytics = null;
                            if (token != JsonToken.VALUE_NULL) {
                                analytics = this.mAnalyticsParser.parse(parser);
                            }
                            builder.analytics = analytics;
                        } else if (c == 2) {
                            String type = null;
                            // A JSON null short-circuits to null without calling the string
                            // parser; the required check later rejects a null type.
                            if (token != JsonToken.VALUE_NULL) {
                                type = this.mStringParser.parse(parser);
                            }
                            builder.type = type;
                        } else if (c == 3) {
                            String id = null;
                            if (token != JsonToken.VALUE_NULL) {
                                id = this.mStringParser.parse(parser);
                            }
                            builder.id = id;
                        } else if (c == 4) {
                            ImmutableList<Item> items = null;
                            if (token != JsonToken.VALUE_NULL) {
                                items = this.mItemListParser.parse(parser);
                            }
                            builder.items = items;
                        } else if (c == 5) {
                            Blueprint blueprint = null;
                            if (token != JsonToken.VALUE_NULL) {
                                blueprint = this.mBlueprintParser.parse(parser);
                            }
                            builder.blueprint = blueprint;
                        } else if (c == 6) {
                            String debugAttributes = null;
                            if (token != JsonToken.VALUE_NULL) {
                                debugAttributes = this.mStringParser.parse(parser);
                            }
                            builder.debugAttributes = debugAttributes;
                        } else {
                            // Skips an unknown object or array in one step so the loop resumes at
                            // the next field name; a scalar value needs no skip.
                            parser.skipChildren();
                        }
                    } catch (JsonContractException ex) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(fieldName);
                        sb.append(" failed to parse when parsing ItemsWidget so we may drop this from the response (if field was required). Will try to continue parsing.");
                        ServiceTypesProxy.getInstance().exception(ex, sb.toString());
                    }
                }
            }
            // Same required fields as the tree path, checked once the object's end is reached.
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }

    /**
     * Private so construction goes through Builder.build; Widget's constructor handles the shared
     * fields.
     */
    private ItemsWidget(@Nonnull Builder builder) {
        super(builder);
        this.items = Optional.fromNullable(builder.items);
    }

    /**
     * Equal only when the Widget part matches and items match; the instanceof test lets a subclass
     * instance compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ItemsWidget)) {
            return false;
        }
        ItemsWidget other = (ItemsWidget) obj;
        if (super.equals(obj) && Objects.equal(this.items, other.items)) {
            return true;
        }
        return false;
    }

    /**
     * Combines Widget's hash with items, consistent with the fields equals compares.
     */
    public int hashCode() {
        return Objects.hashCode(Integer.valueOf(super.hashCode()), this.items);
    }

    /**
     * Prints only items; the Widget fields do not appear.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this).add("items", this.items).toString();
    }

    /**
     * Extends Widget.Builder, so the parser can set the shared fields and items on one object
     * before build.
     */
    public static class Builder extends com.amazon.atv.discovery.Widget.Builder {
        public ImmutableList<Item> items;

        /**
         * Each call makes a fresh ItemsWidget from the builder's current values.
         */
        public ItemsWidget build() {
            return new ItemsWidget(this);
        }
    }
}
