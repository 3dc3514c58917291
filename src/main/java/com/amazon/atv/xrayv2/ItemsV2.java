/*
 * Holds an item list from a JSON response together with an optional pagination action and a
 * maximum item count, and builds it from either a Jackson tree node or a streaming parser. Each
 * public parse method wraps a private parseInternal overload in a ServiceTypesProxy trace that is
 * begun first and ended in a finally block. Each parseInternal fills a mutable Builder one field
 * at a time and logs any field that breaks its contract instead of stopping. It then checks
 * maxItems and itemList before building the object. Instances can only be made through the
 * Builder, because the constructor is private.
 */
package com.amazon.atv.xrayv2;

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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Items V2 can paginate.
 */
public class ItemsV2 extends ItemsBase 
{
    /**
     * Absent when the JSON omits paginationLink or gives it as null, since the constructor wraps
     * the builder value with fromNullable.
     */
    public final Optional<PaginationActionBase> paginationLink;
    /**
     * Stays 0 when the JSON has no maxItems field, because the Builder's int field starts at 0 and
     * the parsers only set it from a non-null value.
     */
    public final int maxItems;
    
    /**
     * The ItemsBase constructor handles the inherited values such as version and itemList, and
     * only the two fields added here are set below.
     */
    private ItemsV2(Builder builder)
    {
        super(builder);
        
        this.paginationLink = Optional.fromNullable(builder.paginationLink);
        this.maxItems = builder.maxItems;
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if(obj == this)
        {
            return true;
        }
        
        if(!(obj instanceof ItemsV2))
        {
            return false;
        }
        
        final ItemsV2 other = (ItemsV2)obj;
        
        // Inherited fields are compared by ItemsBase.equals and the two added fields here;
        // Objects.equal boxes maxItems but still compares the int values.
        return super.equals(obj) 
                && Objects.equal(this.paginationLink, other.paginationLink)
                && Objects.equal(this.maxItems, other.maxItems);
    }
    
    @Override
    public int hashCode()
    {
        // The superclass hash is combined with both added fields, so objects that are equal under
        // equals also get equal hashes.
        return Objects.hashCode(
                super.hashCode(),
                this.paginationLink,
                this.maxItems);
    }
    
    @Override
    public String toString()
    {
        // Only the two fields added in this class are printed; inherited values such as itemList
        // and version do not appear.
        return MoreObjects.toStringHelper(this)
                .add("paginationLink", this.paginationLink)
                .add("maxItems", this.maxItems)
                .toString();
    }
    
    /**
     * Mutable holder filled by the parsers; its fields start as null or 0 and may be set in any
     * order before build is called.
     */
    public static class Builder extends ItemsBase.Builder
    {
        public PaginationActionBase paginationLink;
        public int maxItems;
        
        public ItemsV2 build() 
        {
            return new ItemsV2(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<ItemsV2>
    {
        /**
         * Parses the itemList value, passing each element to an Item.Parser built with the same
         * mapper.
         */
        private final ListParser<Item> mItemListParser;
        /**
         * Reused for every paginationLink value this parser reads.
         */
        private final PaginationActionBase.Parser mPaginationActionBaseParser;

        
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            
            mItemListParser = ListParser.newParser(new Item.Parser(mapper));
            mPaginationActionBaseParser = new PaginationActionBase.Parser(mapper);
        }

        
        @Override
        @Nonnull
        public ItemsV2 parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            // The token from beginTrace must be handed back to endTrace, and the finally block
            // makes sure that happens on both a normal return and an exception.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object token = proxy.beginTrace("ItemsV2:ParseTree");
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
        public ItemsV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // A separate trace label keeps timings for streaming input apart from tree input.
            Object token = proxy.beginTrace("ItemsV2:Parse");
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
        private ItemsV2 parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException
        {
            // Fails fast unless the node is a JSON object, before any of its fields are read.
            JsonParsingUtils.throwIfNotObject(rootNode, "ItemsV2");

            final Builder builder = new Builder();
                    
            final Iterator<String> iterator = rootNode.fieldNames();
            while(iterator.hasNext())
            {
                final String field = iterator.next();
                final JsonNode fieldNode = rootNode.get(field);
                
                try
                {
                    // Unknown field names fall into the empty default case and are ignored; the
                    // tree form needs no skipping because each value is already its own node.
                    switch(field)
                    {
                        case "version":
                            // A null cannot be stored in the int field, so it is reported as a
                            // contract error and the builder keeps its earlier value, which is 0
                            // if nothing was set before.
                            if(fieldNode.isNull())
                            {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                            
                        case "itemList":
                            // An explicit null leaves itemList null, so the required check after
                            // the loop then rejects it.
                            builder.itemList = (fieldNode.isNull()) 
                                        ? null 
                                        : mItemListParser.parse(fieldNode);
                            break;
                            
                        case "paginationLink":
                            // A null or missing link leaves the builder field null, which becomes
                            // an absent Optional in the built object.
                            builder.paginationLink = (fieldNode.isNull())
                                    ? null
                                    : mPaginationActionBaseParser.parse(fieldNode);
                            break;
                            
                        case "maxItems":
                            if(fieldNode.isNull())
                            {
                                throw new JsonContractException("primitive field maxItems can't be null");
                            }
                            builder.maxItems = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;
                            
                        default:
                    }
                }
                catch(final JsonContractException e)
                {
                    // We catch any contract exceptions at this level to try and get the
                    // partial response out for clients.
                    ServiceTypesProxy.getInstance().exception(e, field 
                            + " failed to parse when parsing ItemsV2 so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Required fields are checked only after every field has been read. A field that was
            // missing, null, or only logged as failed inside the loop is therefore caught here and
            // not in the middle of the loop.
            JsonParsingUtils.checkNotNull(builder.maxItems, this, "maxItems");
            JsonParsingUtils.checkNotNull(builder.itemList, this, "itemList");
            
            return builder.build();
        }
        
        @Nonnull
        private ItemsV2 parseInternal(@Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // The streaming parser must already sit on the START_OBJECT token of this object; this
            // method does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Only field names at this object's level are handled; the loop ends with the object
            while (JsonValidator.isInsideObject(parser.nextToken()))
            {
                // Each loop step reads one token. Field values are used up inside the switch, so
                // the next nextToken lands on the next field name or on the closing brace.
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String field = parser.getCurrentName();
                    // Moves from the field name to its value, so both the null test and the
                    // delegate parsers start on the value token.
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
                                
                            case "itemList":
                                // For example, "itemList": null gives the VALUE_NULL token, so no
                                // list is parsed and the required check at the end fails.
                                builder.itemList = (fieldToken == JsonToken.VALUE_NULL) 
                                            ? null 
                                            : mItemListParser.parse(parser);
                                break;
                                
                            case "paginationLink":
                                builder.paginationLink = (fieldToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mPaginationActionBaseParser.parse(parser);
                                break;
                                
                            case "maxItems":
                                // The same rule as the tree path applies: a null maxItems is
                                // logged and the builder keeps its earlier value.
                                if(fieldToken == JsonToken.VALUE_NULL)
                                {
                                    throw new JsonContractException("primitive field maxItems can't be null");
                                }
                                builder.maxItems = SimpleParsers.parsePrimitiveInt(parser);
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
                                + " failed to parse when parsing ItemsV2 so we may drop this from "
                                + "the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // The same required checks as the tree path, applied after the closing brace has been
            // reached.
            JsonParsingUtils.checkNotNull(builder.maxItems, this, "maxItems");
            JsonParsingUtils.checkNotNull(builder.itemList, this, "itemList");
            
            return builder.build();
        }
        
    }
}
