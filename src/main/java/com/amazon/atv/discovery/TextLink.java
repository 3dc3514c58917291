/*
 * Represents a text-bearing link item and turns JSON into it along two parallel paths: one walks
 * an already built JsonNode tree, the other streams tokens from a Jackson JsonParser. Both public
 * parse methods open a trace, delegate to the matching parseInternal, and close the trace in a
 * finally block. Each parseInternal fills a Builder field by field, logs and moves past any field
 * whose contract fails, then checks the required fields before calling build. Equality and hashing
 * combine the inherited state with text.
 */
package com.amazon.atv.discovery;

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

/**
 * General class for supporting text-centric items with {@link com.amazon.atv.discovery.NavigationalAction}.
 */
public class TextLink extends LinkItem {

    /**
     * Non-null once constructed, because the constructor rejects a builder whose text is null.
     */
    public final String text;

    private TextLink(@Nonnull final Builder builder) {
        super(builder);

        // Guava's checkNotNull throws NullPointerException with this message, so calling build on
        // a Builder without text fails here instead of producing an instance with null text.
        text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // Using instanceof lets subclasses of TextLink compare equal when super.equals and text
        // both agree; a null obj fails this test and returns false.
        if (!(obj instanceof TextLink))
            return false;

        TextLink other = (TextLink) obj;
        return super.equals(obj) &&
            Objects.equal(text, other.text);
    }

    @Override
    public int hashCode() {
        // Mixes the inherited hash with text, so objects that are equal under equals also hash
        // alike.
        return Objects.hashCode(
            super.hashCode(),
            text);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("text", text)
            .toString();
    }


    /** JSON parser for {@link TextLink}. */
    public static class Parser extends JacksonJsonParserBase<TextLink> {

        /**
         * Each sub-parser is built once per Parser and reused for every object it parses; the ones
         * that take an objectMapper share this Parser's mapper.
         */
        private final NavigationalAction.Parser mNavigationalActionParser;
        private final EnumParser<ItemType> mItemTypeParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;

        /** Construct a {@link com.amazon.atv.discovery.TextLink.Parser} with a custom {@link ObjectMapper}. */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
            this.mItemTypeParser = EnumParser.newParser(ItemType.class);
            // Parses metadata as a map whose keys and values are both read with the string parser.
            this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public TextLink parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The id returned here must be passed back to endTrace, and the finally block does
            // that even when parsing throws.
            Object stId = stp.beginTrace("TextLink:ParseTree");
            try {
                return
                    parseInternal(node);
            } finally {
                stp.endTrace(stId);
            }
        }

        @Nonnull
        @Override
        public TextLink parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object stId = stp.beginTrace("TextLink:Parse");
            try {
                return
                    parseInternal(parser);
            } finally {
                stp.endTrace(stId);
            }
        }

        @Nonnull
        private TextLink parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read, naming TextLink
            // in the error.
            JsonParsingUtils.throwIfNotObject(node, TextLink.class.getSimpleName());

            final Builder builder = new Builder();
            for (final Iterator<String> fieldNames = node.fieldNames(); fieldNames.hasNext(); ) {
                final String fieldName = fieldNames.next();
                // Unknown field names fall to the default branch and are ignored; nothing needs
                // skipping because the tree is already fully read.
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "version":
                            // version is an int on the wire, so an explicit JSON null is a
                            // contract failure rather than a stored value; the catch below logs it
                            // and builder.version is left as it was.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldNode);
                            break;

                        case "link":
                            // An explicit null leaves link null, and the required-field check
                            // after the loop then flags it.
                            builder.link = fieldNode.isNull() ? null : mNavigationalActionParser.parse(fieldNode);
                            break;
                        case "type":
                            builder.type = fieldNode.isNull() ? null : mItemTypeParser.parse(fieldNode);
                            break;
                        case "metadata":
                            builder.metadata= fieldNode.isNull() ? null : mStringMapParser.parse(fieldNode);
                            break;
                        case "analytics":
                            builder.analytics = fieldNode.isNull() ? null : mAnalyticsParser.parse(fieldNode);
                            break;
                        case "selected":
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        case "text":
                            builder.text = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        default:

                            break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                    stp.exception(jce, fieldName + " failed to parse when parsing " +
                        TextLink.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }

            // These checks run only after every field is read, so a required field that was
            // absent, explicitly null or failed and was logged above is caught here; metadata,
            // analytics, selected and debugAttributes are not checked.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private TextLink parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token, and the loop
            // advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only FIELD_NAME tokens start a field; any other token seen at this level is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // move onto the VALUE following the FIELD_NAME
                final String fieldName = parser.getCurrentName();
                // One advance puts the parser on the value, so each sub-parser starts at the
                // value's first token, for example START_OBJECT for link or VALUE_STRING for text.
                parser.nextToken();
                JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "version":
                            // Same rule as the tree path: a null primitive is logged by the catch
                            // below and not stored.
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;

                        case "link":
                            builder.link = currentToken == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(parser);
                            break;
                        case "type":
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(parser);
                            break;
                        case "metadata":
                            builder.metadata= currentToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(parser);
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
                        case "text":
                            builder.text = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // skipChildren jumps from a START_OBJECT or START_ARRAY to its
                            // matching end token and does nothing on a scalar, so for an unknown
                            // field such as {"x":{"text":"a"}} the nested text is not read as this
                            // object's text.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
                    stp.exception(jce, fieldName + " failed to parse when parsing " +
                        TextLink.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These are the same required-field checks as in the tree path, so both paths enforce
            // one contract.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

    }

    /** Builder for {@link TextLink}. */
    public static class Builder extends LinkItem.Builder {

        /** The text inside this link. */
        public String text;


        /**
         * Bypasses the parser's required-field checks; TextLink's own constructor checks only
         * text.
         */
        public TextLink build() {
            return new TextLink(this);
        }
    }

}
