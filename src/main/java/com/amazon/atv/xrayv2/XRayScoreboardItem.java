/*
 * Defines a scoreboard item that adds game info, two team entries and optional team images, icons
 * and an expandable collection to ItemWithBlueprint, along with its Builder and a Jackson parser.
 * The Parser reads either a JsonNode tree or a streaming JsonParser, traces each call through
 * ServiceTypesProxy and fills a fresh Builder one field at a time, logging and dropping any field
 * that breaks the contract. Once every field is read, it checks leftTeam, blueprint, gameInfo,
 * type, rightTeam, id and version and calls build. The constructor then turns optional nulls into
 * Optional.absent() and rejects null team or game info.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Scoreboard entry with game info and left and right teams. gameInfo, leftTeam and rightTeam are
 * always non-null after construction; the other scoreboard fields are Optional and absent when the
 * builder held null.
 */
public class XRayScoreboardItem extends ItemWithBlueprint {

    /**
     * Comes from "gameInfo" in both parser forms; a null or failed value there is caught by
     * checkNotNull in the parser, and a hand-filled builder holding null fails in the constructor.
     */
    @Nonnull
    public final BlueprintedItem gameInfo;
    @Nonnull
    public final BlueprintedItem leftTeam;
    @Nonnull
    public final BlueprintedItem rightTeam;
    /* optional */
    public final Optional<ImmutableList<Image>> leftTeamImages;
    /* optional */
    public final Optional<ImmutableList<Image>> rightTeamImages;
    /* optional */
    public final Optional<CollectionV2> leftTeamIcons;
    /* optional */
    public final Optional<CollectionV2> rightTeamIcons;
    /* optional */
    public final Optional<ItemsV2> expandableCollection;
    /**
     * Required fields fail fast with a NullPointerException naming the field, so a Builder filled
     * by hand without the parser still cannot yield a null team or game info. Optional fields map
     * null to Optional.absent().
     */
    private XRayScoreboardItem(@Nonnull XRayScoreboardItem.Builder builder) {
        // super runs first, so the inherited fields are set before this class reads its own fields
        // from the builder.
        super(builder);
        // Because a null required field throws partway through, a null rightTeam, for example,
        // aborts after gameInfo and leftTeam have passed, and no half-built item is ever returned.
        gameInfo = Preconditions.checkNotNull(builder.gameInfo, "Unexpected null field: gameInfo");
        // fromNullable maps only null to absent, so an empty list or collection from the builder
        // still counts as present.
        leftTeamIcons = Optional.fromNullable(builder.leftTeamIcons);
        rightTeamImages = Optional.fromNullable(builder.rightTeamImages);
        leftTeam = Preconditions.checkNotNull(builder.leftTeam, "Unexpected null field: leftTeam");
        rightTeamIcons = Optional.fromNullable(builder.rightTeamIcons);
        rightTeam = Preconditions.checkNotNull(builder.rightTeam, "Unexpected null field: rightTeam");
        expandableCollection = Optional.fromNullable(builder.expandableCollection);
        leftTeamImages = Optional.fromNullable(builder.leftTeamImages);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(obj instanceof XRayScoreboardItem)) {
            return false;
        }
        XRayScoreboardItem other = (XRayScoreboardItem) obj;
        // Equality includes the inherited ItemWithBlueprint state, and hashCode feeds
        // super.hashCode() into the same field set; keep both lists in step when adding a field.
        return super.equals(obj)
            && Objects.equal(gameInfo, other.gameInfo)
            && Objects.equal(leftTeamIcons, other.leftTeamIcons)
            && Objects.equal(rightTeamImages, other.rightTeamImages)
            && Objects.equal(leftTeam, other.leftTeam)
            && Objects.equal(rightTeamIcons, other.rightTeamIcons)
            && Objects.equal(rightTeam, other.rightTeam)
            && Objects.equal(expandableCollection, other.expandableCollection)
            && Objects.equal(leftTeamImages, other.leftTeamImages);
    }

    @Override
    public int hashCode() {
        // Optional fields are hashed as Optional objects, so an absent list and a present empty
        // list give different inputs to the hash, which matches equals treating them as different.
        return Objects.hashCode(super.hashCode(), gameInfo, leftTeamIcons, rightTeamImages, leftTeam, rightTeamIcons, rightTeam, expandableCollection, leftTeamImages);
    }

    @Override
    public String toString() {
        // Only this class's fields are printed; inherited builder fields such as id and blueprint
        // do not appear in the string.
        return MoreObjects.toStringHelper(this)
            .add("gameInfo", gameInfo)
            .add("leftTeamIcons", leftTeamIcons)
            .add("rightTeamImages", rightTeamImages)
            .add("leftTeam", leftTeam)
            .add("rightTeamIcons", rightTeamIcons)
            .add("rightTeam", rightTeam)
            .add("expandableCollection", expandableCollection)
            .add("leftTeamImages", leftTeamImages)
        .toString();
    }

    /**
     * Child parsers are built once per Parser and reused for every item. The BlueprintedItem
     * parser serves gameInfo, leftTeam and rightTeam alike.
     */
    public static class Parser extends JacksonJsonParserBase<XRayScoreboardItem> {
        private final Blueprint.Parser mBlueprintParser;
        private final BlueprintedItem.Parser mBlueprintedItemParser;
        /**
         * Reads "expandableCollection".
         */
        private final ItemsV2.Parser mItemsV2Parser;
        /**
         * Serves both "leftTeamIcons" and "rightTeamIcons".
         */
        private final CollectionV2.Parser mCollectionV2Parser;
        private final SimpleParsers.StringParser mStringParser;
        /**
         * Serves both team image lists; each element goes through the Image parser that this list
         * parser wraps.
         */
        private final ListParser<Image> mImageListParser;
        private final EnumParser<ItemType> mItemTypeParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The same mapper is given to the base class and to every child parser built below.
            super(objectMapper);
            mBlueprintParser = new Blueprint.Parser(objectMapper);
            mBlueprintedItemParser = new BlueprintedItem.Parser(objectMapper);
            mItemsV2Parser = new ItemsV2.Parser(objectMapper);
            mCollectionV2Parser = new CollectionV2.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            // The Image parser is created only to be wrapped here, so the list parser is its sole
            // holder.
            mImageListParser = ListParser.newParser(new Image.Parser(objectMapper));
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public XRayScoreboardItem parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // The trace is ended in finally, so a parse that throws still closes its trace.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("XRayScoreboardItem:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public XRayScoreboardItem parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same trace handling as the tree form; only the trace name differs, which tells the
            // two input forms apart.
            final Object token = proxy.beginTrace("XRayScoreboardItem:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private XRayScoreboardItem parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Field names are read from the tree, so an unknown field is simply never looked up
            // and needs no default branch here. Each key is visited once.
            JsonParsingUtils.throwIfNotObject(node, "XRayScoreboardItem");
            // A fresh builder per call keeps anything from an earlier item out of this one.
            XRayScoreboardItem.Builder builder = new XRayScoreboardItem.Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String currentName = fieldNames.next();
                // childNode is never a Java null because the name came from the node's own field
                // list; a JSON null arrives as a node that isNull detects.
                final JsonNode childNode = node.get(currentName);
                // A JsonContractException from one field is logged and parsing moves on to the
                // next field. That field stays as it was in the builder, usually null, and the
                // required checks below decide whether the whole item fails.
                try
                {
                    switch (currentName) {
                    case "debugAttributes":
                        // An explicit JSON null is treated the same as a missing field. For
                        // Optional fields this ends up as Optional.absent().
                        builder.debugAttributes = childNode.isNull() ? null : mStringParser.parse(childNode);
                        break;
                    case "type":
                        builder.type = childNode.isNull() ? null : mItemTypeParser.parse(childNode);
                        break;
                    case "blueprint":
                        builder.blueprint = childNode.isNull() ? null : mBlueprintParser.parse(childNode);
                        break;
                    case "analytics":
                        builder.analytics = childNode.isNull() ? null : mAnalyticsParser.parse(childNode);
                        break;
                    case "id":
                        builder.id = childNode.isNull() ? null : mStringParser.parse(childNode);
                        break;
                    case "metadata":
                        builder.metadata = childNode.isNull() ? null : mStringMapParser.parse(childNode);
                        break;
                    case "gameInfo":
                        // One BlueprintedItem parser is reused for gameInfo, leftTeam and
                        // rightTeam, since all three have the same shape.
                        builder.gameInfo = childNode.isNull() ? null : mBlueprintedItemParser.parse(childNode);
                        break;
                    case "leftTeamIcons":
                        builder.leftTeamIcons = childNode.isNull() ? null : mCollectionV2Parser.parse(childNode);
                        break;
                    case "rightTeamImages":
                        // The parsed ImmutableList is stored as it is; the constructor later wraps
                        // it, so [] becomes a present empty list rather than absent.
                        builder.rightTeamImages = childNode.isNull() ? null : mImageListParser.parse(childNode);
                        break;
                    case "leftTeam":
                        builder.leftTeam = childNode.isNull() ? null : mBlueprintedItemParser.parse(childNode);
                        break;
                    case "rightTeamIcons":
                        builder.rightTeamIcons = childNode.isNull() ? null : mCollectionV2Parser.parse(childNode);
                        break;
                    case "rightTeam":
                        builder.rightTeam = childNode.isNull() ? null : mBlueprintedItemParser.parse(childNode);
                        break;
                    case "expandableCollection":
                        builder.expandableCollection = childNode.isNull() ? null : mItemsV2Parser.parse(childNode);
                        break;
                    case "leftTeamImages":
                        builder.leftTeamImages = childNode.isNull() ? null : mImageListParser.parse(childNode);
                        break;
                    case "version":
                        // version is read as a primitive int, so null cannot be stored; it is
                        // reported as a contract error and caught below like any other bad field.
                        if (childNode.isNull())
                        {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        // Only a non-null value gets here; for example a value of 2 sets version
                        // to 2.
                        builder.version = SimpleParsers.parsePrimitiveInt(childNode);
                        break;
                    }
                }
                catch (JsonContractException ex)
                {
                    // Only JsonContractException is caught; an IOException from a child parser
                    // ends the parse of the whole item.
                    ServiceTypesProxy.getInstance().exception(ex, currentName + " failed to parse when parsing XRayScoreboardItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every field has been read, so the order of
            // keys in the JSON does not matter. Fields missing here include those that failed to
            // parse above.
            JsonParsingUtils.checkNotNull(builder.leftTeam, this, "leftTeam");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            JsonParsingUtils.checkNotNull(builder.gameInfo, this, "gameInfo");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.rightTeam, this, "rightTeam");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            // The constructor checks gameInfo, leftTeam and rightTeam again, so those three are
            // guarded even for a builder that never went through this parser.
            return builder.build();
        }

        @Nonnull
        private XRayScoreboardItem parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            XRayScoreboardItem.Builder builder = new XRayScoreboardItem.Builder();
            // The parser must be positioned on the START_OBJECT of this item when called; the
            // item's fields are read from the following tokens.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // The next token is read in the loop condition, and the loop stops as soon as
            // isInsideObject returns false for it.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only FIELD_NAME tokens start a field. Any other token inside the object is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                // The name must be read while the parser is still on FIELD_NAME, before it moves
                // onto the value.
                final String currentName = parser.getCurrentName();
                // Advance to the field's value so that currentToken is the value's first token and
                // each child parser starts on it.
                parser.nextToken();
                // The value token is saved once and used by every case, so each null test is made
                // before any child parser moves the parser on.
                final JsonToken currentToken = parser.getCurrentToken();
                try
                {
                    switch (currentName) {
                    case "debugAttributes":
                        // If a key repeats in the stream, each occurrence is parsed and the later
                        // value overwrites the earlier one.
                        builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    case "type":
                        builder.type = currentToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(parser);
                        break;
                    case "blueprint":
                        builder.blueprint = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(parser);
                        break;
                    case "analytics":
                        builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                        break;
                    case "id":
                        builder.id = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    case "metadata":
                        builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                        break;
                    case "gameInfo":
                        builder.gameInfo = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintedItemParser.parse(parser);
                        break;
                    case "leftTeamIcons":
                        builder.leftTeamIcons = currentToken == JsonToken.VALUE_NULL ? null : mCollectionV2Parser.parse(parser);
                        break;
                    case "rightTeamImages":
                        builder.rightTeamImages = currentToken == JsonToken.VALUE_NULL ? null : mImageListParser.parse(parser);
                        break;
                    case "leftTeam":
                        builder.leftTeam = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintedItemParser.parse(parser);
                        break;
                    case "rightTeamIcons":
                        builder.rightTeamIcons = currentToken == JsonToken.VALUE_NULL ? null : mCollectionV2Parser.parse(parser);
                        break;
                    case "rightTeam":
                        builder.rightTeam = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintedItemParser.parse(parser);
                        break;
                    case "expandableCollection":
                        builder.expandableCollection = currentToken == JsonToken.VALUE_NULL ? null : mItemsV2Parser.parse(parser);
                        break;
                    case "leftTeamImages":
                        builder.leftTeamImages = currentToken == JsonToken.VALUE_NULL ? null : mImageListParser.parse(parser);
                        break;
                    case "version":
                        if (currentToken == JsonToken.VALUE_NULL)
                        {
                            // A null version is a single VALUE_NULL token, so once the catch below
                            // logs it, the next nextToken reads the following field name.
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                    // An unknown field's value is skipped whole, including any nested object or
                    // array. Without this, the loop would step into the nested value and read its
                    // inner field names as fields of this item.
                    default:
                        parser.skipChildren();
                        break;
                    }
                }
                catch (JsonContractException ex)
                {
                    // Same recovery as the tree parser: the failure is logged and the loop
                    // continues with the next token.
                    ServiceTypesProxy.getInstance().exception(ex, currentName + " failed to parse when parsing XRayScoreboardItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These are the same seven required fields as the tree form, so both input forms
            // accept and reject the same items.
            JsonParsingUtils.checkNotNull(builder.leftTeam, this, "leftTeam");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            JsonParsingUtils.checkNotNull(builder.gameInfo, this, "gameInfo");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.rightTeam, this, "rightTeam");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }

    /**
     * Fields are public and mutable, and build() may be called more than once; each call makes a
     * new item from the current field values. Null means absent for optional fields and is
     * rejected for gameInfo, leftTeam and rightTeam.
     */
    public static class Builder extends ItemWithBlueprint.Builder {
        /**
         * The parser sets this from "gameInfo"; build throws a NullPointerException if it is still
         * null.
         */
        public BlueprintedItem gameInfo;
        /**
         * Optional in the built item: a null here becomes Optional.absent() there.
         */
        public CollectionV2 leftTeamIcons;
        /**
         * Stored by reference; the item's Optional wraps this same ImmutableList instance.
         */
        public ImmutableList<Image> rightTeamImages;
        public BlueprintedItem leftTeam;
        public CollectionV2 rightTeamIcons;
        public BlueprintedItem rightTeam;
        public ItemsV2 expandableCollection;
        public ImmutableList<Image> leftTeamImages;
        /**
         * Each call runs the full constructor, so the null checks on gameInfo, leftTeam and
         * rightTeam are repeated on every build.
         */
        @Override
        public XRayScoreboardItem build() {
            return new XRayScoreboardItem(this);
        }
    }
}
