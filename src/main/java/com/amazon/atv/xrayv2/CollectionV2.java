/*
 * Models a collection that adds optional text, subtext, per-item-type action lists,
 * collection-level actions and items to the state kept by CollectionBase, and builds it from JSON.
 * The nested Parser fills a mutable Builder either from an already parsed JsonNode tree or from a
 * streaming JsonParser. Both paths pick the field by name and hand each value to a dedicated
 * sub-parser. They log and skip fields whose value breaks the JSON contract, then check version
 * and type before calling build. The constructor turns the Builder's nullable fields into
 * Optionals, which equals, hashCode and toString then work on.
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class CollectionV2 extends CollectionBase
{
    /**
     * Absent when the JSON had no "text" field, had it as null, or its value failed to parse.
     */
    public final Optional<String> text;

    public final Optional<String> subtext;

    /**
     * Keys are the item-type strings of the JSON object, and each value is that type's list of
     * actions, in array order.
     */
    public final Optional<ImmutableMap<String, ImmutableList<Action>>> itemTypeToActionMap;

    public final Optional<ItemsBase> items;

    /**
     * Keys are parsed into CollectionActionType constants, so the map holds at most one Action per
     * action type.
     */
    public final Optional<ImmutableMap<CollectionActionType, Action>> collectionActions;

    protected CollectionV2(@Nonnull final Builder builder)
    {
        // The inherited Builder fields that the parser sets (id, version, type, blueprint,
        // analytics and the rest) are handed to CollectionBase here, and this class only wraps its
        // own five fields.
        super(builder);
        // fromNullable maps a null Builder field to an absent Optional, so a missing or null JSON
        // value and a failed parse look the same to readers.
        text = Optional.fromNullable(builder.text);
        itemTypeToActionMap = Optional.fromNullable(builder.itemTypeToActionMap);
        subtext = Optional.fromNullable(builder.subtext);
        collectionActions = Optional.fromNullable(builder.collectionActions);
        items = Optional.fromNullable(builder.items);
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof CollectionV2))
        {
            return false;
        }
        final CollectionV2 e = (CollectionV2)object;
        // Equality needs both the base-class state, through super.equals, and all five Optionals
        // to match, and absent equals only absent.
        return super.equals(object) &&
            Objects.equal(this.text, e.text) &&
            Objects.equal(this.itemTypeToActionMap, e.itemTypeToActionMap) &&
            Objects.equal(this.subtext, e.subtext) &&
            Objects.equal(this.collectionActions, e.collectionActions) &&
            Objects.equal(this.items, e.items);
    }

    @Override
    public int hashCode()
    {
        // Folds in super.hashCode so that two objects equal under equals, which also compares base
        // state, get the same hash.
        return Objects.hashCode(super.hashCode(), text, itemTypeToActionMap, subtext, collectionActions, items);
    }

    @Override
    public String toString()
    {
        // Only the five fields declared here are printed; base-class state such as id or type does
        // not appear in the output.
        return MoreObjects.toStringHelper(this)
            .add("text", text)
            .add("itemTypeToActionMap", itemTypeToActionMap)
            .add("subtext", subtext)
            .add("collectionActions", collectionActions)
            .add("items", items)
            .toString();
    }

    /**
     * Sub-parsers are built once per Parser instance and reused for every parse call, so one
     * Parser can decode many collections.
     */
    public static class Parser extends JacksonJsonParserBase<CollectionV2>
    {
        private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;
        private final MapParser<CollectionActionType, Action> mCollectionActionMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final Blueprint.Parser mBlueprintParser;
        private final SimpleParsers.StringParser mStringParser;
        private final ItemsBase.Parser mItemsBaseParser;

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            // Composed parser: string keys, each value an array whose elements go through
            // Action.Parser one by one.
            mItemTypeToActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new Action.Parser(mapper)));
            // Keys go through EnumParser for CollectionActionType and values through their own
            // Action.Parser instance, separate from the one used for the item-type map.
            mCollectionActionMapParser = MapParser.newParser(EnumParser.newParser(CollectionActionType.class), new Action.Parser(mapper));
            mAnalyticsParser = new Analytics.Parser(mapper);
            mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                                                                new AccessibilityDetail.Parser(mapper));
            mBlueprintParser = new Blueprint.Parser(mapper);
            // Shares the StringParser singleton, so id, type, debugAttributes, text and subtext
            // are all parsed the same way.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mItemsBaseParser = new ItemsBase.Parser(mapper);
        }

        @Nonnull
        @Override
        public CollectionV2 parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally, so the trace is closed even when parseInternal throws an
            // IOException or JsonContractException.
            final Object trace = proxy.beginTrace("CollectionV2:ParseTree");
            try
            {
                return parseInternal(tree);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private CollectionV2 parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException
        {
            // A tree that is not a JSON object is rejected before any Builder is made.
            JsonParsingUtils.throwIfNotObject(tree, "CollectionV2");
            final Builder builder = new Builder();
            // Fields are visited in the tree's own order, and each name is looked up once with
            // tree.get.
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext())
            {
                String fieldName = fieldNames.next();
                JsonNode node = tree.get(fieldName);
                try
                {
                    // Switches on the name's hash and then confirms with equals, so a different
                    // name with the same hash sets nothing; a name matching no case is ignored.
                    switch (fieldName.hashCode())
                    {
                    // id
                        case 3355:
                            if ((fieldName.equals("id")))
                            {
                                // A JSON null leaves the Builder field null rather than calling
                                // the sub-parser, and the constructor later turns it into an
                                // absent Optional.
                                builder.id= node.isNull() ? null : mStringParser.parse(node);
                            }
                            break;
                        // version
                        case 351608024:
                            if ((fieldName.equals("version")))
                            {
                                // version is a primitive int, so null cannot be stored; the
                                // exception is caught below and version keeps its earlier Builder
                                // value, which the check after the loop then sees.
                                if (node.isNull())
                                {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(node);
                            }
                            break;
                        // collectionActions
                        case -107142017:
                            if ((fieldName.equals("collectionActions")))
                            {
                                builder.collectionActions = node.isNull() ? null : mCollectionActionMapParser.parse(node);
                            }
                            break;
                        // type
                        case 3575610:
                            if ((fieldName.equals("type")))
                            {
                                builder.type= node.isNull() ? null : mStringParser.parse(node);
                            }
                            break;
                        // blueprint
                        case 1965271699:
                            if ((fieldName.equals("blueprint")))
                            {
                                builder.blueprint = node.isNull() ? null : mBlueprintParser.parse(node);
                            }
                            break;
                        // itemTypeToActionMap
                        case 897526750:
                            if ((fieldName.equals("itemTypeToActionMap")))
                            {
                                builder.itemTypeToActionMap = node.isNull() ? null : mItemTypeToActionMapParser.parse(node);
                            }
                            break;
                        // debugAttributes
                        case 2140311562:
                            if ((fieldName.equals("debugAttributes")))
                            {
                                builder.debugAttributes= node.isNull() ? null : mStringParser.parse(node);
                            }
                            break;
                        // analytics
                        case -1693017210:
                            if ((fieldName.equals("analytics")))
                            {
                                builder.analytics = node.isNull() ? null : mAnalyticsParser.parse(node);
                            }
                            break;
                        // accessibilityDetailMap
                        case 1603591581:
                            if ((fieldName.equals("accessibilityDetailMap")))
                            {
                                builder.accessibilityDetailMap = node.isNull() ? null : mAccessibilityDetailMapParser.parse(node);
                            }
                            break;
                            // subtext
                        case -1867586707:
                            if ((fieldName.equals("subtext")))
                            {
                                builder.subtext= node.isNull() ? null : mStringParser.parse(node);
                            }
                            break;
                            // text
                        case 3556653:
                            if ((fieldName.equals("text")))
                            {
                                builder.text= node.isNull() ? null : mStringParser.parse(node);
                            }
                            break;
                        // Handles "items", passing the whole node to ItemsBase.Parser.
                        case 100526016:
                            if ((fieldName.equals("items")))
                            {
                                builder.items = node.isNull() ? null : mItemsBaseParser.parse(node);
                            }
                            break;
                    }
                }
                catch (final JsonContractException e)
                {
                    // trying to be resilient to JsonContractException here, an empty optional will be returned when parsed
                    // as long as the field is not annotated @NonNull
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            fieldName + " failed to parse when parsing CollectionV2 so we may drop this from the response " +
                                    "(if field was required). Will try to continue parsing.");
                }
            }
            // Runs only after every field has been visited, so field order in the JSON does not
            // matter; version and type are the only fields checked here.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        @Override
        public CollectionV2 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("CollectionV2:Parse");
            try
            {
                return parseInternal(jsonParser);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private CollectionV2 parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token, and the loop
            // below consumes tokens up to its end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken()))
            {
                JsonToken currentToken = jsonParser.getCurrentToken();
                // Only FIELD_NAME tokens start work; any other token reached at this level is
                // passed over by the next nextToken call.
                if (currentToken == JsonToken.FIELD_NAME)
                {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves onto the value's first token so that currentToken can be tested for
                    // VALUE_NULL and each sub-parser starts on its value.
                    currentToken = jsonParser.nextToken();
                    try
                    {
                        switch (fieldName.hashCode())
                        {
                            // id
                            case 3355:
                                if ((fieldName.equals("id")))
                                {
                                    builder.id= currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    // continue skips the skipChildren call below, because either
                                    // the sub-parser has consumed the value or the value was a
                                    // single null token.
                                    continue;
                                }
                                break;
                            // version
                            case 351608024:
                                if ((fieldName.equals("version")))
                                {
                                    if (currentToken == JsonToken.VALUE_NULL)
                                    {
                                        // Same as the tree path: the throw is caught below,
                                        // logged, and version stays at whatever the Builder held.
                                        throw new JsonContractException("primitive field version can't be null");
                                    }
                                    builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                                    continue;
                                }
                                break;
                            // collectionActions
                            case -107142017:
                                if ((fieldName.equals("collectionActions")))
                                {
                                    builder.collectionActions = currentToken == JsonToken.VALUE_NULL ? null : mCollectionActionMapParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // type
                            case 3575610:
                                if ((fieldName.equals("type")))
                                {
                                    builder.type= currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // blueprint
                            case 1965271699:
                                if ((fieldName.equals("blueprint")))
                                {
                                    builder.blueprint = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // itemTypeToActionMap
                            case 897526750:
                                if ((fieldName.equals("itemTypeToActionMap")))
                                {
                                    builder.itemTypeToActionMap = currentToken == JsonToken.VALUE_NULL ? null : mItemTypeToActionMapParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // debugAttributes
                            case 2140311562:
                                if ((fieldName.equals("debugAttributes")))
                                {
                                    builder.debugAttributes= currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // analytics
                            case -1693017210:
                                if ((fieldName.equals("analytics")))
                                {
                                    builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // accessibilityDetailMap
                            case 1603591581:
                                if ((fieldName.equals("accessibilityDetailMap")))
                                {
                                    builder.accessibilityDetailMap = currentToken == JsonToken.VALUE_NULL ? null : mAccessibilityDetailMapParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // subtext
                            case -1867586707:
                                if ((fieldName.equals("subtext")))
                                {
                                    builder.subtext= currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // text
                            case 3556653:
                                if ((fieldName.equals("text")))
                                {
                                    builder.text= currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                            // Handles "items", letting ItemsBase.Parser consume the value from the
                            // stream.
                            case 100526016:
                                if ((fieldName.equals("items")))
                                {
                                    builder.items = currentToken == JsonToken.VALUE_NULL ? null : mItemsBaseParser.parse(jsonParser);
                                    continue;
                                }
                                break;
                        }
                        // Reached for unknown names and hash matches that fail equals; for an
                        // object or array value such as "extra":{"a":1} it moves to the matching
                        // END_OBJECT, and for a scalar it does nothing, so the next nextToken
                        // lands on the following field.
                        jsonParser.skipChildren();
                    }
                    catch (final JsonContractException e)
                    {
                        // trying to be resilient to JsonContractException here, an empty optional will be returned when parsed
                        // as long as the field is not annotated @NonNull
                        ServiceTypesProxy.getInstance().exception(
                                e,
                                fieldName + " failed to parse when parsing CollectionV2 so we may drop this from the response " +
                                        "(if field was required). Will try to continue parsing.");
                    }
                }
            }
            // As in the tree path, version and type are checked only once the whole object has
            // been read.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

    }

    /**
     * Public mutable fields are filled directly by the parsers, and the inherited fields come from
     * CollectionBase.Builder.
     */
    public static class Builder extends CollectionBase.Builder
    {
        public String text;

        public ImmutableMap<String, ImmutableList<Action>> itemTypeToActionMap;

        public String subtext;

        public ImmutableMap<CollectionActionType, Action> collectionActions;

        public ItemsBase items;

        /**
         * Each call builds a new CollectionV2 from the fields' current values and does no checks
         * itself; the required-field checks live in the parsers.
         */
        public CollectionV2 build()
        {
            return new CollectionV2(this);
        }
    }
}
