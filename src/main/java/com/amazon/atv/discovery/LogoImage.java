/*
 * Holds a logo image, its version string and its ImageSize as an immutable value, and reads one
 * from JSON. The nested Parser accepts a Jackson tree or a streaming JsonParser. Each path copies
 * the three known fields into a mutable Builder, using a shared string parser for version and
 * image and an ImageSize.Parser for imageSize. It then checks that all three are set and calls
 * build(). A field that fails to parse is logged and skipped so the others are still read, but
 * every field is required, so such a failure cannot produce a LogoImage.
 */
package com.amazon.atv.discovery;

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
 * Class to represent a LogoImage
 */
public class LogoImage {

    /** The version of the Logo Image */
    public final String version;

    /** The ImageSize of the Logo Image */
    public final ImageSize imageSize;

    /** The image location */
    public final String image;

    /**
     * Constructor to create LogoImage instance as built by {@link Builder}
     *
     * @param builder a populated Builder to read fields from
     */
    private LogoImage(@Nonnull final Builder builder) {
        // All three fields are required: a null makes Preconditions throw NullPointerException
        // naming the field, checked in the order version, imageSize, image.
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.imageSize = Preconditions.checkNotNull(builder.imageSize, "Unexpected null field: imageSize");
        this.image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
    }

    /**
     * Default equality
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LogoImage)) {
            return false;
        }

        final LogoImage that = (LogoImage)obj;

        // Compares all three fields null-tolerantly, the same fields hashCode combines, so equal
        // logos hash alike.
        return Objects.equal(this.version, that.version)
            && Objects.equal(this.imageSize, that.imageSize)
            && Objects.equal(this.image, that.image);
    }

    /**
     * Default hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(version, imageSize, image);
    }

    /**
     * Default toString
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", version)
            .add("imageSize", imageSize)
            .add("image", image)
            .toString();
    }

    /**
     * Builder class for all required and optional arguments contained in LogoImage
     */
     public static class Builder {

         /**
          * Public and mutable so the Parser can set each field as it reads it; any field still
          * null makes build() throw.
          */
         public String version;

         public ImageSize imageSize;

         public String image;

        /**
         * Empty constructor
         */
        public Builder() {
            // Empty constructor for Builder
        }

        /**
         * Builds a fully-formed and immutable instance of {@link LogoImage} based on the {@link Builder} state
         * @return fully-formed instance of {@link LogoImage} based on the {@link Builder} state
         */
        public LogoImage build() {
            // The LogoImage takes the Builder's values at this moment, so reusing the Builder
            // afterwards does not change it.
            return new LogoImage(this);
        }
    }

    /**
     * Parser for {@link LogoImage}
     */
    public static class Parser extends JacksonJsonParserBase<LogoImage> {

        /** Cached instance of {@link SimpleParsers.StringParser}. */
        private final SimpleParsers.StringParser mStringParser;

        /** Cached instance of {@link ImageSize.Parser}. */
        private final ImageSize.Parser mImageSizeParser;

        /**
         * Child parsers are created once here and reused for every logo this Parser reads.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageSizeParser = new ImageSize.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public LogoImage parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Ends the trace in finally so it is closed even when parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("LogoImage:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public LogoImage parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same trace wrapping as the tree overload, under its own name for the streaming path.
            final Object trace = proxy.beginTrace("LogoImage:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private LogoImage parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // A root that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "LogoImage");

            final LogoImage.Builder builder  = new LogoImage.Builder();

            // Loop over all field names
            for (Iterator<String> fieldIter = rootNode.fieldNames(); fieldIter.hasNext();) {
                // Unrecognised field names fall to default and are ignored, so extra fields in the
                // JSON are tolerated.
                final String currentFieldName = fieldIter.next();
                final JsonNode fieldValue = rootNode.get(currentFieldName);

                try {
                    switch(currentFieldName) {
                        case "version":
                            // A JSON null leaves the field null, just as if it were absent; the
                            // checks after the loop then catch it.
                            builder.version = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "imageSize":
                            builder.imageSize = fieldValue.isNull() ? null : mImageSizeParser.parse(fieldValue);
                            break;
                        case "image":
                            builder.image = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        default:
                          break;
                    }
                } catch (final JsonContractException e) {
                    // A failing field is logged and the loop moves on to the next one; for
                    // example, a malformed imageSize leaves builder.imageSize null, and the check
                    // below flags it.
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing LogoImage so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // continue
                }
            }

            // All three fields are checked only after every field has been read, so their order in
            // the JSON does not matter.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.imageSize, this, "imageSize");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");

            return builder.build();
        }

        @Nonnull
        private LogoImage parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The caller must pass a parser already positioned on the object's START_OBJECT token,
            // as the check below requires.
            final LogoImage.Builder builder  = new LogoImage.Builder();

            // Loop over all field names
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;

            // Each pass advances one token and continues while JsonValidator.isInsideObject
            // accepts it; only field-name tokens are handled.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String currentFieldName = parser.getCurrentName();
                // Steps onto the value so valueToken is its first token and the child parser
                // starts there.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch(currentFieldName) {
                        case "version":
                            // A null token stores null without calling a parser; otherwise the
                            // parser consumes the value from the stream.
                            builder.version = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "imageSize":
                            builder.imageSize = valueToken == JsonToken.VALUE_NULL ? null : mImageSizeParser.parse(parser);
                            break;
                        case "image":
                            builder.image = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                          // Skips an unknown field's value whole, so the inner tokens of an object
                          // or array are not mistaken for fields of this logo.
                          parser.skipChildren();
                          break;
                    }
                } catch (final JsonContractException e) {
                    // When the parser is still on the opening token of an object or array value,
                    // this skips to its end so the loop resumes at the next field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing LogoImage so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // continue
                }
            }

            // Same required-field checks as the tree path, run once the loop has left the object.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.imageSize, this, "imageSize");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");

            return builder.build();
        }
    }
}
