/*
 * Immutable "behind live" card with three required fields (bkgIcon, icon, text) and an optional
 * accessibility block, plus a Builder and a Jackson Parser. The Parser reads one JSON object,
 * either as a tree or as a token stream, into the builder field by field. A per-field
 * JsonContractException is reported and that field is skipped. After the loop, the three required
 * fields are checked through JsonParsingUtils.checkNotNull before build(). The constructor checks
 * them again with Preconditions, so a card never holds a null required field.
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

/** Betting odds feed "behind live" card data */
public class BettingOddsFeedBehindLiveCardData {
    /**
     * bkgIcon, icon and text are non-null in every built instance; only accessibility may be
     * absent.
     */
    public final Image bkgIcon;
    public final String icon;
    public final Optional<CardContentAccessibility> accessibility;
    public final String text;

    /**
     * Checks run in field order, so if both bkgIcon and text are null, the NullPointerException
     * names bkgIcon.
     */
    private BettingOddsFeedBehindLiveCardData(Builder builder) {
        bkgIcon = Preconditions.checkNotNull(builder.bkgIcon, "Unexpected null field: bkgIcon");
        icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        accessibility = Optional.fromNullable(builder.accessibility);
        text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof BettingOddsFeedBehindLiveCardData)) {
            return false;
        }
        BettingOddsFeedBehindLiveCardData obj = (BettingOddsFeedBehindLiveCardData)other;
        // Required fields are compared directly, while accessibility is compared as an Optional,
        // so two absent blocks are equal.
        return Objects.equal(bkgIcon, obj.bkgIcon) &&
               Objects.equal(icon, obj.icon) &&
               Objects.equal(accessibility, obj.accessibility) &&
               Objects.equal(text, obj.text);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, keeping the two consistent.
        return Objects.hashCode(bkgIcon, icon, accessibility, text);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("bkgIcon", bkgIcon)
                .add("icon", icon)
                .add("accessibility", accessibility)
                .add("text", text)
                .toString();
    }

    /**
     * Holds values without validation; build() throws NullPointerException if bkgIcon, icon or
     * text is still null.
     */
    public static class Builder {
        public Image bkgIcon;
        public String icon;
        public CardContentAccessibility accessibility;
        public String text;

        public Builder() {
        }

        @Nonnull
        public BettingOddsFeedBehindLiveCardData build() {
            return new BettingOddsFeedBehindLiveCardData(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<BettingOddsFeedBehindLiveCardData> {
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;

        /**
         * The image and accessibility sub-parsers share this parser's ObjectMapper; the string
         * parser is a singleton.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public BettingOddsFeedBehindLiveCardData parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The finally block closes the trace even when a required-field check or sub-parser
            // throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("BettingOddsFeedBehindLiveCardData:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public BettingOddsFeedBehindLiveCardData parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("BettingOddsFeedBehindLiveCardData:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private BettingOddsFeedBehindLiveCardData parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A non-object root is rejected before the builder is filled.
            JsonParsingUtils.throwIfNotObject(root, "BettingOddsFeedBehindLiveCardData");
            final BettingOddsFeedBehindLiveCardData.Builder builder = new BettingOddsFeedBehindLiveCardData.Builder();
            Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode citNode = root.get(fieldName);
                try {
                    switch(fieldName) {
                        // JSON null is stored as null here; for a required field this later fails
                        // the checks after the loop, while for accessibility it gives an absent
                        // value.
                        case "bkgIcon":
                            builder.bkgIcon = (citNode.isNull()) ? null : mImageParser.parse(citNode);
                            break;
                        case "icon":
                            builder.icon = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                        case "accessibility":
                            builder.accessibility = (citNode.isNull()) ? null : mCardContentAccessibilityParser.parse(citNode);
                            break;
                        case "text":
                            builder.text = (citNode.isNull()) ? null : mStringParser.parse(citNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingOddsFeedBehindLiveCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The checks run only after every key is read, so required fields may appear in any
            // order. Each names the missing field and this parser.
            JsonParsingUtils.checkNotNull(builder.bkgIcon, this, "bkgIcon");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();

        }

        @Nonnull
        private BettingOddsFeedBehindLiveCardData parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final BettingOddsFeedBehindLiveCardData.Builder builder = new BettingOddsFeedBehindLiveCardData.Builder();
            // Parsing must begin on the object's START_OBJECT token; the caller positions the
            // stream there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            for (JsonToken tk = p.nextToken(); JsonValidator.isInsideObject(tk); tk = p.nextToken()) {
                if (tk != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = p.getCurrentName();
                // advance to the VALUE_* token
                p.nextToken();
                JsonToken citTk = p.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "bkgIcon":
                            // On VALUE_NULL no token is consumed, and the field stays null.
                            builder.bkgIcon = (citTk == JsonToken.VALUE_NULL) ? null : mImageParser.parse(p);
                            break;
                        case "icon":
                            builder.icon = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        case "accessibility":
                            builder.accessibility = (citTk == JsonToken.VALUE_NULL) ? null : mCardContentAccessibilityParser.parse(p);
                            break;
                        case "text":
                            builder.text = (citTk == JsonToken.VALUE_NULL) ? null : mStringParser.parse(p);
                            break;
                        // skipChildren on a nested container ends on its closing token, so the
                        // next loop step reaches the next key.
                        default:
                            // ignore unknown fields by consuming the current value
                            p.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // skipChildren runs before reporting, so a failure left on a container's
                    // opening token still passes the rest of that value.
                    p.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BettingOddsFeedBehindLiveCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-field checks as the tree path, applied after the whole object has been
            // read.
            JsonParsingUtils.checkNotNull(builder.bkgIcon, this, "bkgIcon");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();

        }
    }
}
