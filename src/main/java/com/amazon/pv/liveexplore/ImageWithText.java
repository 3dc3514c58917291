/*
 * Holds an optional text string paired with a required Image, and builds it from JSON given either
 * as a Jackson tree or as a token stream. Both public parse methods wrap the work in a trace that
 * is opened and closed through ServiceTypesProxy. They then fill a mutable Builder one field at a
 * time. If a child parser throws JsonContractException, that field is reported and left unset, and
 * parsing continues; the required image is checked once all fields are read. Absent or JSON-null
 * text ends up as Optional.absent().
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ImageWithText {

    public final Optional<String> text;
    public final Image image;
    /**
     * A null builder.text becomes Optional.absent(). A null builder.image makes Preconditions
     * throw NullPointerException with the given message, so build() fails for any builder whose
     * image was never set.
     */
    private ImageWithText(@Nonnull final Builder builder) {
        text = Optional.fromNullable(builder.text);
        image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
    }

    /**
     * Fields are public and unvalidated until build(), and each call to build() creates a new
     * instance from the current field values.
     */
    public static class Builder {
        public String text;
        @Nonnull
        public Image image;

        public Builder() {
        }

        public ImageWithText build() {
            return new ImageWithText(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // The instanceof test also returns false for a null argument.
        if (!(obj instanceof ImageWithText)) {
            return false;
        }
        final ImageWithText rhs = (ImageWithText)obj;
        // Guava Optional compares by contents, so two instances that both have absent text and
        // equal images are equal.
        return Objects.equal(text, rhs.text) &&
               Objects.equal(image, rhs.image);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(text, image);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("text", text)
            .add("image", image)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<ImageWithText> {
        /**
         * Child parsers are created once per Parser; the Image parser shares this parser's
         * ObjectMapper.
         */
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(mapper);
        }

        @Nonnull
        public ImageWithText parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parseInternal returns or throws.
            final Object id = serviceTypesProxy.beginTrace("ImageWithText:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(id);
            }
        }

        @Nonnull
        public ImageWithText parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object id = serviceTypesProxy.beginTrace("ImageWithText:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(id);
            }
        }

        @Nonnull
        private ImageWithText parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The tree path rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "ImageWithText");
            final Builder builder = new Builder();

            // Names that match no case are ignored. ObjectNode field names are unique, so each
            // field is assigned at most once.
            for (final Iterator<String> names = root.fieldNames(); names.hasNext();) {
                final String name = names.next();
                final JsonNode value = root.get(name);

                try {
                    switch (name) {
                        case "text":
                            // A JSON null is stored as null, which the constructor turns into
                            // absent text.
                            builder.text = (value.isNull() ? null : mStringParser.parse(value));
                            break;
                        case "image":
                            builder.image = (value.isNull() ? null : mImageParser.parse(value));
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // The failed field stays null and the loop moves on. For image, the check
                    // after the loop then catches the missing value.
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing ImageWithText so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Rechecks the required image through JsonParsingUtils, naming this parser and the
            // field, before build(); keep this in step with the Preconditions check in the
            // constructor.
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }

        @Nonnull
        private ImageWithText parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on this value's START_OBJECT; the loop then
            // consumes tokens until isInsideObject rejects one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String name = jp.getCurrentName();

                // Advances to the value token so the null test and the child parser see the value,
                // not the field name.
                token = jp.nextToken();
                try {
                    switch (name) {
                        case "text":
                            builder.text = (token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp));
                            break;
                        case "image":
                            builder.image = (token == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp));
                            break;
                        default:
                            // Unknown field: skipChildren consumes a whole nested object or array
                            // so its inner names are not read as this object's fields; a scalar is
                            // left as is and the next nextToken passes it.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // When the parser still sits on the failed value's opening token, skipChildren
                    // discards the value so the loop resumes at the next field. A repeated key
                    // overwrites the earlier value, but a repeat that fails keeps the earlier one.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing ImageWithText so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            return builder.build();
        }
    }

}
