/*
 * Models a multi-sided card's display data: four required strings (icon, title, preTitle and
 * subTitle, two of them deprecated yet still required), plus an optional prefixed header image and
 * optional accessibility data. A Parser reads it from a JsonNode tree or a streaming JsonParser by
 * filling a mutable Builder key by key. The two object fields go to their own parsers and the
 * strings go to a shared string parser. After all keys are read, both paths check the four
 * required fields through JsonParsingUtils and then call build(), whose constructor checks them
 * again with Guava Preconditions. A JsonContractException on one field is reported through
 * ServiceTypesProxy, and parsing continues with the other keys.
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
 * Every field is final and cannot change once built, and the constructor guarantees the four
 * String fields are non-null.
 */
public class BettingOddsFeedMultiSidedCardData {

    /**
     * This is absent when the key was missing, null, or failed to parse. The same applies to
     * accessibility.
     */
    public final Optional<ImageWithText> prefixedHeader;
    /**
     * This field is still required despite the deprecation; the constructor rejects null here just
     * as it does for title.
     */
    @Deprecated
    public final String icon;
    public final String title;
    @Deprecated
    public final String preTitle;
    public final String subTitle;
    public final Optional<CardAccessibility> accessibility;

    // Private create for Builder and Parser
    private BettingOddsFeedMultiSidedCardData(@Nonnull final Builder builder) {
        prefixedHeader = Optional.fromNullable(builder.prefixedHeader);
        // checkNotNull throws NullPointerException with the given message, so calling
        // Builder.build() directly with icon unset fails here. The order icon, title, preTitle,
        // subTitle decides which message appears first when several are missing.
        icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        preTitle = Preconditions.checkNotNull(builder.preTitle, "Unexpected null field: preTitle");
        subTitle = Preconditions.checkNotNull(builder.subTitle, "Unexpected null field: subTitle");
        // Unlike the four strings, a missing accessibility just becomes Optional.absent().
        accessibility = Optional.fromNullable(builder.accessibility);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BettingOddsFeedMultiSidedCardData)) {
            return false;
        }
        final BettingOddsFeedMultiSidedCardData that = (BettingOddsFeedMultiSidedCardData)obj;
        // All six fields are compared. The Optional fields match when both are absent or when
        // their contents are equal.
        return Objects.equal(this.prefixedHeader, that.prefixedHeader)
            && Objects.equal(this.icon, that.icon)
            && Objects.equal(this.title, that.title)
            && Objects.equal(this.preTitle, that.preTitle)
            && Objects.equal(this.subTitle, that.subTitle)
            && Objects.equal(this.accessibility, that.accessibility);
    }

    @Override
    public int hashCode() {
        // This uses the same six fields as equals, so equal cards hash alike.
        return Objects.hashCode(prefixedHeader, icon, title, preTitle, subTitle, accessibility);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("prefixedHeader", prefixedHeader)
            .add("icon", icon)
            .add("title", title)
            .add("preTitle", preTitle)
            .add("subTitle", subTitle)
            .add("accessibility", accessibility)
            .toString();
    }

    /**
     * The fields are public and unchecked, and nothing is validated until build(). build() throws
     * if any of the four required strings is still null.
     */
    public static class Builder {
        @Nullable public ImageWithText prefixedHeader;
        @Deprecated
        @Nullable public String icon;
        @Nullable public String title;
        @Deprecated
        @Nullable public String preTitle;
        @Nullable public String subTitle;
        @Nullable public CardAccessibility accessibility;

        public BettingOddsFeedMultiSidedCardData build() {
            return new BettingOddsFeedMultiSidedCardData(this);
        }
    }

    // Parser implementation
    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedMultiSidedCardData> {
        
        /**
         * Child parsers are built once in the constructor and reused. The string parser is a
         * shared singleton instance rather than a new object.
         */
        private final ImageWithText.Parser mImageWithTextParser;
        private final CardAccessibility.Parser mCardAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mImageWithTextParser = new ImageWithText.Parser(objectMapper);
            this.mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * This opens a trace span labelled ParseTree. The finally block closes it even when
         * parseInternal throws, including for a missing required field.
         */
        @Override
        @Nonnull
        public BettingOddsFeedMultiSidedCardData parse(@Nonnull final JsonNode esn) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("BettingOddsFeedMultiSidedCardData:ParseTree");
            try {
                return parseInternal(esn);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        /**
         * This uses the same tracing as the tree form, labelled Parse to tell streaming input
         * apart.
         */
        @Override
        @Nonnull
        public BettingOddsFeedMultiSidedCardData parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("BettingOddsFeedMultiSidedCardData:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(tracer);
            }
        }

        /**
         * In the tree form, keys other than the six known ones are ignored by the switch. An
         * explicit null stores null, just as if the key were absent.
         */
        @Nonnull
        private BettingOddsFeedMultiSidedCardData parseInternal(@Nonnull final JsonNode esn) throws IOException, JsonContractException {
            // This fails early if the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(esn, "BettingOddsFeedMultiSidedCardData");
            final Builder builder = new Builder();
            final Iterator<String> it = esn.fieldNames();
            while (it.hasNext()) {
                final String name = it.next();
                final JsonNode child = esn.get(name);
                try {
                    switch (name) {
                        case "prefixedHeader":
                            builder.prefixedHeader = child.isNull()
                                ? (ImageWithText)null
                                : mImageWithTextParser.parse(child);
                            break;
                        case "icon":
                            // Example: {"icon": null} leaves icon null, and the required check
                            // after the loop then flags it.
                            builder.icon = child.isNull()
                                ? (String)null
                                : mStringParser.parse(child);
                            break;
                        case "title":
                            builder.title = child.isNull()
                                ? (String)null
                                : mStringParser.parse(child);
                            break;
                        case "preTitle":
                            builder.preTitle = child.isNull()
                                ? (String)null
                                : mStringParser.parse(child);
                            break;
                        case "subTitle":
                            builder.subTitle = child.isNull()
                                ? (String)null
                                : mStringParser.parse(child);
                            break;
                        case "accessibility":
                            builder.accessibility = child.isNull()
                                ? (CardAccessibility)null
                                : mCardAccessibilityParser.parse(child);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Swallowing the exception leaves the field at its earlier value, usually
                    // null. For the four required strings, that null is then caught by the checks
                    // after the loop; for the two optional fields, it simply ends up absent.
                    final String msg = name + " failed to parse when parsing BettingOddsFeedMultiSidedCardData so we may drop this from the "
                        + "response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, msg);
                }
            }
            // These checks run after every key is read, so a required field may appear anywhere in
            // the object. Each check passes this parser and the field name to JsonParsingUtils
            // before build() would reach the constructor's Preconditions.
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            return builder.build();
        }

        /**
         * This is the streaming form. It expects the parser's current token to be the START_OBJECT
         * of this card and reads field by field until the object ends.
         */
        @Nonnull
        private BettingOddsFeedMultiSidedCardData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonToken token = jp.getCurrentToken();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jp);
            // Tokens other than field names are skipped by the continue below, so each pass
            // handles one key and its value.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                // This moves onto the value, so fieldToken is its first token, for example
                // VALUE_STRING for title or VALUE_NULL. Nested parsers receive the parser at that
                // position.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (name) {
                        case "prefixedHeader":
                            builder.prefixedHeader = fieldToken == JsonToken.VALUE_NULL
                                ? (ImageWithText)null
                                : mImageWithTextParser.parse(jp);
                            break;
                        case "icon":
                            // A key that repeats is read again, and the later value replaces the
                            // earlier one.
                            builder.icon = fieldToken == JsonToken.VALUE_NULL
                                ? (String)null
                                : mStringParser.parse(jp);
                            break;
                        case "title":
                            builder.title = fieldToken == JsonToken.VALUE_NULL
                                ? (String)null
                                : mStringParser.parse(jp);
                            break;
                        case "preTitle":
                            builder.preTitle = fieldToken == JsonToken.VALUE_NULL
                                ? (String)null
                                : mStringParser.parse(jp);
                            break;
                        case "subTitle":
                            builder.subTitle = fieldToken == JsonToken.VALUE_NULL
                                ? (String)null
                                : mStringParser.parse(jp);
                            break;
                        case "accessibility":
                            builder.accessibility = fieldToken == JsonToken.VALUE_NULL
                                ? (CardAccessibility)null
                                : mCardAccessibilityParser.parse(jp);
                            break;
                        default:
                            // Unrecognized keys are consumed with skipChildren, so an unknown
                            // object or array value does not derail the token loop. Scalar values
                            // need no extra skipping.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    final String msg = name + " failed to parse when parsing BettingOddsFeedMultiSidedCardData so we may drop this from the "
                        + "response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, msg);
                }
            }
            // These are the same required checks as the tree path. Example: with
            // {"icon":"a","title":"b","preTitle":"c"}, the first three checks see values and only
            // the subTitle check sees null.
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.preTitle, this, "preTitle");
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            // With all four strings set, build() succeeds, and a missing prefixedHeader or
            // accessibility becomes Optional.absent().
            return builder.build();
        }
    }

}
