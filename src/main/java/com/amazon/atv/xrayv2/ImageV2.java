/*
 * Holds an immutable image together with its required rendering configuration, a version number
 * and an optional image format, and reads it from JSON. Parser offers a tree entry point that
 * takes a JsonNode and a streaming one that takes a JsonParser. Each runs inside a
 * ServiceTypesProxy trace, fills a Builder field by field, and reports a per-field contract error
 * before continuing with the next field. Once the loop ends, only renderData and image are
 * checked. build then passes the Builder to the private constructor, which rejects a null
 * renderData or image and wraps type in an Optional.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An image together with its rendering configuration.
 */
public class ImageV2 {

    /**
     * Builder instance to construct {@link ImageV2}.
     */
    public static class Builder {

    /**
     * render component configuration
     * This field is required.
     */
    public RenderingComponentConfig renderData;

    /**
     * Version number.
     */
    public int version;

    /**
     * The image.
     * This field is required.
     */
    public Image image;

    /**
     * Format of the image.
     */
    public ImageFormat type;

        /**
         * If version is never set the result holds 0, the int default. A null type becomes
         * Optional.absent().
         */
        public ImageV2 build() {
            return new ImageV2(this);
        }
    }

    /**
     * renderData and image are never null after construction, because the constructor checks both.
     */
    public final RenderingComponentConfig renderData;
    public final int version;
    public final Image image;
    public final Optional<ImageFormat> type;

    /**
     * renderData is checked before image, so if both are null the NullPointerException message
     * names renderData.
     */
    private ImageV2(final Builder builder) {

        renderData = Preconditions.checkNotNull(builder.renderData, "Unexpected null field: renderData");
        version = builder.version;
        image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        type = Optional.fromNullable(builder.type);
    }

    /**
     * Compares all four fields, autoboxing version for Objects.equal. Two separate instances with
     * the same renderData, version, image and type are therefore equal.
     */
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ImageV2)) {
            return false;
        }

        final ImageV2 that = (ImageV2) other;
        return
            Objects.equal(this.renderData, that.renderData) &&
            Objects.equal(this.version, that.version) &&
            Objects.equal(this.image, that.image) &&
            Objects.equal(this.type, that.type);
    }

    /**
     * Hashes the same four fields that equals compares, which keeps hashCode consistent with
     * equals.
     */
    public int hashCode() {
        return Objects.hashCode(
            this.renderData,
            this.version,
            this.image,
            this.type);
    }

    /**
     * type prints in Optional's form, for example Optional.absent() when no format was given.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("renderData", renderData)
            .add("version", version)
            .add("image", image)
            .add("type", type)
            .toString();
    }

    /**
     * The Image and RenderingComponentConfig sub-parsers are built once from the given
     * ObjectMapper and reused on every call to parse.
     */
    public static class Parser extends JacksonJsonParserBase<ImageV2> {
        /**
         * Turns the JSON type string into an ImageFormat.
         */
        private final EnumParser<ImageFormat> mImageFormatParser = EnumParser.newParser(ImageFormat.class);

        private final Image.Parser mImageParser;

        private final RenderingComponentConfig.Parser mRenderingComponentConfigParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mImageParser = new Image.Parser(objectMapper);
            mRenderingComponentConfigParser = new RenderingComponentConfig.Parser(objectMapper);
        }

        /**
         * Tree entry point. endTrace sits in finally, so the trace closes both on success and when
         * parsing throws.
         */
        @Override
        @Nonnull
        public ImageV2 parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object marker = serviceTypesProxy.beginTrace("ImageV2:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(marker);
            }
        }

        /**
         * Streaming entry point. It handles the trace the same way as the tree variant but under
         * its own trace name.
         */
        @Override
        @Nonnull
        public ImageV2 parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object marker = serviceTypesProxy.beginTrace("ImageV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(marker);
            }
        }

        @Nonnull
        private ImageV2 parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "ImageV2");

            final Builder builder =
                new Builder();

            // Visits every field of the object. Names that no case matches are ignored rather than
            // treated as errors.
            final Iterator<String> fieldNames = json.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = json.get(fieldName);
                try {
                    switch(fieldName) {
                        case "renderData":
                            // An explicit JSON null leaves renderData null, which the required
                            // check after the loop then catches.
                            builder.renderData = node.isNull() ? null : mRenderingComponentConfigParser.parse(node);
                            break;
                        case "version":
                            // A null version raises JsonContractException, which is caught below.
                            // The payload can still build, with version 0: for example {"version":
                            // null} alongside a valid renderData and image.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "image":
                            builder.image = node.isNull() ? null : mImageParser.parse(node);
                            break;
                        case "type":
                            builder.type = node.isNull() ? null : mImageFormatParser.parse(node);
                            break;
                        default:
                            break; //unknown attribute.
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught per field. It is reported with the
                    // field name and parsing continues, while an IOException propagates to the
                    // caller.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing ImageV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // version is not among the required checks, so a payload without it still builds with
            // version 0. The constructor checks renderData and image a second time.
            JsonParsingUtils.checkNotNull(builder.renderData, this, "renderData");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }

        @Nonnull
        private ImageV2 parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder =
                new Builder();

            // The parser must already be positioned on this object's START_OBJECT token before the
            // loop begins.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            // Advances token by token until isInsideObject reports the end of the object, passing
            // over any token that is not a field name.
            while(JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Steps from the field name onto its value, so valueToken is VALUE_NULL for an
                // explicit null.
                jp.nextToken();
                final JsonToken valueToken = jp.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "renderData":
                            builder.renderData = valueToken == JsonToken.VALUE_NULL ? null : mRenderingComponentConfigParser.parse(jp);
                            // A known field continues the loop directly and bypasses skipChildren,
                            // because the sub-parser has already been given the value. A repeated
                            // field name overwrites the earlier value.
                            continue;
                        case "version":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            continue;
                        case "image":
                            builder.image = valueToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp);
                            continue;
                        case "type":
                            builder.type = valueToken == JsonToken.VALUE_NULL ? null : mImageFormatParser.parse(jp);
                            continue;
                        default:
                            // An unknown field falls through to skipChildren, which moves past a
                            // nested object or array value, for example {"extra": [1, 2]}, so its
                            // tokens are not read as fields of this object.
                            break; //unknown attribute.
                    }

                     // Skip of unknown is needed otherwise the whole json object is ignored and
                     // it will fail the checking not null
                    jp.skipChildren();
                } catch (JsonContractException jce) {
                    // The failure is reported with the field name, and the loop continues with the
                    // next token.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing ImageV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Uses the same required checks as the tree path, so both entry points accept and
            // reject the same inputs.
            JsonParsingUtils.checkNotNull(builder.renderData, this, "renderData");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }
    }
}
