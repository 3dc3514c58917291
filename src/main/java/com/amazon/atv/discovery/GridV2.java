/*
 * Models a grid as a CollectionV2 that declares no fields of its own, and builds it from JSON
 * through a nested Parser and Builder. The Parser accepts either a parsed tree (JsonNode) or a
 * streaming JsonParser. Both paths fill one Builder field by field with sub-parsers created once
 * in its constructor. A field that breaks the JSON contract is logged through ServiceTypesProxy
 * and skipped, so parsing goes on. After every field has been read, version and type are checked,
 * and then Builder.build() makes the instance. Each public parse call is wrapped in a begin/end
 * trace pair.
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GridV2 extends CollectionV2 {

    /**
     * Private, so instances come only from Builder.build(), which passes its own state up to
     * CollectionV2.
     */
    private GridV2(@Nonnull final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity shortcut avoids the inherited comparison when both references are the same
        // object.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GridV2)) {
            return false;
        }

        final GridV2 rhs = (GridV2)obj;
        // Equality rests entirely on CollectionV2's inherited state, since this class adds nothing
        // to compare.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode wraps the value in a one-element array, giving 31 +
        // super.hashCode(). For example, an inherited hash of 5 gives 36. Equal GridV2 objects
        // share a super hash, so this stays consistent with equals.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // Uses the simple class name with no fields added, so this always prints "GridV2{}"
        // whatever the inherited state.
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * Holds no per-call state. Its sub-parsers are built once and reused for every parse on either
     * input form.
     */
    static public class Parser extends JacksonJsonParserBase<GridV2> {

        private final ItemsBase.Parser mItemsBaseParser;
        private final Blueprint.Parser mBlueprintParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Keys are read as CollectionActionType enum constants, and each value is a single Action.
         */
        private final MapParser<CollectionActionType, Action> mCollectionActionMapParser;
        /**
         * Maps an item type name to a list of actions, each read by an Action.Parser wrapped in a
         * ListParser.
         */
        private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Each map parser gets its own Action.Parser instance built from the same
            // ObjectMapper.
            mItemTypeToActionMapParser = MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE,
                    ListParser.newParser(new Action.Parser(mapper)));
            mCollectionActionMapParser = MapParser.newParser(
                    EnumParser.newParser(CollectionActionType.class), new Action.Parser(mapper));
            mAnalyticsParser = new Analytics.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mBlueprintParser = new Blueprint.Parser(mapper);
            mItemsBaseParser = new ItemsBase.Parser(mapper);
        }

        @Override
        @Nonnull
        public GridV2 parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace label tells the tree path apart from the streaming one. The finally block
            // ends the trace even when parsing throws.
            Object traceObject = proxy.beginTrace("GridV2:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(traceObject);
            }
        }

        @Override
        @Nonnull
        public GridV2 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceObject = proxy.beginTrace("GridV2:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceObject);
            }
        }

        @Nonnull
        private GridV2 parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "GridV2");

            final Builder builder = new Builder();

            // Walks the fields in the node's own order. A name with no matching case falls through
            // the switch and is ignored, and no skipping is needed because the tree is already
            // built.
            Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode valueNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "subtext":
                            // An explicit JSON null stores null. An absent field leaves the
                            // Builder's value as it was.
                            builder.subtext = (valueNode.isNull())
                                    ? null : mStringParser.parse(valueNode);
                            break;
                        case "id":
                            builder.id = (valueNode.isNull())
                                    ? null : mStringParser.parse(valueNode);
                            break;
                        case "analytics":
                            builder.analytics = (valueNode.isNull())
                                    ? null : mAnalyticsParser.parse(valueNode);
                            break;
                        case "collectionActions":
                            builder.collectionActions = (valueNode.isNull())
                                    ? null : mCollectionActionMapParser.parse(valueNode);
                            break;
                        case "blueprint":
                            builder.blueprint = (valueNode.isNull())
                                    ? null : mBlueprintParser.parse(valueNode);
                            break;
                        case "text":
                            builder.text = (valueNode.isNull())
                                    ? null : mStringParser.parse(valueNode);
                            break;
                        case "items":
                            builder.items = (valueNode.isNull())
                                    ? null : mItemsBaseParser.parse(valueNode);
                            break;
                        case "itemTypeToActionMap":
                            builder.itemTypeToActionMap = (valueNode.isNull())
                                    ? null : mItemTypeToActionMapParser.parse(valueNode);
                            break;
                        case "type":
                            builder.type = (valueNode.isNull())
                                    ? null : mStringParser.parse(valueNode);
                            break;
                        case "version":
                            // version goes into a primitive int, which cannot hold null. So a JSON
                            // null is turned into a contract error, caught below, and version
                            // keeps the Builder's default.
                            if (valueNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(valueNode);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = (valueNode.isNull())
                                    ? null : mStringParser.parse(valueNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    String msg = fieldName + " failed to parse when parsing GridV2 so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.";
                    proxy.exception(e, msg);
                }
            }

            // The required fields are checked only after the loop. So a type that was absent, null
            // or logged as failed above reaches JsonParsingUtils.checkNotNull here, along with
            // this parser and the field name.
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            // Build runs only after both required-field checks have been called.
            return builder.build();
        }

        @Nonnull
        private GridV2 parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must have advanced the parser onto the object's
            // START_OBJECT token before calling. This method does not advance to it itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            // Reads one token at a time until the object ends. Any token other than a field name
            // is passed over here.
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value token before dispatch, so each sub-parser starts at the
                // first token of its value and the null test can read that token directly.
                token = jsonParser.nextToken();
                try {
                    switch (fieldName) {
                        case "subtext":
                            builder.subtext = (token == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(jsonParser);
                            break;
                        case "id":
                            builder.id = (token == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(jsonParser);
                            break;
                        case "analytics":
                            builder.analytics = (token == JsonToken.VALUE_NULL)
                                    ? null : mAnalyticsParser.parse(jsonParser);
                            break;
                        case "collectionActions":
                            builder.collectionActions = (token == JsonToken.VALUE_NULL)
                                    ? null : mCollectionActionMapParser.parse(jsonParser);
                            break;
                        case "blueprint":
                            builder.blueprint = (token == JsonToken.VALUE_NULL)
                                    ? null : mBlueprintParser.parse(jsonParser);
                            break;
                        case "text":
                            builder.text = (token == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(jsonParser);
                            break;
                        case "items":
                            builder.items = (token == JsonToken.VALUE_NULL)
                                    ? null : mItemsBaseParser.parse(jsonParser);
                            break;
                        case "itemTypeToActionMap":
                            builder.itemTypeToActionMap = (token == JsonToken.VALUE_NULL)
                                    ? null : mItemTypeToActionMapParser.parse(jsonParser);
                            break;
                        case "type":
                            builder.type = (token == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(jsonParser);
                            break;
                        case "version":
                            // This is the same primitive rule as on the tree path: a VALUE_NULL
                            // token for version raises a contract error instead of storing a
                            // value.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // Reads the int from the parser's current value token.
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = (token == JsonToken.VALUE_NULL)
                                    ? null : mStringParser.parse(jsonParser);
                            break;
                        default:
                            // Unknown fields must be consumed in streaming mode. For an object or
                            // array value, skipChildren moves to its matching end token so the
                            // next nextToken lands on the following field. For a scalar value it
                            // does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    String msg = fieldName + " failed to parse when parsing GridV2 so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.";
                    proxy.exception(e, msg);
                }
            }

            // This mirrors the tree path's final checks, so both input forms enforce the same
            // required fields.
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }

    /**
     * Holds the inherited CollectionV2 fields that the Parser assigns directly, such as subtext,
     * items and version. It only overrides build so that the result is a GridV2.
     */
    static public class Builder extends CollectionV2.Builder {
        @Override
        @Nonnull
        public GridV2 build() {
            // Passes this Builder to the private constructor, which forwards it to CollectionV2 to
            // copy its state.
            return new GridV2(this);
        }
    }
}
