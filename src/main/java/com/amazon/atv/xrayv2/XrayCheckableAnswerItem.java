/*
 * Holds one answer option of an X-Ray game item as an immutable value, built through a Builder and
 * produced from JSON by a Parser. The Parser has two entry points, one over an already-read
 * JsonNode tree and one over a streaming JsonParser. Each wraps its work in a trace from
 * ServiceTypesProxy and then fills a Builder field by field. A field that fails with a
 * JsonContractException is reported and skipped, so the rest of the object is still read. The
 * required fields are checked only after the whole object has been consumed, and then build() runs
 * the constructor, which rejects a null linkActionMap, accessibilityMap or textMap.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * X-ray game item that contains all properties of a checkable answer item.
 */
public class XrayCheckableAnswerItem extends ItemWithBlueprint {
    /** percentage of users that selected the answer */
    public final int selectedPercentage;

    /** Map of key and Action pairs associated with answer item buttons */
    @Nonnull public final ImmutableMap<String, Action> linkActionMap;

    /** map of key and string for accessibility elements */
    @Nonnull public final ImmutableMap<String, String> accessibilityMap;

    /**
     * Map of key and Image pairs associated with answer item buttons
     */
    public final Optional<ImmutableMap<String, Image>> imageMap;

    /**
     * Map of key and string pairs associated with answer item text labels
     */
    @Nonnull public final ImmutableMap<String, String> textMap;

    /** whether selected answer was correct or not */
    public final boolean isCorrect;

    /** whether answer option was checked or not */
    public final boolean isChecked;

    /**
     * The three maps are checked here with Preconditions, so a Builder built without them fails
     * with a NullPointerException at build time rather than at parse time. The primitives copy
     * whatever the Builder holds, which is 0 or false when they were never set.
     */
    private XrayCheckableAnswerItem(@Nonnull final Builder builder) {
        super(builder);
        this.selectedPercentage = builder.selectedPercentage;
        this.linkActionMap = Preconditions.checkNotNull(builder.linkActionMap, "Unexpected null field: linkActionMap");
        this.accessibilityMap =
            Preconditions.checkNotNull(builder.accessibilityMap, "Unexpected null field: accessibilityMap");
        // A null imageMap becomes Optional.absent(), so callers test isPresent() rather than
        // comparing with null.
        this.imageMap = Optional.fromNullable(builder.imageMap);
        this.textMap = Preconditions.checkNotNull(builder.textMap, "Unexpected null field: textMap");
        this.isCorrect = builder.isCorrect;
        this.isChecked = builder.isChecked;
    }

    /**
     * The instanceof test also accepts subclasses. The inherited state is compared first through
     * super.equals, then every field this class adds.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof XrayCheckableAnswerItem)) {
            return false;
        }
        final XrayCheckableAnswerItem rhs = (XrayCheckableAnswerItem) o;
        // The && chain short-circuits, so a mismatch in the inherited fields returns false before
        // any of this class's fields are compared. Both imageMap values are Optionals, so two
        // items without images compare equal.
        return super.equals(o)
                && com.google.common.base.Objects.equal(this.selectedPercentage, rhs.selectedPercentage)
                && com.google.common.base.Objects.equal(this.linkActionMap, rhs.linkActionMap)
                && com.google.common.base.Objects.equal(this.accessibilityMap, rhs.accessibilityMap)
                && com.google.common.base.Objects.equal(this.imageMap, rhs.imageMap)
                && com.google.common.base.Objects.equal(this.textMap, rhs.textMap)
                && com.google.common.base.Objects.equal(this.isCorrect, rhs.isCorrect)
                && com.google.common.base.Objects.equal(this.isChecked, rhs.isChecked);
    }

    @Override
    public int hashCode() {
        // Hashes super.hashCode() together with exactly the fields equals compares, so items that
        // are equal also have equal hashes.
        return com.google.common.base.Objects
                .hashCode(super.hashCode(), this.selectedPercentage, this.linkActionMap, this.accessibilityMap,
                          this.imageMap, this.textMap, this.isCorrect, this.isChecked);
    }

    @Override
    public String toString() {
        // Only this class's fields are listed, because super.toString() is not called, so
        // inherited values such as type or id do not appear.
        return MoreObjects.toStringHelper(this).add("selectedPercentage", this.selectedPercentage)
                .add("linkActionMap", this.linkActionMap).add("accessibilityMap", this.accessibilityMap)
                .add("imageMap", this.imageMap).add("textMap", this.textMap).add("isCorrect", this.isCorrect)
                .add("isChecked", this.isChecked).toString();
    }

    /**
     * Builder class to construct the immutable CheckableAnswerItem object.
     * <p>
     * See {@link XrayCheckableAnswerItem} for a detailed explanation of fields.
     */
    public static class Builder extends ItemWithBlueprint.Builder {
        /**
         * Not range-checked anywhere in this class, so a parsed value of 150 or -1 is kept as
         * given. It stays 0 when the JSON omits the field.
         */
        public int selectedPercentage;

