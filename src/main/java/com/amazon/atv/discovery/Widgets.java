/*
 * Models a list of widgets with an optional pagination link, a maximum count and a version, and
 * reads it from JSON. The Builder gathers raw values, and the private constructor wraps a possibly
 * null paginationLink in Optional and rejects a null widgetList. The nested Parser caches a list
 * parser built over Widget.Parser and a PaginationActionBase parser. It offers tree and streaming
 * entry points, each tracing a private parseInternal. Both walks assign the four known keys,
 * report per-field contract failures and go on, then run the required-field checks before build().
 */
package com.amazon.atv.discovery;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable value type Widgets.
 */
public class Widgets
{
    /**
     * Never null itself: a missing link becomes Optional.absent(), so callers test isPresent
     * instead of comparing with null.
     */
    @Nonnull public final Optional<PaginationActionBase> paginationLink;
    /**
     * Stays 0 when the JSON omits it or when its parse fails, because the builder's int field
     * starts at zero.
     */
    public final int maxWidgets;
    public final int version;
    /**
     * The constructor throws NullPointerException when this is null; an empty list is accepted.
     */
    @Nonnull public final ImmutableList<Widget> widgetList;
    
    private Widgets(Widgets.Builder builder)
    {
        // Optional.fromNullable turns a null link, whether the key was omitted or given as JSON
        // null, into Optional.absent().
        this.paginationLink = Optional.fromNullable(builder.paginationLink);
        this.maxWidgets = builder.maxWidgets;
        this.version = builder.version;
        this.widgetList = Preconditions.checkNotNull(builder.widgetList, "Unexpected null field: widgetList");
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (!(other instanceof Widgets)) return false;
        Widgets that = (Widgets) other;
        // All four fields must match; Objects.equal boxes the int fields and compares them by
        // value.
        return Objects.equal(this.paginationLink, that.paginationLink)
            && Objects.equal(this.maxWidgets, that.maxWidgets)
            && Objects.equal(this.version, that.version)
            && Objects.equal(this.widgetList, that.widgetList);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal instances hash alike.
        return Objects.hashCode(paginationLink, maxWidgets, version, widgetList);
    }
    
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("paginationLink", paginationLink)
            .add("maxWidgets", maxWidgets)
            .add("version", version)
            .add("widgetList", widgetList)
            .toString();
    }
    
    public static class Builder
    {
        /**
         * Held raw here; only the constructor wraps it in Optional.
         */
        public PaginationActionBase paginationLink;
        /**
         * Like version, starts at 0, which build() keeps if parsing never assigns it.
         */
        public int maxWidgets;
        public int version;
        public ImmutableList<Widget> widgetList;
        
        public Builder() {}
        
        /**
         * The builder stays usable after build(), so changing its fields and calling build() again
         * gives a separate instance.
         */
        public Widgets build()
        {
            return new Widgets(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<Widgets>
    {
        @Nonnull
        private final ListParser<Widget> mWidgetListParser;
        @Nonnull
        private final PaginationActionBase.Parser mPaginationActionBaseParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            /*
             * Cache the parsers.
             */
            mWidgetListParser = ListParser.newParser(new Widget.Parser(objectMapper));
            mPaginationActionBaseParser = new PaginationActionBase.Parser(objectMapper);
        }
        
        @Override
        @Nonnull
        public Widgets parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // The trace is closed in finally, so it ends even when parsing throws.
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceProxy.beginTrace("Widgets:ParseTree");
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
        public Widgets parse(@Nonnull final JsonParser mjParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceProxy.beginTrace("Widgets:Parse");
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
        private Widgets parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Rejects input that is not an object before the builder is filled.
            JsonParsingUtils.throwIfNotObject(node, "Widgets");
            final Widgets.Builder builder = new Widgets.Builder();
            // Keys with no matching case are ignored, since the tree needs no skipping.
            final Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext())
            {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try
                {
                    switch (fieldName)
                    {
                    case "widgetList":
                        // A JSON null leaves widgetList null, which the required check after the
                        // loop then treats as missing.
                        builder.widgetList = fieldValue.isNull() ? null : mWidgetListParser.parse(fieldValue);
                        break;
                    case "paginationLink":
                        builder.paginationLink = fieldValue.isNull() ? null : mPaginationActionBaseParser.parse(fieldValue);
                        break;
                    case "maxWidgets":
                        // An int cannot hold null, so a JSON null throws here and the catch
                        // reports it, leaving maxWidgets at the value it already had.
                        if (fieldValue.isNull())
                        {
                            throw new JsonContractException("primitive field maxWidgets can't be null");
                        }
                        builder.maxWidgets = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;
                    case "version":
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
                    // The failure is reported and only this field is dropped; parsing goes on with
                    // the next key.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing Widgets"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }
            // These checks run only after every key has been read, so maxWidgets, version and
            // widgetList may appear in any order.
            JsonParsingUtils.checkNotNull(builder.maxWidgets, this, "maxWidgets");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.widgetList, this, "widgetList");
            return builder.build();
        }
        
        @Nonnull
        private Widgets parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final Widgets.Builder builder = new Widgets.Builder();
            // The stream must already be on the object's opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken token = jsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jsonParser.nextToken())
            {
                if (token != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the key to its value, so the null tests and sub-parsers see the value
                // token.
                jsonParser.nextToken();
                final JsonToken currentToken = jsonParser.getCurrentToken();
                try
                {
                    switch (fieldName)
                    {
                    case "widgetList":
                        // A VALUE_NULL token is left in place; the loop's next nextToken moves
                        // past it.
                        builder.widgetList = currentToken == JsonToken.VALUE_NULL ? null : mWidgetListParser.parse(jsonParser);
                        break;
                    case "paginationLink":
                        builder.paginationLink = currentToken == JsonToken.VALUE_NULL ? null : mPaginationActionBaseParser.parse(jsonParser);
                        break;
                    case "maxWidgets":
                        if (currentToken == JsonToken.VALUE_NULL)
                        {
                            throw new JsonContractException("primitive field maxWidgets can't be null");
                        }
                        builder.maxWidgets = SimpleParsers.parsePrimitiveInt(jsonParser);
                        break;
                    case "version":
                        if (currentToken == JsonToken.VALUE_NULL)
                        {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                        break;
                    default:
                        // An unknown object or array value is consumed whole, so the following key
                        // is not read from inside it.
                        jsonParser.skipChildren();
                        break;
                    }
                }
                catch (final JsonContractException ex)
                {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing Widgets"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }
            // Mirrors the tree path's checks in the same order, so both entry points apply the
            // same required fields.
            JsonParsingUtils.checkNotNull(builder.maxWidgets, this, "maxWidgets");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.widgetList, this, "widgetList");
            return builder.build();
        }
    }
}
