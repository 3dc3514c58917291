/*
 * Models a related-collection blueprinted item that adds a required subCollection to the fields
 * inherited from RelatedCollectionBlueprintedItem, and reads it from JSON. The Parser accepts
 * either a Jackson tree (JsonNode) or a streaming JsonParser. Both paths map each JSON property
 * name to an index, hand the value to a per-property sub-parser, store the result on a Builder,
 * then check the required fields and call Builder.build(). A JsonContractException raised while
 * parsing one property is reported through ServiceTypesProxy, and parsing goes on with the next
 * property. Builder.build() passes the builder to the private constructor, which rejects a null
 * subCollection.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances are created only through Builder.build(), since the constructor is private; equality
 * and hashing cover the inherited state plus subCollection.
 */
public class RelatedSubgroupCollectionBlueprintedItem extends RelatedCollectionBlueprintedItem {
    /**
     * Assigned once in the constructor from the builder, and the constructor's null check means
     * every constructed instance has a non-null value here.
     */
    @Nonnull
    public final ItemsBase subCollection;

    /**
     * The superclass copies its own fields from the same builder first, then subCollection is
     * taken. If the builder's subCollection is still null, Preconditions.checkNotNull throws a
     * NullPointerException carrying the "Unexpected null field" message, so no instance exists
     * without one.
     */
    private RelatedSubgroupCollectionBlueprintedItem(@Nonnull Builder builder) {
        super(builder);
        this.subCollection = Preconditions.checkNotNull(builder.subCollection, "Unexpected null field: subCollection");
    }

