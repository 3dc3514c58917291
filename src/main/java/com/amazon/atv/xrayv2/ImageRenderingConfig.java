/*
 * Describes how an image is drawn (border radius, transparency, aspect ratio and fit, placeholder,
 * overlay text, attribution and alignment) and reads that description from JSON. A mutable Builder
 * collects values, and build() copies them into an instance with final fields, turning each null
 * into an absent Optional. The nested Parser fills a Builder either from a JsonNode tree or by
 * streaming tokens from a JsonParser, and wraps each entry point in a trace begin/end pair. Every
 * field is optional, so a parse yields an instance even when fields are missing or fail to parse.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import javax.annotation.Nullable;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

/** Config for supported image rendering formats. */
public class ImageRenderingConfig {
    /**
     * Absent both when the JSON omitted the field and when it gave an explicit null; the two cases
     * are not told apart.
     */
    public final Optional<ImageBorderRadius> borderRadius;

    /**
     * Plain boolean, so an omitted transparency reads as false rather than absent, and both
     * parsers refuse a JSON null for it.
     */
    public final boolean transparency;

    public final Optional<ImageAspectRatio> aspectRatio;

    public final Optional<ImageAspectFit> aspectFit;

    public final Optional<String> placeholderItem;

    public final Optional<String> overlayText;

    public final Optional<ImageAttribution> attribution;

    public final Optional<ImageAlignment> alignment;

    /**
     * Takes the builder's values at this moment, so later assignments to the builder do not reach
     * this instance.
     */
    private ImageRenderingConfig(@Nonnull final Builder builder) {
        borderRadius = Optional.fromNullable(builder.borderRadius);
        transparency = builder.transparency;
        aspectRatio = Optional.fromNullable(builder.aspectRatio);
        aspectFit = Optional.fromNullable(builder.aspectFit);
        placeholderItem = Optional.fromNullable(builder.placeholderItem);
        overlayText = Optional.fromNullable(builder.overlayText);
        attribution = Optional.fromNullable(builder.attribution);
        alignment = Optional.fromNullable(builder.alignment);
    }

