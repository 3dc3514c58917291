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
 * Tile with a title, a subtitle and optional prefixes for both
 */
public class SingleOddsTile {

    /**
     * Subtitle of the tile
     */
    @Nonnull
    public final String subTitle;

    /**
     * Prefix of the title of the tile
     */
    @Nonnull
    public final Optional<String> titlePrefix;

    /**
     * This is absent when the field is missing, is JSON null, or fails to parse. None of these
     * stops the tile from being built.
     */
    @Nonnull
    public final Optional<CardContentAccessibility> accessibility;

    /**
     * Prefix of the subtitle of the tile
     */
    @Nonnull
    public final Optional<String> subTitlePrefix;

    /**
     * Title of the tile
     */
    @Nonnull
    public final String title;

    /**
     * Only subTitle and title are required and fail with a NullPointerException when null. The two
     * prefixes and accessibility become absent Optionals when null. For example, a Builder with
     * title "2.5" and subTitle "Draw" builds with all three Optionals absent.
     */
    private SingleOddsTile(@Nonnull final Builder builder) {
        subTitle = Preconditions.checkNotNull(builder.subTitle, "Unexpected null field: subTitle");
        titlePrefix = Optional.fromNullable(builder.titlePrefix);
        accessibility = Optional.fromNullable(builder.accessibility);
        subTitlePrefix = Optional.fromNullable(builder.subTitlePrefix);
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
    }

    /**
     * Optionals are compared by content, so two tiles that both lack a prefix compare equal.
     * hashCode covers the same five fields; keep equals, hashCode and toString in step when a
     * field changes.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SingleOddsTile)) {
            return false;
        }
        final SingleOddsTile other = (SingleOddsTile) obj;
        return Objects.equal(subTitle, other.subTitle)
                && Objects.equal(titlePrefix, other.titlePrefix)
                && Objects.equal(accessibility, other.accessibility)
                && Objects.equal(subTitlePrefix, other.subTitlePrefix)
                && Objects.equal(title, other.title);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(subTitle, titlePrefix, accessibility, subTitlePrefix, title);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("subTitle", subTitle)
                .add("titlePrefix", titlePrefix)
                .add("accessibility", accessibility)
                .add("subTitlePrefix", subTitlePrefix)
                .add("title", title)
                .toString();
    }

    /**
     * A factory to create new {@link SingleOddsTile} objects.
     */
    public static class Builder {

        /**
         * Subtitle of the tile
         */
        public String subTitle;

        /**
         * Prefix of the title of the tile
         */
        public String titlePrefix;

        public CardContentAccessibility accessibility;

        /**
         * Prefix of the subtitle of the tile
         */
        public String subTitlePrefix;

        /**
         * Title of the tile
         */
        public String title;

        /**
         * Instantiates a new SingleOddsTile.
         */
        @Nonnull
        public SingleOddsTile build() {
            return new SingleOddsTile(this);
        }
    }

    /**
     * The Parser that creates {@link SingleOddsTile} from a JSON representation of the desired object.
     */
    public static class Parser extends JacksonJsonParserBase<SingleOddsTile> {

        private final SimpleParsers.StringParser mStringParser;

        /**
         * This is built once per Parser, with the same ObjectMapper, and reused for every tile
         * this parser reads.
         */
        private final CardContentAccessibility.Parser mCardContentAccessibilityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mCardContentAccessibilityParser = new CardContentAccessibility.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public SingleOddsTile parse(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException {
            // Log time spent to parse
            ServiceTypesProxy svc = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed whether parsing returns or throws.
            Object token = svc.beginTrace("SingleOddsTile:ParseTree");
            try {
                return parseInternal(objectNode);
            } finally {
                svc.endTrace(token);
            }
        } // End parse(JsonNode)

        @Nonnull
        @Override
        public SingleOddsTile parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            // Log time spent to parse
            ServiceTypesProxy svc = ServiceTypesProxy.getInstance();
            // As in parse(JsonNode), the trace is closed in finally on both success and failure.
            Object token = svc.beginTrace("SingleOddsTile:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                svc.endTrace(token);
            }
        } // End parse(JsonParser)

