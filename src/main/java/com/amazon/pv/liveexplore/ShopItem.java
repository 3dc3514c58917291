/*
 * Represents one shop item as an asin string, a type string and a nested ShopImage, all required,
 * and reads it from JSON. Parser reuses the two-path pattern: parse over a JsonNode or over a
 * streaming JsonParser. Each path is traced and delegates the image key to a ShopImage.Parser
 * built in the constructor. Every column element of a ShopGrid is read through this parser.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable: all three fields are final and checked non-null at construction.
 */
public class ShopItem
{
    public final String asin;

    public final ShopImage image;

    /**
     * Kept as the raw string from the JSON; any value is accepted, not only the names listed in
     * ShopItemType.
     */
    public final String type;

    /**
     * The checks run in field order, so a builder missing both asin and image reports asin in the
     * NullPointerException message.
     */
    private ShopItem(final ShopItem.Builder builder)
    {
        asin = Preconditions.checkNotNull(builder.asin, "Unexpected null field: asin");
        image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof ShopItem))
        {
            return false;
        }
        ShopItem other = (ShopItem) obj;

        // image is compared with ShopImage.equals, so two items are equal only when their nested
        // images match field by field.
        return Objects.equal(asin, other.asin) && Objects.equal(image, other.image)
                && Objects.equal(type, other.type);
    }

    @Override
    public int hashCode()
    {
        // Includes the image's own hash, keeping it consistent with equals.
        return Objects.hashCode(asin, image, type);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("asin", asin)
                .add("image", image)
                .add("type", type)
                .toString();
    }

    /**
     * image here is an already built ShopImage, not its builder; the parser supplies it whole.
     */
    public static class Builder
    {
        public String asin;

        public ShopImage image;

        public String type;

        public ShopItem build()
        {
            return new ShopItem(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ShopItem>
    {
        /**
         * Created once per ShopItem.Parser with the same mapper, and used for the image key in
         * both parse paths.
         */
        private final ShopImage.Parser mShopImageParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            mShopImageParser = new ShopImage.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ShopItem parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Nested parses open their own traces, so an item trace encloses the trace of its
            // image.
            final Object token = proxy.beginTrace("ShopItem:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public ShopItem parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("ShopItem:Parse");
            try
            {
                return parseInternal(jp);
            }
            finally
            {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private ShopItem parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException
        {
            // An item that is not an object fails here before the builder is touched.
            JsonParsingUtils.throwIfNotObject(node, "ShopItem");

            ShopItem.Builder toBuild = new ShopItem.Builder();
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();)
            {
                final String key = it.next();
                final JsonNode currentNode = node.get(key);
                try
                {
                    switch (key)
                    {
                        case "asin":
                            toBuild.asin = currentNode.isNull()
                                    ? null
                                    : mStringParser.parse(currentNode);
                            break;
                        case "image":
                            // Hands the whole image node to ShopImage.Parser. If that parser
                            // throws a JsonContractException, the catch below reports it under key
                            // image and image stays null, so the item then fails its own required
                            // check.
                            toBuild.image = currentNode.isNull() ? null
                                    : mShopImageParser.parse(currentNode);
                            break;
                        case "type":
                            toBuild.type = currentNode.isNull()
                                    ? null
                                    : mStringParser.parse(currentNode);
                            break;
                        // Other keys are ignored without error.
                        default:
                    }
                }
                catch (final JsonContractException e)
                {
                    ServiceTypesProxy.getInstance().exception(e,
                            key
                                    + " failed to parse when parsing ShopItem so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            // All three fields are required; a failed or missing image makes the whole item fail
            // here, not just its image.
            JsonParsingUtils.checkNotNull(toBuild.asin, this, "asin");
            JsonParsingUtils.checkNotNull(toBuild.image, this, "image");
            JsonParsingUtils.checkNotNull(toBuild.type, this, "type");

            return toBuild.build();
        }

        @Nonnull
        private ShopItem parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException
        {
            ShopItem.Builder toBuild = new ShopItem.Builder();
            JsonToken token = jp.getCurrentToken();
            // Requires jp to be on START_OBJECT when called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jp);
            for (token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken())
            {

                if (token == JsonToken.FIELD_NAME)
                {
                    final String key = jp.getCurrentName();
                    // Puts jp on the first token of the value, which for image is the START_OBJECT
                    // that ShopImage.Parser requires.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try
                    {
                        switch (key)
                        {
                            case "asin":
                                toBuild.asin = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mStringParser.parse(jp);
                                break;
                            case "image":
                                // ShopImage.Parser consumes the image object through its
                                // END_OBJECT, so the next nextToken here moves to this item's
                                // following field name.
                                toBuild.image = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mShopImageParser.parse(jp);
                                break;
                            case "type":
                                toBuild.type = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mStringParser.parse(jp);
                                break;
                            default:
                                // Skips an unknown nested value whole, so its inner keys are never
                                // mistaken for asin, image or type.
                                jp.skipChildren();
                        }
                    }
                    catch (final JsonContractException e)
                    {
                        ServiceTypesProxy.getInstance().exception(e,
                                key
                                        + " failed to parse when parsing ShopItem so we may drop this from the response "
                                        + "(if field was required). Will try to continue parsing.");
                    }
                }
            }
            // The same required set as the tree path.
            JsonParsingUtils.checkNotNull(toBuild.asin, this, "asin");
            JsonParsingUtils.checkNotNull(toBuild.image, this, "image");
            JsonParsingUtils.checkNotNull(toBuild.type, this, "type");

            return toBuild.build();
        }
    }
}
