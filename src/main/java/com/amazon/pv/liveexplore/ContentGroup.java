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
 * analytics, label and contentGroupId are required. accessibility and priority are optional.
 * Unrecognised input fields are ignored.
 */
public class ContentGroup
{
    public final Optional<ChromeAccessibility> accessibility;
    public final ContentGroupAnalytics analytics;
    public final String label;
    public final Optional<Long> priority;
    public final String contentGroupId;
    
    private ContentGroup(@Nonnull final Builder builder)
    {
        this.accessibility = Optional.fromNullable(builder.accessibility);
        // Required fields fail fast with NullPointerException when a Builder is filled by hand.
        // The parser checks them earlier, so parsed input is rejected before it gets here.
        this.analytics = Preconditions.checkNotNull(builder.analytics, "Unexpected null field: analytics");
        this.label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
        // JSON null, a missing field or a failed sub-parse all leave priority absent.
        this.priority = Optional.fromNullable(builder.priority);
        this.contentGroupId = Preconditions.checkNotNull(builder.contentGroupId, "Unexpected null field: contentGroupId");
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof ContentGroup))
        {
            return false;
        }
        
        ContentGroup that = (ContentGroup)obj;
        return
            Objects.equal(this.accessibility, that.accessibility) &&
            Objects.equal(this.analytics, that.analytics) &&
            Objects.equal(this.label, that.label) &&
            Objects.equal(this.priority, that.priority) &&
            Objects.equal(this.contentGroupId, that.contentGroupId);
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            this.accessibility,
            this.analytics,
            this.label,
            this.priority,
            this.contentGroupId);
    }
    
    /**
     * Override to print in a readable format.
     * @return string representation.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("accessibility", this.accessibility)
            .add("analytics", this.analytics)
            .add("label", this.label)
            .add("priority", this.priority)
            .add("contentGroupId", this.contentGroupId)
            .toString();
    }
    
    /**
     * Parser for building a ContentGroup instance using any supported library.
     */
    public static class Parser extends JacksonJsonParserBase<ContentGroup>
    {
        private final ContentGroupAnalytics.Parser mContentGroupAnalyticsParser;
        private final ChromeAccessibility.Parser mChromeAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        /**
         * priority is read as a Long, so non-integer JSON values depend on what LongParser
         * accepts.
         */
        private final SimpleParsers.LongParser mPriorityParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.mContentGroupAnalyticsParser = new ContentGroupAnalytics.Parser(objectMapper);
            this.mChromeAccessibilityParser = new ChromeAccessibility.Parser(objectMapper);
            // One string parser instance serves both label and contentGroupId.
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mPriorityParser = SimpleParsers.LongParser.INSTANCE;
        }
        
        /**
         * Parse this object from a Jackson tree.
         * @param rootNode Root of Jackson tree.
         * @return fully parsed object.
         * @throws IOException if tree is corrupt.
         * @throws JsonContractException if contract is unfulfilled.
         */
        @Override @Nonnull
        public ContentGroup parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("ContentGroup:ParseTree");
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
        public ContentGroup parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("ContentGroup:Parse");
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
        private ContentGroup parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            // A non-object root is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "ContentGroup");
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
                        case "accessibility":
                            builder.accessibility = (fieldValue.isNull() ? null : this.mChromeAccessibilityParser.parse(fieldValue));
                            break;
                        
                        case "analytics":
                            // An explicit JSON null for a required field counts as missing and is
                            // caught by the check after the loop.
                            builder.analytics = (fieldValue.isNull() ? null : this.mContentGroupAnalyticsParser.parse(fieldValue));
                            break;
                        
                        case "label":
                            builder.label = (fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue));
                            break;
                        
                        case "priority":
                            builder.priority = (fieldValue.isNull() ? null : this.mPriorityParser.parse(fieldValue));
                            break;
                        
                        case "contentGroupId":
                            builder.contentGroupId = (fieldValue.isNull() ? null : this.mStringParser.parse(fieldValue));
                            break;
                        
                        default:
                            break;
                    }
                }
                catch (final JsonContractException exception)
                {
                    // A required field that fails to parse is only logged here and stays null. The
                    // check after the loop then rejects the whole ContentGroup, which is the drop
                    // the message refers to.
                    ServiceTypesProxy.getInstance().exception(exception, field + " failed to parse when parsing ContentGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after all fields are read, so their order in the
            // input does not matter. This also stops the constructor's Preconditions from being
            // the first to see a null.
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            JsonParsingUtils.checkNotNull(builder.contentGroupId, this, "contentGroupId");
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
        private ContentGroup parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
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
                // The parser now rests on the field's value. Each sub-parser must consume it fully
                // so the next nextToken() reaches the next field name.
                final JsonToken workingToken = parser.getCurrentToken();
                try
                {
                    switch (field)
                    {
                        case "accessibility":
                            builder.accessibility = workingToken == JsonToken.VALUE_NULL ? null : this.mChromeAccessibilityParser.parse(parser);
                            break;
                        
                        case "analytics":
                            builder.analytics = workingToken == JsonToken.VALUE_NULL ? null : this.mContentGroupAnalyticsParser.parse(parser);
                            break;
                        
                        case "label":
                            builder.label = workingToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        
                        case "priority":
                            builder.priority = workingToken == JsonToken.VALUE_NULL ? null : this.mPriorityParser.parse(parser);
                            break;
                        
                        case "contentGroupId":
                            builder.contentGroupId = workingToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(parser);
                            break;
                        
                        default:
                            // Moves past a nested object or array of an unknown field. A scalar is
                            // already fully consumed.
                            parser.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException exception)
                {
                    // Parsing resumes from wherever the failed sub-parser left the stream. With
                    // duplicate keys, the last successful value is kept.
                    ServiceTypesProxy.getInstance().exception(exception, field + " failed to parse when parsing ContentGroup so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks mirror the tree path. Keep both paths in step when adding or removing a
            // required field.
            JsonParsingUtils.checkNotNull(builder.analytics, this, "analytics");
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            JsonParsingUtils.checkNotNull(builder.contentGroupId, this, "contentGroupId");
            return builder.build();
        }
    }
    
    /**
     * Mutable builder class for constructing ContentGroup objects.
     * This is not a fluent builder, only a simple class with field
     * assignation methods for the convenience of assigning fields inside a
     * loop statement in the ContentGroup.Parser.
     */
    public static class Builder
    {
        /**
         * analytics, label and contentGroupId must be non-null before build(), or the constructor
         * throws NullPointerException.
         */
        public ChromeAccessibility accessibility;
        public ContentGroupAnalytics analytics;
        public String label;
        public Long priority;
        public String contentGroupId;
        
        /**
         * Build a new instance of ContentGroup.
         * @return instance.
         */
        public ContentGroup build()
        {
            return new ContentGroup(this);
        }
    }
}