        @Nonnull
        private SingleOddsTile parseInternal(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException {
            // Make sure the object node is actually an object node
            JsonParsingUtils.throwIfNotObject(objectNode, "SingleOddsTile");

            // Create an instance of the builder
            final Builder builder = new Builder();

            // Iterate the fields in this object node
            Iterator<String> itr = objectNode.fieldNames();
            // Field names are unique in an object node, so each field is seen once and names not
            // matched below are ignored. A value that throws JsonContractException is logged and
            // its builder field stays null. That drops only an optional field, but it fails the
            // required check for title or subTitle.
            while (itr.hasNext()) {
                // Get the field name
                final String fieldName = itr.next();

                // Get the node associated with the field name
                final JsonNode fieldValueNode = objectNode.get(fieldName);

                // Placing in a try block because we will try to continue parsing upon JsonContractException
                try {
                    // Based on the field name, narrow the value and then set the builder property
                    switch (fieldName) {
                        case "subTitle":
                            builder.subTitle = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        case "titlePrefix":
                            builder.titlePrefix = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        case "accessibility":
                            // If the nested accessibility parser throws JsonContractException, the
                            // error is logged and only accessibility is left absent.
                            builder.accessibility = fieldValueNode.isNull() ?
                                null : mCardContentAccessibilityParser.parse(fieldValueNode);
                            break;
                        case "subTitlePrefix":
                            builder.subTitlePrefix = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        case "title":
                            builder.title = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jpe) {
                    // Log error and continue to try parsing the next field
                    ServiceTypesProxy.getInstance().exception(jpe, fieldName
                        + " failed to parse when parsing SingleOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Make sure that non-optional fields are in the object node before we attempt to build.
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");

            return builder.build();
        } // End parseInternal(JsonNode)

        @Nonnull
        private SingleOddsTile parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser on the object's opening '{' token. Any other
            // current token is rejected before a field is read.
            final Builder builder = new Builder();

            // Verify that the current token is '{'
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                // Get the next token, break if no more tokens
                final JsonToken nextToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(nextToken)) {
                    break;
                }

                // Otherwise, we have the field name, so parse
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // This moves from the field name onto its value, so currentToken and the
                    // sub-parsers see the value itself.
                    jsonParser.nextToken();

                    // Placing in a try block because we will try to continue parsing upon
                    // JsonContractException
                    JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        // Based on the field name, narrow the value and then set the builder
                        // property
                        switch (fieldName) {
                            case "subTitle":
                                // Duplicate keys are not rejected. The last occurrence wins, and a
                                // later null clears an earlier value.
                                builder.subTitle = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "titlePrefix":
                                builder.titlePrefix = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "accessibility":
                                // The nested parser receives the stream positioned on the value's
                                // first token, the opening '{' for a JSON object.
                                builder.accessibility = currentToken == JsonToken.VALUE_NULL ? null : mCardContentAccessibilityParser.parse(jsonParser);
                                break;

                            case "subTitlePrefix":
                                builder.subTitlePrefix = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "title":
                                builder.title = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            default:
                                // skipChildren passes over an unknown field's nested object or
                                // array so the loop resumes at the next field name. For a scalar
                                // it does nothing.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jpe) {
                        jsonParser.skipChildren();
                        // Log error and continue to try parsing the next field
                        ServiceTypesProxy.getInstance().exception(jpe, fieldName
                            + " failed to parse when parsing SingleOddsTile so we may drop this " +
                            "from the response (if field was required). Will try to continue " +
                            "parsing."
                        );
                    }
                }
            }

            // Make sure that non-optional fields are in the object node before we attempt to build.
            JsonParsingUtils.checkNotNull(builder.subTitle, this, "subTitle");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");

            return builder.build();
        } // End parseInternal(JsonParser)

    } // End nested class Parser

} // End class SingleOddsTile
