/*
 * Holds one parsed collection: the base collection fields plus optional text, subtext, items,
 * per-item-type action lists and collection-wide actions, each exposed as a Guava Optional. The
 * nested Parser reads JSON from either a Jackson tree node or a streaming JsonParser. Both paths
 * fill a mutable Builder field by field, log and skip any field that fails its contract check, and
 * then require version and type before calling build(). Builder.build() passes the builder to the
 * protected constructor, which copies each nullable builder field into a final Optional.
 */
package com.amazon.atv.discovery;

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
import javax.annotation.Nullable;

/**
 * Collection V2 for containing things
 */
public class CollectionV2 extends CollectionBase {
    /**
     * Map of items type -> actions associated with the given item type
     */
    @Nonnull
    public final Optional<ImmutableMap<String, ImmutableList<Action>>> itemTypeToActionMap;
    /**
     * Absent both when the input omits subtext and when it sends it as JSON null, because either
     * way the builder field stays null.
     */
    @Nonnull
    public final Optional<String> subtext;
    /**
     * Same absent-on-missing-or-null rule as subtext; the parser fills both through the one shared
     * string parser.
     */
    @Nonnull
    public final Optional<String> text;
    /**
     * List of items
     */
    @Nonnull
    public final Optional<ItemsBase> items;
    /**
     * Actions that apply to the entire collection
     */
    @Nonnull
    public final Optional<ImmutableMap<CollectionActionType, Action>> collectionActions;

    /**
     * Constructor for CollectionV2
     */
    protected CollectionV2(@Nonnull final CollectionV2.Builder builder) {
        // The base part is built from this same builder first; the fields declared in this class
        // are filled only after it.
        super(builder);
        // Optional.fromNullable maps a null builder field to Optional.absent() and wraps any other
        // value by reference, so reassigning a builder field later does not alter an already built
        // instance.
        this.itemTypeToActionMap = Optional.fromNullable(builder.itemTypeToActionMap);
        this.subtext = Optional.fromNullable(builder.subtext);
        this.text = Optional.fromNullable(builder.text);
        this.items = Optional.fromNullable(builder.items);
        this.collectionActions = Optional.fromNullable(builder.collectionActions);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(@Nullable final Object object) {
        // Identity shortcut that skips every field comparison when an object is compared with
        // itself.
        if (object == this) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false here rather than throwing.
        if (!(object instanceof CollectionV2)) {
            return false;
        }

        final CollectionV2 other = (CollectionV2)object;
        // The base fields are compared first through super.equals. Objects.equal then compares the
        // Optionals by content, so two absent text values count as equal, and Optional.of("a")
        // equals Optional.of("a").
        return super.equals(object)
            && Objects.equal(this.itemTypeToActionMap, other.itemTypeToActionMap)
            && Objects.equal(this.subtext, other.subtext)
            && Objects.equal(this.text, other.text)
            && Objects.equal(this.items, other.items)
            && Objects.equal(this.collectionActions, other.collectionActions);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Mixes the base hash with the same five fields that equals compares, so instances that
        // are equal also hash equally.
        return Objects.hashCode(super.hashCode(),
                                this.itemTypeToActionMap,
                                this.subtext,
                                this.text,
                                this.items,
                                this.collectionActions);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Prints only the fields declared in this class. For example, a collection with nothing
        // but text "Hi" shows text=Optional.of(Hi) and Optional.absent() for the other four.
        return MoreObjects.toStringHelper(this)
                .add("itemTypeToActionMap", this.itemTypeToActionMap)
                .add("subtext", this.subtext)
                .add("text", this.text)
                .add("items", this.items)
                .add("collectionActions", this.collectionActions)
                .toString();
    }

    /**
     * Parser for {@code CollectionV2}
     */
    public static class Parser extends JacksonJsonParserBase<CollectionV2> {
        /**
         * Each sub-parser is created once in the constructor and reused for every object this
         * Parser reads.
         */
        private final Analytics.Parser mAnalyticsParser;
        private final Blueprint.Parser mBlueprintParser;
        private final ItemsBase.Parser mItemsBaseParser;
        /**
         * Parses a JSON object whose keys stay strings and whose values are arrays of Action. For
         * example, {"movie": [a1, a2]} yields one entry that maps "movie" to a two-element list.
         */
        private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;
        /**
         * Unlike the item-type map, the keys here become CollectionActionType constants through
         * EnumParser, and each value is a single Action rather than a list.
         */
        private final MapParser<CollectionActionType, Action> mCollectionActionMapParser;
        /**
         * One shared string parser serves id, type, debugAttributes, subtext and text.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Creates a new instance of Parser
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each map parser gets its own Action.Parser, both built from the same ObjectMapper.
            this.mItemTypeToActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                                                                  ListParser.newParser(new Action.Parser(objectMapper)));
            this.mCollectionActionMapParser = MapParser.newParser(EnumParser.newParser(CollectionActionType.class),
                                                                  new Action.Parser(objectMapper));
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
            this.mItemsBaseParser = new ItemsBase.Parser(objectMapper);
        }

        /** {@inheritDoc} */
        @Override
        @Nonnull
        public CollectionV2 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The tree and streaming entry points use different trace labels, so their timings can
            // be told apart.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object context = serviceTypesProxy.beginTrace("CollectionV2:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // endTrace runs in finally, so the trace is closed even when parseInternal throws.
                serviceTypesProxy.endTrace(context);
            }
        }

