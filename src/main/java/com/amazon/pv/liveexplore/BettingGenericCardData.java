/*
 * Immutable betting card whose ten fields are all optional, with a public-field Builder and a
 * Jackson-based Parser that fills it. Both parser entry points read one JSON object, either as a
 * JsonNode tree or from a streaming JsonParser, and set matching builder fields one key at a time.
 * They then call build(), which wraps every field in Optional. A key that is missing, holds JSON
 * null or fails its sub-parser leaves the builder field null, so the field ends up absent. No
 * field is required, so a well-formed object always yields a card.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** Betting generic card data */
public class BettingGenericCardData {
    /**
     * Each field is Optional.absent() when its key was missing, was JSON null, or failed to parse.
     */
    public final Optional<String> title;
    public final Optional<Boolean> isLegalSubtitle;
    public final Optional<String> subTitle;
    public final Optional<CardAccessibility> accessibility;
    public final Optional<String> callToActionIcon;
    public final Optional<Boolean> collapsable;
    public final Optional<Image> image;
    public final Optional<String> bodyText;
    public final Optional<String> callToAction;
    public final Optional<String> callToActionType;

    /**
     * fromNullable turns every null builder field into absent, so no field of the built object is
     * ever null and construction cannot fail. Reassigning a builder field later does not change
     * this object.
     */
    private BettingGenericCardData(Builder builder) {
        title = Optional.fromNullable(builder.title);
        isLegalSubtitle = Optional.fromNullable(builder.isLegalSubtitle);
        subTitle = Optional.fromNullable(builder.subTitle);
        accessibility = Optional.fromNullable(builder.accessibility);
        callToActionIcon = Optional.fromNullable(builder.callToActionIcon);
        collapsable = Optional.fromNullable(builder.collapsable);
        image = Optional.fromNullable(builder.image);
        bodyText = Optional.fromNullable(builder.bodyText);
        callToAction = Optional.fromNullable(builder.callToAction);
        callToActionType = Optional.fromNullable(builder.callToActionType);
    }

