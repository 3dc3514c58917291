/*
 * Holds an immutable link item that pairs an image URL with text, plus an optional image size,
 * alternate text and background image, and reads it from JSON. JSON enters through one of two
 * Parser.parse methods: one takes an already parsed JsonNode tree and the other a streaming
 * JsonParser. Each wraps its work in a ServiceTypesProxy trace and fills a Builder field by field,
 * reading the inherited LinkItem fields (type, version, metadata, debugAttributes, analytics,
 * selected, link) in the same loop as this class's own. Required fields are checked once the loop
 * ends. build then hands the Builder to the private constructor, which null-checks image and text
 * again and wraps the optional fields.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A link item with an image and text.
 */
public class ImageTextLink extends  LinkItem  {

    /**
     * Builder instance to construct {@link ImageTextLink}.
     */
    public static class Builder extends LinkItem.Builder {

    /**
     * Graphical image URL. The dimensions are specified in imageSize.
     * This field is required.
     */
    public String image;

    /**
     * Sizes of {@code image}.
     */
    public ImageSize imageSize;

    /**
     * Alternate text for accessibility for the image.
     */
    public String alternateText;

    /**
     * Longer content that describes the link.
     * This field is required.
     */
    public String text;

    /**
     * Background image used for this view.
     */
    public Image backgroundImage;

    /**
     * Indicator as to whether or not a gradient is needed between backgroundImage and text.
     */
    public boolean gradientRequired;

        /**
         * Builder fields may be set in any order, but image and text must both be set before
         * build, because the constructor throws NullPointerException otherwise. If
         * gradientRequired is never assigned it stays false, the boolean default.
         */
        public ImageTextLink build() {
            return new ImageTextLink(this);
        }
    }

    /**
     * Never null once constructed, because the constructor rejects a null builder.image.
     */
    public final String image;
    /**
     * Each Optional field is Optional.absent() when the matching builder value was null, so
     * callers test isPresent instead of comparing with null.
     */
    @Nonnull
    public final Optional<ImageSize> imageSize;
    @Nonnull
    public final Optional<String> alternateText;
    @Nonnull
    public final Optional<Image> backgroundImage;
    /**
     * Never null once constructed, guaranteed the same way as image.
     */
    public final String text;
    public final boolean gradientRequired;

    /**
     * Runs the LinkItem constructor first, so the inherited fields come from the same builder.
     * Preconditions.checkNotNull throws NullPointerException carrying the given message. image is
     * checked before text, so if both are null the message names image.
     */
    private ImageTextLink(final Builder builder) {
        super(builder);

        image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        imageSize = Optional.fromNullable(builder.imageSize);
        alternateText = Optional.fromNullable(builder.alternateText);
        backgroundImage = Optional.fromNullable(builder.backgroundImage);
        text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        gradientRequired = builder.gradientRequired;
    }

    /**
     * Two instances are equal only when their LinkItem part (super.equals) and all six fields
     * declared here match. gradientRequired is autoboxed to pass through Objects.equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ImageTextLink)) {
            return false;
        }

        final ImageTextLink that = (ImageTextLink) other;
        return super.equals(other) &&
            Objects.equal(this.image, that.image) &&
            Objects.equal(this.imageSize, that.imageSize) &&
            Objects.equal(this.alternateText, that.alternateText) &&
            Objects.equal(this.backgroundImage, that.backgroundImage) &&
            Objects.equal(this.text, that.text) &&
            Objects.equal(this.gradientRequired, that.gradientRequired);
    }

    /**
     * Mixes super.hashCode() with the same six fields that equals compares, so instances that are
     * equal under equals also get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            this.image,
            this.imageSize,
            this.alternateText,
            this.backgroundImage,
            this.text,
            this.gradientRequired);
    }

    /**
     * Lists only the six fields declared in this class, so inherited fields such as type and link
     * do not appear in the output. Optional fields print in Optional's own form, for example
     * Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("image", image)
            .add("imageSize", imageSize)
            .add("alternateText", alternateText)
            .add("backgroundImage", backgroundImage)
            .add("text", text)
            .add("gradientRequired", gradientRequired)
            .toString();
    }

    /**
     * Its sub-parsers are built once in the constructor from the same ObjectMapper and then reused
     * on every call to parse.
     */
    public static class Parser extends JacksonJsonParserBase<ImageTextLink> {
        /**
         * Turns the JSON type string into an ItemType for the inherited type field.
         */
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);

        private final SimpleParsers.StringParser mStringParser;

        private final ImageSize.Parser mImageSizeParser;

        private final Image.Parser mImageParser;

        private final NavigationalAction.Parser mNavigationalActionParser;

        private final Analytics.Parser mAnalyticsParser;

