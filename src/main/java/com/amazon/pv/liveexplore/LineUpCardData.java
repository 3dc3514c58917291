/*
 * Describes a card with a required call-to-action, title and Image plus an optional subtitle and
 * CardAccessibility, and parses it from a Jackson tree or a token stream. The Parser holds one
 * child parser per value type and writes each recognised field into a mutable Builder. A
 * JsonContractException from one field is reported and that field stays unset, while the rest are
 * still read. The three required fields are checked after the loop and again by the constructor,
 * which wraps the optional ones in Guava Optional.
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

public class LineUpCardData {

    public final String callToAction;
    public final String title;
    public final Optional<String> subtitle;
    public final Image image;
    public final Optional<CardAccessibility> accessibility;
    /**
     * Constructor checks run in declaration order: callToAction, then title, then image. A builder
     * missing several of them therefore fails with the callToAction message.
     */
    private LineUpCardData(@Nonnull final Builder builder) {
        callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        subtitle = Optional.fromNullable(builder.subtitle);
        image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        accessibility = Optional.fromNullable(builder.accessibility);
    }

    public static class Builder {
        @Nonnull
        public String callToAction;
        @Nonnull
        public String title;
        public String subtitle;
        @Nonnull
        public Image image;
        /**
         * Left null when the JSON has no accessibility value or it failed to parse; the
         * constructor turns that into Optional.absent().
         */
        public CardAccessibility accessibility;

        public Builder() {
        }

        public LineUpCardData build() {
            return new LineUpCardData(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // The instanceof test also makes a null argument unequal.
        if (!(obj instanceof LineUpCardData)) {
            return false;
        }
        final LineUpCardData rhs = (LineUpCardData)obj;
        // All five fields take part; Optional fields compare by contents, so two cards both
        // lacking a subtitle match on that field.
        return Objects.equal(callToAction, rhs.callToAction) &&
               Objects.equal(title, rhs.title) &&
               Objects.equal(subtitle, rhs.subtitle) &&
               Objects.equal(image, rhs.image) &&
               Objects.equal(accessibility, rhs.accessibility);
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal cards hash alike.
        return Objects.hashCode(callToAction, title, subtitle, image, accessibility);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("callToAction", callToAction)
            .add("title", title)
            .add("subtitle", subtitle)
            .add("image", image)
            .add("accessibility", accessibility)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<LineUpCardData> {
        /**
         * Each child parser is made once in the constructor and reused for every field of that
         * type; the CardAccessibility and Image parsers share this parser's mapper.
         */
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mCardAccessibilityParser = new CardAccessibility.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(mapper);
        }

        @Nonnull
        public LineUpCardData parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace id from beginTrace is passed back to endTrace in finally, so the trace
            // ends even when parseInternal throws.
            final Object id = serviceTypesProxy.beginTrace("LineUpCardData:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(id);
            }
        }

        @Nonnull
        public LineUpCardData parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object id = serviceTypesProxy.beginTrace("LineUpCardData:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(id);
            }
        }

        @Nonnull
        private LineUpCardData parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Stops at once on a non-object node, before any field handling.
            JsonParsingUtils.throwIfNotObject(root, "LineUpCardData");
            final Builder builder = new Builder();

            // The field iteration order does not affect the result, because each known name writes
            // only its own builder field and checks run afterwards.
            for (final Iterator<String> names = root.fieldNames(); names.hasNext();) {
                final String name = names.next();
                final JsonNode value = root.get(name);

                try {
                    switch (name) {
                        case "callToAction":
                            // A JSON null is stored as null here, but the required check after the
                            // loop rejects it.
                            builder.callToAction = (value.isNull() ? null : mStringParser.parse(value));
                            break;
                        case "title":
                            builder.title = (value.isNull() ? null : mStringParser.parse(value));
                            break;
                        case "subtitle":
                            builder.subtitle = (value.isNull() ? null : mStringParser.parse(value));
                            break;
                        case "image":
                            builder.image = (value.isNull() ? null : mImageParser.parse(value));
                            break;
                        case "accessibility":
                            // Accessibility is handed to its own parser as a whole subtree; null
                            // or failure leaves the Optional absent.
                            builder.accessibility = (value.isNull() ? null : mCardAccessibilityParser.parse(value));
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // The failure is logged and the loop continues, so an optional field like
                    // subtitle can fail without losing the card.
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing LineUpCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Example: {"title":"T","image":{...}} lacks callToAction and fails here, while
            // {"callToAction":"c","title":"T","image":{...},"subtitle":null} passes with an absent
            // subtitle and accessibility.
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }

        @Nonnull
        private LineUpCardData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Requires the caller to leave the stream on this card's START_OBJECT; anything else
            // is rejected before reading.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // Captured before nextToken, which moves the parser past the name.
                final String name = jp.getCurrentName();

                // After this call the token is the value's first token, which the null test and
                // the child parsers rely on.
                token = jp.nextToken();
                try {
                    switch (name) {
                        case "callToAction":
                            builder.callToAction = (token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        case "title":
                            builder.title = (token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        case "subtitle":
                            builder.subtitle = (token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        case "image":
                            builder.image = (token == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp));
                            break;
                        case "accessibility":
                            // The CardAccessibility parser consumes the nested value from the
                            // current token.
                            builder.accessibility = (token == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(jp));
                            break;
                        default:
                            // skipChildren passes over an unknown nested object or array in one
                            // step; an unknown scalar needs no skipping.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Skips the rest of the failed value only when the parser is still on its
                    // START_OBJECT or START_ARRAY, then reports the error and carries on.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing LineUpCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Mirrors the tree path's checks in the same order, so both inputs reject the same
            // incomplete cards.
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }
    }

}
