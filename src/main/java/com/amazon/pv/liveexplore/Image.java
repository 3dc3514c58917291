/*
 * Parses a JSON object whose four string fields are all optional into an immutable image value.
 * Parser has two entry points, one over a JsonNode tree and one over a streaming JsonParser. Each
 * is traced through ServiceTypesProxy and each fills a Builder. Values that fail to parse are
 * logged and left null. There are no required fields, so parsing succeeds for any JSON object,
 * including an empty one, unless an IOException or the initial object check fails. The constructor
 * turns each null builder field into an absent Guava Optional.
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

public class Image {
    /**
     * None of these fields is null; an unset value is Optional.absent().
     */
    public final Optional<String> icon;
    public final Optional<String> url;
    public final Optional<String> backgroundColor;
    public final Optional<String> fillColor;

    /**
     * Optional.fromNullable never throws, so build succeeds even on an empty Builder.
     */
    private Image(Builder builder) {
        this.icon = Optional.fromNullable(builder.icon);
        this.url = Optional.fromNullable(builder.url);
        this.backgroundColor = Optional.fromNullable(builder.backgroundColor);
        this.fillColor = Optional.fromNullable(builder.fillColor);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Image)) {
            return false;
        }

        final Image other = (Image) obj;
        // Compares the four Optionals, so two images with the same field absent are equal on that
        // field.
        return Objects.equal(icon, other.icon) && Objects.equal(url, other.url) && Objects.equal(backgroundColor, other.backgroundColor) && Objects.equal(fillColor, other.fillColor);
    }

    @Override
    public int hashCode() {
        // Hashes the same four Optionals that equals compares.
        return Objects.hashCode(icon, url, backgroundColor, fillColor);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("icon", icon)
                .add("url", url)
                .add("backgroundColor", backgroundColor)
                .add("fillColor", fillColor)
                .toString();
    }

    /**
     * Each field may stay null, which becomes an absent Optional in the built image.
     */
    public static class Builder {
        public String icon;
        public String url;
        public String backgroundColor;
        public String fillColor;

        public Image build() {
            return new Image(this);
        }
    }

    /**
     * Takes a JSON stream and parses it to produce {@link Image}
     */
    public static class Parser extends JacksonJsonParserBase<Image> {
        /**
         * All three parser fields refer to the same StringParser singleton, so icon, url and both
         * color fields are read the same way.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mUrlParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mHexColorParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param jsonObjectMapper object that holds the JSON configuration for parsing JSON
         */
        public Parser(@Nonnull final ObjectMapper jsonObjectMapper) {
            super(jsonObjectMapper);
        }

        /**
         * Parse JSON from an instance of {@link JsonNode}
         */
        @Override
        @Nonnull
        public Image parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it on both normal return and exception.
            final Object __token = servicetypesProxy.beginTrace("Image:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                servicetypesProxy.endTrace(__token);
            }
        }

        /**
         * Parse JSON from an instance of {@link JsonParser}
         */
        @Override
        @Nonnull
        public Image parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            final Object __token = servicetypesProxy.beginTrace("Image:Parse");
            try {
                return parseInternal(parser);
            } finally {
                servicetypesProxy.endTrace(__token);
            }
        }

        /**
         * Parsing implementation for parsing JSON from an instance of {@link JsonNode}
         */
        @Nonnull
        private Image parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before the builder is created.
            JsonParsingUtils.throwIfNotObject(root, "Image");

            final Builder toReturn = new Builder();
            final Iterator<String> itr = root.fieldNames();
            while (itr.hasNext()) {
                final String fieldName = itr.next();
                final JsonNode node = root.get(fieldName);
                try {
                    // There is no default case, so keys other than the four listed are ignored.
                    switch (fieldName) {
                        case "icon":
                            // JSON null maps to null here and becomes Optional.absent() after
                            // build.
                            toReturn.icon = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "url":
                            toReturn.url = node.isNull() ? null : mUrlParser.parse(node);
                            break;
                        case "backgroundColor":
                            toReturn.backgroundColor = node.isNull() ? null : mHexColorParser.parse(node);
                            break;
                        case "fillColor":
                            toReturn.fillColor = node.isNull() ? null : mHexColorParser.parse(node);
                            break;
                    }
                } catch (JsonContractException e) {
                    // A field that fails to parse is logged and stays null. For example, an object
                    // with a bad url and a valid icon still yields an Image with icon present and
                    // url absent.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required checks run before build, so an empty object {} produces an Image with
            // all four fields absent.
            return toReturn.build();
        }

        /**
         * Parsing implementation for parsing JSON from an instance of {@link JsonParser}
         */
        @Nonnull
        private Image parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder toReturn = new Builder();

            // Requires the parser to be positioned on START_OBJECT when this method is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each iteration handles one key, and tokens that are not field names are skipped
            // until the object closes.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                token = parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
                try {
                    switch (fieldName) {
                        case "icon":
                            toReturn.icon = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "url":
                            toReturn.url = token == JsonToken.VALUE_NULL ? null : mUrlParser.parse(parser);
                            break;
                        case "backgroundColor":
                            toReturn.backgroundColor = token == JsonToken.VALUE_NULL ? null : mHexColorParser.parse(parser);
                            break;
                        case "fillColor":
                            toReturn.fillColor = token == JsonToken.VALUE_NULL ? null : mHexColorParser.parse(parser);
                            break;
                        default:
                            // skipChildren consumes a nested object or array under an unknown key.
                            // It does nothing for a scalar value.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught here. IOException and
                    // JsonParseException still escape to the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Because all fields are optional, the stream result depends only on which keys parsed
            // successfully, with the last successful value winning for a repeated key.
            return toReturn.build();
        }
    }
}
