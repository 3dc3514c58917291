package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable result of parsing one component object. Both sections are optional, so any JSON
 * object, even {}, yields an instance, and unrecognised fields are ignored.
 */
public class ComponentData
{
    public final Optional<NotificationData> notification;
    public final Optional<ChromeData> chrome;
    
    private ComponentData(@Nonnull final Builder builder)
    {
        // An absent Optional covers three cases that callers cannot tell apart: the field was
        // missing, it was JSON null, or its sub-parse failed and was only logged.
        this.notification = Optional.fromNullable(builder.notification);
        this.chrome = Optional.fromNullable(builder.chrome);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof ComponentData))
        {
            return false;
        }
        
        ComponentData that = (ComponentData)obj;
        // Compares the Optionals themselves, so two instances with both sections absent are equal.
        return
            Objects.equal(this.notification, that.notification) &&
            Objects.equal(this.chrome, that.chrome);
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            this.notification,
            this.chrome);
    }
    
    /**
     * Override to print in a readable format.
     * @return string representation.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("notification", this.notification)
            .add("chrome", this.chrome)
            .toString();
    }
    
    /**
     * Parser for building a ComponentData instance using any supported library.
     */
    public static class Parser extends JacksonJsonParserBase<ComponentData>
    {
        private final NotificationData.Parser mNotificationDataParser;
        private final ChromeData.Parser mChromeDataParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.mNotificationDataParser = new NotificationData.Parser(objectMapper);
            this.mChromeDataParser = new ChromeData.Parser(objectMapper);
        }
        
        /**
         * Parse this object from a Jackson tree.
         * @param rootNode Root of Jackson tree.
         * @return fully parsed object.
         * @throws IOException if tree is corrupt.
         * @throws JsonContractException if contract is unfulfilled.
         */
        @Override @Nonnull
        public ComponentData parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            // The trace is ended in the finally block, so it is closed even when parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("ComponentData:ParseTree");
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
        public ComponentData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("ComponentData:Parse");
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
        private ComponentData parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            // A non-object root is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "ComponentData");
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
                        case "notification":
                            // JSON null is handled here, so the sub-parser is only ever given a
                            // non-null node.
                            builder.notification = (fieldValue.isNull() ? null : this.mNotificationDataParser.parse(fieldValue));
                            break;
                        
                        case "chrome":
                            builder.chrome = (fieldValue.isNull() ? null : this.mChromeDataParser.parse(fieldValue));
                            break;
                        
                        // Unknown fields are ignored. The tree form needs no skipping, unlike the
                        // streaming form.
                        default:
                            break;
                    }
                }
                catch (final JsonContractException exception)
                {
                    // Only contract failures are caught, per field, and the field keeps its
                    // earlier value (usually null). IOException still aborts the whole parse.
                    ServiceTypesProxy.getInstance().exception(exception, field + " failed to parse when parsing ComponentData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Nothing is required, so this never rejects a parsed object.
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
        private ComponentData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            // The caller must leave the parser on this object's START_OBJECT.
            final Builder builder = new Builder();
            // Sanity check for starting at the right token level.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Iterate over the data inside the object which is on this level.
            // We are only interested in the first level data so any nested
            // objects will be skipped.
            while (true)
            {
                final JsonToken token = parser.nextToken();
                // When the loop ends, the parser rests on the token that isInsideObject rejected.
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
                // At this point the parser is on the field's value, which is where each sub-parser
                // expects to start.
                final JsonToken workingToken = parser.getCurrentToken();
                try
                {
                    switch (field)
                    {
                        case "notification":
                            // The sub-parser must consume the whole value. Otherwise the next
                            // nextToken() would land inside it instead of on the next field name.
                            builder.notification = workingToken == JsonToken.VALUE_NULL ? null : this.mNotificationDataParser.parse(parser);
                            break;
                        
                        case "chrome":
                            builder.chrome = workingToken == JsonToken.VALUE_NULL ? null : this.mChromeDataParser.parse(parser);
                            break;
                        
                        default:
                            // Moves past a nested object or array of an unknown field. For a
                            // scalar it leaves the parser where it is, which is already the
                            // value's last token.
                            parser.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException exception)
                {
                    // The loop resumes from wherever the failed sub-parser left the stream. With
                    // duplicate keys, the last successful assignment wins.
                    ServiceTypesProxy.getInstance().exception(exception, field + " failed to parse when parsing ComponentData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
    
    /**
     * Mutable builder class for constructing ComponentData objects.
     * This is not a fluent builder, only a simple class with field
     * assignation methods for the convenience of assigning fields inside a
     * loop statement in the ComponentData.Parser.
     */
    public static class Builder
    {
        /**
         * Public and mutable for the parser loops. A null here becomes an absent Optional.
         */
        public NotificationData notification;
        public ChromeData chrome;
        
        /**
         * Build a new instance of ComponentData.
         * @return instance.
         */
        public ComponentData build()
        {
            // Cannot fail, because every field is optional.
            return new ComponentData(this);
        }
    }
}
