/*
 * Holds one checkable answer entry: string-keyed text and accessibility maps, string-keyed link
 * actions, and two flags for checked and correct, on top of the fields set through the base
 * Builder, plus a parser that builds it from JSON. Parser reads either a parsed JsonNode tree or a
 * streaming JsonParser. Both paths fill the same mutable Builder one field at a time, report and
 * skip any field that breaks the contract, check the required fields, then call Builder.build.
 * build reaches the private constructor, which rejects null maps, so all three maps must be set
 * before build.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Action;
import com.amazon.atv.discovery.Analytics;
import com.amazon.atv.discovery.Blueprint;
import com.amazon.atv.discovery.ItemType;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances are made only through Builder.build, since the constructor is private, and every field
 * here is final.
 */
public class XrayCheckableAnswerItem extends ItemWithBlueprint
{
    public final ImmutableMap<String, String> textMap;
    /**
     * The parser leaves this at the Builder's default of false when the isChecked key is absent or
     * is a JSON null.
     */
    public final boolean isChecked;
    public final ImmutableMap<String, String> accessibilityMap;
    /**
     * Each value is parsed by Action.Parser and keyed by a string.
     */
    public final ImmutableMap<String, Action> linkActionMap;
    /**
     * The parser never checks this field, so a missing isCorrect key yields false.
     */
    public final boolean isCorrect;

