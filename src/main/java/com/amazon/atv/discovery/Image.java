/*
 * Holds one immutable image description: a required url, version and gradient flag as primitives,
 * and optional alternate text and size stored as Guava Optional. Builder is a mutable set of
 * public fields that only the private constructor validates; the constructor wraps nullable values
 * with Optional.fromNullable and rejects a null url. Parser fills a Builder from either a JsonNode
 * tree or a streaming JsonParser inside a ServiceTypesProxy trace. It reports a
 * JsonContractException on any single field and keeps going, and checks version and url only once
 * the whole object has been read.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Image {
    /**
     * Primitive, so an Image built without ever setting version carries the Builder default of 0.
     */
    public final int version;

    /**
     * Absent when the builder held null, including when the JSON value was null.
     */
    public final Optional<String> alternateText;

    /**
     * Never null, because the constructor rejects a null url.
     */
    public final String url;

    public final Optional<ImageSize> size;

    /**
     * False unless set; in JSON the value must be a non-null boolean.
     */
    public final boolean gradientRequired;

    /**
     * The only place values are validated. A null url makes Preconditions.checkNotNull throw
     * NullPointerException with the given message, so build() fails instead of producing an Image
     * without a url.
     */
    private Image(Builder builder) {
        this.version = builder.version;
        // null becomes Optional.absent(), and a string becomes Optional.of that string.
        this.alternateText = Optional.fromNullable(builder.alternateText);
        this.url = Preconditions.checkNotNull(builder.url, "Unexpected null field: url");
        this.size = Optional.fromNullable(builder.size);
        this.gradientRequired = builder.gradientRequired;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if(!(obj instanceof Image)) {
            return false;
        }
        Image o = (Image)obj;
        // Compares all five fields, with primitives boxed for Objects.equal. The Optionals compare
        // by content, so two absent values are equal, and Optional.of("a") equals
        // Optional.of("a").
        return Objects.equal(this.version, o.version) &&
                Objects.equal(this.alternateText, o.alternateText) &&
                Objects.equal(this.url, o.url) &&
                Objects.equal(this.size, o.size) &&
                Objects.equal(this.gradientRequired, o.gradientRequired);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal Images get equal hashes.
        return Objects.hashCode(
                this.version,
                this.alternateText,
                this.url,
                this.size,
                this.gradientRequired
        );
    }

    @Override
    public String toString() {
        // Optional fields print in their wrapped form, for example Optional.absent() for a missing
        // size.
        return MoreObjects.toStringHelper(this)
                .add("version", version)
                .add("alternateText", alternateText)
                .add("url", url)
                .add("size", size)
                .add("gradientRequired", gradientRequired)
                .toString();
    }

    /**
     * Plain public fields with no checks. A caller may set them in any order and call build() more
     * than once, and each call makes a new Image from the values current at that moment.
     */
    public static class Builder {
        public int version;

        public String alternateText;

        public String url;

        public ImageSize size;

        /**
         * Defaults to false, which is what an Image gets if the JSON omits gradientRequired or its
         * value fails to parse.
         */
        public boolean gradientRequired;


        public Image build(){
            return new Image(this);
        }
    }

    /**
     * Keeps only a StringParser and an ImageSize parser; each parse call starts from a new
     * Builder.
     */
    public static class Parser extends JacksonJsonParserBase<Image> {
        private final com.amazon.avod.util.json.SimpleParsers.StringParser mStringParser;
        private final ImageSize.Parser mImageSizeParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            mStringParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
            // Built once with the same ObjectMapper and reused for every size field.
            mImageSizeParser = new ImageSize.Parser(mapper);
        }

        @Override
        @Nonnull
        public Image parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // The trace for the tree path is closed in finally, whether parsing returns or throws.
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("Image:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public Image parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Streaming path under its own trace label; the finally block ends the trace on every
            // exit.
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("Image:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Nonnull
        private Image parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "Image");
            final com.amazon.atv.discovery.Image.Builder builder = new Image.Builder();
            // Visits only the names present; unlisted names match no case and are ignored.
            final Iterator<String> nodeIterator = node.fieldNames();
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "alternateText": {
                            final String alternateTextFieldValue;
                            // A JSON null stores null, which the constructor later turns into
                            // Optional.absent().
                            if (fieldValue.isNull()) {
                                alternateTextFieldValue = null;
                            } else {
                                alternateTextFieldValue = mStringParser.parse(fieldValue);
                            }
                            builder.alternateText = alternateTextFieldValue;
                            continue;
                        }
                        // A JSON null throws a JsonContractException that the catch below reports,
                        // and builder.gradientRequired keeps its value. For example,
                        // {"version":1,"url":"u","gradientRequired":null} still yields an Image
                        // with gradientRequired false.
                        case "gradientRequired": {
                            final boolean gradientRequiredFieldValue;
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field gradientRequired can't be null");
                            } else {
                                gradientRequiredFieldValue = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                            }
                            builder.gradientRequired = gradientRequiredFieldValue;
                            continue;
                        }
                        // Non-null values go to the ImageSize parser. If it throws a
                        // JsonContractException, size stays null and ends up absent.
                        case "size": {
                            final ImageSize sizeFieldValue;
                            if (fieldValue.isNull()) {
                                sizeFieldValue = null;
                            } else {
                                sizeFieldValue = mImageSizeParser.parse(fieldValue);
                            }
                            builder.size = sizeFieldValue;
                            continue;
                        }
                        // A JSON null is accepted here and stored as null. The url requirement is
                        // enforced only after the loop and in the constructor.
                        case "url": {
                            final String urlFieldValue;
                            if (fieldValue.isNull()) {
                                urlFieldValue = null;
                            } else {
                                urlFieldValue = mStringParser.parse(fieldValue);
                            }
                            builder.url = urlFieldValue;
                            continue;
                        }
                        // Null is refused because an int cannot hold it. The thrown exception is
                        // reported by the catch, and version keeps its earlier Builder value, 0 if
                        // it was never set.
                        case "version": {
                            final int versionFieldValue;
                            if (fieldValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                versionFieldValue = SimpleParsers.parsePrimitiveInt(fieldValue);
                            }
                            builder.version = versionFieldValue;
                            continue;
                        }
                    }
                } catch (JsonContractException propertyParseException) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(propertyParseException, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after all fields, so a url that was null, missing or failed to parse reaches
            // this check.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            // If url is still null when build() runs, the constructor throws NullPointerException.
            return builder.build();
        }

        @Nonnull
        private Image parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final com.amazon.atv.discovery.Image.Builder builder = new Image.Builder();
            // Requires the parser to be on the object's START_OBJECT token when called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per pass until isInsideObject rejects it. This ends at the
            // object's close only if each known value is consumed entirely by its parser.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken token = parser.getCurrentToken();
                // Tokens other than field names are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the name to the value's first token, which is where every nested
                // parser and the null checks below expect the parser to be.
                parser.nextToken();
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    // Known names end with continue and so never reach skipChildren. Other names
                    // fall through to it, which passes over an object or array value whole and
                    // leaves a scalar for the next nextToken. A repeated name is parsed again and
                    // the later value wins.
                    switch (fieldName) {
                        case "alternateText": {
                            final String alternateTextFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                alternateTextFieldValue = null;
                            } else {
                                alternateTextFieldValue = mStringParser.parse(parser);
                            }
                            builder.alternateText = alternateTextFieldValue;
                            continue;
                        }
                        case "gradientRequired": {
                            final boolean gradientRequiredFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                // Thrown while the parser is on the scalar null token, so after
                                // the catch reports it the loop moves straight on to the next
                                // field.
                                throw new JsonContractException("primitive field gradientRequired can't be null");
                            } else {
                                gradientRequiredFieldValue = SimpleParsers.parsePrimitiveBoolean(parser);
                            }
                            builder.gradientRequired = gradientRequiredFieldValue;
                            continue;
                        }
                        case "size": {
                            final ImageSize sizeFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                sizeFieldValue = null;
                            } else {
                                // The ImageSize parser starts on the value's first token and reads
                                // from the shared parser.
                                sizeFieldValue = mImageSizeParser.parse(parser);
                            }
                            builder.size = sizeFieldValue;
                            continue;
                        }
                        case "url": {
                            final String urlFieldValue;
                            // As in the tree path, null is stored here and is dealt with only by
                            // the checks after the loop.
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                urlFieldValue = null;
                            } else {
                                urlFieldValue = mStringParser.parse(parser);
                            }
                            builder.url = urlFieldValue;
                            continue;
                        }
                        case "version": {
                            final int versionFieldValue;
                            if (fieldValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                versionFieldValue = SimpleParsers.parsePrimitiveInt(parser);
                            }
                            builder.version = versionFieldValue;
                            continue;
                        }
                    }
                    // Unknown field: skip its value.
                    parser.skipChildren();
                } catch (JsonContractException propertyParseException) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(propertyParseException, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required-field checks happen once the object's end has been reached, matching the
            // tree path.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            return builder.build();
        }
    }
}
