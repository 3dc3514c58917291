/*
 * Holds a grid of shop items as an ordered list of columns together with a required visibleRows
 * count, and builds it from JSON. Parser has two entry points, one over a Jackson tree node and
 * one over a streaming JsonParser. Each wraps a private parseInternal in a trace, fills a Builder
 * key by key, checks the required fields and calls build(). Each column element goes to
 * ShopItem.Parser through a nested pair of ListParsers.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

@SuppressWarnings("MagicNumber")
public class ShopGrid
{
    /**
     * The outer list is the columns in order, and each inner list is the items of one column;
     * empty lists pass every check here, and only null is rejected.
     */
    public final ImmutableList<ImmutableList<ShopItem>> shopColumns;

    /**
     * Boxed so the Builder can hold null until the key is read; zero or negative values are
     * accepted, as no range is checked.
     */
    public final Integer visibleRows;

    /**
     * Guava checkNotNull throws NullPointerException with the given message if either builder
     * field is still null, so a partial grid is never constructed.
     */
    private ShopGrid(final ShopGrid.Builder builder)
    {
        shopColumns = Preconditions.checkNotNull(builder.shopColumns, "Unexpected null field: shopColumns");
        visibleRows = Preconditions.checkNotNull(builder.visibleRows, "Unexpected null field: visibleRows");
    }

    /**
     * Value equality over both fields; ImmutableList compares element by element in order, so the
     * same items with columns swapped are not equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof ShopGrid))
        {
            return false;
        }
        ShopGrid other = (ShopGrid) obj;

        return Objects.equal(shopColumns, other.shopColumns)
                && Objects.equal(visibleRows, other.visibleRows);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(shopColumns,
                visibleRows);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("shopColumns", shopColumns)
                .add("visibleRows", visibleRows)
                .toString();
    }

    /**
     * Mutable holder whose public fields the parsers set one key at a time; each build() creates a
     * new ShopGrid from the current values.
     */
    public static class Builder
    {
        public ImmutableList<ImmutableList<ShopItem>> shopColumns;

        public Integer visibleRows;

        public ShopGrid build()
        {
            return new ShopGrid(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ShopGrid>
    {
        private final ListParser<ImmutableList<ShopItem>> mShopGridShopColumnsListParser;

        private final SimpleParsers.IntegerParser mIntegerParser;

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            // The outer ListParser yields the list of columns, the inner one yields a single
            // column, and ShopItem.Parser reads each element with the same mapper.
            mShopGridShopColumnsListParser = ListParser.<ImmutableList<ShopItem>>newParser(ListParser.<ShopItem>newParser(new ShopItem.Parser(mapper)));
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ShopGrid parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parsing throws; the tree and
            // streaming paths use different trace names.
            final Object token = proxy.beginTrace("ShopGrid:ParseTree");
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
        public ShopGrid parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
                JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("ShopGrid:Parse");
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
        private ShopGrid parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException
        {
            // Fails before any field is read if the node is not a JSON object, for example an
            // array.
            JsonParsingUtils.throwIfNotObject(node, "ShopGrid");

            ShopGrid.Builder toBuild = new ShopGrid.Builder();
            // Visits every key of the object; unknown keys reach the empty default and are
            // ignored, and a tree node keeps one value per key, so duplicates never appear here.
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();)
            {
                final String key = it.next();
                final JsonNode currentNode = node.get(key);
                try
                {
                    switch (key)
                    {
                        case "shopColumns":
                            // An explicit JSON null leaves the field null, which then fails the
                            // required check below just as a missing key would.
                            toBuild.shopColumns = currentNode.isNull()
                                    ? null
                                    : mShopGridShopColumnsListParser.parse(currentNode);
                            break;
                        case "visibleRows":
                            toBuild.visibleRows = currentNode.isNull()
                                    ? null
                                    : mIntegerParser.parse(currentNode);
                            break;
                        default:
                    }
                }
                catch (final JsonContractException e)
                {
                    // A contract failure in one field is reported and swallowed so the remaining
                    // keys are still read; the failed field keeps its earlier value, normally
                    // null, so a failed required field still reaches the null checks after the
                    // loop.
                    ServiceTypesProxy.getInstance().exception(e,
                            key
                                    + " failed to parse when parsing ShopGrid so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            // These run only after the whole object is read, so key order in the input does not
            // matter.
            JsonParsingUtils.checkNotNull(toBuild.shopColumns, this, "shopColumns");
            JsonParsingUtils.checkNotNull(toBuild.visibleRows, this, "visibleRows");

            return toBuild.build();
        }

        @Nonnull
        private ShopGrid parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException
        {
            ShopGrid.Builder toBuild = new ShopGrid.Builder();
            JsonToken token = jp.getCurrentToken();
            // The caller must leave jp on the object's START_OBJECT token; any other current token
            // fails this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jp);
            // Steps through tokens up to the end of this object; each value parser must leave jp
            // on its value's last token so that nextToken reaches the next field name.
            for (token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken())
            {

                if (token == JsonToken.FIELD_NAME)
                {
                    final String key = jp.getCurrentName();
                    // Moves from the field name onto its value, for example START_ARRAY for
                    // shopColumns or VALUE_NUMBER_INT for visibleRows.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try
                    {
                        switch (key)
                        {
                            case "shopColumns":
                                // With duplicate keys the last one wins: visibleRows 3 followed by
                                // visibleRows null leaves null and fails the check below.
                                toBuild.shopColumns = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mShopGridShopColumnsListParser.parse(jp);
                                break;
                            case "visibleRows":
                                toBuild.visibleRows = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mIntegerParser.parse(jp);
                                break;
                            default:
                                // Unknown values must be stepped over here: skipChildren jumps a
                                // nested object or array to its end token and does nothing for a
                                // scalar, keeping the loop on field names.
                                jp.skipChildren();
                        }
                    }
                    catch (final JsonContractException e)
                    {
                        ServiceTypesProxy.getInstance().exception(e,
                                key
                                        + " failed to parse when parsing ShopGrid so we may drop this from the response "
                                        + "(if field was required). Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(toBuild.shopColumns, this, "shopColumns");
            JsonParsingUtils.checkNotNull(toBuild.visibleRows, this, "visibleRows");

            return toBuild.build();
        }
    }
}
