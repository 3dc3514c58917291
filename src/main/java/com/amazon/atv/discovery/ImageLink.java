/*
 * Holds an immutable image link item read from JSON. It adds text, alternate text, a gradient
 * flag, an optional size, an optional background image and a required image string to the fields
 * handled by LinkItem. The nested Parser turns either a Jackson tree node or a streaming
 * JsonParser into a Builder, key by key, then calls build, which hands the Builder to the
 * constructor. Both parse paths share the same per-field rules: a failed field is reported and
 * skipped rather than aborting the object, and the required fields are checked only after every
 * key has been read. Sub-parsers for nested types are built once per Parser and reused on every
 * call.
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

public class ImageLink extends LinkItem {

    /**
     * A key that is missing, or given as JSON null, becomes Optional.absent() through the
     * constructor's fromNullable call; alternateText, imageSize and backgroundImage follow the
     * same rule.
     */
    public final Optional<String> text;
    public final Optional<String> alternateText;
    /**
     * This is a plain boolean, so a missing or rejected value reads as false, the Builder's
     * default.
     */
    public final boolean gradientRequired;
    public final Optional<ImageSize> imageSize;
    public final Optional<Image> backgroundImage;
    /**
     * This is the only field declared here that may not be absent; the constructor throws
     * NullPointerException when the builder's value is null.
     */
    public final String image;

    /**
     * LinkItem first takes its own fields from the same builder, then the nullable builder values
     * are wrapped in Optional and a null image is rejected. The Builder fields are read once here,
     * so reassigning them afterwards does not change this object.
     */
    protected ImageLink(Builder builder) {
        super(builder);
        this.text = Optional.fromNullable(builder.text);
        this.alternateText = Optional.fromNullable(builder.alternateText);
        this.gradientRequired = builder.gradientRequired;
        this.imageSize = Optional.fromNullable(builder.imageSize);
        this.backgroundImage = Optional.fromNullable(builder.backgroundImage);
        this.image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
    }

    /**
     * Two links are equal only when super.equals also agrees, so the same image fields with
     * different inherited fields compare unequal; absent Optionals compare equal to each other.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageLink)) {
            return false;
        }
        ImageLink rhs = (ImageLink) obj;
        return (super.equals(obj) &&
               Objects.equal(this.text, rhs.text) &&
               Objects.equal(this.alternateText, rhs.alternateText) &&
               Objects.equal(this.gradientRequired, rhs.gradientRequired) &&
               Objects.equal(this.imageSize, rhs.imageSize) &&
               Objects.equal(this.backgroundImage, rhs.backgroundImage) &&
               Objects.equal(this.image, rhs.image));
    }

    @Override
    public int hashCode() {
        // gradientRequired is boxed so it can join the varargs hash with the parent's hash;
        // objects that are equal under equals therefore produce equal hashes.
        return Objects.hashCode(super.hashCode(), this.text, this.alternateText, Boolean.valueOf(this.gradientRequired), this.imageSize, this.backgroundImage, this.image);
    }

    @Override
    public String toString() {
        // Only the fields declared in this class are printed; values set through LinkItem.Builder,
        // such as link or type, do not appear.
        return MoreObjects.toStringHelper(this)
            .add("text", this.text)
            .add("alternateText", this.alternateText)
            .add("gradientRequired", this.gradientRequired)
            .add("imageSize", this.imageSize)
            .add("backgroundImage", this.backgroundImage)
            .add("image", this.image)
            .toString();
    }

    /**
     * Reads an ImageLink from JSON in either tree or streaming form. Its fields hold only
     * sub-parsers and no per-call state, so one instance can be reused for many objects.
     */
    public static class Parser extends JacksonJsonParserBase<ImageLink> {

        private final NavigationalAction.Parser mNavigationalActionParser;
        private final EnumParser<ItemType> mItemTypeParser;
        private final MapParser<String, String> mStringMapParser;
        private final Analytics.Parser mAnalyticsParser;
        private final Image.Parser mImageParser;
        private final SimpleParsers.StringParser mStringParser;
        private final ImageSize.Parser mImageSizeParser;

        /**
         * One parser per nested type is created from the given mapper; the string parser and the
         * key and value parsers of the metadata map are all the same shared singleton.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mNavigationalActionParser = new NavigationalAction.Parser(mapper);
            this.mItemTypeParser = EnumParser.newParser(ItemType.class);
            this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            this.mAnalyticsParser = new Analytics.Parser(mapper);
            this.mImageParser = new Image.Parser(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageSizeParser = new ImageSize.Parser(mapper);
        }

        @Override

        @Nonnull
        public ImageLink parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes whether parsing returns or
            // throws.
            final Object traceObject = serviceTypesProxy.beginTrace("ImageLink:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Override

        @Nonnull
        public ImageLink parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Tracing works as in the tree path but under its own label, so the two input forms
            // can be told apart in traces.
            final Object traceObject = serviceTypesProxy.beginTrace("ImageLink:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        private final ImageLink parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ImageLink");

            // gradientRequired starts false, and any field whose key is absent from the JSON keeps
            // whatever value the Builder starts with.
            final Builder builder = new Builder();
            // Tree object keys are visited once each, so each case runs at most once per object;
            // keys that match no case fall to default and are ignored.
            for (Iterator<String> fieldNameIter = jsonNode.fieldNames(); fieldNameIter.hasNext(); ) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                // Failures are contained per field: a JsonContractException from any case,
                // including one thrown by a nested parser, is reported with the field name and the
                // loop continues. Other exceptions, such as IOException, still escape.
                try {
                    switch(fieldName){
                        case "analytics":
                            // For reference fields, JSON null is accepted and stored as null,
                            // which has the same effect as leaving the key out.
                            if (!fieldValue.isNull()) {
                                builder.analytics = mAnalyticsParser.parse(fieldValue);
                            } else {
                                builder.analytics = null;
                            }
                            break;

                        case "backgroundImage":
                            if (!fieldValue.isNull()) {
                                builder.backgroundImage = mImageParser.parse(fieldValue);
                            } else {
                                builder.backgroundImage = null;
                            }
                            break;

                        case "debugAttributes":
                            if (!fieldValue.isNull()) {
                                builder.debugAttributes = mStringParser.parse(fieldValue);
                            } else {
                                builder.debugAttributes = null;
                            }
                            break;

                        case "gradientRequired":
                            if (!fieldValue.isNull()) {
                                builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            } else {
                                // The primitive fields gradientRequired, selected and version
                                // reject JSON null. The exception is caught below and reported,
                                // and the builder keeps its earlier value. For example,
                                // {"gradientRequired": null} leaves gradientRequired false and
                                // parsing moves on to the next key.
                                throw new JsonContractException("primitive field gradientRequired can't be null");
                            }
                            break;

                        case "image":
                            if (!fieldValue.isNull()) {
                                // A null image is stored here without error but is rejected by the
                                // required-field check after the loop.
                                builder.image = mStringParser.parse(fieldValue);
                            } else {
                                builder.image = null;
                            }
                            break;

                        case "imageSize":
                            if (!fieldValue.isNull()) {
                                builder.imageSize = mImageSizeParser.parse(fieldValue);
                            } else {
                                builder.imageSize = null;
                            }
                            break;

                        case "link":
                            if (!fieldValue.isNull()) {
                                // link is a nested object read by its own parser; a
                                // JsonContractException from that parser is caught by the
                                // per-field handler like any other failure.
                                builder.link = mNavigationalActionParser.parse(fieldValue);
                            } else {
                                builder.link = null;
                            }
                            break;

                        case "metadata":
                            if (!fieldValue.isNull()) {
                                builder.metadata = mStringMapParser.parse(fieldValue);
                            } else {
                                builder.metadata = null;
                            }
                            break;

                        case "selected":
                            if (!fieldValue.isNull()) {
                                builder.selected = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            } else {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            break;

                        case "text":
                            if (!fieldValue.isNull()) {
                                builder.text = mStringParser.parse(fieldValue);
                            } else {
                                builder.text = null;
                            }
                            break;

                        case "alternateText":
                            if (!fieldValue.isNull()) {
                                builder.alternateText = mStringParser.parse(fieldValue);
                            } else {
                                builder.alternateText = null;
                            }
                            break;

                        case "type":
                            if (!fieldValue.isNull()) {
                                builder.type = mItemTypeParser.parse(fieldValue);
                            } else {
                                builder.type = null;
                            }
                            break;

                        case "version":
                            if (!fieldValue.isNull()) {
                                builder.version = SimpleParsers.parsePrimitiveInt(fieldValue);
                            } else {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            break;

                        default:
                          break;
                    }
                } catch (final JsonContractException e) {
                    // Report the failed field and carry on with the remaining fields.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ImageLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Check that non-null fields aren't null
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            // Together with the image check just above, these checks require image, link, type and
            // version after all keys are read. Running them here rather than per key means the key
            // order in the JSON does not matter, and a missing key is treated the same as a null
            // one.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");

            // build passes the Builder to the ImageLink constructor, which checks image again with
            // Preconditions and throws NullPointerException if it is still null.
            return builder.build();
        }

        @Nonnull
        private final ImageLink parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            JsonToken currentJsonToken;
            // The parser must already be positioned on this object's START_OBJECT token; callers
            // advance to it before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each step reads one token, and isInsideObject decides when the object's end has been
            // reached; any token that is not a field name is passed over.
            while(JsonValidator.isInsideObject(currentJsonToken = jsonParser.nextToken())) {
                if (currentJsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // The parser moves to the value's first token so that null can be tested and
                // nested parsers begin on their own value.
                jsonParser.nextToken();
                currentJsonToken = jsonParser.getCurrentToken();
                try {
                    // Unlike the tree path, a key repeated in the stream runs its case again, so
                    // the last occurrence wins.
                    switch(fieldName){
                        case "analytics":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.analytics = mAnalyticsParser.parse(jsonParser);
                            } else {
                                builder.analytics = null;
                            }
                            break;

                        case "backgroundImage":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.backgroundImage = mImageParser.parse(jsonParser);
                            } else {
                                builder.backgroundImage = null;
                            }
                            break;

                        case "debugAttributes":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.debugAttributes = mStringParser.parse(jsonParser);
                            } else {
                                builder.debugAttributes = null;
                            }
                            break;

                        case "gradientRequired":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            } else {
                                throw new JsonContractException("primitive field gradientRequired can't be null");
                            }
                            break;

                        case "image":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.image = mStringParser.parse(jsonParser);
                            } else {
                                builder.image = null;
                            }
                            break;

                        case "imageSize":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.imageSize = mImageSizeParser.parse(jsonParser);
                            } else {
                                builder.imageSize = null;
                            }
                            break;

                        case "link":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.link = mNavigationalActionParser.parse(jsonParser);
                            } else {
                                builder.link = null;
                            }
                            break;

                        case "metadata":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.metadata = mStringMapParser.parse(jsonParser);
                            } else {
                                builder.metadata = null;
                            }
                            break;

                        case "selected":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.selected = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            } else {
                                throw new JsonContractException("primitive field selected can't be null");
                            }
                            break;

                        case "text":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.text = mStringParser.parse(jsonParser);
                            } else {
                                builder.text = null;
                            }
                            break;

                        case "alternateText":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.alternateText = mStringParser.parse(jsonParser);
                            } else {
                                builder.alternateText = null;
                            }
                            break;

                        case "type":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.type = mItemTypeParser.parse(jsonParser);
                            } else {
                                builder.type = null;
                            }
                            break;

                        case "version":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            } else {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            break;

                        default:
                          // The whole value of an unknown key is skipped, including nested objects
                          // or arrays; without this, the loop would read the nested field names as
                          // if they belonged to this object.
                          jsonParser.skipChildren();
                          break;
                    }
                } catch (final JsonContractException e) {
                    // If the failed value is a container the parser still stands at the start of,
                    // skipChildren passes over the rest of it; on a scalar token it does nothing.
                    jsonParser.skipChildren();
                    // Report the failed field and carry on with the remaining fields.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ImageLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Check that non-null fields aren't null
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            // These are the same required-field checks as in the tree path, again run only after
            // the object's end has been reached.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");

            return builder.build();
        }
    }

    /**
     * A mutable holder that the parser fills field by field; it adds this class's fields to those
     * of LinkItem.Builder. The public fields are never checked here, and validation happens only
     * in the ImageLink constructor.
     */
    public static class Builder extends LinkItem.Builder {

        public String text;
        public String alternateText;
        /**
         * Defaults to false when never set.
         */
        public boolean gradientRequired;
        public ImageSize imageSize;
        public Image backgroundImage;
        public String image;

        public Builder() {}

        /**
         * Each call creates a new ImageLink from the current field values, so one Builder can
         * produce several instances.
         */
        public ImageLink build() {
            return new ImageLink(this);
        }

    }
}
