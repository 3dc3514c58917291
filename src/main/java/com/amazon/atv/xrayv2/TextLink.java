/*
 * Models a link item that carries display text, extending LinkItem, and reads it from JSON. Its
 * Parser accepts either a tree node or a streaming parser, routes each known field to a sub-parser
 * (item type enum, analytics, string map, navigational action or plain string), and fills a
 * TextLink.Builder that also carries the inherited LinkItem fields. After every field is read, it
 * checks that text, link, type and version were found, then builds. A field that fails to parse is
 * reported through ServiceTypesProxy and skipped, so parsing continues and only the required-field
 * checks can end it.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TextLink extends LinkItem {
    public final String text;

    private TextLink(final TextLink.Builder builder) {
        // super(builder) lets LinkItem take its own fields from the same builder before text is
        // checked; a null text then throws NullPointerException.
        super(builder);
        text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
    }

    @Override
    public boolean equals(final Object objOther) {
        if (objOther == this) {
            return true;
        }

        if (!(objOther instanceof TextLink)) {
            return false;
        }

        final TextLink other = (TextLink)objOther;

        // Equality needs both the inherited LinkItem comparison, which receives the original
        // argument, and equal text.
        return super.equals(objOther) &&
                Objects.equal(text, other.text);
    }

    @Override
    public int hashCode() {
        // Mixes the inherited hash with text, matching the fields that equals compares.
        return Objects.hashCode(super.hashCode(), text);
    }

    @Override
    public String toString() {
        // Only text is printed; inherited fields such as type or link do not appear in the string.
        return MoreObjects.toStringHelper(this)
                .add("text", text)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<TextLink> {

        private final EnumParser<ItemType> mItemTypeParser =
                    EnumParser.newParser(ItemType.class);

        private final Analytics.Parser mAnalyticsParser;

        private final MapParser<String, String> mStringMapParser;

        private final SimpleParsers.StringParser mStringParser;

        private final NavigationalAction.Parser mNavigationalActionParser;

        /**
         * Each sub-parser is created once per Parser and reused for every field of its kind;
         * metadata uses a string-to-string map parser, while debugAttributes and text share the
         * plain string parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public TextLink parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parsing throws.
            final Object tag = proxy.beginTrace("TextLink:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tag);
            }
        }

        @Override
        @Nonnull
        public TextLink parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tag = proxy.beginTrace("TextLink:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tag);
            }
        }

        @Nonnull
        private TextLink parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {

            // Rejects non-object input before any builder is created.
            JsonParsingUtils.throwIfNotObject(node, "TextLink");

            final TextLink.Builder builder = new TextLink.Builder();

            // Fields are handled in the node's own order; names without a case fall through the
            // switch and are ignored.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode jsonNode = node.get(fieldName);

                try {
                    switch(fieldName) {
                        case "version":
                            // version and selected are primitives, so a JSON null becomes a
                            // contract error instead of being stored; the catch below reports it
                            // and the builder keeps its earlier value.
                            if (jsonNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonNode);
                            break;
                        case "type":
                            // For reference-typed fields a JSON null is stored as null; for type
                            // and link that makes the required checks below fail, while metadata,
                            // debugAttributes and analytics may stay null.
                            builder.type = jsonNode.isNull() ? null : mItemTypeParser.parse(jsonNode);
                            break;
                        case "text":
                            builder.text = jsonNode.isNull() ? null : mStringParser.parse(jsonNode);
                            break;
                        case "metadata":
                            builder.metadata = jsonNode.isNull() ? null : mStringMapParser.parse(jsonNode);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = jsonNode.isNull() ? null : mStringParser.parse(jsonNode);
                            break;
                        case "analytics":
                            builder.analytics = jsonNode.isNull() ? null : mAnalyticsParser.parse(jsonNode);
                            break;
                        case "selected":
                            if (jsonNode.isNull()) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(jsonNode);
                            break;
                        case "link":
                            builder.link = jsonNode.isNull() ? null : mNavigationalActionParser.parse(jsonNode);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Reporting and continuing means one malformed field, for example a
                    // non-numeric version, does not stop the other fields from being read.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing TextLink " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required set: text, link, type and version. metadata, debugAttributes, analytics and
            // selected are not checked here.
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private TextLink parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            final TextLink.Builder builder = new TextLink.Builder();

            // The streaming parser must already be on the object's START_OBJECT token before the
            // loop starts reading fields.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances from the field name to its value, so currentToken is the value's first
                // token, such as START_OBJECT for link or VALUE_NUMBER_INT for version.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "version":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            // The primitive readers take the value from the parser's current
                            // token, which is why the parser was advanced onto the value first.
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "type":
                            // As in the tree path, a JSON null is kept as null for reference
                            // fields; a repeated field name lets the later value replace the
                            // earlier one.
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(parser);
                            break;
                        case "text":
                            builder.text = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "metadata":
                            builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "analytics":
                            builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                            break;
                        case "selected":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "link":
                            builder.link = currentToken == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(parser);
                            break;
                        default:
                            // An unknown field's value is skipped whole, including any nested
                            // object or array, so its inner names are not taken as this object's
                            // fields.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // Skips what is left of a failed structured value, if the parser is still on
                    // its opening token, so the next read lands on the following field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing TextLink " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same required set as the tree path, so both input forms accept and reject the
            // same objects.
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }

    /**
     * Adds only text; the other fields the parser sets, such as version, type and link, come from
     * LinkItem.Builder.
     */
    public static class Builder extends LinkItem.Builder {
        public String text;

        public TextLink build() {
            return new TextLink(this);
        }
    }
}