    private XrayCheckableAnswerItem(@Nonnull final Builder builder)
    {
        super(builder);

        // A null map fails here with a NullPointerException naming the field, whichever caller
        // filled the Builder; the two booleans need no check.
        this.textMap = Preconditions.checkNotNull(builder.textMap, "Unexpected null field: textMap");
        this.isChecked = builder.isChecked;
        this.accessibilityMap = Preconditions.checkNotNull(builder.accessibilityMap, "Unexpected null field: accessibilityMap");
        this.linkActionMap = Preconditions.checkNotNull(builder.linkActionMap, "Unexpected null field: linkActionMap");
        this.isCorrect = builder.isCorrect;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof XrayCheckableAnswerItem)) {
            return false;
        }

        XrayCheckableAnswerItem that = (XrayCheckableAnswerItem) obj;
        // Two items are equal only when the base-class comparison holds and all five fields
        // declared here match; Objects.equal boxes the booleans.
        return super.equals(obj) && Objects.equal(this.textMap, that.textMap)
            && Objects.equal(this.isChecked, that.isChecked)
            && Objects.equal(this.accessibilityMap, that.accessibilityMap)
            && Objects.equal(this.linkActionMap, that.linkActionMap)
            && Objects.equal(this.isCorrect, that.isCorrect);
    }

    @Override
    public int hashCode()
    {
        // Mixes the base hash with the same five fields that equals compares, so equal items hash
        // alike.
        return Objects.hashCode(super.hashCode(), textMap, isChecked, accessibilityMap, linkActionMap, isCorrect);
    }

    @Override
    public String toString()
    {
        // Lists only the fields declared in this class; values set through the base Builder, such
        // as id and type, are left out.
        return MoreObjects.toStringHelper(this)
            .add("textMap", textMap)
            .add("isChecked", isChecked)
            .add("accessibilityMap", accessibilityMap)
            .add("linkActionMap", linkActionMap)
            .add("isCorrect", isCorrect)
            .toString();
    }

    /**
     * A parser class for {@link XrayCheckableAnswerItem}
     */
    public static class Parser extends JacksonJsonParserBase<XrayCheckableAnswerItem>
    {
        /**
         * This string-to-string parser serves both textMap and accessibilityMap; metadata uses the
         * separately built mStringMapParser, which has the same key and value types.
         */
        private final MapParser<String, String> mTextMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        /**
         * Built in the constructor because Action.Parser needs the ObjectMapper.
         */
        private final MapParser<String, Action> mActionMapParser;
        private final EnumParser<ItemType> mItemTypeParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Blueprint.Parser mBlueprintParser;

        /**
         * The sub-parsers that need the mapper are made once here and reused for every item this
         * parser reads.
         */
        public Parser(@Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);

            this.mActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Action.Parser(objectMapper));
            this.mItemTypeParser = EnumParser.newParser(ItemType.class);
            this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public XrayCheckableAnswerItem parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException
        {
            ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            // Opens a trace span named for the tree input; the finally block ends it whether
            // parsing returns or throws.
            Object traceHandle = trace.beginTrace("XrayCheckableAnswerItem:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                trace.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public XrayCheckableAnswerItem parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            // Same as the tree overload but with its own trace name, so the two input paths can be
            // told apart.
            Object traceHandle = trace.beginTrace("XrayCheckableAnswerItem:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                trace.endTrace(traceHandle);
            }
        }

        @Nonnull
        private XrayCheckableAnswerItem parseInternal(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException
        {
            // Guards that the node is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "XrayCheckableAnswerItem");

            Builder builder = new Builder();
            // Walks the object's field names; each known name sets one Builder field, and any
            // other name falls to the default case.
            for (Iterator<String> i = jsonNode.fieldNames(); i.hasNext();) {
                String fieldName = i.next();
                JsonNode nextNode = jsonNode.get(fieldName);

                // A JsonContractException from one field is caught below, so one bad field does
                // not stop the rest from being read.
                try {
                    switch (fieldName) {
                    case "textMap":
                        // An explicit JSON null leaves the map null, and the required-field checks
                        // after the loop then see that null.
                        builder.textMap = nextNode.isNull() ? null : mTextMapParser.parse(nextNode);
                        break;
                    case "isChecked":
                        // A primitive cannot hold null, so a JSON null counts as a contract breach
                        // and the Builder keeps false.
                        if (nextNode.isNull()) {
                            throw new JsonContractException("primitive field isChecked can't be null");
                        }
                        builder.isChecked = SimpleParsers.parsePrimitiveBoolean(nextNode);
                        break;
                    case "type":
                        builder.type = nextNode.isNull() ? null : mItemTypeParser.parse(nextNode);
                        break;
                    case "id":
                        builder.id = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                        break;
                    case "version":
                        // On a JSON null, version keeps whatever value the Builder started with.
                        if (nextNode.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(nextNode);
                        break;
                    case "debugAttributes":
                        builder.debugAttributes = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                        break;
                    case "metadata":
                        builder.metadata = nextNode.isNull() ? null : mStringMapParser.parse(nextNode);
                        break;
                    case "analytics":
                        builder.analytics = nextNode.isNull() ? null : mAnalyticsParser.parse(nextNode);
                        break;
                    case "linkActionMap":
                        builder.linkActionMap = nextNode.isNull() ? null : mActionMapParser.parse(nextNode);
                        break;
                    case "accessibilityMap":
                        // accessibilityMap reuses the text map parser.
                        builder.accessibilityMap = nextNode.isNull() ? null : mTextMapParser.parse(nextNode);
                        break;
                    case "blueprint":
                        builder.blueprint = nextNode.isNull() ? null : mBlueprintParser.parse(nextNode);
                        break;
                    case "isCorrect":
                        if (nextNode.isNull()) {
                            throw new JsonContractException("primitive field isCorrect can't be null");
                        }
                        builder.isCorrect = SimpleParsers.parsePrimitiveBoolean(nextNode);
                        break;
                    default:
                        // Ignore any other field
                        break;
                    }
                } catch (JsonContractException ex) {
                    // Reports the failure and carries on with the next field; IOException and
                    // runtime exceptions are not caught and end the parse.
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing XrayCheckableAnswerItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The required fields are textMap, isChecked, type, id, version, accessibilityMap,
            // blueprint and linkActionMap. isCorrect, debugAttributes, metadata and analytics are
            // not checked, so they may be absent or null.
            JsonParsingUtils.checkNotNull(builder.textMap, this, "textMap");
            JsonParsingUtils.checkNotNull(builder.isChecked, this, "isChecked");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.accessibilityMap, this, "accessibilityMap");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            JsonParsingUtils.checkNotNull(builder.linkActionMap, this, "linkActionMap");

            // build passes the Builder to the private constructor, which rejects any of the three
            // maps that is still null.
            return builder.build();
        }

        @Nonnull
        private XrayCheckableAnswerItem parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token; this method
            // reads nothing before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Each pass advances one token, and the loop stops once JsonValidator reports that the
            // token is no longer inside the object.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Only field names are dispatched; once a value is consumed, the next token is the
                // following field name or the object's end.
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Steps from the name to its value, so each sub-parser starts on the value's
                    // first token.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "textMap":
                            builder.textMap = currentToken == JsonToken.VALUE_NULL ? null : mTextMapParser.parse(jsonParser);
                            break;
                        case "isChecked":
                            // VALUE_NULL is a single token, so throwing without consuming it still
                            // leaves the next nextToken on the following field.
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field isChecked can't be null");
                            }
                            builder.isChecked = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        case "type":
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jsonParser);
                            break;
                        case "id":
                            builder.id = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "version":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                            break;
                        case "metadata":
                            builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jsonParser);
                            break;
                        case "analytics":
                            builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                            break;
                        case "linkActionMap":
                            // Each case assigns directly, so if a key repeats in the stream, the
                            // later value replaces the earlier one.
                            builder.linkActionMap = currentToken == JsonToken.VALUE_NULL ? null : mActionMapParser.parse(jsonParser);
                            break;
                        case "accessibilityMap":
                            builder.accessibilityMap = currentToken == JsonToken.VALUE_NULL ? null : mTextMapParser.parse(jsonParser);
                            break;
                        case "blueprint":
                            builder.blueprint = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(jsonParser);
                            break;
                        case "isCorrect":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field isCorrect can't be null");
                            }
                            builder.isCorrect = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        default:
                            // Skip the value of any other field
                            jsonParser.skipChildren();
                            break;
                        }
                    } catch (JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex,
                                fieldName + " failed to parse when parsing XrayCheckableAnswerItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // These are the same required-field checks as the tree path, so both inputs accept and
            // reject the same items.
            JsonParsingUtils.checkNotNull(builder.textMap, this, "textMap");
            JsonParsingUtils.checkNotNull(builder.isChecked, this, "isChecked");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.accessibilityMap, this, "accessibilityMap");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            JsonParsingUtils.checkNotNull(builder.linkActionMap, this, "linkActionMap");

            return builder.build();
        }

    }

    /**
     * A builder class for {@link XrayCheckableAnswerItem}
     */
    public static class Builder extends ItemWithBlueprint.Builder
    {
        /**
         * Parser fills these public fields directly. The three maps must be non-null before build,
         * and the booleans start as false.
         */
        public ImmutableMap<String, String> textMap;
        public boolean isChecked;
        public ImmutableMap<String, String> accessibilityMap;
        public ImmutableMap<String, Action> linkActionMap;
        public boolean isCorrect;

        public Builder()
        {
        }

        @Override
        public XrayCheckableAnswerItem build()
        {
            // Each call makes a new item from the Builder's current values.
            return new XrayCheckableAnswerItem(this);
        }
    }
}
