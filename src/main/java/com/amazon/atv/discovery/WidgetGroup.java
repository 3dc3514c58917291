/*
 * Models a widget group as an immutable Widget that also holds a required Widgets collection, and
 * reads it from JSON. A Builder collects field values, and build() passes the builder to the
 * constructor. The constructor sets the inherited fields through super and rejects a null widgets.
 * The nested Parser has two entry points, one for a ready JsonNode tree and one for a streaming
 * JsonParser, and each wraps a private parseInternal in a trace. Both walks map the same seven
 * JSON keys onto the builder, report and skip any field that breaks its contract, and then check
 * version, widgets and type before building.
 */
package com.amazon.atv.discovery;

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
 * Immutable value type WidgetGroup.
 */
public class WidgetGroup extends Widget
{
    /**
     * Required: the constructor throws NullPointerException if the builder left it null. It is the
     * only field this class adds to equals, hashCode and toString.
     */
    public final Widgets widgets;
    
    protected WidgetGroup(WidgetGroup.Builder builder)
    {
        // Widget's constructor runs first and sets the inherited fields, so its own checks happen
        // before widgets is checked.
        super(builder);
        this.widgets = Preconditions.checkNotNull(builder.widgets, "Unexpected null field: widgets");
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (!(other instanceof WidgetGroup)) return false;
        WidgetGroup that = (WidgetGroup) other;
        // Both parts must match: Widget.equals compares the inherited fields, then widgets is
        // compared here.
        return super.equals(other)
            && Objects.equal(this.widgets, that.widgets);
    }
    
    @Override
    public int hashCode()
    {
        // Mixing the parent hash with widgets keeps hashCode consistent with equals, which also
        // checks both.
        return Objects.hashCode(super.hashCode(), widgets);
    }
    
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("widgets", widgets)
            .toString();
    }
    
    public static class Builder extends Widget.Builder
    {
        /**
         * Public and mutable so the parsers can assign it directly; build() fails while it is
         * still null.
         */
        public Widgets widgets;
        
        public WidgetGroup build()
        {
            return new WidgetGroup(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<WidgetGroup>
    {
        @Nonnull
        private final Widgets.Parser mWidgetsParser;
        @Nonnull
        private final Analytics.Parser mAnalyticsParser;
        @Nonnull
        private final SimpleParsers.StringParser mStringParser;
        @Nonnull
        private final Blueprint.Parser mBlueprintParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            /*
             * Cache the parsers.
             */
            mWidgetsParser = new Widgets.Parser(objectMapper);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mBlueprintParser = new Blueprint.Parser(objectMapper);
        }
        
        @Override
        @Nonnull
        public WidgetGroup parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // The trace is closed in finally, so it ends even when parseInternal throws.
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceProxy.beginTrace("WidgetGroup:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                serviceProxy.endTrace(traceObject);
            }
        }
        
        @Override
        @Nonnull
        public WidgetGroup parse(@Nonnull final JsonParser mjParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceProxy.beginTrace("WidgetGroup:Parse");
            try
            {
                return parseInternal(mjParser);
            }
            finally
            {
                serviceProxy.endTrace(traceObject);
            }
        }
        
        @Nonnull
        private WidgetGroup parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Rejects input that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "WidgetGroup");
            final WidgetGroup.Builder builder = new WidgetGroup.Builder();
            // Keys with no matching case are ignored; the tree is already built, so nothing needs
            // to be skipped.
            final Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext())
            {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try
                {
                    switch (fieldName)
                    {
                    case "widgets":
                        // A JSON null leaves widgets null, which the required check after the loop
                        // treats as missing. Any other value goes to the cached Widgets parser.
                        builder.widgets = fieldValue.isNull() ? null : mWidgetsParser.parse(fieldValue);
                        break;
                    case "analytics":
                        builder.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
                        break;
                    case "debugAttributes":
                        builder.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    case "id":
                        builder.id = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    case "blueprint":
                        builder.blueprint = fieldValue.isNull() ? null : mBlueprintParser.parse(fieldValue);
                        break;
                    case "type":
                        builder.type = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    case "version":
                        // version has no null form, so a JSON null becomes a contract failure that
                        // the catch below reports, and nothing is stored.
                        if (fieldValue.isNull())
                        {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;
                    }
                }
                catch (final JsonContractException ex)
                {
                    // A contract failure affects only this one field: it is reported to the
                    // service proxy and the loop goes on. The builder field keeps whatever it held
                    // before, so an optional field can fail without stopping the group.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing WidgetGroup"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }
            // The required checks run only after every key has been read, so the keys may appear
            // in any order in the JSON object.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
        
        @Nonnull
        private WidgetGroup parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final WidgetGroup.Builder builder = new WidgetGroup.Builder();
            // The stream must already be on the object's opening token, so callers advance to it
            // before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Reads one token at a time until isInsideObject reports that the object has closed.
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken())
            {
                // Only FIELD_NAME tokens start work; values are consumed by the sub-parsers or by
                // skipChildren, so any other token is passed over.
                if (token != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the key to its value, so the null test below sees the value and each
                // sub-parser starts on the value's first token.
                jsonParser.nextToken();
                final JsonToken currentToken = jsonParser.getCurrentToken();
                try
                {
                    switch (fieldName)
                    {
                    case "widgets":
                        // A VALUE_NULL is only inspected, so the next nextToken in the loop steps
                        // past it.
                        builder.widgets = currentToken == JsonToken.VALUE_NULL ? null : mWidgetsParser.parse(jsonParser);
                        break;
                    case "analytics":
                        builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser);
                        break;
                    case "debugAttributes":
                        builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    case "id":
                        builder.id = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    case "blueprint":
                        builder.blueprint = currentToken == JsonToken.VALUE_NULL ? null : mBlueprintParser.parse(jsonParser);
                        break;
                    case "type":
                        builder.type = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    case "version":
                        if (currentToken == JsonToken.VALUE_NULL)
                        {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                        break;
                    default:
                        // For an unknown key, skipChildren consumes a whole object or array value
                        // and does nothing for a scalar. This leaves the cursor on the value's
                        // last token, so the loop's next nextToken lands after it.
                        jsonParser.skipChildren();
                        break;
                    }
                }
                catch (final JsonContractException ex)
                {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing WidgetGroup"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }
            // These are the same checks, in the same order, as in the tree path.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            return builder.build();
        }
    }
}