        /** {@inheritDoc} */
        @Override
        @Nonnull
        public CollectionV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object context = serviceTypesProxy.beginTrace("CollectionV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(context);
            }
        }

        @Nonnull
        private CollectionV2 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected before a builder is made.
            JsonParsingUtils.throwIfNotObject(node, "CollectionV2");
            final CollectionV2.Builder builder = new CollectionV2.Builder();

            // A tree object node holds each field name once, so each case below runs at most once
            // per call.
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = node.get(fieldName);
                // The try wraps each field on its own, so a JsonContractException in one field
                // leaves the fields already read and those still to come untouched.
                try {
                    switch (fieldName) {
                        case "blueprint":
                            // An explicit JSON null stores null without calling the sub-parser;
                            // the constructor later turns that null into Optional.absent().
                            builder.blueprint = fieldValue.isNull() ? null : this.mBlueprintParser.parse(fieldValue);
                            break;
                        case "id":
                            builder.id = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "version":
                            // version is the only field for which an explicit null is an error.
                            // The exception is caught by the handler below, logged, and the loop
                            // moves on with version left unset.
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // parsePrimitiveInt reads the node as an int, which is stored straight
                            // into the inherited version field.
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            break;
                        case "type":
                            builder.type = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "analytics":
                            builder.analytics = fieldValue.isNull() ? null : this.mAnalyticsParser.parse(fieldValue);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "itemTypeToActionMap":
                            builder.itemTypeToActionMap = fieldValue.isNull() ? null : this.mItemTypeToActionMapParser.parse(fieldValue);
                            break;
                        case "subtext":
                            builder.subtext = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "text":
                            builder.text = fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue);
                            break;
                        case "items":
                            builder.items = fieldValue.isNull() ? null : this.mItemsBaseParser.parse(fieldValue);
                            break;
                        case "collectionActions":
                            builder.collectionActions = fieldValue.isNull() ? null : this.mCollectionActionMapParser.parse(fieldValue);
                            break;
                        default:
                            // Unknown fields are ignored
                            break;
                    }
                } catch (JsonContractException e) {
                    // The message names the failed field; for example, a bad "text" value logs
                    // "text failed to parse…" and text stays absent. IOException is not caught
                    // here and ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CollectionV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required fields are checked only after all fields are read. A version or type
            // whose parse was logged above, or that never appeared, therefore reaches this check
            // still unset.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            // Builds from whatever the loop stored; every optional field that was never seen
            // becomes absent.
            return builder.build();
        }

        @Nonnull
        private CollectionV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final CollectionV2.Builder builder = new CollectionV2.Builder();

            // The caller must leave the parser on the object's opening brace, because the loop
            // below starts by advancing past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                                     parser.getCurrentToken(),
                                     parser);

            JsonToken token;
            // Each pass advances one token, and the loop ends once isInsideObject reports that
            // this object's end has been reached.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only a field name starts a field; any other token at this level is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is read before advancing, and the value token is then fetched, so each
                // sub-parser below starts positioned on its value.
                final String fieldName = parser.getCurrentName();
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "blueprint":
                            // On VALUE_NULL the null token is already consumed and no sub-parser
                            // is called, which leaves the parser ready for the next field.
                            builder.blueprint = token == JsonToken.VALUE_NULL
                                                ? null
                                                : this.mBlueprintParser.parse(parser);
                            break;
                        case "id":
                            builder.id = token == JsonToken.VALUE_NULL
                                         ? null
                                         : this.mStringParser.parse(parser);
                            break;
                        case "version":
                            // An explicit null version throws before any read, so the catch below
                            // logs it and parsing continues with the next token.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "type":
                            builder.type = token == JsonToken.VALUE_NULL
                                           ? null
                                           : this.mStringParser.parse(parser);
                            break;
                        case "analytics":
                            builder.analytics = token == JsonToken.VALUE_NULL
                                                ? null
                                                : this.mAnalyticsParser.parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = token == JsonToken.VALUE_NULL
                                                      ? null
                                                      : this.mStringParser.parse(parser);
                            break;
                        case "itemTypeToActionMap":
                            builder.itemTypeToActionMap = token == JsonToken.VALUE_NULL
                                                          ? null
                                                          : this.mItemTypeToActionMapParser.parse(parser);
                            break;
                        case "subtext":
                            builder.subtext = token == JsonToken.VALUE_NULL
                                              ? null
                                              : this.mStringParser.parse(parser);
                            break;
                        // Each assignment overwrites the last, so a duplicated key in the stream
                        // keeps its final value: {"text":"a","text":"b"} yields text "b".
                        case "text":
                            builder.text = token == JsonToken.VALUE_NULL
                                           ? null
                                           : this.mStringParser.parse(parser);
                            break;
                        case "items":
                            builder.items = token == JsonToken.VALUE_NULL
                                            ? null
                                            : this.mItemsBaseParser.parse(parser);
                            break;
                        case "collectionActions":
                            builder.collectionActions = token == JsonToken.VALUE_NULL
                                                        ? null
                                                        : this.mCollectionActionMapParser.parse(parser);
                            break;
                        // skipChildren jumps over a nested object or array so that the next
                        // nextToken lands after it; for a scalar value it does nothing, because
                        // the scalar is already the current token.
                        default:
                            // Unknown fields are skipped
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only contract failures are logged and tolerated; I/O and JSON syntax errors
                    // propagate to the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CollectionV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // As in the tree path, version and type are required only after the whole object has
            // been consumed.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }

    /**
     * Builder for {@code CollectionV2}
     */
    public static class Builder extends CollectionBase.Builder {
        /**
         * The parser writes these public fields directly. Fields such as blueprint, id, version,
         * type, analytics and debugAttributes are not declared here; they come from the inherited
         * builder.
         */
        @Nullable
        public ImmutableMap<String, ImmutableList<Action>> itemTypeToActionMap = null;
        @Nullable
        public String subtext = null;
        @Nullable
        public String text = null;
        @Nullable
        public ItemsBase items = null;
        @Nullable
        public ImmutableMap<CollectionActionType, Action> collectionActions = null;

        /**
         * Creates a new Builder instance
         */
        public Builder() {
        }

        /**
         * Constructs a {@code CollectionV2} from the {@code Builder}
         */
        @Nonnull public CollectionV2 build() {
            // Each call makes a new instance from the builder's current field values, so one
            // builder can produce several instances.
            return new CollectionV2(this);
        }
    }
}
