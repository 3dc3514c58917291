/*
 * Represents a widget whose only added content is an optional list of items, and parses it from
 * JSON given as a Jackson tree node or a streaming parser. Each public parse method traces its
 * work through ServiceTypesProxy and calls the matching private parseInternal. That method fills a
 * Builder with the inherited widget fields (version, type, id, analytics, debugAttributes,
 * accessibilityDetailMap, blueprint) and the items list. A contract failure in one field is logged
 * and parsing goes on, while version and type are checked as required at the end. Instances are
 * built only through the Builder.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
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

/**
 * A widget with a list of items.
 */
public class ItemsWidget extends Widget
{
    /**
     * Absent when items is missing or null in the JSON; unlike version and type, it is not checked
     * as required.
     */
    public final Optional<ImmutableList<Item>> items;

    private ItemsWidget(Builder builder)
    {
        super(builder);

        // Turns a null builder list into an absent Optional, so this field itself is never null.
        items = Optional.fromNullable(builder.items);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(obj == this)
        {
            return true;
        }

        if(!(obj instanceof ItemsWidget))
        {
            return false;
        }

        final ItemsWidget other = (ItemsWidget)obj;
        // Inherited widget fields are compared by Widget.equals, and only items is compared here.
        return super.equals(other)
                && Objects.equal(this.items, other.items);
    }

    @Override
    public int hashCode()
    {
        // The superclass hash is combined with items, matching the fields compared in equals.
        return Objects.hashCode(
                super.hashCode(),
                this.items);
    }

    @Override
    public String toString()
    {
        // Only items is printed; inherited fields such as type and id are left out.
        return MoreObjects.toStringHelper(this)
                .add("items", this.items)
                .toString();
    }

    /**
     * Mutable holder filled by the parsers; inherited fields come from Widget.Builder and only
     * items is added here.
     */
    public static class Builder extends Widget.Builder
    {
        public ImmutableList<Item> items;

