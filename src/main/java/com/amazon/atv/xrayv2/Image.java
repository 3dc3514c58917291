/*
 * Describes an image by a required url plus optional size, rendering config, accessibility map and
 * alternate text, and three primitive fields. It builds instances from JSON through a nested
 * Parser that works on either a Jackson tree or a token stream. Both paths fill a mutable Builder
 * field by field, report and skip a field whose value breaks its contract, then check url before
 * build(). The private constructor wraps each nullable reference in a Guava Optional and throws a
 * NullPointerException on a null url. The primitives are never null and fall back to Java defaults
 * when missing.
 */
package com.amazon.atv.xrayv2;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Image
{
    /**
     * Optional.absent() when the JSON had no size or had an explicit null.
     */
    public final Optional<ImageSize> size;

    /**
     * False when the field is missing or failed to parse, since the Builder's boolean starts
     * false.
     */
    public final boolean gradientRequired;

    /**
     * 0.0f when missing or failed to parse.
     */
    public final float aspectRatio;

    public final Optional<ImageRenderingConfig> renderingConfig;

    /**
     * Keys are strings and values are AccessibilityDetail entries, parsed by the MapParser in
     * Parser.
     */
    public final Optional<ImmutableMap<String,AccessibilityDetail>> accessibilityDetailMap;

    public final Optional<String> alternateText;

    @Nonnull
    public final String url;

    /**
     * 0 when missing or when a null or bad value was reported and skipped.
     */
    public final int version;

    /**
     * Builder.build() is the only caller. Each nullable reference becomes Optional.absent() when
     * null, and url must be set.
     */
    private Image(@Nonnull Builder builder) {
        this.size = Optional.fromNullable(builder.size);
        this.gradientRequired = builder.gradientRequired;
        this.aspectRatio = builder.aspectRatio;
        this.renderingConfig = Optional.fromNullable(builder.renderingConfig);
        this.accessibilityDetailMap = Optional.fromNullable(builder.accessibilityDetailMap);
        this.alternateText = Optional.fromNullable(builder.alternateText);
        this.url = Preconditions.checkNotNull(builder.url, "Unexpected null field: url");
        this.version = builder.version;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Image)) {
            return false;
        }

        final Image other = (Image) obj;

        return Objects.equal(this.size, other.size) &&
               Objects.equal(this.gradientRequired, other.gradientRequired) &&
               Objects.equal(this.aspectRatio, other.aspectRatio) &&
               Objects.equal(this.renderingConfig, other.renderingConfig) &&
               Objects.equal(this.accessibilityDetailMap, other.accessibilityDetailMap) &&
               Objects.equal(this.alternateText, other.alternateText) &&
               Objects.equal(this.url, other.url) &&
               Objects.equal(this.version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.size,
                this.gradientRequired,
                this.aspectRatio,
                this.renderingConfig,
                this.accessibilityDetailMap,
                this.alternateText,
                this.url,
                this.version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("size", this.size)
            .add("gradientRequired", this.gradientRequired)
            .add("aspectRatio", this.aspectRatio)
            .add("renderingConfig", this.renderingConfig)
            .add("accessibilityDetailMap", this.accessibilityDetailMap)
            .add("alternateText", this.alternateText)
            .add("url", this.url)
            .add("version", this.version)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<Image> {
        /**
         * Parses a JSON object into an ImmutableMap, reading keys with the string parser and
         * values with AccessibilityDetail.Parser.
         */
        @Nonnull private final MapParser<String,AccessibilityDetail> mAccessibilityDetailMapParser;
        @Nonnull private final ImageRenderingConfig.Parser mImageRenderingConfigParser;
        @Nonnull private final SimpleParsers.StringParser mStringParser;
        @Nonnull private final ImageSize.Parser mImageSizeParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new AccessibilityDetail.Parser(mapper));
            this.mImageRenderingConfigParser = new ImageRenderingConfig.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageSizeParser = new ImageSize.Parser(mapper);
        }

        @Override
        @Nonnull
        public Image parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block even if parsing throws.
            final Object token = stp.beginTrace("Image:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                stp.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public Image parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // Same trace pattern as the tree overload, with a separate label.
            final Object token = stp.beginTrace("Image:Parse");
            try {
                return parseInternal(jp);
            } finally {
                stp.endTrace(token);
            }
        }

        @Nonnull
        private Image parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Non-object input is rejected before a Builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Image");
            final Builder b = new Builder();
            Iterator<String> iter = jsonNode.fieldNames();
            while (iter.hasNext()) {
                String fieldName = iter.next();
                // Names outside the eight cases hit the default case and are ignored.
                final JsonNode value = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "size":
                            b.size = value.isNull() ? null : this.mImageSizeParser.parse(value); 
                            break;
                        case "gradientRequired":
                            // A primitive cannot hold null, so an explicit null is thrown as a
                            // contract failure. The catch below reports it and the field keeps its
                            // default. For example, {"url":"u","aspectRatio":null} builds with
                            // aspectRatio 0.0f, version 0, gradientRequired false and every
                            // Optional absent.
                            if (value.isNull()) throw new JsonContractException("primitive field gradientRequired can't be null");
                            b.gradientRequired = SimpleParsers.parsePrimitiveBoolean(value); 
                            break;
                        case "aspectRatio":
                            if (value.isNull()) throw new JsonContractException("primitive field aspectRatio can't be null");
                            b.aspectRatio = SimpleParsers.parsePrimitiveFloat(value); 
                            break;
                        case "renderingConfig":
                            b.renderingConfig = value.isNull() ? null : this.mImageRenderingConfigParser.parse(value); 
                            break;
                        case "accessibilityDetailMap":
                            // An explicit null leaves the map unset, and the constructor turns it
                            // into Optional.absent().
                            b.accessibilityDetailMap = value.isNull() ? null : this.mAccessibilityDetailMapParser.parse(value); 
                            break;
                        case "alternateText":
                            b.alternateText = value.isNull() ? null : this.mStringParser.parse(value); 
                            break;
                        case "url":
                            // An explicit null stores null, which the url check after the loop
                            // then catches.
                            b.url = value.isNull() ? null : this.mStringParser.parse(value); 
                            break;
                        case "version":
                            if (value.isNull()) throw new JsonContractException("primitive field version can't be null");
                            b.version = SimpleParsers.parsePrimitiveInt(value); 
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Swallowing the failure lets the remaining fields parse. The failed field
                    // keeps its earlier Builder value.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run after all fields, so field order does not matter. The int version
            // is boxed for this call.
            JsonParsingUtils.checkNotNull(b.url, this, "url");
            JsonParsingUtils.checkNotNull(b.version, this, "version");
            return b.build();
        }

        @Nonnull
        private Image parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder b = new Builder();
            // The caller must leave the parser on this object's START_OBJECT token. The loop stops
            // at its closing token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                JsonToken current = jp.getCurrentToken();
                if (current == JsonToken.FIELD_NAME) {
                    String fieldName = jp.getCurrentName();
                    // Every case below reads the value token, not the field name.
                    jp.nextToken(); // Move to field value
                    try {
                        switch (fieldName) {
                            case "size":
                                b.size = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : this.mImageSizeParser.parse(jp);
                                break;
                            case "gradientRequired":
                                // Same null rule as the tree path: reported, skipped, and the
                                // default kept.
                                if (jp.getCurrentToken() == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field gradientRequired can't be null");
                                b.gradientRequired = SimpleParsers.parsePrimitiveBoolean(jp);
                                break;
                            case "aspectRatio":
                                if (jp.getCurrentToken() == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field aspectRatio can't be null");
                                b.aspectRatio = SimpleParsers.parsePrimitiveFloat(jp);
                                break;
                            case "renderingConfig":
                                b.renderingConfig = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : this.mImageRenderingConfigParser.parse(jp);
                                break;
                            case "accessibilityDetailMap":
                                b.accessibilityDetailMap = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : this.mAccessibilityDetailMapParser.parse(jp);
                                break;
                            case "alternateText":
                                b.alternateText = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jp);
                                break;
                            case "url":
                                // Duplicate keys resolve to the last value read.
                                b.url = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jp);
                                break;
                            case "version":
                                if (jp.getCurrentToken() == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field version can't be null");
                                b.version = SimpleParsers.parsePrimitiveInt(jp);
                                break;
                            default:
                                // Steps over a nested object or array that is not handled, so the
                                // next nextToken reaches the next field name. On a scalar value it
                                // does nothing.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException jce) {
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // The same post-loop requirements as the tree path, so both inputs accept and reject
            // the same objects.
            JsonParsingUtils.checkNotNull(b.url, this, "url");
            JsonParsingUtils.checkNotNull(b.version, this, "version");
            return b.build();
        }
    }

    /**
     * A mutable holder with public fields. Reference fields start null and primitives start at
     * false, 0.0f and 0. Only url must be set before build().
     */
    public static class Builder {
        public ImageSize size;
        public boolean gradientRequired;
        public float aspectRatio;
        public ImageRenderingConfig renderingConfig;
        public ImmutableMap<String, AccessibilityDetail> accessibilityDetailMap;
        public String alternateText;
        public String url;
        public int version;

        public Image build() {
            return new Image(this);
        }
    }
}
