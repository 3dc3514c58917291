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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Model that contains the CTA (call to action) details
 */
public class ShopPostCta {

    /**
     * Name of the icon rendered as CTA
     */
    @Nonnull
    public final String icon;

    /**
     * The title text of the CTA
     */
    @Nonnull
    public final String title;

    /**
     * Image of the CTA
     */
    @Nonnull
    public final ShopImage image;

    /**
     * The text displayed
     */
    @Nonnull
    public final String text;

    /**
     * Color the icon will be rendered in, in hex form
     */
    @Nonnull
    public final String iconColor;

    /**
     * All five fields are required. A Builder with any of them still null fails here with a
     * NullPointerException naming that field, so code that uses the Builder directly must set
     * every field before build().
     */
    private ShopPostCta(@Nonnull final Builder builder) {
        icon = Preconditions.checkNotNull(builder.icon, "Unexpected null field: icon");
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        iconColor = Preconditions.checkNotNull(builder.iconColor, "Unexpected null field: iconColor");
    }

    /**
     * This compares the same five fields that hashCode uses. A new field must go into equals,
     * hashCode and toString together, or equal objects could hash differently.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ShopPostCta)) {
            return false;
        }
        final ShopPostCta other = (ShopPostCta) obj;
        return Objects.equal(icon, other.icon)
                && Objects.equal(title, other.title)
                && Objects.equal(image, other.image)
                && Objects.equal(text, other.text)
                && Objects.equal(iconColor, other.iconColor);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(icon, title, image, text, iconColor);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("icon", icon)
                .add("title", title)
                .add("image", image)
                .add("text", text)
                .add("iconColor", iconColor)
                .toString();
    }

    /**
     * A factory to create new {@link ShopPostCta} objects.
     */
    public static class Builder {

        /**
         * Name of the icon rendered as CTA
         */
        public String icon;

        /**
         * The title text of the CTA
         */
        public String title;

        /**
         * Image of the CTA
         */
        public ShopImage image;

        /**
         * The text displayed
         */
        public String text;

        /**
         * Color the icon will be rendered in, in hex form
         */
        public String iconColor;

        /**
         * Instantiates a new ShopPostCta.
         */
        @Nonnull
        public ShopPostCta build() {
            return new ShopPostCta(this);
        }
    }

    /**
     * The Parser that creates {@link ShopPostCta} from a JSON representation of the desired object.
     */
    public static class Parser extends JacksonJsonParserBase<ShopPostCta> {

        private final SimpleParsers.StringParser mStringParser;
        private final ShopImage.Parser mShopImageParser;
        /**
         * This holds the same shared string parser as mStringParser, so iconColor is accepted as
         * any JSON string with no check on its hex form.
         */
        private final SimpleParsers.StringParser mHexColorParser;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mShopImageParser = new ShopImage.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mHexColorParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public ShopPostCta parse(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException {
            // Log time spent to parse
            ServiceTypesProxy svc = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed whether parsing returns or throws.
            Object token = svc.beginTrace("ShopPostCta:ParseTree");
            try {
                return parseInternal(objectNode);
            } finally {
                svc.endTrace(token);
            }
        } // End parse(JsonNode)

        @Nonnull
        @Override
        public ShopPostCta parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            // Log time spent to parse
            ServiceTypesProxy svc = ServiceTypesProxy.getInstance();
            // As in parse(JsonNode), the trace is closed in finally on both success and failure.
            Object token = svc.beginTrace("ShopPostCta:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                svc.endTrace(token);
            }
        } // End parse(JsonParser)

        @Nonnull
        private ShopPostCta parseInternal(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException {
            // Make sure the object node is actually an object node
            JsonParsingUtils.throwIfNotObject(objectNode, "ShopPostCta");

            // Create an instance of the builder
            final Builder builder = new Builder();

            // Iterate the fields in this object node
            Iterator<String> itr = objectNode.fieldNames();
            // Field names of an object node are unique, so each field is visited once, in any
            // order, and names not matched below are ignored. A value that throws
            // JsonContractException is logged and its builder field stays null. Since every field
            // here is required, one bad field still leaves this object unbuildable.
            while (itr.hasNext()) {
                // Get the field name
                final String fieldName = itr.next();

                // Get the node associated with the field name
                final JsonNode fieldValueNode = objectNode.get(fieldName);

                // Placing in a try block because we will try to continue parsing upon JsonContractException
                try {
                    // Based on the field name, narrow the value and then set the builder property
                    switch (fieldName) {
                        case "icon":
                            // An explicit JSON null is stored as null, just like a missing field,
                            // so "icon": null fails the required check after the loop.
                            builder.icon = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        case "title":
                            builder.title = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        case "image":
                            builder.image = fieldValueNode.isNull() ?
                                null : mShopImageParser.parse(fieldValueNode);
                            break;
                        case "text":
                            builder.text = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        case "iconColor":
                            builder.iconColor = fieldValueNode.isNull() ?
                                null : mHexColorParser.parse(fieldValueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jpe) {
                    // Log error and continue to try parsing the next field
                    ServiceTypesProxy.getInstance().exception(jpe, fieldName
                        + " failed to parse when parsing ShopPostCta so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Make sure that non-optional fields are in the object node before we attempt to build.
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.iconColor, this, "iconColor");

            return builder.build();
        } // End parseInternal(JsonNode)

        @Nonnull
        private ShopPostCta parseInternal(@Nonnull final JsonParser jsonParser)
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
                    // sub-parsers below see the value itself rather than the name.
                    jsonParser.nextToken();

                    // Placing in a try block because we will try to continue parsing upon
                    // JsonContractException
                    JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        // Based on the field name, narrow the value and then set the builder
                        // property
                        switch (fieldName) {
                            case "icon":
                                // Duplicate keys are not rejected here. A later occurrence
                                // overwrites an earlier one, and a later null clears a value
                                // already set. If a later duplicate fails to parse, the earlier
                                // value is kept.
                                builder.icon = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "title":
                                builder.title = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "image":
                                // The nested image parser gets the stream on the value's first
                                // token. A JsonContractException from it is logged, and image
                                // keeps any earlier value, which is null unless the key was
                                // repeated.
                                builder.image = currentToken == JsonToken.VALUE_NULL ? null : mShopImageParser.parse(jsonParser);
                                break;

                            case "text":
                                builder.text = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "iconColor":
                                builder.iconColor = currentToken == JsonToken.VALUE_NULL ? null : mHexColorParser.parse(jsonParser);
                                break;

                            default:
                                // skipChildren passes over the whole nested object or array of an
                                // unknown field, so the next nextToken lands on the following
                                // field name. For a scalar value it does nothing, because the
                                // value is already a single token.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jpe) {
                        jsonParser.skipChildren();
                        // Log error and continue to try parsing the next field
                        ServiceTypesProxy.getInstance().exception(jpe, fieldName
                            + " failed to parse when parsing ShopPostCta so we may drop this " +
                            "from the response (if field was required). Will try to continue " +
                            "parsing."
                        );
                    }
                }
            }

            // Make sure that non-optional fields are in the object node before we attempt to build.
            JsonParsingUtils.checkNotNull(builder.icon, this, "icon");
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.iconColor, this, "iconColor");

            return builder.build();
        } // End parseInternal(JsonParser)

    } // End nested class Parser

} // End class ShopPostCta
