/*
 * Holds one point of an X-Ray graph, with a primitive double value plus an optional text map,
 * color string and image map, and reads it from JSON. The Parser fills a public-field Builder from
 * either a JsonNode tree or a streaming JsonParser, and build wraps each nullable reference in a
 * Guava Optional. No field is required: absent, null or unparseable fields are left unset, each
 * failure is logged, and the object is still built, with value defaulting to 0.0. Both parse entry
 * points run inside a trace that a finally block always ends.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Image;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class XRayGraphComponent {

    /**
     * Absent when the JSON omits textMap or sets it to null. The field itself is never null.
     */
    public final Optional<ImmutableMap<String, String>> textMap;

    public final Optional<String> color;

    public final Optional<ImmutableMap<String, Image>> imageMap;

    /**
     * A primitive, so it is 0.0 whenever the JSON leaves it out or it fails to parse.
     */
    public final double value;

    private XRayGraphComponent(final Builder builder) {
        // fromNullable turns each null builder field into an absent Optional, so callers test
        // isPresent instead of checking for null.
        this.textMap = Optional.fromNullable(builder.textMap);
        this.color = Optional.fromNullable(builder.color);
        this.imageMap = Optional.fromNullable(builder.imageMap);
        this.value = builder.value;
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof XRayGraphComponent)) {
            return false;
        }
        final XRayGraphComponent other = (XRayGraphComponent) o;
        // value is boxed to Double for Objects.equal, which then uses Double.equals. As a result,
        // NaN equals NaN here, while 0.0 and -0.0 are unequal.
        return Objects.equal(this.textMap, other.textMap) && Objects.equal(this.color, other.color) && Objects.equal(this.imageMap, other.imageMap) && Objects.equal(this.value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, with value boxed the same way, so
        // equal components hash alike.
        return Objects.hashCode(this.textMap, this.color, this.imageMap, this.value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("textMap", this.textMap).add("color", this.color).add("imageMap", this.imageMap).add("value", this.value).toString();
    }

    /**
     * Builder class of {@link XRayGraphComponent}.
     */
    public static class Builder {

        /**
         * Builder reference fields may stay null; the constructor wraps them rather than rejecting
         * them.
         */
        public ImmutableMap<String, String> textMap;

        public String color;

        public ImmutableMap<String, Image> imageMap;

        /**
         * Defaults to 0.0 when never assigned.
         */
        public double value;

        public XRayGraphComponent build() {
            return new XRayGraphComponent(this);
        }
    }

    /**
     * Parser class for {@link XRayGraphComponent}.
     */
    public static class Parser extends JacksonJsonParserBase<XRayGraphComponent> {

        private final MapParser<String, String> mTextMapParser;
        private final MapParser<String, Image> mImageMapParser;
        /**
         * Color is read with the plain StringParser, the same instance the map parsers use for
         * their keys.
         */
        private final SimpleParsers.StringParser mColorHexCodeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Both maps use string keys. Text values are strings, and image values go through an
            // Image.Parser built on the same ObjectMapper.
            this.mTextMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mImageMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new Image.Parser(objectMapper));
            this.mColorHexCodeParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public XRayGraphComponent parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it closes even when parsing throws.
            final Object trace = proxy.beginTrace("XRayGraphComponent:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public XRayGraphComponent parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("XRayGraphComponent:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private XRayGraphComponent parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A non-object root is rejected before any field is read. An empty object passes and
            // yields absent Optionals with value 0.0.
            JsonParsingUtils.throwIfNotObject(root, "XRayGraphComponent");
            final Builder builder = new Builder();
            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode node = root.get(fieldName);
                try {
                    // Unknown names match no case and are ignored; in this tree form nothing needs
                    // to be skipped.
                    switch (fieldName) {
                        case "color":
                            builder.color = node.isNull() ? null : this.mColorHexCodeParser.parse(node);
                            break;
                        case "imageMap":
                            builder.imageMap = node.isNull() ? null : this.mImageMapParser.parse(node);
                            break;
                        case "textMap":
                            builder.textMap = node.isNull() ? null : this.mTextMapParser.parse(node);
                            break;
                        case "value":
                            // value is a primitive, so a JSON null becomes a JsonContractException
                            // that the catch logs, and value stays 0.0. For example, a null value
                            // next to a valid color still yields a component with color present
                            // and value 0.0.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field value can't be null");
                            }
                            builder.value = SimpleParsers.parsePrimitiveDouble(node);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A failed field is reported and parsing moves on to the next one. The result
                    // is built from whichever fields succeeded, unless an IOException ends the
                    // parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRayGraphComponent"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns without any required-field check, because every field here is optional.
            return builder.build();
        }

        @Nonnull
        private XRayGraphComponent parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT. Each pass reads one token, stops once
            // it leaves the object, and passes over tokens other than field names.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value token, so the null test and the sub-parsers start at the
                // value itself.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "color":
                            builder.color = fieldToken == JsonToken.VALUE_NULL ? null : this.mColorHexCodeParser.parse(parser);
                            break;
                        case "imageMap":
                            builder.imageMap = fieldToken == JsonToken.VALUE_NULL ? null : this.mImageMapParser.parse(parser);
                            break;
                        case "textMap":
                            builder.textMap = fieldToken == JsonToken.VALUE_NULL ? null : this.mTextMapParser.parse(parser);
                            break;
                        case "value":
                            if (fieldToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field value can't be null");
                            }
                            builder.value = SimpleParsers.parsePrimitiveDouble(parser);
                            break;
                        default:
                            // skipChildren passes over an unknown field's nested object or array
                            // and does nothing on a scalar, keeping the next nextToken at a field
                            // boundary.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips any remaining nested content while the parser is still on the failed
                    // value's opening token, so the loop resumes at the next field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing XRayGraphComponent"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds without required-field checks, matching the tree overload.
            return builder.build();
        }
    }
}
