/*
 * Holds one trivia item read from JSON, along with its mutable Builder and a Parser that can read
 * it either from a JsonNode tree or from a streaming JsonParser. Both parse entry points wrap the
 * work in a ServiceTypesProxy trace. Each one fills a Builder field by field, checks the required
 * fields and then calls build(). The private constructor copies the Builder into final fields,
 * wrapping optional values in Optional and rejecting null required ones. Fields inherited from
 * Item (analytics, metadata, type, version, debugAttributes) are set on the same Builder and reach
 * Item through super(builder). A contract error in one field is reported and skipped, so parsing
 * carries on, and the required-field checks after the loop decide whether the item can still be
 * built.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable once built: every field is public final. Four fields are plain references that the
 * constructor guarantees are non-null (description, id, triviaCategory, blueprint); all the others
 * are Optional and absent when the Builder held null.
 */
public class XrayVODTriviaItem extends Item {
    /**
     * Optional fields hold absent, never null, so callers test them with isPresent() rather than a
     * null check.
     */
    public final Optional<ItemsV2> actorsCollection;
    public final Optional<ImmutableMap<String, AccessibilityDetail>> accessibilityDetailMap;
    public final Optional<ImmutableMap<String, String>> accessibilityMap;
    public final Optional<ItemsV2> bottomCollection;
    public final Blueprint blueprint;
    public final String description;
    public final Optional<String> descriptionLabel;
    public final Optional<String> disclaimerIconId;
    public final Optional<String> disclaimerText;
    public final String id;
    public final Optional<ImmutableMap<String, RichText>> richTextMap;
    public final Optional<String> sceneTitle;
    public final String triviaCategory;
    public final Optional<String> triviaHeader;

    /**
     * super(builder) runs first so the inherited Item fields come from the same Builder.
     * Preconditions.checkNotNull throws NullPointerException with the given message when a
     * required value is missing, while Optional.fromNullable maps null to absent. For example, a
     * Builder with sceneTitle null and id "a" yields sceneTitle absent and id "a".
     */
    private XrayVODTriviaItem(Builder builder) {
        super(builder);
        this.actorsCollection = Optional.fromNullable(builder.actorsCollection);
        this.description = Preconditions.checkNotNull(builder.description, "Unexpected null field: description");
        this.sceneTitle = Optional.fromNullable(builder.sceneTitle);
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.triviaHeader = Optional.fromNullable(builder.triviaHeader);
        this.accessibilityDetailMap = Optional.fromNullable(builder.accessibilityDetailMap);
        this.accessibilityMap = Optional.fromNullable(builder.accessibilityMap);
        this.triviaCategory = Preconditions.checkNotNull(builder.triviaCategory, "Unexpected null field: triviaCategory");
        this.bottomCollection = Optional.fromNullable(builder.bottomCollection);
        this.disclaimerText = Optional.fromNullable(builder.disclaimerText);
        this.blueprint = Preconditions.checkNotNull(builder.blueprint, "Unexpected null field: blueprint");
        this.descriptionLabel = Optional.fromNullable(builder.descriptionLabel);
        this.disclaimerIconId = Optional.fromNullable(builder.disclaimerIconId);
        this.richTextMap = Optional.fromNullable(builder.richTextMap);
    }