        public ImmutableMap<String, Action> linkActionMap;

        public ImmutableMap<String, String> accessibilityMap;

        /**
         * The only map allowed to remain null, since the constructor wraps it in an Optional
         * instead of checking it.
         */
        public ImmutableMap<String, Image> imageMap;

        public ImmutableMap<String, String> textMap;

        public boolean isCorrect;

        /**
         * Left false when absent. The parser's required-field check still lists isChecked, but it
         * runs on the autoboxed primitive.
         */
        public boolean isChecked;

        /**
         * Each call creates a new item from the Builder's current values, so one Builder can be
         * changed and built again. The constructor's null checks apply at this point.
         */
        @Override
        public XrayCheckableAnswerItem build() {
            return new XrayCheckableAnswerItem(this);
        }
    }

    /**
     * Parser class for {@link XrayCheckableAnswerItem}.
     */
    public static class Parser extends JacksonJsonParserBase<XrayCheckableAnswerItem> {
        /**
         * Every sub-parser is created once per Parser instance and reused for every parse call.
         */
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);
        private final MapParser<String, Action> mActionMapParser;
        /**
         * Used for both accessibilityMap and textMap, since both are string-to-string maps.
         */
        private final MapParser<String, String> mTextMapParser;
        private final MapParser<String, Image> mImageMapParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Same key and value types as mTextMapParser, but used only for the inherited metadata
         * field.
         */
        private final MapParser<String, String> mStringMapParser;
        private final Blueprint.Parser mBlueprintParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * The Action, Image, Analytics and Blueprint sub-parsers all receive the same ObjectMapper
         * as this parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mActionMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Action.Parser(objectMapper));
            this.mTextMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mImageMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Image.Parser(objectMapper));
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree parse in a trace labelled ParseTree. The finally block closes the trace
         * even when parseInternal throws, so every beginTrace is paired with an endTrace.
         */
        @Nonnull
        @Override
        public XrayCheckableAnswerItem parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object trace = service.beginTrace("XrayCheckableAnswerItem:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                service.endTrace(trace);
            }
        }

        /**
         * Same pattern as the tree overload, but under a separate trace label, so streaming parses
         * can be told apart from tree parses.
         */
        @Nonnull
        @Override
        public XrayCheckableAnswerItem parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
            final Object trace = service.beginTrace("XrayCheckableAnswerItem:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                service.endTrace(trace);
            }
        }

        @Nonnull
        private XrayCheckableAnswerItem parseInternal(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any Builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "XrayCheckableAnswerItem");

            final Builder builder = new XrayCheckableAnswerItem.Builder();
            // Fields are handled in the order the node yields them. No field depends on another,
            // so order does not change the result.
            for (final Iterator<String> itr = jsonNode.fieldNames(); itr.hasNext();) {
                final String name = itr.next();
                final JsonNode value = jsonNode.get(name);
                try {
                    switch (name) {
                        case "type":
                            // An explicit JSON null leaves the Builder field null, exactly as if
                            // the key were absent. For required fields, the check after the loop
                            // then sees it as missing.
                            builder.type = value.isNull() ? null : this.mItemTypeParser.parse(value);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = value.isNull() ? null : this.mStringParser.parse(value);
                            break;
                        case "id":
                            builder.id = value.isNull() ? null : this.mStringParser.parse(value);
                            break;
                        case "analytics":
                            builder.analytics = value.isNull() ? null : this.mAnalyticsParser.parse(value);
                            break;
                        case "linkActionMap":
                            builder.linkActionMap = value.isNull() ? null : this.mActionMapParser.parse(value);
                            break;
                        case "accessibilityMap":
                            builder.accessibilityMap = value.isNull() ? null : this.mTextMapParser.parse(value);
                            break;
                        case "metadata":
                            builder.metadata = value.isNull() ? null : this.mStringMapParser.parse(value);
                            break;
                        case "blueprint":
                            builder.blueprint = value.isNull() ? null : this.mBlueprintParser.parse(value);
                            break;
                        case "version":
                            // A primitive Builder field cannot hold null, so an explicit null
                            // throws here. The catch below logs it and the field keeps its
                            // default.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // version is an inherited field, and parsePrimitiveInt fills it like
                            // selectedPercentage.
                            builder.version = SimpleParsers.parsePrimitiveInt(value);
                            break;
                        case "selectedPercentage":
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field selectedPercentage can't be null");
                            }
                            builder.selectedPercentage = SimpleParsers.parsePrimitiveInt(value);
                            break;
                        case "imageMap":
                            builder.imageMap = value.isNull() ? null : this.mImageMapParser.parse(value);
                            break;
                        case "textMap":
                            builder.textMap = value.isNull() ? null : this.mTextMapParser.parse(value);
                            break;
                        case "isCorrect":
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field isCorrect can't be null");
                            }
                            builder.isCorrect = SimpleParsers.parsePrimitiveBoolean(value);
                            break;
                        case "isChecked":
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field isChecked can't be null");
                            }
                            builder.isChecked = SimpleParsers.parsePrimitiveBoolean(value);
                            break;
                        // Unknown keys need no work in the tree version, because the node has
                        // already been fully read. The streaming version, by contrast, must skip
                        // them.
                        default:
                            // DO NOTHING if encountered a field not mapped into the class.
                            // We want the parsing to succeed as long as all the fields we care
                            // appear. In the end, we check whether all required fields were present or not
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught here. An IOException from a sub-parser
                    // leaves the method. After logging with the field name, the loop moves on to
                    // the next field. For example, "isCorrect": null is logged, and isCorrect
                    // stays false.
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                                   e,
                                   name
                                           + " failed to parse when parsing XrayCheckableAnswerItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Check all required field (ones that should not be null) are set
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            // debugAttributes, analytics, metadata, selectedPercentage, imageMap and isCorrect are
            // not in this list, so each may be absent from the JSON.
            JsonParsingUtils.checkNotNull(builder.textMap, this, "textMap");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.linkActionMap, this, "linkActionMap");
            JsonParsingUtils.checkNotNull(builder.accessibilityMap, this, "accessibilityMap");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isChecked, this, "isChecked");

            // This is where the constructor applies its own non-null checks to the three maps.
            return builder.build();
        }

        /**
         * The caller must have positioned the parser on the object's START_OBJECT token, as
         * checked below. The loop reads until isInsideObject reports that the object has ended.
         */
        @Nonnull
        private XrayCheckableAnswerItem parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new XrayCheckableAnswerItem.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token. Only field names are acted on, and each value is
            // consumed inside the switch.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Any token other than a field name is passed over, so the loop realigns on the
                // next key.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Moves onto the value's first token. Every sub-parser and primitive parser is
                // called while positioned there.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (name) {
                        case "type":
                            // Tested against VALUE_NULL instead of calling a sub-parser, so a null
                            // leaves the field unset and the parser stays on that single token.
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : this.mItemTypeParser
                                .parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case "id":
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        case "analytics":
                            builder.analytics =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mAnalyticsParser.parse(parser);
                            break;
                        case "linkActionMap":
                            builder.linkActionMap =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mActionMapParser.parse(parser);
                            break;
                        case "accessibilityMap":
                            builder.accessibilityMap =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mTextMapParser.parse(parser);
                            break;
                        case "metadata":
                            builder.metadata =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mStringMapParser.parse(parser);
                            break;
                        case "blueprint":
                            builder.blueprint =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mBlueprintParser.parse(parser);
                            break;
                        case "version":
                            // Same null rule as the tree version. The thrown exception reaches the
                            // catch below, which also skips the value.
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "selectedPercentage":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field selectedPercentage can't be null");
                            }
                            builder.selectedPercentage = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "imageMap":
                            builder.imageMap =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mImageMapParser.parse(parser);
                            break;
                        case "textMap":
                            builder.textMap =
                                    currentToken == JsonToken.VALUE_NULL ? null : this.mTextMapParser.parse(parser);
                            break;
                        case "isCorrect":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field isCorrect can't be null");
                            }
                            builder.isCorrect = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "isChecked":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field isChecked can't be null");
                            }
                            builder.isChecked = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        // skipChildren consumes a nested object or array in full, so the next
                        // nextToken() lands on the following field name. On a scalar value it does
                        // nothing, because the scalar is a single token.
                        default:
                            // DO NOTHING if encountered a field not mapped into the class.
                            // We want the parsing to succeed as long as all the fields we care
                            // appear. In the end, we check whether all required fields were present or not
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the failing sub-parser stopped on the value's START_OBJECT or START_ARRAY
                    // token, this skips the rest of that value so the loop can resume at the next
                    // key. The error is logged with the field name, as in the tree version.
                    parser.skipChildren();
                    ServiceTypesProxy
                        .getInstance()
                        .exception(
                                   e,
                                   name
                                           + " failed to parse when parsing XrayCheckableAnswerItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Check all required field (ones that should not be null) are set
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            // The same required-field list as the tree version, so both entry points accept and
            // reject the same inputs.
            JsonParsingUtils.checkNotNull(builder.textMap, this, "textMap");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.linkActionMap, this, "linkActionMap");
            JsonParsingUtils.checkNotNull(builder.accessibilityMap, this, "accessibilityMap");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.isChecked, this, "isChecked");
            // As in the tree version, the constructor runs its map null checks here. The returned
            // item is then traced by the public parse method's finally block.
            return builder.build();
        }
    }
}
