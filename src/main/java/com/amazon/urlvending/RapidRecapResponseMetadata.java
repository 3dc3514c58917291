/*
 * Stands for a JSON object whose contents are never read: both parse paths produce an instance
 * with no state. The tree path first requires the node to be an object, while the stream path
 * skips the object's contents and leaves the parser on its closing token. Every instance equals
 * every other instance, and hashCode is derived from the class, so equal objects hash alike.
 * Parsing is traced through ServiceTypesProxy in the same begin and end pattern used by the other
 * generated types.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Java representation of the RapidRecapResponseMetadata JSON type.
 */
public class RapidRecapResponseMetadata
{

    /**
     * Private constructor used by the builder.
     */
    private RapidRecapResponseMetadata(final Builder builder) {
    }

    /**
     * With no fields to compare, any two instances of this type are equal, for example two results
     * of parsing {"a": 1} and {}.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        else if (!(other instanceof RapidRecapResponseMetadata))
        {
            return false;
        }

        return true;
    }

    /**
     * Using the class hash gives every instance the same value, matching equals, which treats all
     * instances as equal.
     */
    @Override
    public int hashCode()
    {
        return getClass().hashCode();
    }

    /**
     * With nothing added to the helper, this prints just the simple class name followed by empty
     * braces.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * A class to help build the parent RapidRecapResponseMetadata object.
     */
    public static class Builder
    {

        /**
         * Takes no values, so every built instance is interchangeable with every other.
         */
        public RapidRecapResponseMetadata build() {
            return new RapidRecapResponseMetadata(this);
        }
    }

    /**
     * Handle the Jackson JSON parsing of RapidRecapResponseMetadata types.
     */
    public static class Parser extends JacksonJsonParserBase<RapidRecapResponseMetadata>
    {

        /**
         * Needs no field parsers since nothing inside the object is read.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * The trace is ended in finally, so a non-object node still closes it before the exception
         * propagates.
         */
        @Nonnull
        @Override
        public RapidRecapResponseMetadata parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTrace = proxy.beginTrace("RapidRecapResponseMetadata:ParseTree");

            try {
                return this.parseInternal(node);
            } finally {
                proxy.endTrace(parseTreeTrace);
            }
        }

        @Nonnull
        @Override
        public RapidRecapResponseMetadata parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("RapidRecapResponseMetadata:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        /**
         * Only the node's type is checked; a node such as {"a": 1} gives the same result as {}.
         */
        @Nonnull
        private RapidRecapResponseMetadata parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "RapidRecapResponseMetadata");
            return new Builder().build();
        }

        /**
         * There is no START_OBJECT check on this path; on a scalar token skipChildren does
         * nothing, so a scalar value also yields an empty instance.
         */
        @Nonnull
        private RapidRecapResponseMetadata parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            jsonParser.skipChildren();
            return new Builder().build();
        }

    }

}