    /**
     * Two items are equal only when Item's own equality holds and all fourteen fields declared
     * here match. Optional fields compare by content, so two absent values are equal, as are two
     * present values that are equal.
     */
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof XrayVODTriviaItem)) {
            return false;
        }
        XrayVODTriviaItem other = (XrayVODTriviaItem) object;
        // super.equals receives the original object, so Item applies its own type and field checks
        // before the fields declared here are compared.
        if (!(super.equals(object) && Objects.equal(this.actorsCollection, other.actorsCollection) && Objects.equal(this.description, other.description) && Objects.equal(this.sceneTitle, other.sceneTitle) && Objects.equal(this.id, other.id) && Objects.equal(this.triviaHeader, other.triviaHeader) && Objects.equal(this.accessibilityDetailMap, other.accessibilityDetailMap) && Objects.equal(this.accessibilityMap, other.accessibilityMap) && Objects.equal(this.triviaCategory, other.triviaCategory) && Objects.equal(this.bottomCollection, other.bottomCollection) && Objects.equal(this.disclaimerText, other.disclaimerText) && Objects.equal(this.blueprint, other.blueprint) && Objects.equal(this.descriptionLabel, other.descriptionLabel) && Objects.equal(this.disclaimerIconId, other.disclaimerIconId) && Objects.equal(this.richTextMap, other.richTextMap))) {
            return false;
        }
        return true;
    }

    /**
     * Combines the boxed super hash with exactly the fields that equals compares, so items that
     * are equal also hash equally; a field added to one method must be added to the other.
     */
    public int hashCode() {
        return Objects.hashCode(Integer.valueOf(super.hashCode()), this.actorsCollection, this.description, this.sceneTitle, this.id, this.triviaHeader, this.accessibilityDetailMap, this.accessibilityMap, this.triviaCategory, this.bottomCollection, this.disclaimerText, this.blueprint, this.descriptionLabel, this.disclaimerIconId, this.richTextMap);
    }

    /**
     * Lists only the fields declared in this class; the inherited Item fields such as type and
     * version do not appear in the output.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this).add("actorsCollection", this.actorsCollection).add("description", this.description).add("sceneTitle", this.sceneTitle).add("id", this.id).add("triviaHeader", this.triviaHeader).add("accessibilityDetailMap", this.accessibilityDetailMap).add("accessibilityMap", this.accessibilityMap).add("triviaCategory", this.triviaCategory).add("bottomCollection", this.bottomCollection).add("disclaimerText", this.disclaimerText).add("blueprint", this.blueprint).add("descriptionLabel", this.descriptionLabel).add("disclaimerIconId", this.disclaimerIconId).add("richTextMap", this.richTextMap).toString();
    }

    /**
     * Mutable holder with public fields and no validation of its own: null means not set, and
     * checks happen only in build(). The parsers create a fresh Builder for each parse call.
     */
    public static class Builder extends com.amazon.atv.xrayv2.Item.Builder {
        /**
         * Each non-primitive field stays null until assigned, and the constructor turns a null
         * optional field into Optional.absent().
         */
        public ImmutableMap<String, AccessibilityDetail> accessibilityDetailMap;
        public ImmutableMap<String, String> accessibilityMap;
        public ItemsV2 actorsCollection;
        public ItemsV2 bottomCollection;
        public Blueprint blueprint;
        public String description;
        public String descriptionLabel;
        public String disclaimerIconId;
        public String disclaimerText;
        public String id;
        public ImmutableMap<String, RichText> richTextMap;
        public String sceneTitle;
        public String triviaCategory;
        public String triviaHeader;

        /**
         * Throws NullPointerException if description, id, triviaCategory or blueprint is still
         * null. Each call reads the current field values and creates a new item.
         */
        public XrayVODTriviaItem build() {
            return new XrayVODTriviaItem(this);
        }
    }

    /**
     * Reads one XrayVODTriviaItem from JSON. The sub-parsers are created once in the constructor
     * and reused by every parse call made on this instance.
     */
    public static class Parser extends JacksonJsonParserBase<XrayVODTriviaItem> {
        /**
         * Converts the inherited "type" field to an ItemType constant.
         */
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final MapParser<String, String> mAccessibilityMapParser;
        private final MapParser<String, RichText> mRichTextMapParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * String-to-string map parser for the inherited "metadata" field. It is built the same way
         * as mAccessibilityMapParser but kept as a separate instance.
         */
        private final MapParser<String, String> mMetadataParser;
        private final com.amazon.atv.xrayv2.Blueprint.Parser mBlueprintParser;
        private final com.amazon.atv.xrayv2.ItemsV2.Parser mItemsV2Parser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Every sub-parser that needs the ObjectMapper is given the same instance passed in here.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new com.amazon.atv.xrayv2.AccessibilityDetail.Parser(mapper));
            this.mAccessibilityMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mRichTextMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new com.amazon.atv.xrayv2.RichText.Parser(mapper));
            this.mAnalyticsParser = new Analytics.Parser(mapper);
            this.mMetadataParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mBlueprintParser = new com.amazon.atv.xrayv2.Blueprint.Parser(mapper);
            this.mItemsV2Parser = new com.amazon.atv.xrayv2.ItemsV2.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The finally block ends the trace whether parseInternal returns normally or throws.
         */
        @Nonnull
        public XrayVODTriviaItem parse(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceEntry = proxy.beginTrace("XrayVODTriviaItem:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceEntry);
            }
        }

        /**
         * The parser must already be positioned on the START_OBJECT token of the item, because
         * parseInternal checks the current token before it advances.
         */
        @Nonnull
        public XrayVODTriviaItem parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceEntry = proxy.beginTrace("XrayVODTriviaItem:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceEntry);
            }
        }

        /**
         * Rejects a non-object root at once, then visits every field name of the object in
         * iteration order.
         */
        @Nonnull
        private XrayVODTriviaItem parseInternal(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "XrayVODTriviaItem");
            Builder builder = new Builder();
            Iterator<String> fieldNamesIterator = rootNode.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                String fieldName = fieldNamesIterator.next();
                JsonNode fieldValue = rootNode.get(fieldName);
                // The try sits inside the loop, so a JsonContractException in one field does not
                // stop the remaining fields from being read. An IOException is not caught and
                // propagates to the caller.
                try {
                    switch (fieldName) {
                        case "bottomCollection":
                            // An explicit JSON null leaves the Builder field null, exactly as if
                            // the key were absent; for an optional field this later becomes
                            // Optional.absent().
                            builder.bottomCollection = fieldValue.isNull() ? null : this.mItemsV2Parser.parse(fieldValue);
                            break;
                        case "description":
                            builder.description = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "analytics":
                            builder.analytics = fieldValue.isNull() ? null : this.mAnalyticsParser.parse(fieldValue);
                            break;
                        case "accessibilityMap":
                            builder.accessibilityMap = fieldValue.isNull() ? null : this.mAccessibilityMapParser.parse(fieldValue);
                            break;
                        case "disclaimerIconId":
                            builder.disclaimerIconId = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "triviaCategory":
                            builder.triviaCategory = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "metadata":
                            builder.metadata = fieldValue.isNull() ? null : this.mMetadataParser.parse(fieldValue);
                            break;
                        case "id":
                            builder.id = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "type":
                            builder.type = fieldValue.isNull() ? null : this.mItemTypeParser.parse(fieldValue);
                            break;
                        // version is a primitive, so it has no null state: a JSON null is treated
                        // as a contract error. The catch below reports it, and version then keeps
                        // whatever value the Builder started with.
                        case "version":
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            break;
                        case "richTextMap":
                            builder.richTextMap = fieldValue.isNull() ? null : this.mRichTextMapParser.parse(fieldValue);
                            break;
                        case "descriptionLabel":
                            builder.descriptionLabel = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "disclaimerText":
                            builder.disclaimerText = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "actorsCollection":
                            builder.actorsCollection = fieldValue.isNull() ? null : this.mItemsV2Parser.parse(fieldValue);
                            break;
                        case "accessibilityDetailMap":
                            builder.accessibilityDetailMap = fieldValue.isNull() ? null : this.mAccessibilityDetailMapParser.parse(fieldValue);
                            break;
                        case "blueprint":
                            builder.blueprint = fieldValue.isNull() ? null : this.mBlueprintParser.parse(fieldValue);
                            break;
                        case "triviaHeader":
                            builder.triviaHeader = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "sceneTitle":
                            builder.sceneTitle = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        // debugAttributes is read as a plain string, not as a nested object.
                        case "debugAttributes":
                            builder.debugAttributes = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        // Unknown keys are ignored. The tree is already fully read, so there is
                        // nothing to skip.
                        default:
                            break;
                    }
                } catch (JsonContractException jcex) {
                    // The failure is reported and the loop moves on to the next field. If the
                    // field was required, the checks after the loop still see it unset. For
                    // example, {"id":"a","version":null} reports "version failed to parse…" and
                    // continues; description is then still null at the check below.
                    ServiceTypesProxy.getInstance().exception(jcex, fieldName + " failed to parse when parsing XrayVODTriviaItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required-field checks run only after the loop, so the order of keys in the JSON
            // does not matter. Together these checks cover the four fields the constructor
            // requires plus the inherited type and version.
            JsonParsingUtils.checkNotNull(builder.description, this, "description");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.triviaCategory, this, "triviaCategory");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            // The constructor checks description, id, triviaCategory and blueprint again with
            // Preconditions. Whatever reaches this point therefore cannot yield an item with those
            // fields null.
            return builder.build();
        }

        /**
         * Streaming counterpart of the tree-based method: it handles the same keys, nulls and
         * required fields. The two switch statements must be kept in step when a field is added or
         * changed.
         */
        @Nonnull
        private XrayVODTriviaItem parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Requires the parser to be on START_OBJECT. Each turn of the loop then advances one
            // token and stops once JsonValidator reports that the object has been left.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field names trigger work. After the name is read, nextToken moves onto the
                // value, and the chosen sub-parser then consumes that value.
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String currentName = parser.getCurrentName();
                    parser.nextToken();
                    JsonToken currentToken = parser.getCurrentToken();
                    try {
                        // Unknown fields are skipped together with their children.
                        switch (currentName) {
                            case "bottomCollection":
                                // A JSON null is a single VALUE_NULL token, so no sub-parser is
                                // called and the parser is already on the last token of the value.
                                builder.bottomCollection = currentToken == JsonToken.VALUE_NULL ? null : this.mItemsV2Parser.parse(parser);
                                break;
                            case "description":
                                builder.description = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "analytics":
                                builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : this.mAnalyticsParser.parse(parser);
                                break;
                            case "accessibilityMap":
                                builder.accessibilityMap = currentToken == JsonToken.VALUE_NULL ? null : this.mAccessibilityMapParser.parse(parser);
                                break;
                            case "disclaimerIconId":
                                builder.disclaimerIconId = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "triviaCategory":
                                builder.triviaCategory = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "metadata":
                                builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : this.mMetadataParser.parse(parser);
                                break;
                            case "id":
                                builder.id = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "type":
                                builder.type = currentToken == JsonToken.VALUE_NULL ? null : this.mItemTypeParser.parse(parser);
                                break;
                            // As in the tree path, a null version is a contract error that the
                            // catch reports; the loop then continues with the next token.
                            case "version":
                                if (currentToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "richTextMap":
                                builder.richTextMap = currentToken == JsonToken.VALUE_NULL ? null : this.mRichTextMapParser.parse(parser);
                                break;
                            case "descriptionLabel":
                                builder.descriptionLabel = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "disclaimerText":
                                builder.disclaimerText = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "actorsCollection":
                                builder.actorsCollection = currentToken == JsonToken.VALUE_NULL ? null : this.mItemsV2Parser.parse(parser);
                                break;
                            case "accessibilityDetailMap":
                                builder.accessibilityDetailMap = currentToken == JsonToken.VALUE_NULL ? null : this.mAccessibilityDetailMapParser.parse(parser);
                                break;
                            case "blueprint":
                                builder.blueprint = currentToken == JsonToken.VALUE_NULL ? null : this.mBlueprintParser.parse(parser);
                                break;
                            case "triviaHeader":
                                builder.triviaHeader = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "sceneTitle":
                                builder.sceneTitle = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            case "debugAttributes":
                                builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                                break;
                            default:
                                // For an object or array value this moves the parser to the
                                // matching end token, so the next nextToken lands on the following
                                // field name instead of inside the nested value. For a scalar
                                // value the parser stays where it is.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException jcex) {
                        ServiceTypesProxy.getInstance().exception(jcex, currentName + " failed to parse when parsing XrayVODTriviaItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // The same six required-field checks as in the tree path, again applied after all
            // tokens of the object have been read.
            JsonParsingUtils.checkNotNull(builder.description, this, "description");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.triviaCategory, this, "triviaCategory");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            return builder.build();
        }
    }
}
