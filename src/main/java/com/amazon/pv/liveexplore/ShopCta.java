/*
 * Holds a call to action for a shop card and parses it from JSON: a required ShopAction and text,
 * plus optional title and icon strings. A Builder gathers the values, and build() enforces the two
 * required fields and wraps the optional ones in Guava Optional. The Parser works like
 * ShopCardData.Parser: its tree path and its streaming path each fill a Builder field by field,
 * passing action to ShopAction.Parser and every string to the shared string parser. A field whose
 * parse throws JsonContractException is reported and skipped, and action and text are checked
 * before building.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Immutable data object.
 */
public class ShopCta {
    @Nonnull
    public final ShopAction action;
    @Nonnull
    public final com.google.common.base.Optional<java.lang.String> title;
    @Nonnull
    public final com.google.common.base.Optional<java.lang.String> icon;
    @Nonnull
    public final java.lang.String text;

    /**
     * A null action or text throws NullPointerException naming the field; a null title or icon
     * becomes Optional.absent().
     */
    private ShopCta(@Nonnull final Builder builder) {
        ShopAction localAction = builder.action;
        this.action = Preconditions.checkNotNull(localAction, "Unexpected null field: action");
        String localTitle = builder.title;
        this.title = Optional.fromNullable(localTitle);
        String localIcon = builder.icon;
        this.icon = Optional.fromNullable(localIcon);
        java.lang.String localText = builder.text;
        this.text = Preconditions.checkNotNull(localText, "Unexpected null field: text");
    }

    /**
     * Equal only when action, title, icon and text all match; an absent title and a present one
     * differ even when everything else matches. hashCode uses the same four fields.
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        
          if (!(other instanceof ShopCta)) {
            return false;
        }
        ShopCta that = (ShopCta) other;
        
        return
            Objects.equal(action, that.action)
             &&  Objects.equal(title, that.title)
             &&  Objects.equal(icon, that.icon)
             &&  Objects.equal(text, that.text)
            ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
             action
            , title
            , icon
            , text
            );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("action", action)
                .add("title", title)
                .add("icon", icon)
                .add("text", text)
                .toString();
    }

    /**
     * Public fields that are not checked until build(). title and icon may stay null, but action
     * and text must be set first.
     */
    public static class Builder {
        public com.amazon.pv.liveexplore.ShopAction action;
        public java.lang.String title;
        public java.lang.String icon;
        public java.lang.String text;

        public Builder() {}

        @Nonnull
        public ShopCta build() {
            return new ShopCta(this);
        }
    }


    /**
     * Holds one ShopAction.Parser per instance and the shared string parser, which is used for
     * title, icon and text alike.
     */
    public static class Parser extends JacksonJsonParserBase<ShopCta> {
        private final ShopAction.Parser mShopActionParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mShopActionParser = new ShopAction.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The trace named ShopCta:ParseTree is always ended in the finally block, even when
         * parsing throws.
         */
        @Override
        @Nonnull
        public ShopCta parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("ShopCta:ParseTree");
            try {
                return parseInternal(rootNode);
            }
            finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        /**
         * Expects jsonParser on START_OBJECT. ShopCardData.Parser calls this after moving onto the
         * shopCta value, whose first token is that START_OBJECT.
         */
        @Override
        @Nonnull
        public ShopCta parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("ShopCta:Parse");
            try {
                return parseInternal(jsonParser);
            }
            finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private ShopCta parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "ShopCta");
            final ShopCta.Builder shopCtaBuilder = new ShopCta.Builder();
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = rootNode.get(fieldName);
                try {
                    // There is no default case, so tree field names that match no case are
                    // ignored.
                    switch (fieldName) {
                        case "action" : {
                            shopCtaBuilder.action = node.isNull() ? null : mShopActionParser.parse(node);
                            break;
                        }
                        case "title" : {
                            // title is optional: a JSON null and a missing key both give
                            // Optional.absent() after build().
                            shopCtaBuilder.title = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        }
                        case "icon" : {
                            shopCtaBuilder.icon = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        }
                        case "text" : {
                            shopCtaBuilder.text = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // The failed field is reported and left as it was, and parsing goes on with
                    // the next name. A failure in action or text is then flagged by the required
                    // checks below.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing ShopCta so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Only action and text are checked here; a null in either would otherwise make build()
            // throw NullPointerException.
            JsonParsingUtils.checkNotNull(shopCtaBuilder.action, this, "action");
            JsonParsingUtils.checkNotNull(shopCtaBuilder.text, this, "text");

            return shopCtaBuilder.build();
        }

        @Nonnull
        private ShopCta parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ShopCta.Builder shopCtaBuilder = new ShopCta.Builder();
            // The current token must be the object's START_OBJECT before the loop reads the first
            // field name.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken currentToken = jsonParser.getCurrentToken();
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Steps from the field name onto its value, so the null test and the child
                    // parser both see the value's first token.
                    jsonParser.nextToken();
                    final JsonToken token = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "action" : {
                                shopCtaBuilder.action = token == JsonToken.VALUE_NULL ? null : mShopActionParser.parse(jsonParser);
                                break;
                            }
                            case "title" : {
                                shopCtaBuilder.title = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            case "icon" : {
                                shopCtaBuilder.icon = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            case "text" : {
                                shopCtaBuilder.text = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            default: {
                                // Skips an unknown field's value, including any nested object or
                                // array, so the loop's next token is the following field name.
                                jsonParser.skipChildren();
                            }
                        }
                    }
                    catch (JsonContractException e) {
                        final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing ShopCta so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required checks as the tree path, so both entry points enforce the same rule.
            JsonParsingUtils.checkNotNull(shopCtaBuilder.action, this, "action");
            JsonParsingUtils.checkNotNull(shopCtaBuilder.text, this, "text");

            return shopCtaBuilder.build();
        }
    }
}