    @Override
    public boolean equals(final Object other) {
        // Identity shortcut that skips the ten field comparisons.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(other instanceof BettingGenericCardData)) {
            return false;
        }
        BettingGenericCardData obj = (BettingGenericCardData)other;
        // Compares the Optional wrappers, so two absent fields are equal and present ones defer to
        // the wrapped values' equals, for example Image and CardAccessibility.
        return Objects.equal(title, obj.title) &&
               Objects.equal(isLegalSubtitle, obj.isLegalSubtitle) &&
               Objects.equal(subTitle, obj.subTitle) &&
               Objects.equal(accessibility, obj.accessibility) &&
               Objects.equal(callToActionIcon, obj.callToActionIcon) &&
               Objects.equal(collapsable, obj.collapsable) &&
               Objects.equal(image, obj.image) &&
               Objects.equal(bodyText, obj.bodyText) &&
               Objects.equal(callToAction, obj.callToAction) &&
               Objects.equal(callToActionType, obj.callToActionType);
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals so that equal cards hash alike; a new field must be
        // added to both methods.
        return Objects.hashCode(title, isLegalSubtitle, subTitle, accessibility,
                                callToActionIcon, collapsable, image, bodyText,
                                callToAction, callToActionType);
    }

    @Override
    public String toString() {
        // Each field prints through Optional's toString, so a missing title shows as
        // Optional.absent() rather than null.
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("isLegalSubtitle", isLegalSubtitle)
                .add("subTitle", subTitle)
                .add("accessibility", accessibility)
                .add("callToActionIcon", callToActionIcon)
                .add("collapsable", collapsable)
                .add("image", image)
                .add("bodyText", bodyText)
                .add("callToAction", callToAction)
                .add("callToActionType", callToActionType)
                .toString();
    }

    /**
     * The boolean and string parsers are shared singletons, while the accessibility and image
     * sub-parsers are built from this parser's ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<BettingGenericCardData> {
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public BettingGenericCardData parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parseInternal throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("BettingGenericCardData:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public BettingGenericCardData parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Uses a separate trace name from the tree path, so tree and streaming parses can be
            // told apart.
            Object trace = proxy.beginTrace("BettingGenericCardData:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private BettingGenericCardData parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "BettingGenericCardData");
            final BettingGenericCardData.Builder builder = new BettingGenericCardData.Builder();
            // Keys are visited in the node's order, and names that match no case are ignored
            // because the switch has no default.
            Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode citNode = root.get(fieldName);
                try {
                    switch(fieldName) {
                        case "title":
                            // JSON null leaves the field null, so it becomes absent; any other
                            // value goes to the string parser, which may throw
                            // JsonContractException on a mismatched type.
                            builder.title = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                        case "isLegalSubtitle":
                            builder.isLegalSubtitle = (citNode.isNull()) ? null : mBooleanParser.parse(citNode);
                            break;
                        case "subTitle":
                            builder.subTitle = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                        case "accessibility":
                            builder.accessibility = (citNode.isNull()) ? null : mCardAccessibilityParser.parse(citNode);
                            break;
                        case "callToActionIcon":
                            builder.callToActionIcon = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                        case "collapsable":
                            builder.collapsable = (citNode.isNull()) ? null : mBooleanParser.parse(citNode);
                            break;
                        case "image":
                            builder.image = (citNode.isNull()) ? null : mImageParser.parse(citNode);
                            break;
                        case "bodyText":
                            builder.bodyText = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                        case "callToAction":
                            builder.callToAction = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                        case "callToActionType":
                            builder.callToActionType = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingGenericCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // There is no required-field check, so a well-formed object with no known keys still
            // builds a card with every field absent.
            return builder.build();

        }

        @Nonnull
        private BettingGenericCardData parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final BettingGenericCardData.Builder builder = new BettingGenericCardData.Builder();
            // The caller must leave the stream positioned on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            // Tokens other than FIELD_NAME are passed over, and the loop stops once
            // JsonValidator.isInsideObject reports the object has ended. A repeated key is parsed
            // again and overwrites the earlier value.
            for (JsonToken tk = p.nextToken(); JsonValidator.isInsideObject(tk); tk = p.nextToken()) {
                if (tk != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = p.getCurrentName();
                // advance to the VALUE_* token
                p.nextToken();
                // The value token is captured so JSON null can be detected before any sub-parser
                // is invoked, since each sub-parser starts reading from this token.
                JsonToken citTk = p.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "title":
                            // On VALUE_NULL nothing is consumed; the loop's next nextToken moves
                            // past the null.
                            builder.title = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        case "isLegalSubtitle":
                            builder.isLegalSubtitle = (citTk == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(p);
                            break;
                        case "subTitle":
                            builder.subTitle = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        case "accessibility":
                            builder.accessibility = (citTk == JsonToken.VALUE_NULL) ? null : mCardAccessibilityParser.parse(p);
                            break;
                        case "callToActionIcon":
                            builder.callToActionIcon = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        case "collapsable":
                            builder.collapsable = (citTk == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(p);
                            break;
                        case "image":
                            builder.image = (citTk == JsonToken.VALUE_NULL) ? null : mImageParser.parse(p);
                            break;
                        case "bodyText":
                            builder.bodyText = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        case "callToAction":
                            builder.callToAction = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        case "callToActionType":
                            builder.callToActionType = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        // For a nested object or array, skipChildren moves to its matching end
                        // token, so the loop's next token is the following key rather than
                        // something inside the skipped value.
                        default:
                            // ignore unknown fields by consuming the current value
                            p.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // When the parser is still on the failed value's opening token, skipChildren
                    // passes the whole nested value before the failure is reported and the loop
                    // reads on.
                    p.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingGenericCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // As with the tree path, no field is required before building.
            return builder.build();

        }
    }

    /**
     * Mutable holder with every field null until set; build() performs no validation and may be
     * called repeatedly, giving independent cards.
     */
    public static class Builder {
        public String title;
        public Boolean isLegalSubtitle;
        public String subTitle;
        public CardAccessibility accessibility;
        public String callToActionIcon;
        public Boolean collapsable;
        public Image image;
        public String bodyText;
        public String callToAction;
        public String callToActionType;

        public Builder() {
        }

        @Nonnull
        public BettingGenericCardData build() {
            return new BettingGenericCardData(this);
        }
    }
}