    /**
     * Two items are equal only if the other object is an instance of this type, the superclass
     * considers them equal, and their subCollection values match under Objects.equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RelatedSubgroupCollectionBlueprintedItem)) {
            return false;
        } else {
            RelatedSubgroupCollectionBlueprintedItem other = (RelatedSubgroupCollectionBlueprintedItem) obj;
            // super.equals receives the original obj so the superclass applies its own checks. The
            // subCollection comparison is added on top, so two items that differ only in
            // subCollection are unequal.
            return super.equals(obj) && Objects.equal(this.subCollection, other.subCollection);
        }
    }

    /**
     * Keeps the equals/hashCode contract by mixing the superclass hash with subCollection, the
     * same two inputs that equals compares.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode combines its arguments in order, so swapping them would change the
        // resulting hash value.
        return Objects.hashCode(super.hashCode(), this.subCollection);
    }

    /**
     * Only subCollection is printed and the inherited fields do not appear, e.g. an item renders
     * as RelatedSubgroupCollectionBlueprintedItem{subCollection=...}.
     */
    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("subCollection", this.subCollection)
            .toString();
    }

    /**
     * Converts JSON into RelatedSubgroupCollectionBlueprintedItem. All sub-parsers are built once
     * in the constructor and reused on every call. The two public parse overloads only add tracing
     * around the matching private parseInternal.
     */
    public static class Parser extends JacksonJsonParserBase<RelatedSubgroupCollectionBlueprintedItem> {
        /**
         * Each field below parses one kind of JSON property value; some are shared by more than
         * one property, as noted where they are used.
         */
        private final TimeRange.Parser mTimeRangeParser;
        private final EnumParser<ItemType> mItemTypeParser;
        /**
         * Used for both textMap and accessibilityMap, since both are parsed as string-to-string
         * maps.
         */
        private final MapParser<String, String> mTextMapParser;
        private final MapParser<String, Icon> mIconMapParser;
        private final MapParser<String, Image> mImageMapParser;
        private final MapParser<String, NavigationalActionBase> mLinkActionMapParser;
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final MapParser<String, RichText> mRichTextMapParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Built the same way as mTextMapParser but kept separate, and used only for the metadata
         * property.
         */
        private final MapParser<String, String> mStringMapParser;
        private final Blueprint.Parser mBlueprintParser;
        /**
         * Serves both relatedCollection and subCollection, which share the ItemsBase type but land
         * in different builder fields.
         */
        private final ItemsBase.Parser mItemsBaseParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * The ObjectMapper goes to the base class and to every object-valued sub-parser, so they
         * share one Jackson configuration; the string and enum parsers are built without it.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mTimeRangeParser = new TimeRange.Parser(objectMapper);
            this.mItemTypeParser = EnumParser.newParser(ItemType.class);
            // MapParser.newParser takes a key parser and a value parser; here both are the shared
            // string parser instance.
            this.mTextMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mIconMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Icon.Parser(objectMapper));
            this.mImageMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Image.Parser(objectMapper));
            this.mLinkActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new NavigationalActionBase.Parser(objectMapper));
            this.mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new AccessibilityDetail.Parser(objectMapper));
            this.mRichTextMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new RichText.Parser(objectMapper));
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
            this.mItemsBaseParser = new ItemsBase.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree-based entry point. It wraps parseInternal(JsonNode) in a trace named for the
         * parse-tree path, and the finally block ends the trace whether parsing returns or throws.
         */
        @Nonnull
        @Override
        public RelatedSubgroupCollectionBlueprintedItem parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The returned handle must be passed back to endTrace to close this particular trace.
            Object parseTraceName = serviceTypesProxy.beginTrace("RelatedSubgroupCollectionBlueprintedItem:ParseTree");

            try {
                return this.parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(parseTraceName);
            }
        }

        /**
         * Streaming entry point. The parser must already be positioned on the object's
         * START_OBJECT token, which parseInternal checks first. The trace is ended in finally
         * before the result is returned, so an exception still closes it.
         */
        @Nonnull
        @Override
        public RelatedSubgroupCollectionBlueprintedItem parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTraceName = serviceTypesProxy.beginTrace("RelatedSubgroupCollectionBlueprintedItem:Parse");

            RelatedSubgroupCollectionBlueprintedItem result;
            try {
                result = this.parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(parseTraceName);
            }

            return result;
        }

        /**
         * Reads every property of the object node. A property that appears is parsed and stored,
         * and an absent property leaves the builder field untouched. After all properties have
         * been read, the required ones are checked and the item is built.
         */
        @Nonnull
        private RelatedSubgroupCollectionBlueprintedItem parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not an object, for example an array or a string, before any
            // property is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "RelatedSubgroupCollectionBlueprintedItem");
            Builder builder = new Builder();
            // Raw Iterator over the node's property names; each name is cast back to String and
            // used to fetch its value node.
            Iterator nodeIter = jsonNode.fieldNames();

            // The outer loop never runs a second pass: the inner loop drains the iterator, and the
            // code after it returns.
            while(true) {
                while(nodeIter.hasNext()) {
                    String fieldName = (String)nodeIter.next();
                    JsonNode fieldNode = jsonNode.get(fieldName);

                    try {
                        // Stays -1 when the name is not recognized, which sends the property to
                        // the default case where it is ignored.
                        byte fieldIndex = -1;
                        // Switching on the name's hash picks a candidate case quickly. The equals
                        // check inside each case confirms the exact name, so a different string
                        // whose hash collides still leaves the index at -1.
                        switch(fieldName.hashCode()) {
                            case -1693017210:
                                if (fieldName.equals("analytics")) {
                                    fieldIndex = 11;
                                }
                                break;
                            case -1665842898:
                                if (fieldName.equals("accessibilityMap")) {
                                    fieldIndex = 2;
                                }
                                break;
                            case -1417855761:
                                if (fieldName.equals("textMap")) {
                                    fieldIndex = 1;
                                }
                                break;
                            case -1214220034:
                                if (fieldName.equals("subCollection")) {
                                    fieldIndex = 18;
                                }
                                break;
                            case -1130484439:
                                if (fieldName.equals("relatedCollection")) {
                                    fieldIndex = 0;
                                }
                                break;
                            case -859618815:
                                if (fieldName.equals("imageMap")) {
                                    fieldIndex = 4;
                                }
                                break;
                            case -450004177:
                                if (fieldName.equals("metadata")) {
                                    fieldIndex = 10;
                                }
                                break;
                            case 3355:
                                if (fieldName.equals("id")) {
                                    fieldIndex = 7;
                                }
                                break;
                            case 3575610:
                                if (fieldName.equals("type")) {
                                    fieldIndex = 9;
                                }
                                break;
                            case 24096368:
                                if (fieldName.equals("timeRange")) {
                                    fieldIndex = 8;
                                }
                                break;
                            case 351608024:
                                if (fieldName.equals("version")) {
                                    fieldIndex = 15;
                                }
                                break;
                            case 413006963:
                                if (fieldName.equals("richTextMap")) {
                                    fieldIndex = 5;
                                }
                                break;
                            case 1600013420:
                                if (fieldName.equals("linkActionMap")) {
                                    fieldIndex = 6;
                                }
                                break;
                            case 1603591581:
                                if (fieldName.equals("accessibilityDetailMap")) {
                                    fieldIndex = 3;
                                }
                                break;
                            case 1638756899:
                                if (fieldName.equals("iconMap")) {
                                    fieldIndex = 12;
                                }
                                break;
                            case 1965271699:
                                if (fieldName.equals("blueprint")) {
                                    fieldIndex = 13;
                                }
                                break;
                            case 2140311562:
                                if (fieldName.equals("debugAttributes")) {
                                    fieldIndex = 16;
                                }
                        }

                        // Each index selects one builder field. A JSON null stores null without
                        // calling the sub-parser; any other value goes to that property's
                        // sub-parser, and a JsonContractException it throws is caught below.
                        switch(fieldIndex) {
                            case 0:
                                // relatedCollection uses the same ItemsBase parser as
                                // subCollection (index 18), but each writes its own builder field.
                                builder.relatedCollection = fieldNode.isNull() ? null : this.mItemsBaseParser.parse(fieldNode);
                                break;
                            case 1:
                                builder.textMap = fieldNode.isNull() ? null : this.mTextMapParser.parse(fieldNode);
                                break;
                            case 2:
                                // accessibilityMap is read as a plain string-to-string map with
                                // the same parser as textMap.
                                builder.accessibilityMap = fieldNode.isNull() ? null : this.mTextMapParser.parse(fieldNode);
                                break;
                            case 3:
                                builder.accessibilityDetailMap = fieldNode.isNull() ? null : this.mAccessibilityDetailMapParser.parse(fieldNode);
                                break;
                            case 4:
                                builder.imageMap = fieldNode.isNull() ? null : this.mImageMapParser.parse(fieldNode);
                                break;
                            case 5:
                                builder.richTextMap = fieldNode.isNull() ? null : this.mRichTextMapParser.parse(fieldNode);
                                break;
                            case 6:
                                builder.linkActionMap = fieldNode.isNull() ? null : this.mLinkActionMapParser.parse(fieldNode);
                                break;
                            case 7:
                                builder.id = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                                break;
                            case 8:
                                builder.timeRange = fieldNode.isNull() ? null : this.mTimeRangeParser.parse(fieldNode);
                                break;
                            case 9:
                                builder.type = fieldNode.isNull() ? null : this.mItemTypeParser.parse(fieldNode);
                                break;
                            case 10:
                                builder.metadata = fieldNode.isNull() ? null : this.mStringMapParser.parse(fieldNode);
                                break;
                            case 11:
                                builder.analytics = fieldNode.isNull() ? null : this.mAnalyticsParser.parse(fieldNode);
                                break;
                            case 12:
                                builder.iconMap = fieldNode.isNull() ? null : this.mIconMapParser.parse(fieldNode);
                                break;
                            case 13:
                                builder.blueprint = fieldNode.isNull() ? null : this.mBlueprintParser.parse(fieldNode);
                                break;
                            // Unrecognized names reach this case and are dropped. The tree is
                            // already fully read, so nothing has to be skipped here.
                            default:
                                break;
                            // version is the only property where a JSON null is an error instead
                            // of a stored null. The thrown JsonContractException is caught below
                            // and logged, and version keeps its prior builder value.
                            case 15:
                                if (fieldNode.isNull()) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }

                                // parsePrimitiveInt reads the node as an int; how non-numeric
                                // input is handled is decided inside SimpleParsers.
                                builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                                break;
                            case 16:
                                builder.debugAttributes = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                                break;
                            case 18:
                                // subCollection, the one property this subclass adds, is stored
                                // here and later checked as required.
                                builder.subCollection = fieldNode.isNull() ? null : this.mItemsBaseParser.parse(fieldNode);
                        }
                    } catch (JsonContractException e) {
                        // Logs the failure with the property name and moves on. The failed field
                        // keeps whatever value the builder already had, so a failed required field
                        // is then caught by the checks after the loop.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RelatedSubgroupCollectionBlueprintedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }

                // Runs once all properties are consumed. relatedCollection, id, type, version,
                // blueprint and subCollection are required, and each is checked by name with this
                // parser passed along for reporting. Optional properties such as textMap,
                // timeRange or analytics may still be null.
                JsonParsingUtils.checkNotNull(builder.relatedCollection, this, "relatedCollection");
                JsonParsingUtils.checkNotNull(builder.id, this, "id");
                JsonParsingUtils.checkNotNull(builder.type, this, "type");
                JsonParsingUtils.checkNotNull(builder.version, this, "version");
                JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
                JsonParsingUtils.checkNotNull(builder.subCollection, this, "subCollection");
                // build() also enforces subCollection through the constructor's Preconditions
                // check.
                return builder.build();
            }
        }

        /**
         * Streaming counterpart of the tree path. It consumes tokens from START_OBJECT to the end
         * of the object and fills the builder in the order the properties appear, so a property
         * that occurs twice is parsed twice and the later value wins.
         */
        @Nonnull
        private RelatedSubgroupCollectionBlueprintedItem parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // JsonValidator.checkEqual verifies that the parser sits on START_OBJECT before any
            // token is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Each pass handles one property. The method leaves only through the return inside the
            // do-while or through an exception.
            while(true) {
                JsonToken fieldToken;
                do {
                    // Advances one token at a time until a FIELD_NAME. When isInsideObject rejects
                    // the next token, the object is finished, and the same required-field checks
                    // as the tree path run before building.
                    if (!JsonValidator.isInsideObject(fieldToken = jsonParser.nextToken())) {
                        JsonParsingUtils.checkNotNull(builder.relatedCollection, this, "relatedCollection");
                        JsonParsingUtils.checkNotNull(builder.id, this, "id");
                        JsonParsingUtils.checkNotNull(builder.type, this, "type");
                        JsonParsingUtils.checkNotNull(builder.version, this, "version");
                        JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
                        JsonParsingUtils.checkNotNull(builder.subCollection, this, "subCollection");
                        return builder.build();
                    }
                } while(fieldToken != JsonToken.FIELD_NAME);

                // The name is read while the parser sits on FIELD_NAME. The following nextToken
                // moves onto the value, which each sub-parser expects as its current token.
                String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                // Captured so VALUE_NULL can be tested before dispatching, letting nulls be stored
                // without calling a sub-parser.
                JsonToken currentToken = jsonParser.getCurrentToken();

                try {
                    // Same name-to-index mapping as the tree path; both switches must be changed
                    // together when a property is added or renamed.
                    byte fieldIndex = -1;
                    switch(fieldName.hashCode()) {
                        case -1693017210:
                            if (fieldName.equals("analytics")) {
                                fieldIndex = 11;
                            }
                            break;
                        case -1665842898:
                            if (fieldName.equals("accessibilityMap")) {
                                fieldIndex = 2;
                            }
                            break;
                        case -1417855761:
                            if (fieldName.equals("textMap")) {
                                fieldIndex = 1;
                            }
                            break;
                        case -1214220034:
                            if (fieldName.equals("subCollection")) {
                                fieldIndex = 18;
                            }
                            break;
                        case -1130484439:
                            if (fieldName.equals("relatedCollection")) {
                                fieldIndex = 0;
                            }
                            break;
                        case -859618815:
                            if (fieldName.equals("imageMap")) {
                                fieldIndex = 4;
                            }
                            break;
                        case -450004177:
                            if (fieldName.equals("metadata")) {
                                fieldIndex = 10;
                            }
                            break;
                        case 3355:
                            if (fieldName.equals("id")) {
                                fieldIndex = 7;
                            }
                            break;
                        case 3575610:
                            if (fieldName.equals("type")) {
                                fieldIndex = 9;
                            }
                            break;
                        case 24096368:
                            if (fieldName.equals("timeRange")) {
                                fieldIndex = 8;
                            }
                            break;
                        case 351608024:
                            if (fieldName.equals("version")) {
                                fieldIndex = 15;
                            }
                            break;
                        case 413006963:
                            if (fieldName.equals("richTextMap")) {
                                fieldIndex = 5;
                            }
                            break;
                        case 1600013420:
                            if (fieldName.equals("linkActionMap")) {
                                fieldIndex = 6;
                            }
                            break;
                        case 1603591581:
                            if (fieldName.equals("accessibilityDetailMap")) {
                                fieldIndex = 3;
                            }
                            break;
                        case 1638756899:
                            if (fieldName.equals("iconMap")) {
                                fieldIndex = 12;
                            }
                            break;
                        case 1965271699:
                            if (fieldName.equals("blueprint")) {
                                fieldIndex = 13;
                            }
                            break;
                        case 2140311562:
                            if (fieldName.equals("debugAttributes")) {
                                fieldIndex = 16;
                            }
                    }

                    // Each sub-parser starts reading at the current value token.
                    switch(fieldIndex) {
                        case 0:
                            // relatedCollection is required, so a null here passes this step but
                            // is reported by the check before build().
                            builder.relatedCollection = currentToken == JsonToken.VALUE_NULL ? null : this.mItemsBaseParser.parse(jsonParser);
                            break;
                        case 1:
                            builder.textMap = currentToken == JsonToken.VALUE_NULL ? null : this.mTextMapParser.parse(jsonParser);
                            break;
                        case 2:
                            builder.accessibilityMap = currentToken == JsonToken.VALUE_NULL ? null : this.mTextMapParser.parse(jsonParser);
                            break;
                        case 3:
                            builder.accessibilityDetailMap = currentToken == JsonToken.VALUE_NULL ? null : this.mAccessibilityDetailMapParser.parse(jsonParser);
                            break;
                        case 4:
                            builder.imageMap = currentToken == JsonToken.VALUE_NULL ? null : this.mImageMapParser.parse(jsonParser);
                            break;
                        case 5:
                            builder.richTextMap = currentToken == JsonToken.VALUE_NULL ? null : this.mRichTextMapParser.parse(jsonParser);
                            break;
                        case 6:
                            builder.linkActionMap = currentToken == JsonToken.VALUE_NULL ? null : this.mLinkActionMapParser.parse(jsonParser);
                            break;
                        case 7:
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        case 8:
                            builder.timeRange = currentToken == JsonToken.VALUE_NULL ? null : this.mTimeRangeParser.parse(jsonParser);
                            break;
                        case 9:
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : this.mItemTypeParser.parse(jsonParser);
                            break;
                        case 10:
                            builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : this.mStringMapParser.parse(jsonParser);
                            break;
                        case 11:
                            builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : this.mAnalyticsParser.parse(jsonParser);
                            break;
                        case 12:
                            builder.iconMap = currentToken == JsonToken.VALUE_NULL ? null : this.mIconMapParser.parse(jsonParser);
                            break;
                        case 13:
                            builder.blueprint = currentToken == JsonToken.VALUE_NULL ? null : this.mBlueprintParser.parse(jsonParser);
                            break;
                        // Unlike the tree path, the stream has to be moved past an unknown value.
                        // Jackson's skipChildren jumps over a whole object or array; for a scalar
                        // it does nothing, and the loop's next nextToken moves past it.
                        default:
                            // Unknown fields are skipped.
                            jsonParser.skipChildren();
                            break;
                        case 15:
                            // A null version throws JsonContractException, which is caught below;
                            // version keeps its prior builder value for the final check.
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }

                            // Reads the current numeric token as an int.
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        case 16:
                            builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        case 18:
                            // Parsed with the same ItemsBase parser as relatedCollection, into the
                            // subclass's own builder field.
                            builder.subCollection = currentToken == JsonToken.VALUE_NULL ? null : this.mItemsBaseParser.parse(jsonParser);
                    }
                } catch (JsonContractException e) {
                    // Same reporting as the tree path; the loop then continues from the parser's
                    // current position.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing RelatedSubgroupCollectionBlueprintedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }

    /**
     * Mutable holder that the Parser fills one property at a time. It inherits the other fields
     * from the parent builder and adds subCollection.
     */
    public static class Builder extends RelatedCollectionBlueprintedItem.Builder {
        /**
         * Left null until assigned, and build() throws NullPointerException if it is still null.
         */
        public ItemsBase subCollection;

        /**
         * Each call creates a new item from the builder's current values. The superclass
         * constructor reads the inherited fields from this same builder.
         */
        @Nonnull
        @Override
        public RelatedSubgroupCollectionBlueprintedItem build() {
            return new RelatedSubgroupCollectionBlueprintedItem(this);
        }
    }

}
