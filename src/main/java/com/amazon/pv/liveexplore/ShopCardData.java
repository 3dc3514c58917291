/*
 * Holds the data for one shop card and builds it from JSON. A Builder collects field values one at
 * a time. build() passes the Builder to the private constructor, which demands a title and three
 * ShopImage values and wraps the other three fields in Guava Optional. The nested Parser reads
 * either a JsonNode tree or a streaming JsonParser and hands each known field to a child parser
 * (ShopCta, ShopImage, ShopPostCta, CardAccessibility or the shared string parser). It fills a
 * Builder, checks the required fields and builds. A field whose child parse throws
 * JsonContractException is reported and left unset, and parsing continues instead of stopping.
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
public class ShopCardData {
    @Nonnull
    public final String title;
    @Nonnull
    public final ShopImage fallbackImage;
    @Nonnull
    public final ShopImage itemBackgroundImage;
    @Nonnull
    public final ShopImage primeBadgeImage;
    @Nonnull
    public final Optional<CardAccessibility> accessibility;
    @Nonnull
    public final Optional<ShopCta> shopCta;
    @Nonnull
    public final Optional<ShopPostCta> shopPostCta;

    /**
     * Copies the builder's current values, so later changes to the Builder do not touch this
     * object. A null in any of the four required fields throws NullPointerException with a message
     * naming that field. A null optional field becomes Optional.absent(), so accessibility,
     * shopCta and shopPostCta are never themselves null.
     */
    private ShopCardData(@Nonnull final Builder builder) {
        String localTitle = builder.title;
        this.title = Preconditions.checkNotNull(localTitle, "Unexpected null field: title");
        ShopImage localFallbackImage = builder.fallbackImage;
        this.fallbackImage = Preconditions.checkNotNull(localFallbackImage, "Unexpected null field: fallbackImage");
        ShopImage localItemBackgroundImage = builder.itemBackgroundImage;
        this.itemBackgroundImage = Preconditions.checkNotNull(localItemBackgroundImage, "Unexpected null field: itemBackgroundImage");
        ShopImage localPrimeBadgeImage = builder.primeBadgeImage;
        this.primeBadgeImage = Preconditions.checkNotNull(localPrimeBadgeImage, "Unexpected null field: primeBadgeImage");
        CardAccessibility localAccessibility = builder.accessibility;
        this.accessibility = Optional.fromNullable(localAccessibility);
        ShopCta localShopCta = builder.shopCta;
        this.shopCta = Optional.fromNullable(localShopCta);
        ShopPostCta localShopPostCta = builder.shopPostCta;
        this.shopPostCta = Optional.fromNullable(localShopPostCta);
    }

    /**
     * Two cards are equal when all seven fields match; an Optional field matches when both sides
     * are absent or both hold equal values.
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        
          if (!(other instanceof ShopCardData)) {
            return false;
        }
        ShopCardData that = (ShopCardData) other;
        
        return
            Objects.equal(title, that.title)
             &&  Objects.equal(fallbackImage, that.fallbackImage)
             &&  Objects.equal(itemBackgroundImage, that.itemBackgroundImage)
             &&  Objects.equal(primeBadgeImage, that.primeBadgeImage)
             &&  Objects.equal(accessibility, that.accessibility)
             &&  Objects.equal(shopCta, that.shopCta)
             &&  Objects.equal(shopPostCta, that.shopPostCta)
            ;
    }

    /**
     * Uses the same seven fields as equals, so equal cards hash alike; a field added to one method
     * must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
             title
            , fallbackImage
            , itemBackgroundImage
            , primeBadgeImage
            , accessibility
            , shopCta
            , shopPostCta
            );
    }

    /**
     * Absent optionals are printed as Optional.absent() rather than left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("fallbackImage", fallbackImage)
                .add("itemBackgroundImage", itemBackgroundImage)
                .add("primeBadgeImage", primeBadgeImage)
                .add("accessibility", accessibility)
                .add("shopCta", shopCta)
                .add("shopPostCta", shopPostCta)
                .toString();
    }

    /**
     * Mutable holder with public fields and no checks of its own; every rule is applied only when
     * build() runs. The parsers below assign these fields directly and may leave any of them null.
     */
    public static class Builder {
        public java.lang.String title;
        public com.amazon.pv.liveexplore.ShopImage fallbackImage;
        public com.amazon.pv.liveexplore.ShopImage itemBackgroundImage;
        public com.amazon.pv.liveexplore.ShopImage primeBadgeImage;
        public com.amazon.pv.liveexplore.CardAccessibility accessibility;
        public com.amazon.pv.liveexplore.ShopCta shopCta;
        public com.amazon.pv.liveexplore.ShopPostCta shopPostCta;

        public Builder() {}

        /**
         * Can be called more than once; each call makes a new object from the field values at that
         * moment and throws if a required field is still null.
         */
        @Nonnull
        public ShopCardData build() {
            return new ShopCardData(this);
        }
    }


    /**
     * Child parsers are created once per Parser and reused for every card; the single
     * mShopImageParser serves all three image fields.
     */
    public static class Parser extends JacksonJsonParserBase<ShopCardData> {
        private final ShopCta.Parser mShopCtaParser;
        private final ShopImage.Parser mShopImageParser;
        private final ShopPostCta.Parser mShopPostCtaParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mShopCtaParser = new ShopCta.Parser(objectMapper);
            mShopImageParser = new ShopImage.Parser(objectMapper);
            mShopPostCtaParser = new ShopPostCta.Parser(objectMapper);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The finally block ends the trace even when parsing throws, so each beginTrace is paired
         * with exactly one endTrace; the name ShopCardData:ParseTree tells tree parses apart from
         * streaming ones.
         */
        @Override
        @Nonnull
        public ShopCardData parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("ShopCardData:ParseTree");
            try {
                return parseInternal(rootNode);
            }
            finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        /**
         * Streaming entry point, traced as ShopCardData:Parse. The caller must leave jsonParser on
         * the card's START_OBJECT token, which parseInternal checks.
         */
        @Override
        @Nonnull
        public ShopCardData parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("ShopCardData:Parse");
            try {
                return parseInternal(jsonParser);
            }
            finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private ShopCardData parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Checks the root's type before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "ShopCardData");
            final ShopCardData.Builder shopCardDataBuilder = new ShopCardData.Builder();
            // Each name in the object is visited once; a name that matches no case falls through
            // the switch untouched, so unknown fields need no skipping on this path.
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "shopCta" : {
                            // A JSON null is stored as null, the same as a missing field; for
                            // shopCta this gives Optional.absent() after build().
                            shopCardDataBuilder.shopCta = node.isNull() ? null : mShopCtaParser.parse(node);
                            break;
                        }
                        case "primeBadgeImage" : {
                            shopCardDataBuilder.primeBadgeImage = node.isNull() ? null : mShopImageParser.parse(node);
                            break;
                        }
                        case "shopPostCta" : {
                            shopCardDataBuilder.shopPostCta = node.isNull() ? null : mShopPostCtaParser.parse(node);
                            break;
                        }
                        case "title" : {
                            shopCardDataBuilder.title = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        }
                        case "fallbackImage" : {
                            shopCardDataBuilder.fallbackImage = node.isNull() ? null : mShopImageParser.parse(node);
                            break;
                        }
                        case "itemBackgroundImage" : {
                            shopCardDataBuilder.itemBackgroundImage = node.isNull() ? null : mShopImageParser.parse(node);
                            break;
                        }
                        case "accessibility" : {
                            shopCardDataBuilder.accessibility = node.isNull() ? null : mCardAccessibilityParser.parse(node);
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // Only JsonContractException is caught, one field at a time. The error is
                    // reported, the field keeps its earlier value (null unless set before), and
                    // the loop goes on. IOException still ends the parse.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing ShopCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required checks run after the loop, so a required field that was missing, sent
            // as null, or lost to a caught error is flagged here. For example, "title":null leaves
            // title null and this line catches it.
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.title, this, "title");
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.fallbackImage, this, "fallbackImage");
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.itemBackgroundImage, this, "itemBackgroundImage");
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.primeBadgeImage, this, "primeBadgeImage");

            // Optional fields need no check, because build() turns their nulls into
            // Optional.absent().
            return shopCardDataBuilder.build();
        }

        @Nonnull
        private ShopCardData parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ShopCardData.Builder shopCardDataBuilder = new ShopCardData.Builder();
            // Each child parser receives jsonParser on its value's first token. For shopCta that
            // token is the START_OBJECT that ShopCta.Parser checks in turn.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken currentToken = jsonParser.getCurrentToken();
                // Tokens other than FIELD_NAME are passed over without action.
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the name to its value, so token shows whether the value is JSON
                    // null before any child parser is called.
                    jsonParser.nextToken();
                    final JsonToken token = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "shopCta" : {
                                shopCardDataBuilder.shopCta = token == JsonToken.VALUE_NULL ? null : mShopCtaParser.parse(jsonParser);
                                break;
                            }
                            case "primeBadgeImage" : {
                                shopCardDataBuilder.primeBadgeImage = token == JsonToken.VALUE_NULL ? null : mShopImageParser.parse(jsonParser);
                                break;
                            }
                            case "shopPostCta" : {
                                shopCardDataBuilder.shopPostCta = token == JsonToken.VALUE_NULL ? null : mShopPostCtaParser.parse(jsonParser);
                                break;
                            }
                            case "title" : {
                                // Example: for "title":"Buy" the token is VALUE_STRING and the
                                // string parser reads Buy. For "title":null no parser runs, title
                                // stays null, and it fails the required check below.
                                shopCardDataBuilder.title = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;
                            }
                            case "fallbackImage" : {
                                shopCardDataBuilder.fallbackImage = token == JsonToken.VALUE_NULL ? null : mShopImageParser.parse(jsonParser);
                                break;
                            }
                            case "itemBackgroundImage" : {
                                shopCardDataBuilder.itemBackgroundImage = token == JsonToken.VALUE_NULL ? null : mShopImageParser.parse(jsonParser);
                                break;
                            }
                            case "accessibility" : {
                                shopCardDataBuilder.accessibility = token == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(jsonParser);
                                break;
                            }
                            default: {
                                // Unknown field: skipChildren() moves past a nested object or
                                // array to its matching end token and does nothing for a scalar.
                                // The next nextToken() then lands after the skipped value, not
                                // inside it. For example, "extra":{"a":1} is passed over as one
                                // unit.
                                jsonParser.skipChildren();
                            }
                        }
                    }
                    catch (JsonContractException e) {
                        final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing ShopCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required fields and order as the tree path, so both entry points accept and
            // reject the same input.
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.title, this, "title");
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.fallbackImage, this, "fallbackImage");
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.itemBackgroundImage, this, "itemBackgroundImage");
            JsonParsingUtils.checkNotNull(shopCardDataBuilder.primeBadgeImage, this, "primeBadgeImage");

            return shopCardDataBuilder.build();
        }
    }
}
