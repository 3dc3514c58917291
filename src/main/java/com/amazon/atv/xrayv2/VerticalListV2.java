/*
 * Defines a vertically presented collection that adds no fields of its own to CollectionV2, along
 * with a parser that fills a CollectionV2 builder from JSON. Both public parse methods wrap a
 * private parseInternal in a ServiceTypesProxy trace. One reads an already built JsonNode tree;
 * the other pulls tokens from a streaming JsonParser. Each walk assigns known keys to builder
 * fields and logs and skips any field whose sub-parser throws JsonContractException, then checks
 * type and version before building. The sub-parsers are created once per Parser and reused on
 * every call.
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Identifies a collection that is presented vertically as a list.
 */
public class VerticalListV2 extends CollectionV2 {

    /**
     * Private constructor accessed via a builder
     */
    private VerticalListV2(VerticalListV2.Builder builder) {
        // Passes the builder up so CollectionV2 takes its values from it; this class declares no
        // state of its own.
        super(builder);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof VerticalListV2)) {
            return false;
        }
        
        final VerticalListV2 that = (VerticalListV2) other;
        // With no fields of its own, equality is decided by CollectionV2's comparison once the
        // instanceof check has required the other object to be a VerticalListV2.
        return super.equals(other);
    }
    
    @Override
    public int hashCode() {
        // Hashes the superclass hash as a one-element array, so objects equal under super.equals
        // still get equal hash codes; for example a super hash of 5 gives 31 * 1 + 5 = 36.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        // Adds no fields, so the result carries only the class name, as in VerticalListV2{}.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * Internal builder class for constructing immutable VerticalListV2.
     */
    public static class Builder extends CollectionV2.Builder {

        @Override
        public VerticalListV2 build() {
            // The constructor is private, so this method is the only way to create a
            // VerticalListV2.
            return new VerticalListV2(this);
        }
    }
    
    /**
     * Parser class to convert JSON into VerticalListV2 type objects
     */
    public static class Parser extends JacksonJsonParserBase<VerticalListV2> {    
        
        /**
         * Parses a JSON object whose keys are item type strings and whose values are arrays, each
         * element going through an Action parser.
         */
        private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;
        /**
         * Keys are converted by EnumParser into CollectionActionType constants, and each value is
         * read as a single Action.
         */
        private final MapParser<CollectionActionType, Action> mCollectionActionMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final Blueprint.Parser mBlueprintParser;
        private final SimpleParsers.StringParser mStringParser;
        private final ItemsBase.Parser mItemsBaseParser;
        
        /**
         * Builds every sub-parser up front from the same mapper, so parse calls reuse them instead
         * of creating new ones per field.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mItemTypeToActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, 
                    ListParser.newParser(new Action.Parser(mapper)));
            mCollectionActionMapParser = MapParser.newParser(
                    EnumParser.newParser(CollectionActionType.class),
                    new Action.Parser(mapper));
            mAnalyticsParser = new Analytics.Parser(mapper);
            mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, 
                    new AccessibilityDetail.Parser(mapper));
            mBlueprintParser = new Blueprint.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mItemsBaseParser = new ItemsBase.Parser(mapper);
        }
        
        @Override
        @Nonnull
        public VerticalListV2 parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // The trace is ended in finally so it closes even when parsing throws; the ParseTree
            // label keeps tree parsing apart from the streaming path.
            ServiceTypesProxy rProxy = ServiceTypesProxy.getInstance();
            Object token = rProxy.beginTrace("VerticalListV2:ParseTree");
            try
            {
                return parseInternal(node);
            } finally {
                rProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public VerticalListV2 parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload, labelled Parse for the streaming path.
            ServiceTypesProxy rProxy = ServiceTypesProxy.getInstance();
            Object token = rProxy.beginTrace("VerticalListV2:Parse");
            try
            {
                return parseInternal(parser);
            } finally {
                rProxy.endTrace(token);
            }
        }
        
        @Nonnull
        private VerticalListV2 parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects anything but a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "VerticalListV2");
                        
            final VerticalListV2.Builder builder = new VerticalListV2.Builder();
            
            // Walks the node's keys. A key with no matching case falls through the switch and is
            // ignored, and nothing needs skipping because the tree is already fully built.
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext())
            {
                String fieldName = fieldNames.next(); 
                JsonNode fieldNode = node.get(fieldName);
                try 
                {
                    switch (fieldName)
                    {
                        case "id":
                            // A JSON null stores null rather than reaching the string parser; the
                            // same pattern holds for every reference field below.
                            builder.id = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "type":
                            // mandatory
                            builder.type = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "version":
                            // mandatory
                            if (fieldNode.isNull()) throw new JsonContractException("primitive field " + "version" + " can't be null");
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                        case "items":
                            builder.items = (fieldNode.isNull() ? null : mItemsBaseParser.parse(fieldNode));
                            break;
                        case "itemTypeToActionMap":
                            // optional
                            builder.itemTypeToActionMap = (fieldNode.isNull() ? null : mItemTypeToActionMapParser.parse(fieldNode));
                            break;
                        case "collectionActions":
                            // optional
                            builder.collectionActions = (fieldNode.isNull() ? null : mCollectionActionMapParser.parse(fieldNode));
                            break;
                        case "analytics":
                            // optional
                            builder.analytics = (fieldNode.isNull() ? null : mAnalyticsParser.parse(fieldNode));
                            break;
                        case "accessibilityDetailMap":
                            // optional
                            builder.accessibilityDetailMap = (fieldNode.isNull() ? null : mAccessibilityDetailMapParser.parse(fieldNode));
                            break;
                        case "debugAttributes":
                            // optional
                            builder.debugAttributes = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "blueprint":
                            // optional
                            builder.blueprint = (fieldNode.isNull() ? null : mBlueprintParser.parse(fieldNode));
                            break;
                        case "text":
                            // optional
                            builder.text = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                        case "subtext":
                            // optional
                            builder.subtext = (fieldNode.isNull() ? null : mStringParser.parse(fieldNode));
                            break;
                    }
                } catch (JsonContractException e)
                {
                    // A failing field is logged with its name and the loop continues. One bad
                    // optional field therefore does not discard the whole collection, and the
                    // failed field keeps its earlier builder value.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing VerticalListV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Required fields are checked only after every key is read, so their position in the
            // object does not matter. For example, {"version":1} with no type gets through the
            // loop and is reported here on type.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
        
        @Nonnull
        private VerticalListV2 parseInternal(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {

            final VerticalListV2.Builder builder = new VerticalListV2.Builder();
            
            // Requires the parser to already sit on START_OBJECT, so the caller must have advanced
            // to the opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each nextToken moves to the next field name or to the end of the object; the loop
            // runs while JsonValidator reports the token as still inside the object.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value so that cur holds its first token. The null test reads
                    // cur, and each sub-parser starts at that same position.
                    final JsonToken cur = parser.nextToken();
                    try {
                        switch (fieldName) {
                            case "id":
                                builder.id = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "type":
                                // mandatory
                                builder.type = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "version":
                                // mandatory
                                if (cur == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field " + "version" + " can't be null");
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;
                            case "items":
                                builder.items = (cur == JsonToken.VALUE_NULL ? null : mItemsBaseParser.parse(parser));
                                break;
                            case "itemTypeToActionMap":
                                // optional
                                builder.itemTypeToActionMap = (cur == JsonToken.VALUE_NULL ? null : mItemTypeToActionMapParser.parse(parser));
                                break;
                            case "collectionActions":
                                // optional
                                builder.collectionActions = (cur == JsonToken.VALUE_NULL ? null : mCollectionActionMapParser.parse(parser));
                                break;
                            case "analytics":
                                // optional
                                builder.analytics = (cur == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser));
                                break;
                            case "accessibilityDetailMap":
                                // optional
                                builder.accessibilityDetailMap = (cur == JsonToken.VALUE_NULL ? null : mAccessibilityDetailMapParser.parse(parser));
                                break;
                            case "debugAttributes":
                                // optional
                                builder.debugAttributes = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "blueprint":
                                // optional
                                builder.blueprint = (cur == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(parser));
                                break;
                            case "text":
                                // optional
                                builder.text = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            case "subtext":
                                // optional
                                builder.subtext = (cur == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            default:
                                // An unknown key with an object or array value is skipped to its
                                // matching end token, so the next nextToken lands on the following
                                // field; for scalar values skipChildren does nothing.
                                parser.skipChildren();
                                break;
                            }
                    } catch (JsonContractException e) {
                        // Logged the same way as on the tree path, and the loop moves on to the
                        // next token.
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName
                                + " failed to parse when parsing VerticalListV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // A repeated key is parsed each time it appears, so the last value wins before these
            // checks run.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }       
    }
}
