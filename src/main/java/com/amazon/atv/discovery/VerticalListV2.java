/*
 * Defines a CollectionV2 subtype with no fields of its own, along with a Builder and a Jackson
 * parser that read one JSON object into it. Both public parse methods open a trace, delegate to a
 * parseInternal overload, and close the trace. One overload walks the keys of a JsonNode tree and
 * the other walks the tokens of a streaming JsonParser. Each fills an inherited builder field per
 * key through sub-parsers created once in the Parser constructor, logs and moves past a key whose
 * value breaks the contract, then checks version and type before build() passes the builder to the
 * private constructor.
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

public class VerticalListV2 extends CollectionV2 {
    /**
     * Use Builder instead.
     */
    private VerticalListV2(final Builder builder) {
        // The CollectionV2 constructor sets all state from the builder, since this class keeps
        // none itself.
        super(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VerticalListV2)) {
            return false;
        }
        VerticalListV2 o = (VerticalListV2)obj;
        // Equality rests entirely on the CollectionV2 fields, because this subtype adds nothing to
        // compare.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wrapping the one value in Guava's varargs hashCode gives 31 + super.hashCode(); for
        // example, a super hash of 10 yields 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // With no fields added, Guava prints only the simple class name, as "VerticalListV2{}".
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * Builds VerticalListV2 instances.
     */
    public static class Builder extends CollectionV2.Builder {
        /**
         * Builds a brand new VerticalListV2.
         */
        @Override
        public VerticalListV2 build() {
            // Each call makes a new instance from the builder's current field values, so one
            // builder can be reused.
            return new VerticalListV2(this);
        }
    }

    /**
     * Parser to fill out VerticalListV2 contract objects.
     */
    public static class Parser extends JacksonJsonParserBase<VerticalListV2> {

        /**
         * These sub-parsers are built once per Parser and reused on every parse call, and each
         * case in the field switches delegates to one of them.
         */
        private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;
        private final MapParser<CollectionActionType, Action> mCollectionActionMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Blueprint.Parser mBlueprintParser;
        private final ItemsBase.Parser mItemsBaseParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // This map parser reads JSON object keys as plain strings, and each value as a list of
            // Action objects.
            mItemTypeToActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                                                                   ListParser.newParser(new Action.Parser(objectMapper)));
            // Here the keys are parsed as CollectionActionType constants instead of free strings.
            mCollectionActionMapParser = MapParser.newParser(EnumParser.newParser(CollectionActionType.class),
                                                                   new Action.Parser(objectMapper));
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            // This single StringParser instance serves text, subtext, debugAttributes, id and
            // type.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mBlueprintParser = new Blueprint.Parser(objectMapper);
            mItemsBaseParser = new ItemsBase.Parser(objectMapper);
        }

        /**
         * Parse a {@link VerticalListV2} object from a valid JSON tree.
         * @throws JsonContractException if the JSON tree is not structured as expected.
         */
        @Override
        @Nonnull
        public VerticalListV2 parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The handle from beginTrace goes to endTrace in the finally block, so every begin is
            // matched by an end whether parseInternal returns or throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object lock = serviceTypesProxy.beginTrace("VerticalListV2:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(lock);
            }
        }

        /**
         * Parse a {@link VerticalListV2} object from a valid JSON stream.
         * @throws JsonContractException if the JSON stream is not structured as expected.
         */
        @Override
        @Nonnull
        public VerticalListV2 parse(@Nonnull final JsonParser json) throws IOException, JsonParseException,
            JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The label differs from the tree path's, which keeps the stream and tree entry points
            // apart in traces.
            final Object lock = serviceTypesProxy.beginTrace("VerticalListV2:Parse");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(lock);
            }
        }

        @Nonnull
        private VerticalListV2 parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any builder field is touched.
            JsonParsingUtils.throwIfNotObject(tree, "VerticalListV2");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValueNode = tree.get(fieldName);

                try {
                    // There is no default case, so keys not listed here are ignored; a tree needs
                    // no skipping, unlike the stream path.
                    switch (fieldName) {
                        case "itemTypeToActionMap":
                            // A JSON null leaves the field null, just as an absent key does, so
                            // {"text":null} and {} end the same way for that field.
                            builder.itemTypeToActionMap = fieldValueNode.isNull() ? null : mItemTypeToActionMapParser.parse(fieldValueNode);
                            break;
                        case "collectionActions":
                            builder.collectionActions = fieldValueNode.isNull() ? null : mCollectionActionMapParser.parse(fieldValueNode);
                            break;
                        case "analytics":
                            builder.analytics = fieldValueNode.isNull() ? null : mAnalyticsParser.parse(fieldValueNode);
                            break;
                        case "text":
                            builder.text = fieldValueNode.isNull() ? null : mStringParser.parse(fieldValueNode);
                            break;
                        case "subtext":
                            builder.subtext = fieldValueNode.isNull() ? null : mStringParser.parse(fieldValueNode);
                            break;
                        case "blueprint":
                            builder.blueprint = fieldValueNode.isNull() ? null : mBlueprintParser.parse(fieldValueNode);
                            break;
                        case "version":
                            // An explicit null version is turned into a contract error, which the
                            // catch below logs before the loop goes on.
                            if (fieldValueNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldValueNode);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = fieldValueNode.isNull() ? null : mStringParser.parse(fieldValueNode);
                            break;
                        case "id":
                            builder.id = fieldValueNode.isNull() ? null : mStringParser.parse(fieldValueNode);
                            break;
                        case "type":
                            builder.type = fieldValueNode.isNull() ? null : mStringParser.parse(fieldValueNode);
                            break;
                        case "items":
                            builder.items = fieldValueNode.isNull() ? null : mItemsBaseParser.parse(fieldValueNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy
                        .getInstance()
                        .exception(e, fieldName +
                            " failed to parse when parsing VerticalListV2 so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Required fields are checked only after every key has been read, so a parse such as
            // {"version":1} with no type still fails here even though no individual field failed.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }

        @Nonnull
        private VerticalListV2 parseInternal(@Nonnull final JsonParser json) throws IOException, JsonParseException,
            JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token, and this method
            // reads forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);
            // Each pass advances one token, and the loop stops once isInsideObject rejects the new
            // token.
            while (JsonValidator.isInsideObject(json.nextToken())) {
                final JsonToken token = json.getCurrentToken();
                // Tokens other than field names are passed over, so each iteration only acts on a
                // key.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = json.getCurrentName();
                // Moving onto the value means every sub-parser starts on the value's first token,
                // such as START_OBJECT for a nested map.
                json.nextToken();
                final JsonToken fieldValueToken = json.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "itemTypeToActionMap":
                            builder.itemTypeToActionMap = fieldValueToken == JsonToken.VALUE_NULL ? null : mItemTypeToActionMapParser.parse(json);
                            break;
                        case "collectionActions":
                            builder.collectionActions = fieldValueToken == JsonToken.VALUE_NULL ? null : mCollectionActionMapParser.parse(json);
                            break;
                        case "analytics":
                            builder.analytics = fieldValueToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(json);
                            break;
                        case "text":
                            builder.text = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                            break;
                        case "subtext":
                            builder.subtext = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                            break;
                        case "blueprint":
                            builder.blueprint = fieldValueToken == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(json);
                            break;
                        case "version":
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(json);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                            break;
                        case "id":
                            builder.id = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                            break;
                        case "type":
                            builder.type = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                            break;
                        case "items":
                            builder.items = fieldValueToken == JsonToken.VALUE_NULL ? null : mItemsBaseParser.parse(json);
                            break;
                        // For a scalar value, Jackson's skipChildren does nothing, since the value
                        // is already a single token.
                        default:
                            // unknown field so just skip it. This maybe a child of this field if it is array/object.
                            json.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // This skips the remainder only when the parser still sits on a START_OBJECT
                    // or START_ARRAY token; otherwise it is a no-op, after which the error is
                    // logged and the loop continues.
                    json.skipChildren();
                    ServiceTypesProxy
                        .getInstance()
                        .exception(e, fieldName +
                            " failed to parse when parsing VerticalListV2 so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // These are the same post-loop required-field checks as in the tree path, applied
            // after the closing token has been reached.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