        public ItemsWidget build() {
            return new ItemsWidget(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ItemsWidget>
    {
        private final ListParser<Item> mItemListParser;
        private final Analytics.Parser mAnalyticsParser;
        /**
         * Reads accessibilityDetailMap as an object whose keys are parsed as strings and whose
         * values are parsed as AccessibilityDetail.
         */
        private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
        private final Blueprint.Parser mBlueprintParser;
        /**
         * The same shared StringParser instance that is used as the map key parser; it reads type,
         * id and debugAttributes.
         */
        private final SimpleParsers.StringParser mStringParser;


        /**
         * Each delegate parser is made once here and reused for every widget this parser reads,
         * all with the same mapper.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);

            mItemListParser = ListParser.newParser(new Item.Parser(mapper));
            mAnalyticsParser = new Analytics.Parser(mapper);
            mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    new AccessibilityDetail.Parser(mapper));
            mBlueprintParser = new Blueprint.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }


        @Override
        @Nonnull
        public ItemsWidget parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace is passed to endTrace in the finally block, so the
            // trace is closed even when parsing throws.
            Object token = proxy.beginTrace("ItemsWidget:ParseTree");
            try
            {
                return parseInternal(rootNode);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public ItemsWidget parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // A separate label keeps streaming parse timings apart from tree parse timings.
            Object token = proxy.beginTrace("ItemsWidget:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private ItemsWidget parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException
        {
            // Only a JSON object is accepted; anything else fails before the builder is made.
            JsonParsingUtils.throwIfNotObject(rootNode, "ItemsWidget");

            final Builder builder = new Builder();

            final Iterator<String> iterator = rootNode.fieldNames();
            while(iterator.hasNext())
            {
                final String field = iterator.next();
                final JsonNode fieldNode = rootNode.get(field);

                try
                {
                    // Field names not listed here fall into the empty default case and are ignored
                    // without affecting the result.
                    switch(field)
                    {
                        case "version":
                            // A null version cannot be held by the builder's primitive field, so
                            // it is reported as a contract error, logged by the catch below, and
                            // left unset.
                            if(fieldNode.isNull())
                            {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;

                        case "type":
                            // An explicit null type is stored as null and then fails the required
                            // type check after the loop.
                            builder.type = (fieldNode.isNull())
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;

                        case "id":
                            builder.id = (fieldNode.isNull())
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;

                        case "items":
                            builder.items = (fieldNode.isNull())
                                    ? null
                                    : mItemListParser.parse(fieldNode);
                            break;

                        case "analytics":
                            builder.analytics = (fieldNode.isNull())
                                    ? null
                                    : mAnalyticsParser.parse(fieldNode);
                            break;

                        case "debugAttributes":
                            // debugAttributes is read as a plain string, not as a nested object.
                            builder.debugAttributes = (fieldNode.isNull())
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;

                        case "accessibilityDetailMap":
                            // A null map value leaves accessibilityDetailMap unset on the builder;
                            // it is not required.
                            builder.accessibilityDetailMap = (fieldNode.isNull())
                                    ? null
                                    : mAccessibilityDetailMapParser.parse(fieldNode);
                            break;

                        case "blueprint":
                            builder.blueprint = (fieldNode.isNull())
                                    ? null
                                    : mBlueprintParser.parse(fieldNode);
                            break;

                        default:
                    }
                }
                catch(final JsonContractException e)
                {
                    // We catch any contract exceptions at this level to try and get the
                    // partial response out for clients.
                    ServiceTypesProxy.getInstance().exception(e, field
                            + " failed to parse when parsing ItemsWidget so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after all fields are read, so a widget missing version or type, or
            // whose value failed and was only logged, is rejected here. A bad value in an optional
            // field such as analytics only drops that field.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        @Nonnull
        private ItemsWidget parseInternal(@Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // The parser must already be positioned on this object's START_OBJECT token when this
            // method is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Only field names at this object's level are handled; the loop ends with the object
            while (JsonValidator.isInsideObject(parser.nextToken()))
            {
                // Tokens other than field names, such as the value left by a delegate parser, are
                // passed over, and the loop moves on.
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String field = parser.getCurrentName();
                    // Steps onto the field's value so the null test and the delegate parsers both
                    // start at the value token.
                    parser.nextToken();
                    final JsonToken fieldToken = parser.getCurrentToken();

                    try
                    {
                        switch(field)
                        {
                            case "version":
                                if(fieldToken == JsonToken.VALUE_NULL)
                                {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(parser);
                                break;

                            case "type":
                                // For example, "type": null gives VALUE_NULL, so type stays null
                                // and the check at the end rejects the widget.
                                builder.type =  (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mStringParser.parse(parser);
                                break;

                            case "id":
                                builder.id =  (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mStringParser.parse(parser);
                                break;

                            case "items":
                                // The delegate list parser reads the whole array, so the next loop
                                // step continues after it.
                                builder.items = (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mItemListParser.parse(parser);
                                break;

                            case "analytics":
                                builder.analytics = (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mAnalyticsParser.parse(parser);
                                break;

                            case "debugAttributes":
                                builder.debugAttributes =  (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mStringParser.parse(parser);
                                break;

                            case "accessibilityDetailMap":
                                builder.accessibilityDetailMap =  (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mAccessibilityDetailMapParser.parse(parser);
                                break;

                            case "blueprint":
                                builder.blueprint = (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mBlueprintParser.parse(parser);
                                break;

                            default:
                                // Skip the value of an unknown field
                                parser.skipChildren();
                        }
                    }
                    catch(final JsonContractException e)
                    {
                        // We catch any contract exceptions at this level to try and get the
                        // partial response out for clients.
                        ServiceTypesProxy.getInstance().exception(e, field
                                + " failed to parse when parsing ItemsWidget so we may drop this from "
                                + "the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // The same required checks as the tree path, run once the closing brace of the object
            // has been reached.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
    }
}
