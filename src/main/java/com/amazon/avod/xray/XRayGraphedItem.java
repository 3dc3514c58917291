/*
 * Parses the JSON for an X-Ray graphed item into an immutable object whose state all lives in
 * BlueprintedItem. Parser builds its child parsers once. Each public parse call opens a trace,
 * hands the JSON tree or token stream to the matching parseInternal, and closes the trace again.
 * Both forms fill a fresh Builder key by key, logging and skipping any field that throws a
 * JsonContractException. After the whole object is read they require id, type, version and
 * blueprint, and only then call build(). The Builder adds nothing but a build() that returns this
 * subtype.
 */
package com.amazon.avod.xray;

import com.amazon.atv.xrayv2.AccessibilityDetail;
import com.amazon.atv.discovery.Blueprint;
import com.amazon.atv.discovery.BlueprintedItem;
import com.amazon.atv.xrayv2.Icon;
import com.amazon.atv.discovery.Image;
import com.amazon.atv.discovery.ItemType;
import com.amazon.atv.discovery.NavigationalActionBase;
import com.amazon.atv.xrayv2.RichText;
import com.amazon.atv.xrayv2.TimeRange;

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
 * An X-Ray item drawn as a graph (item type xrayGraphedItem).
 * It adds no fields of its own: all state and validation come from BlueprintedItem, and this
 * class gives the parsed result its own type.
 */
public class XRayGraphedItem extends BlueprintedItem {

    /**
     * Protected and taking a Builder, so outside code gets instances through Builder.build(). All
     * state is handed straight to the BlueprintedItem constructor.
     */
    protected XRayGraphedItem(@Nonnull Builder builder) {
        super(builder);
    }

    /**
     * All fields come from BlueprintedItem.Builder. parseInternal assigns them directly and calls
     * build() once the required-field checks have passed.
     */
    public static class Builder extends BlueprintedItem.Builder {

        /**
         * Each call returns a new item made from the builder's fields as they are at that moment.
         */
        @Override
        public XRayGraphedItem build() {
            return new XRayGraphedItem(this);
        }
    }

    /**
     * The other object must be an XRayGraphedItem before the inherited fields are compared. A
     * plain BlueprintedItem with the same fields therefore never equals this item from this side.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XRayGraphedItem)) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Guava's hash of a one-element array gives 31 + super.hashCode(), so an inherited hash of 7
     * becomes 38. Items that are equal have equal inherited hashes, so they still hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode());
    }

    /**
     * Parser for {@link XRayGraphedItem}.
     */
    public static class Parser extends JacksonJsonParserBase<XRayGraphedItem> {

