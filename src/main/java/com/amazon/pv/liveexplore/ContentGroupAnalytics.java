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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * element is a required string and elementId is optional. element is stored as a raw string and is
 * not checked against ContentGroupAnalyticsElements here, so unlisted values are kept.
 */
public class ContentGroupAnalytics
{
    public final Optional<String> elementId;
    public final String element;
    
    private ContentGroupAnalytics(@Nonnull final Builder builder)
    {
        // A missing elementId, a JSON null elementId or a failed elementId parse all leave it
        // absent.
        this.elementId = Optional.fromNullable(builder.elementId);
        // Direct Builder use without element fails here with NullPointerException. Parsed input is
        // rejected earlier by the parser's own check.
        this.element = Preconditions.checkNotNull(builder.element, "Unexpected null field: element");
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof ContentGroupAnalytics))
        {
            return false;
        }
        
        ContentGroupAnalytics that = (ContentGroupAnalytics)obj;
        return
            Objects.equal(this.elementId, that.elementId) &&
            Objects.equal(this.element, that.element);
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            this.elementId,
            this.element);
    }
    
    /**
     * Override to print in a readable format.
     * @return string representation.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("elementId", this.elementId)
            .add("element", this.element)
            .toString();
    }
    
    /**
     * Parser for building a ContentGroupAnalytics instance using any supported library.
     */
    public static class Parser extends JacksonJsonParserBase<ContentGroupAnalytics>
    {
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        /**
         * Parse this object from a Jackson tree.
         * @param rootNode Root of Jackson tree.
         * @return fully parsed object.
         * @throws IOException if tree is corrupt.
         * @throws JsonContractException if contract is unfulfilled.
         */
        @Override @Nonnull
        public ContentGroupAnalytics parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("ContentGroupAnalytics:ParseTree");
            try
            {
                return this.parseInternal(rootNode);
            }
            finally
            {
                proxy.endTrace(handle);
            }
        }
        
        /**
         * Parse this object from a Jackson parser.
         * @param parser Parser that sequentially runs over the data stream.
         * @return fully parsed object.
         * @throws IOException if stream is corrupt.
         * @throws JsonParseException if stream could not be interpreted.
         * @throws JsonContractException if contract is unfulfilled.
         */
        @Override @Nonnull
        public ContentGroupAnalytics parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("ContentGroupAnalytics:Parse");
            try
            {
                return this.parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(handle);
            }
        }
        
        /**
         * Parse this object from a Jackson tree.
         * @param rootNode Root of Jackson tree.
         * @return fully parsed object.
         * @throws IOException if tree is corrupt.
         * @throws JsonContractException if contract is unfulfilled.
         */
        @Nonnull
        private ContentGroupAnalytics parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            // A non-object root is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "ContentGroupAnalytics");
            final Iterator<String> iterator = rootNode.fieldNames();
            final Builder builder = new Builder();
            while (iterator.hasNext())
            {
                final String field = iterator.next();
                final JsonNode fieldValue = rootNode.get(field);
                try
                {
                    switch (field)
                    {
                        case "elementId":
                            builder.elementId = (fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue));
                            break;
                        
                        case "element":
                            // JSON null for element is treated like a missing element and fails
                            // the check after the loop.
                            builder.element = (fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue));
                            break;
                        
                        default:
                            break;
                    }
                }
                catch (final JsonContractException exception)
                {
                    // A failed element parse is only logged here. The check after the loop then
                    // rejects the whole object.
                    ServiceTypesProxy.getInstance().exception(exception, field + " failed to parse when parsing ContentGroupAnalytics so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after all fields are read, so element may appear anywhere in the object.
            JsonParsingUtils.checkNotNull(builder.element, this, "element");
            return builder.build();
        }
        
        /**
         * Parse this object from a Jackson parser.
         * @param parser Parser that sequentially runs over the data stream.
         * Parser must be at the root token.
         * @return fully parsed object.
         * @throws IOException if stream is corrupt.
         * @throws JsonParseException if stream could not be interpreted.
         * @throws JsonContractException if contract is unfulfilled.
         */
        @Nonnull
        private ContentGroupAnalytics parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // Sanity check for starting at the right token level.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Iterate over the data inside the object which is on this level.
            // We are only interested in the first level data so any nested
            // objects will be skipped.
            while (true)
            {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token))
                {
                    break;
                }
                if (token != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String field = parser.getCurrentName();
                // Parse the current field.
                parser.nextToken();
                final JsonToken workingToken = parser.getCurrentToken();
                try
                {
                    switch (field)
                    {
                        case "elementId":
                            builder.elementId = workingToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        
                        case "element":
                            // The parser is on the value token. StringParser must leave it on that
                            // token's end so the loop's nextToken() finds the next field.
                            builder.element = workingToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        
                        default:
                            // Moves past nested objects or arrays of unknown fields. A scalar
                            // needs no skipping.
                            parser.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException exception)
                {
                    ServiceTypesProxy.getInstance().exception(exception, field + " failed to parse when parsing ContentGroupAnalytics so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field rule as the tree path. Keep the two in step.
            JsonParsingUtils.checkNotNull(builder.element, this, "element");
            return builder.build();
        }
    }
    
    /**
     * Mutable builder class for constructing ContentGroupAnalytics objects.
     * This is not a fluent builder, only a simple class with field
     * assignation methods for the convenience of assigning fields inside a
     * loop statement in the ContentGroupAnalytics.Parser.
     */
    public static class Builder
    {
        public String elementId;
        public String element;
        
        /**
         * Build a new instance of ContentGroupAnalytics.
         * @return instance.
         */
        public ContentGroupAnalytics build()
        {
            // Throws NullPointerException if element is null.
            return new ContentGroupAnalytics(this);
        }
    }
}
