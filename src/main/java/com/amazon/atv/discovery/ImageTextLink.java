/*
 * Holds one link item that carries display text and an image reference on top of what LinkItem
 * supplies, and turns JSON objects into it. The nested Parser reads either a Jackson tree or a
 * token stream. Both paths fill the same public fields of a Builder, report any field that raises
 * JsonContractException and keep going, then run the required-field checks and call build. The
 * constructor takes the builder's values, wrapping the optional ones in Optional and rejecting a
 * null text or image, so a Builder must have those set before build is called.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every field declared here is final and is set only from a Builder inside the constructor.
 */
public class ImageTextLink extends LinkItem
{
    /**
     * Required; the constructor throws NullPointerException when the builder's text is null.
     */
    public final String text;

    /**
     * Absent when the JSON omitted alternateText or sent it as null.
     */
    public final Optional<String> alternateText;

    /**
     * A primitive, so it stays false when the JSON omits it or when its parse fails, for example
     * on an explicit null.
     */
    public final boolean gradientRequired;

    /**
     * Parsed with Image.Parser; absent when the field is missing, null or failed to parse.
     */
    public final Optional<Image> backgroundImage;

    public final Optional<ImageSize> imageSize;

    /**
     * Required like text; a plain string, unlike backgroundImage, which is a parsed Image object.
     */
    public final String image;

    /**
     * super(builder) runs first, so inherited fields are set from the same builder.
     * Preconditions.checkNotNull then makes text and image mandatory, throwing
     * NullPointerException with the given message, while fromNullable turns each remaining null
     * into Optional.absent().
     */
    private ImageTextLink(@Nonnull final Builder builder){
        super(builder);
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.alternateText = Optional.fromNullable(builder.alternateText);
        this.gradientRequired = builder.gradientRequired;
        this.backgroundImage = Optional.fromNullable(builder.backgroundImage);
        this.imageSize = Optional.fromNullable(builder.imageSize);
        this.image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
         if (!(obj instanceof ImageTextLink)) {
            return false;
        }
        final ImageTextLink that = (ImageTextLink) obj;
        // Inherited state is compared through super.equals before the local fields, so two links
        // that differ only in what LinkItem.equals compares are unequal. Optional fields compare
        // by presence and value, so an absent alternateText never equals Optional.of("Play").
        return super.equals(obj) &&
            Objects.equal(this.text, that.text) &&
            Objects.equal(this.alternateText, that.alternateText) &&
            Objects.equal(this.gradientRequired, that.gradientRequired) &&
            Objects.equal(this.backgroundImage, that.backgroundImage) &&
            Objects.equal(this.imageSize, that.imageSize) &&
            Objects.equal(this.image, that.image);
    }


    @Override
    public int hashCode() {
        // Folds super.hashCode() in with the local fields, matching equals, which also defers to
        // the superclass.
        return Objects.hashCode(super.hashCode(), text, alternateText, gradientRequired, backgroundImage, imageSize, image);
    }


    @Override
    public String toString() {
        // Only the fields declared in this class are listed; inherited values such as link or type
        // do not appear in the output.
        return MoreObjects.toStringHelper(this)
            .add("text", text)
            .add("alternateText", alternateText)
            .add("gradientRequired", gradientRequired)
            .add("backgroundImage", backgroundImage)
            .add("imageSize", imageSize)
            .add("image", image)
            .toString();
    }

    /**
     * Mutable holder that the parsers fill field by field. Inherited fields assigned below
     * (metadata, analytics, link, type, version, debugAttributes, selected) come from
     * LinkItem.Builder. Unset references stay null, and gradientRequired stays false.
     */
    public static class Builder extends LinkItem.Builder {
        public String text;

        public String alternateText;

        public boolean gradientRequired;

        public Image backgroundImage;

        public ImageSize imageSize;

        public String image;

        /**
         * Each call creates a new ImageTextLink from the builder's current values, so the builder
         * can be changed and built again. It throws NullPointerException if text or image is still
         * null.
         */
        public ImageTextLink build(){
            return new ImageTextLink(this);
        }

    }