        /**
         * Every child parser below is created once in the constructor and kept for the Parser's
         * lifetime. Each handled key in parseInternal uses exactly one of them.
         */
        private final TimeRange.Parser mTimeRangeParser;
        /**
         * Turns "type" into an ItemType constant. If it throws a JsonContractException, type stays
         * null and the required-field check after the loop rejects the item.
         */
        private final EnumParser<ItemType> mItemTypeParser;
        /**
         * Also used for "accessibilityMap", whose values are plain strings too.
         */
        private final MapParser<String, String> mTextMapParser;
        /**
         * These map parsers read string keys and pass each value to the element parser they were
         * built with.
         */
        private final MapParser<String, Icon> mIconMapParser;
        private final MapParser<String, Image> mImageMapParser;
        private final MapParser<String, NavigationalActionBase> mLinkActionMapParser;
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final MapParser<String, RichText> mRichTextMapParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * This is built the same way as mTextMapParser and is used only for "metadata".
         */
        private final MapParser<String, String> mStringMapParser;
        /**
         * Parses "blueprint", one of the four fields that must be set before build().
         */
        private final Blueprint.Parser mBlueprintParser;
        /**
         * The shared string parser, used for the single-string fields id and debugAttributes.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * All child parsers are built once here and reused for every parse call, so one Parser
         * instance can parse many items.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            // The mapper goes to the base class, and the same mapper is handed to each child
            // parser that takes one.
            super(mapper);
            mTimeRangeParser = new TimeRange.Parser(mapper);
            // The enum parser is built from the enum class alone and does not use the mapper.
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            mTextMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mIconMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Icon.Parser(mapper));
            mImageMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Image.Parser(mapper));
            mLinkActionMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new NavigationalActionBase.Parser(mapper));
            mAccessibilityDetailMapParser =
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new AccessibilityDetail.Parser(mapper));
            mRichTextMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new RichText.Parser(mapper));
            mAnalyticsParser = new Analytics.Parser(mapper);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mBlueprintParser = new Blueprint.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The finally block ends the trace even when parsing throws. The "ParseTree" and "Parse"
         * names tell the two input forms apart.
         */
        @Override
        @Nonnull
        public XRayGraphedItem parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("XRayGraphedItem:ParseTree");
            try {
                // parseInternal does all the parsing; this wrapper only adds the trace around it.
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Same tracing as the tree form, under the "Parse" name.
         */
        @Override
        @Nonnull
        public XRayGraphedItem parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("XRayGraphedItem:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Tree form. Each known key is parsed on its own, a JSON null sets the field to null, and
         * unknown keys change nothing.
         */
        @Nonnull
        private XRayGraphedItem parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Arrays and scalars are rejected before any field names are read.
            JsonParsingUtils.throwIfNotObject(node, "XRayGraphedItem");
            // A new builder for every call, so the Parser holds no per-item state and a failed
            // parse leaves nothing behind for the next one.
            final XRayGraphedItem.Builder builder = new XRayGraphedItem.Builder();
            // An object node holds each key at most once, so each case below runs at most once per
            // item.
            final Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                // get(key) always finds a node here because key came from this node's own field
                // names. A JSON null arrives as a null node rather than Java null, which each case
                // tests with isNull().
                final JsonNode value = node.get(key);
                try {
                    // Every handled case ends in continue. Only unmatched keys reach the end of
                    // the try, and in the tree form nothing more happens for them.
                    switch (key) {
                        case "type":
                            builder.type = (value.isNull()) ? null : mItemTypeParser.parse(value);
                            continue;
                        case "metadata":
                            builder.metadata = (value.isNull()) ? null : mStringMapParser.parse(value);
                            continue;
                        case "textMap":
                            // A JSON null stores null in the builder. Otherwise the string map
                            // parser reads the object entry by entry.
                            builder.textMap = (value.isNull()) ? null : mTextMapParser.parse(value);
                            continue;
                        case "iconMap":
                            builder.iconMap = (value.isNull()) ? null : mIconMapParser.parse(value);
                            continue;
                        case "accessibilityMap":
                            // accessibilityMap holds plain strings, so it shares the text map
                            // parser.
                            builder.accessibilityMap = (value.isNull()) ? null : mTextMapParser.parse(value);
                            continue;
                        case "id":
                            // If the string parser refuses the value, the failure is logged below
                            // and id stays null, and the check after the loop then rejects the
                            // item.
                            builder.id = (value.isNull()) ? null : mStringParser.parse(value);
                            continue;
                        case "imageMap":
                            builder.imageMap = (value.isNull()) ? null : mImageMapParser.parse(value);
                            continue;
                        case "linkActionMap":
                            builder.linkActionMap = (value.isNull()) ? null : mLinkActionMapParser.parse(value);
                            continue;
                        case "accessibilityDetailMap":
                            builder.accessibilityDetailMap =
                                    (value.isNull()) ? null : mAccessibilityDetailMapParser.parse(value);
                            continue;
                        case "richTextMap":
                            builder.richTextMap = (value.isNull()) ? null : mRichTextMapParser.parse(value);
                            continue;
                        case "timeRange":
                            // timeRange is optional: nothing after the loop checks it, so a null
                            // stored here survives into the built item.
                            builder.timeRange = (value.isNull()) ? null : mTimeRangeParser.parse(value);
                            continue;
                        case "analytics":
                            builder.analytics = (value.isNull()) ? null : mAnalyticsParser.parse(value);
                            continue;
                        case "debugAttributes":
                            // debugAttributes is optional, so a null or a failed value does not
                            // stop the item from being built.
                            builder.debugAttributes = (value.isNull()) ? null : mStringParser.parse(value);
                            continue;
                        case "blueprint":
                            // A JSON null passes through the loop but is then rejected by the
                            // blueprint check after it.
                            builder.blueprint = (value.isNull()) ? null : mBlueprintParser.parse(value);
                            continue;
                        case "version":
                            // A null cannot be stored as a primitive int, so it is thrown as a
                            // contract error. The catch below logs it and parsing goes on with
                            // version left unset.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(value);
                            continue;
                        default:
                            // unknown keys are ignored
                    }
                } catch (JsonContractException e)  {
                    // Only JsonContractException is caught, so one bad field is logged with its
                    // key and the loop moves on to the next key. An IOException or any other
                    // exception still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e,
                            key + " failed to parse when parsing XRayGraphedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These run after the loop, so a missing key, a JSON null and a value that failed to
            // parse are treated the same way for id, type, version and blueprint.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            // Reached only once all four required fields are set. The maps, timeRange, analytics
            // and debugAttributes may still be null here.
            return builder.build();
        }

        /**
         * Streaming form. The caller must leave the parser on the object's START_OBJECT, and
         * reading ends at the matching END_OBJECT. Field handling matches the tree form, and a
         * repeated key overwrites the earlier value.
         */
        @Nonnull
        private XRayGraphedItem parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final XRayGraphedItem.Builder builder = new XRayGraphedItem.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each pass reads one token. Every field parser must leave the stream on the last
            // token of its own value, so that this nextToken() lands on the next field name or the
            // closing brace.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Tokens other than field names are stepped over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // This moves onto the value, so the null test sees the value's first token and
                // each field parser starts there.
                token = parser.nextToken();
                try {
                    switch (key) {
                        case "type":
                            // A JSON null stores null without calling the enum parser. Any other
                            // token is handed to it with the stream on that token.
                            builder.type = (token == JsonToken.VALUE_NULL) ? null : mItemTypeParser.parse(parser);
                            continue;
                        case "metadata":
                            builder.metadata = (token == JsonToken.VALUE_NULL) ? null : mStringMapParser.parse(parser);
                            continue;
                        case "textMap":
                            // textMap and accessibilityMap share one parser instance. Reusing it
                            // is possible because each call reads only the value it is given.
                            builder.textMap = (token == JsonToken.VALUE_NULL) ? null : mTextMapParser.parse(parser);
                            continue;
                        case "iconMap":
                            builder.iconMap = (token == JsonToken.VALUE_NULL) ? null : mIconMapParser.parse(parser);
                            continue;
                        case "accessibilityMap":
                            builder.accessibilityMap = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mTextMapParser.parse(parser);
                            continue;
                        case "id":
                            // A failed id parse is logged by the catch below and leaves id unset,
                            // which the check after the loop then rejects.
                            builder.id = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            continue;
                        case "imageMap":
                            builder.imageMap = (token == JsonToken.VALUE_NULL) ? null : mImageMapParser.parse(parser);
                            continue;
                        case "linkActionMap":
                            builder.linkActionMap = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mLinkActionMapParser.parse(parser);
                            continue;
                        case "accessibilityDetailMap":
                            builder.accessibilityDetailMap = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mAccessibilityDetailMapParser.parse(parser);
                            continue;
                        case "richTextMap":
                            builder.richTextMap = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mRichTextMapParser.parse(parser);
                            continue;
                        case "timeRange":
                            builder.timeRange = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mTimeRangeParser.parse(parser);
                            continue;
                        case "analytics":
                            builder.analytics = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mAnalyticsParser.parse(parser);
                            continue;
                        case "debugAttributes":
                            builder.debugAttributes = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mStringParser.parse(parser);
                            continue;
                        case "blueprint":
                            // A null blueprint passes through the loop here too and is rejected by
                            // the check after it.
                            builder.blueprint = (token == JsonToken.VALUE_NULL)
                                    ? null
                                    : mBlueprintParser.parse(parser);
                            continue;
                        case "version":
                            if (token == JsonToken.VALUE_NULL) {
                                // Thrown inside the try, so as in the tree form it is logged and
                                // parsing goes on with version unset. The null is a single scalar
                                // token, so there is nothing further to read.
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            continue;
                        default:
                            // unknown fields are skipped
                    }
                    // Only keys with no case above get here, because every handled case continues
                    // the loop first. skipChildren passes over a whole object or array value, so
                    // the next token read is the following field name; for a scalar value it does
                    // nothing.
                    parser.skipChildren();
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught and logged. An IOException or
                    // JsonParseException still ends the parse.
                    ServiceTypesProxy.getInstance().exception(e,
                            key+" failed to parse when parsing XRayGraphedItem so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.blueprint, this, "blueprint");
            // The same four fields are required as in the tree form, so a missing, null or failed
            // id, type, version or blueprint is rejected in both input forms.
            return builder.build();
        }
    }
}