    @Override
    public boolean equals(@Nullable final Object obj)
    {
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so no separate null check is needed, and it also admits
        // subclasses.
        if (!(obj instanceof ImageRenderingConfig)) {
            return false;
        }
        final ImageRenderingConfig that = (ImageRenderingConfig) obj;
        // Optional equality compares the wrapped values, so two absent fields count as equal and
        // two present ones must hold equal values.
        return Objects.equal(this.borderRadius, that.borderRadius) &&
            Objects.equal(this.transparency, that.transparency) &&
            Objects.equal(this.aspectRatio, that.aspectRatio) &&
            Objects.equal(this.aspectFit, that.aspectFit) &&
            Objects.equal(this.placeholderItem, that.placeholderItem) &&
            Objects.equal(this.overlayText, that.overlayText) &&
            Objects.equal(this.attribution, that.attribution) &&
            Objects.equal(this.alignment, that.alignment);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same eight fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.borderRadius, this.transparency, this.aspectRatio, this.aspectFit, this.placeholderItem, this.overlayText, this.attribution, this.alignment);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("borderRadius", this.borderRadius)
                .add("transparency", this.transparency)
                .add("aspectRatio", this.aspectRatio)
                .add("aspectFit", this.aspectFit)
                .add("placeholderItem", this.placeholderItem)
                .add("overlayText", this.overlayText)
                .add("attribution", this.attribution)
                .add("alignment", this.alignment)
                .toString();
    }

    /**
     * Public mutable fields that the parsers assign directly; build() can be called more than
     * once, and each call captures the fields as they stand.
     */
    public static class Builder {
        public ImageBorderRadius borderRadius;

        public boolean transparency;

        public ImageAspectRatio aspectRatio;

        public ImageAspectFit aspectFit;

        public String placeholderItem;

        public String overlayText;

        public ImageAttribution attribution;

        public ImageAlignment alignment;

        @Nonnull public ImageRenderingConfig build() {
            return new ImageRenderingConfig(this);
        }
    }

    /** Parser for {@link ImageRenderingConfig}. */
    public static class Parser extends JacksonJsonParserBase<ImageRenderingConfig> {
        /**
         * Each enum parser is created once per Parser and reused for every field and every parse
         * call.
         */
        private final EnumParser<ImageAlignment> mImageAlignmentParser = EnumParser.newParser(ImageAlignment.class);
        private final EnumParser<ImageAttribution> mImageAttributionParser = EnumParser.newParser(ImageAttribution.class);
        private final EnumParser<ImageAspectRatio> mImageAspectRatioParser = EnumParser.newParser(ImageAspectRatio.class);
        private final EnumParser<ImageBorderRadius> mImageBorderRadiusParser = EnumParser.newParser(ImageBorderRadius.class);
        private final EnumParser<ImageAspectFit> mImageAspectFitParser = EnumParser.newParser(ImageAspectFit.class);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }
        
        @Override
        @Nonnull
        public ImageRenderingConfig parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace is ended in finally, so it is closed whether parsing returns or throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("ImageRenderingConfig:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(token);
                
            }
        }

        @Override
        @Nonnull
        public ImageRenderingConfig parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace name differs from the tree path's, so the two entry points can be told
            // apart.
            final Object token = serviceTypesProxy.beginTrace("ImageRenderingConfig:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
                
            }
        }
        
        @Nonnull
        private ImageRenderingConfig parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read; this happens outside the
            // per-field catch, so the exception reaches the caller.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ImageRenderingConfig");
            final ImageRenderingConfig.Builder builder = new ImageRenderingConfig.Builder();
            final Iterator<String> fields = jsonNode.fieldNames();

            // Fields are visited in the node's iteration order; names not in the switch are
            // ignored, and no skipping is needed because the tree is already built.
            while(fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "borderRadius":
                            // An explicit JSON null stores null, which build() turns into an
                            // absent Optional, the same result as omitting the field.
                            builder.borderRadius = fieldNode.isNull() ? null : mImageBorderRadiusParser.parse(fieldNode);
                            break;
                        case "transparency":
                            // A primitive cannot hold null, so this throws; the catch below
                            // reports it and the field keeps its current value. Example:
                            // {"transparency": null, "overlayText": "Hi"} still yields overlayText
                            // "Hi" with transparency false.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field transparency can't be null");
                            }
                            builder.transparency = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        case "aspectRatio":
                            builder.aspectRatio = fieldNode.isNull() ? null : mImageAspectRatioParser.parse(fieldNode);
                            break;
                        case "aspectFit":
                            builder.aspectFit = fieldNode.isNull() ? null : mImageAspectFitParser.parse(fieldNode);
                            break;
                        case "placeholderItem":
                            builder.placeholderItem = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "overlayText":
                            builder.overlayText = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "attribution":
                            builder.attribution = fieldNode.isNull() ? null : mImageAttributionParser.parse(fieldNode);
                            break;
                        case "alignment":
                            builder.alignment = fieldNode.isNull() ? null : mImageAlignmentParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing ImageRenderingConfig so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            

            // No required-field checks follow, so the result may have every field absent.
            return builder.build();
        }

        @Nonnull
        private ImageRenderingConfig parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ImageRenderingConfig.Builder builder = new ImageRenderingConfig.Builder();
            // The parser must already sit on the object's START_OBJECT token; the loop below
            // begins by advancing past it.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass reads one token; tokens other than field names are passed over, and the
            // loop ends once isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so the null test and the sub-parsers see
                // the value token.
                parser.nextToken();

                final JsonToken fieldValue = parser.getCurrentToken();
                
                try {
                    // Each case simply assigns the builder field, so a repeated field name
                    // overwrites the earlier value.
                    switch(fieldName) {
                        case "borderRadius":
                            builder.borderRadius = (fieldValue == VALUE_NULL) ? null : mImageBorderRadiusParser.parse(parser);
                            break;
                        case "transparency":
                            // A null value token is left in place; the next nextToken in the loop
                            // moves past it to the following field.
                            if (fieldValue == VALUE_NULL) {
                                throw new JsonContractException("primitive field transparency can't be null");
                            }
                            builder.transparency = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        case "aspectRatio":
                            builder.aspectRatio = (fieldValue == VALUE_NULL) ? null : mImageAspectRatioParser.parse(parser);
                            break;
                        case "aspectFit":
                            builder.aspectFit = (fieldValue == VALUE_NULL) ? null : mImageAspectFitParser.parse(parser);
                            break;
                        case "placeholderItem":
                            builder.placeholderItem = (fieldValue == VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "overlayText":
                            builder.overlayText = (fieldValue == VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "attribution":
                            builder.attribution = (fieldValue == VALUE_NULL) ? null : mImageAttributionParser.parse(parser);
                            break;
                        case "alignment":
                            builder.alignment = (fieldValue == VALUE_NULL) ? null : mImageAlignmentParser.parse(parser);
                            break;
                        default:
                            // An unknown field's value is skipped with skipChildren, so a nested
                            // object or array is consumed whole and its inner FIELD_NAME tokens
                            // are not matched against this switch. For a scalar value it does
                            // nothing, and the loop's next nextToken moves on.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing ImageRenderingConfig so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        
    }
}
