/*
 * Holds an immutable tile with a required title and icon plus an optional logo, subtitle,
 * accessibility data and title prefix, and builds it from JSON. Callers either fill the public
 * fields of Builder and call build, or pass Parser.parse a JsonNode tree or a JsonParser
 * positioned on an object's start. Both parse paths wrap a private parseInternal in a trace and
 * copy each recognized key into one Builder. A key whose value fails its contract is logged and
 * skipped, and title and icon are checked before building. Nested logo and accessibility values go
 * to Image and CardContentAccessibility parsers that share the caller's ObjectMapper.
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

/**
 * Tile with odds result
 */
public class SettledOddsTile {
    /**
     * Absent both when the key is missing and when its JSON value is null, because either way the
     * builder field stays null; the same holds for the other optional fields.
     */
    public final Optional<Image> logo;

    public final Optional<String> subTitle;

    /**
     * Accessibility information
     */
    public final Optional<CardContentAccessibility> accessibility;

    public final Optional<String> titlePrefix;

    /**
     * Required, never null
     */
    public final String title;

    /**
     * Required, never null
     */
    public final String icon;

    /**
     * Wraps the builder's nullable references in Optional and rejects a null title or icon with a
     * NullPointerException carrying the given message, so a tile cannot exist without both
     * required strings.
     */
    private SettledOddsTile(final Builder builder) {
        logo = Optional.fromNullable(builder.logo);
        subTitle = Optional.fromNullable(builder.subTitle);
        accessibility = Optional.fromNullable(builder.accessibility);
        titlePrefix = Optional.fromNullable(builder.titlePrefix);
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SettledOddsTile)) {
            return false;
        }

        final SettledOddsTile other = (SettledOddsTile) obj;
        // Optional fields compare by contents, so two tiles with absent logos and equal strings
        // are equal; hashCode hashes the same six fields to stay consistent with this.
        return Objects.equal(this.logo, other.logo)
            && Objects.equal(this.subTitle, other.subTitle)
            && Objects.equal(this.accessibility, other.accessibility)
            && Objects.equal(this.titlePrefix, other.titlePrefix)
            && Objects.equal(this.title, other.title)
            && Objects.equal(this.icon, other.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(logo, subTitle, accessibility, titlePrefix, title, icon);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("logo", logo)
            .add("subTitle", subTitle)
            .add("accessibility", accessibility)
            .add("titlePrefix", titlePrefix)
            .add("title", title)
            .add("icon", icon)
            .toString();
    }

    /**
     * Mutable holder with no checks of its own: fields can be set in any order or left null, and
     * validation happens only when build runs the private constructor.
     */
    public static class Builder {
        public Image logo;
        public String subTitle;
        public CardContentAccessibility accessibility;
        public String titlePrefix;
        public String title;
        public String icon;

        /**
         * Each call creates a new tile from the builder's current values, so the same builder can
         * be changed and built again; it throws if title or icon is still null.
         */
        public SettledOddsTile build() {
            return new SettledOddsTile(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SettledOddsTile> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;
        private final Image.Parser mImageParser;

        /**
         * The nested parsers are created once here with the same ObjectMapper and reused for every
         * logo and accessibility value.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
            mImageParser = new Image.Parser(objectMapper);
        }

        /**
         * Parse a POJO.
         *
         * @param jsonNode the input to parse
         * @return the resulting POJO, never null
         */
        @Nonnull
        @Override
        public SettledOddsTile parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // endTrace sits in finally so the trace opened here is closed even when parsing
            // throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object sId = proxy.beginTrace("SettledOddsTile:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(sId);
            }
        }

        /**
         * Parse a POJO.
         *
         * @param jsonParser the parser to parse
         * @return the resulting POJO, never null
         */
        @Nonnull
        @Override
        public SettledOddsTile parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree path, under its own label so streaming and tree parses can
            // be told apart.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object sId = proxy.beginTrace("SettledOddsTile:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(sId);
            }
        }

        @Nonnull
        private SettledOddsTile parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects input that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SettledOddsTile");
            final Builder builder = new Builder();

            // Keys not listed in the switch match no case and are ignored. For example,
            // {"title":"Won","icon":"check","extra":1} yields title Won, icon check, and all four
            // optional fields absent.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String jsonFieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(jsonFieldName);

                try {
                    switch (jsonFieldName) {
                        case "logo":
                            // An explicit JSON null is stored as null rather than passed to the
                            // nested parser, which makes an optional field absent and makes the
                            // later required check fail for title or icon.
                            builder.logo = fieldNode.isNull() ? null : mImageParser.parse(fieldNode);
                            break;
                        case "subTitle":
                            builder.subTitle = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "accessibility":
                            builder.accessibility = fieldNode.isNull() ? null : mCardContentAccessibilityParser.parse(fieldNode);
                            break;
                        case "titlePrefix":
                            builder.titlePrefix = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "title":
                            builder.title = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "icon":
                            builder.icon = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A failed field is logged and the loop moves to the next key with that
                    // builder field still null, so a title or icon that failed ends up caught by
                    // the required checks below.
                    ServiceTypesProxy.getInstance()
                        .exception(e, jsonFieldName + " failed to parse when parsing SettledOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run only after every key has been seen, since title and icon may appear
            // anywhere in the object.
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");

            return builder.build();
        }

        @Nonnull
        private SettledOddsTile parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must already have advanced the parser to the object's START_OBJECT token;
            // this method then consumes tokens until the loop ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                final JsonToken token = jsonParser.nextToken();
                // Each pass advances one token; the loop stops when isInsideObject rejects the
                // token, and tokens other than field names are passed over.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // The name is read before advancing, because after nextToken the parser sits on
                // the value, which the matching case either parses or skips.
                final String jsonFieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();

                try {
                    // Unlike the tree path, a key can occur twice in the stream; each occurrence
                    // reassigns the builder field, so the last value wins.
                    switch (jsonFieldName) {
                        case "logo":
                            builder.logo = (valueToken == JsonToken.VALUE_NULL) ? null : mImageParser.parse(jsonParser);
                            break;
                        case "subTitle":
                            builder.subTitle = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                            break;
                        case "accessibility":
                            builder.accessibility = (valueToken == JsonToken.VALUE_NULL) ? null : mCardContentAccessibilityParser.parse(jsonParser);
                            break;
                        case "titlePrefix":
                            builder.titlePrefix = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                            break;
                        case "title":
                            builder.title = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                            break;
                        case "icon":
                            builder.icon = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                            break;
                        // For an object or array value of an unknown key, skipChildren moves past
                        // its matching end token, so the next nextToken lands on the following
                        // field instead of inside the nested value; a scalar needs no skipping.
                        default:
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the nested parser failed while still on an object or array start, this
                    // skips the rest of that value so the loop resumes at the next field name.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance()
                        .exception(e, jsonFieldName + " failed to parse when parsing SettledOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");


            return builder.build();
        }
    }
}
