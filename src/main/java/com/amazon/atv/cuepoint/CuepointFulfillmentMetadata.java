/*
 * Reads a JSON object whose one recognized key holds a list of cuepoint fulfillment assets, and
 * wraps that list in an immutable CuepointFulfillmentMetadata. Parser builds a ListParser around
 * CuepointFulfillmentAsset.Parser, so each element is decoded by that class's own tree or
 * streaming path. The public parse methods wrap parseInternal in a ServiceTypesProxy trace. Both
 * internal paths fill a Builder and call build, which turns a null list into Optional.absent(). A
 * JsonContractException that reaches this class while the list is read is reported through
 * ServiceTypesProxy, and the object is still returned with its list absent.
 */
package com.amazon.atv.cuepoint;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

public class CuepointFulfillmentMetadata
{
    /**
     * Absent when the key was missing, held null, or its list failed to parse.
     */
    public final Optional<ImmutableList<CuepointFulfillmentAsset>> cuepointFulfillmentAssetList;

    /**
     * Optional.fromNullable maps a null builder list to absent.
     */
    private CuepointFulfillmentMetadata(final Builder b)
    {
        this.cuepointFulfillmentAssetList = Optional.<ImmutableList<CuepointFulfillmentAsset>>fromNullable(b.cuepointFulfillmentAssetList);
    }

    /**
     * equals and hashCode both rest on this single list field, compared by contents through
     * Optional.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this) { return true; }
        if (!(o instanceof CuepointFulfillmentMetadata))
        {
            return false;
        }
        final CuepointFulfillmentMetadata other = (CuepointFulfillmentMetadata) o;
        return
            Objects.equal(this.cuepointFulfillmentAssetList, other.cuepointFulfillmentAssetList);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            cuepointFulfillmentAssetList);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("cuepointFulfillmentAssetList", cuepointFulfillmentAssetList)
            .toString();
    }

    public static class Builder
    {
        public ImmutableList<CuepointFulfillmentAsset> cuepointFulfillmentAssetList;

        /**
         * Each call creates a new instance from the builder's current list.
         */
        public CuepointFulfillmentMetadata build()
        {
            return new CuepointFulfillmentMetadata(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CuepointFulfillmentMetadata>
    {
        private final ListParser<CuepointFulfillmentAsset> mCuepointFulfillmentAssetListParser;

        /**
         * The asset parser and its list wrapper are created once with the same mapper and reused
         * for every call.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            mCuepointFulfillmentAssetListParser = ListParser.newParser(new CuepointFulfillmentAsset.Parser(mapper));
        }

        /**
         * Tree entry point. endTrace runs in finally, so the trace closes even when parseInternal
         * throws.
         */
        @Nonnull
        @Override
        public CuepointFulfillmentMetadata parse(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("CuepointFulfillmentMetadata:ParseTree");
            try
            {
                return parseInternal(root);
            }
            finally
            {
                serviceTypesProxy.endTrace(handle);
            }
        }

        /**
         * Streaming entry point. The caller must leave the parser on the object's START_OBJECT
         * token.
         */
        @Nonnull
        @Override
        public CuepointFulfillmentMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("CuepointFulfillmentMetadata:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private CuepointFulfillmentMetadata parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            // Outside the per-key try, so a non-object root is thrown to the caller rather than
            // reported and skipped.
            JsonParsingUtils.throwIfNotObject(root, "CuepointFulfillmentMetadata");
            final Builder b = new Builder();
            final Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext())
            {
                final String fieldName = fieldNames.next();
                JsonNode node = root.get(fieldName);
                try {                    switch (fieldName)
                    {
                        case "cuepointFulfillmentAssetList":
                        {
                            // A null value and a missing key both end as Optional.absent() after
                            // build.
                            b.cuepointFulfillmentAssetList =
                                node.isNull()
                                ? null
                                : mCuepointFulfillmentAssetListParser.parse(node);
                            break;
                        }

                        default:
                        {
                            break;
                        }
                    }
               }
                catch (JsonContractException jce)
               {
                   // Catching here keeps a bad list from failing the enclosing parse. The builder
                   // list stays null, so the result's list is absent.
                   ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing CuepointFulfillmentMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
               }
            }

            return b.build();
        }

        @Nonnull
        private CuepointFulfillmentMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder b = new Builder();
            // Outside the try, so a parser not on START_OBJECT fails the call before any key is
            // read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Loops one token at a time until isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(token = parser.nextToken()))
            {
                if (token != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String fname = parser.getCurrentName();
                // Moves onto the value, so the list parser starts at the array's first token. For
                // {"cuepointFulfillmentAssetList": [...], "other": {...}}, the array goes to the
                // list parser and "other" reaches default, where its whole object is skipped.
                token = parser.nextToken();

                try {                    switch (fname)
                    {
                        case "cuepointFulfillmentAssetList":
                        {
                            b.cuepointFulfillmentAssetList =
                                token == JsonToken.VALUE_NULL
                                ? null
                                : mCuepointFulfillmentAssetListParser.parse(parser);
                            break;
                        }

                        // skipChildren moves past a nested object or array to its matching end and
                        // does nothing on a scalar, so in both cases the next nextToken reads the
                        // following key.
                        default:
                        {
                            // Skip unrecognized values, without checking them for validity.
                            parser.skipChildren();
                            break;
                        }
                    }
                }
                catch (JsonContractException jce)
                {
                    ServiceTypesProxy.getInstance().exception(jce, fname + " failed to parse when parsing CuepointFulfillmentMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }
    }
}