        private final MapParser<String, String> mStringMapParser;
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mImageParser = new Image.Parser(objectMapper);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            // Reads metadata as a map whose keys and values are both parsed as strings.
            mStringMapParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            // One shared string parser serves debugAttributes, image, alternateText and text.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageSizeParser = new ImageSize.Parser(objectMapper);
            mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
        }

        /**
         * Tree entry point. endTrace runs in finally, so the trace marker is closed even when
         * parsing throws.
         */
        @Override
        @Nonnull
        public ImageTextLink parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object marker = serviceTypesProxy.beginTrace("ImageTextLink:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(marker);
            }
        }

        /**
         * Streaming entry point. It handles the trace the same way as the tree variant but under
         * its own trace name, so the two paths can be told apart.
         */
        @Override
        @Nonnull
        public ImageTextLink parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object marker = serviceTypesProxy.beginTrace("ImageTextLink:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(marker);
            }
        }

        @Nonnull
        private ImageTextLink parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "ImageTextLink");

            final Builder builder =
                new Builder();

            // Visits every field of the object. Names that no case matches fall to default and are
            // ignored, so extra fields do not fail the parse.
            final Iterator<String> fieldNames = json.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = json.get(fieldName);
                try {
                    switch(fieldName) {
                        case "type":
                            // For object-typed fields an explicit JSON null just leaves the
                            // builder field null. That only causes a failure later if the field is
                            // among the required checks.
                            builder.type = node.isNull() ? null : mItemTypeParser.parse(node);
                            break;
                        case "version":
                            // A primitive field cannot hold null, so an explicit null raises
                            // JsonContractException. It is caught below, and the field keeps its
                            // default: for example {"gradientRequired": null} leaves
                            // gradientRequired false.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(node);
                            break;
                        case "metadata":
                            builder.metadata = node.isNull() ? null : mStringMapParser.parse(node);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "analytics":
                            builder.analytics = node.isNull() ? null : mAnalyticsParser.parse(node);
                            break;
                        case "selected":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(node);
                            break;
                        case "link":
                            builder.link = node.isNull() ? null : mNavigationalActionParser.parse(node);
                            break;
                        case "image":
                            builder.image = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "imageSize":
                            builder.imageSize = node.isNull() ? null : mImageSizeParser.parse(node);
                            break;
                        case "alternateText":
                            builder.alternateText = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "text":
                            builder.text = node.isNull() ? null : mStringParser.parse(node);
                            break;
                        case "backgroundImage":
                            builder.backgroundImage = node.isNull() ? null : mImageParser.parse(node);
                            break;
                        case "gradientRequired":
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field gradientRequired can't be null");
                            }
                            builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(node);
                            break;
                        default:
                            break; //unknown attribute.
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught per field. It is reported together with
                    // the field name and the loop moves on to the next field, while an IOException
                    // still propagates out of the method.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing ImageTextLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked once, after every field has been read, because JSON
            // fields can arrive in any order. image and text are checked again by the constructor
            // inside build.
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();
        }

        @Nonnull
        private ImageTextLink parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder =
                new Builder();

            // The caller must leave the parser positioned on the object's START_OBJECT token,
            // since this check reads the current token before advancing.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            // Advances one token at a time until isInsideObject reports that the object has ended.
            // Any token that is not a field name is passed over.
            while(JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Moves from the field name onto its value, so valueToken is the value's first
                // token, which is VALUE_NULL for an explicit null.
                jp.nextToken();
                final JsonToken valueToken = jp.getCurrentToken();
                try {
                    // If a field name appears more than once, each occurrence is parsed in turn
                    // and the last one overwrites the earlier ones in the builder.
                    switch(fieldName) {
                        case "type":
                            builder.type = valueToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jp);
                            // A known field continues the loop directly and so bypasses the
                            // skipChildren call below, because its value has already been handed
                            // to the matching parser.
                            continue;
                        case "version":
                            // An explicit null for a primitive is handled as in the tree path: the
                            // exception is caught below and version keeps whatever value it
                            // already had.
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            continue;
                        case "metadata":
                            builder.metadata = valueToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
                            continue;
                        case "debugAttributes":
                            builder.debugAttributes = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "analytics":
                            builder.analytics = valueToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                            continue;
                        case "selected":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            builder.selected = SimpleParsers.parsePrimitiveBoolean(jp);
                            continue;
                        case "link":
                            builder.link = valueToken == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(jp);
                            continue;
                        case "image":
                            builder.image = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "imageSize":
                            builder.imageSize = valueToken == JsonToken.VALUE_NULL ? null : mImageSizeParser.parse(jp);
                            continue;
                        case "alternateText":
                            builder.alternateText = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "text":
                            builder.text = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            continue;
                        case "backgroundImage":
                            builder.backgroundImage = valueToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp);
                            continue;
                        case "gradientRequired":
                            if (valueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field gradientRequired can't be null");
                            }
                            builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(jp);
                            continue;
                        default:
                            // An unknown field falls through to skipChildren. For an object or
                            // array value this jumps to the closing token: for "extra": {"a": 1}
                            // it lands on the inner END_OBJECT. A scalar value is left in place,
                            // and the next nextToken moves past it.
                            break; //unknown attribute.
                    }

                     // Skip of unknown is needed otherwise the whole json object is ignored and
                     // it will fail the checking not null
                    jp.skipChildren();
                } catch (JsonContractException jce) {
                    // The per-field failure is reported the same way as in the tree path, and the
                    // loop carries on with the next token.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing ImageTextLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Uses the same required checks as the tree path, so both entry points reject the same
            // missing fields.
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();
        }
    }
}