    /**
     * Two entry points, one for an already-built JsonNode tree and one for a streaming JsonParser,
     * each wrapping a matching parseInternal in a trace.
     */
    public static class Parser extends JacksonJsonParserBase<ImageTextLink> {
        private final NavigationalAction.Parser mNavigationalActionParser;
        private final EnumParser<ItemType> mItemTypeParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final Image.Parser mImageParser;
        private final SimpleParsers.StringParser mStringParser;
        private final ImageSize.Parser mImageSizeParser;

        /**
         * Each nested parser is built once with the same ObjectMapper and reused for every object
         * this Parser reads. Metadata uses a map parser with string keys and string values, type
         * goes through an enum parser over ItemType, and the shared string singleton serves text,
         * alternateText, image and debugAttributes.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper){
            super(objectMapper);
            mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mImageParser = new Image.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageSizeParser = new ImageSize.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public ImageTextLink parse(@Nonnull final JsonNode json) throws IOException, JsonContractException{
            ServiceTypesProxy helper = ServiceTypesProxy.getInstance();
            Object token = null;

            // The token from beginTrace is passed back to endTrace in the finally block, so the
            // trace is closed whether parseInternal returns or throws.
            token = helper.beginTrace("ImageTextLink:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                helper.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public ImageTextLink parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {

            ServiceTypesProxy helper = ServiceTypesProxy.getInstance();
            Object token = null;

            // Same tracing as the tree path under a different label, so tree and stream parses can
            // be told apart.
            token = helper.beginTrace("ImageTextLink:Parse");
            try {
                return parseInternal(jp);
            } finally {
                helper.endTrace(token);
            }
        }

        @Nonnull
        private ImageTextLink parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException{
            // Rejects anything that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "ImageTextLink");
            Builder builder = new ImageTextLink.Builder();
            // Visits the object's fields in order. Names not listed in the switch match no case
            // and are ignored, which is enough here because the tree is already in memory.
            for (final Iterator<String> iter = json.fieldNames(); iter.hasNext();) {
                final String fieldName = iter.next();
                final JsonNode fieldJson = json.get(fieldName);
                try{
                    // Object-typed fields map JSON null to a null builder field. Version, selected
                    // and gradientRequired are primitives, so they throw JsonContractException on
                    // null, and the catch below reports that field alone.
                    switch(fieldName) {
                        case "metadata": {
                                builder.metadata = fieldJson.isNull() ? null : mStringMapParser.parse(fieldJson);
                                break;
                            }
                        case "analytics": {
                                builder.analytics = fieldJson.isNull() ? null : mAnalyticsParser.parse(fieldJson);
                                break;
                            }
                        case "link": {
                                builder.link = fieldJson.isNull() ? null : mNavigationalActionParser.parse(fieldJson);
                                break;
                            }
                        case "type": {
                                builder.type = fieldJson.isNull() ? null : mItemTypeParser.parse(fieldJson);
                                break;
                            }
                        case "version": {
                                if(fieldJson.isNull()){
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(fieldJson);
                                break;
                            }
                        case "debugAttributes": {
                                builder.debugAttributes = fieldJson.isNull() ? null : mStringParser.parse(fieldJson);
                                break;
                            }
                        case "selected": {
                                if(fieldJson.isNull()){
                                    throw new JsonContractException("primitive field selected can't be null");
                                }
                                builder.selected = SimpleParsers.parsePrimitiveBoolean(fieldJson);
                                break;
                            }
                        case "text": {
                                builder.text = fieldJson.isNull() ? null : mStringParser.parse(fieldJson);
                                break;
                            }
                        case "alternateText": {
                                builder.alternateText = fieldJson.isNull() ? null : mStringParser.parse(fieldJson);
                                break;
                            }
                        case "gradientRequired": {
                                if(fieldJson.isNull()){
                                    throw new JsonContractException("primitive field gradientRequired can't be null");
                                }
                                builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(fieldJson);
                                break;
                            }
                        case "backgroundImage": {
                                builder.backgroundImage = fieldJson.isNull() ? null : mImageParser.parse(fieldJson);
                                break;
                            }
                        case "imageSize": {
                                builder.imageSize = fieldJson.isNull() ? null : mImageSizeParser.parse(fieldJson);
                                break;
                            }
                        case "image": {
                                builder.image = fieldJson.isNull() ? null : mStringParser.parse(fieldJson);
                                break;
                            }
                    }
                }
                catch (JsonContractException e)
                {
                     // Only JsonContractException is caught, so one bad field is reported through
                     // ServiceTypesProxy and the loop moves on, leaving that builder field
                     // unchanged; an IOException still ends the whole parse. Example:
                     // "gradientRequired": null is reported, and the built link keeps
                     // gradientRequired false.
                     ServiceTypesProxy.getInstance()
                         .exception(e,fieldName + " failed to parse when parsing ImageTextLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks run only after every field has been read, so a field that was missing,
            // null or failed above reaches them still null. Text and image would otherwise reach
            // the constructor's own null checks.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }

        @Nonnull
        private ImageTextLink parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException{
            Builder builder = new ImageTextLink.Builder();
            // The caller must leave jp on this object's START_OBJECT token; checkEqual verifies
            // that before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each pass advances one token, and the loop stops once isInsideObject reports the end
            // of this object. After a value has been parsed, the next token is either the next
            // FIELD_NAME or the closing brace.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (JsonToken.FIELD_NAME == jp.getCurrentToken()) {
                    final String fieldName = jp.getCurrentName();
                    // Moves jp onto the value, so each sub-parser starts at the value's first
                    // token and the null test can inspect it without consuming anything.
                    JsonToken token = jp.nextToken();
                    try{switch(fieldName) {
                        case "metadata": {
                                builder.metadata = token == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
                                break;
                            }
                        case "analytics": {
                                builder.analytics = token == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                                break;
                            }
                        case "link": {
                                builder.link = token == JsonToken.VALUE_NULL ? null : mNavigationalActionParser.parse(jp);
                                break;
                            }
                        case "type": {
                                builder.type = token == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jp);
                                break;
                            }
                        case "version": {
                                // Throwing here leaves jp on the null token, so the next loop step
                                // moves straight on to the following field.
                                if(token == JsonToken.VALUE_NULL){
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(jp);
                                break;
                            }
                        case "debugAttributes": {
                                builder.debugAttributes = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                        case "selected": {
                                if(token == JsonToken.VALUE_NULL){
                                    throw new JsonContractException("primitive field selected can't be null");
                                }
                                builder.selected = SimpleParsers.parsePrimitiveBoolean(jp);
                                break;
                            }
                        case "text": {
                                builder.text = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                        case "alternateText": {
                                builder.alternateText = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                        case "gradientRequired": {
                                if(token == JsonToken.VALUE_NULL){
                                    throw new JsonContractException("primitive field gradientRequired can't be null");
                                }
                                builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(jp);
                                break;
                            }
                        case "backgroundImage": {
                                builder.backgroundImage = token == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp);
                                break;
                            }
                        case "imageSize": {
                                builder.imageSize = token == JsonToken.VALUE_NULL ? null : mImageSizeParser.parse(jp);
                                break;
                            }
                        case "image": {
                                builder.image = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                        // Unknown fields must be consumed in streaming mode. skipChildren jumps
                        // past a nested object or array; for a scalar it does nothing, because the
                        // loop's next nextToken already steps over it.
                        default: {
                                jp.skipChildren();
                            }
                    }

                    }
                    catch (JsonContractException e)
                    {
                        ServiceTypesProxy.getInstance()
                            .exception(e,fieldName + " failed to parse when parsing ImageTextLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }

                }
            }
            // Same required-field checks as the tree path, so both entry points reject the same
            // missing fields.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }
    }
}
