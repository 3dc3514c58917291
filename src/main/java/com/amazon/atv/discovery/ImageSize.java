/*
 * Holds an immutable size made of two integers, x and y, and a unit, all three required, read from
 * JSON. The nested Parser fills a Builder from either a Jackson tree node or a streaming
 * JsonParser and then builds; the private constructor throws NullPointerException if any of the
 * three is still null. A JsonContractException in one field is reported and parsing continues with
 * the next key, so a bad value surfaces as a missing field at the checks after the loop.
 */
package com.amazon.atv.discovery;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ImageSize {

    /**
     * x is a boxed Integer rather than an int, so a missing value can be held as null in the
     * Builder and caught by the constructor's check.
     */
    public final Integer x;
    public final Integer y;
    public final ImageSizeUnit unit;

    /**
     * The constructor is private, so instances come only through Builder.build. The fields are
     * checked in declaration order, so when both x and unit are null the message names x.
     */
    private ImageSize(Builder builder) {
        this.x = Preconditions.checkNotNull(builder.x, "Unexpected null field: x");
        this.y = Preconditions.checkNotNull(builder.y, "Unexpected null field: y");
        this.unit = Preconditions.checkNotNull(builder.unit, "Unexpected null field: unit");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageSize)) {
            return false;
        }
        ImageSize rhs = (ImageSize) obj;
        // Sizes compare by value, not identity: two are equal when x, y and unit all match, and
        // the Integers compare with equals, so two distinct Integer objects holding 10 count as
        // equal.
        return (Objects.equal(this.x, rhs.x) &&
               Objects.equal(this.y, rhs.y) &&
               Objects.equal(this.unit, rhs.unit));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal sizes give equal hashes.
        return Objects.hashCode(this.x, this.y, this.unit);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("x", this.x)
            .add("y", this.y)
            .add("unit", this.unit)
            .toString();
    }

    /**
     * Reads an ImageSize from JSON in tree or streaming form, using an integer parser for x and y
     * and an enum parser for unit.
     */
    public static class Parser extends JacksonJsonParserBase<ImageSize> {

        private final EnumParser<ImageSizeUnit> mImageSizeUnitParser;
        /**
         * One shared singleton integer parser serves both coordinates.
         */
        private final SimpleParsers.IntegerParser mNullableIntegerParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mImageSizeUnitParser = EnumParser.newParser(ImageSizeUnit.class);
            this.mNullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        }

        @Override

        @Nonnull
        public ImageSize parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parsing throws.
            final Object traceObject = serviceTypesProxy.beginTrace("ImageSize:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Override

        @Nonnull
        public ImageSize parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("ImageSize:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        private final ImageSize parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {

            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ImageSize");

            final Builder builder = new Builder();
            for (Iterator<String> fieldNameIter = jsonNode.fieldNames(); fieldNameIter.hasNext(); ) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                // A JsonContractException from any field, such as a value the enum parser cannot
                // map, is reported with the field name, and the loop moves on to the next key.
                try {
                    switch(fieldName){
                        case "x":
                            // JSON null is stored as null rather than thrown, so the missing value
                            // is caught only after the loop. For example, {"x":10,"y":null} reads
                            // x as 10, leaves y null, and then fails at the y check or in the
                            // constructor.
                            if (!fieldValue.isNull()) {
                                builder.x = mNullableIntegerParser.parse(fieldValue);
                            } else {
                                builder.x = null;
                            }
                            break;

                        case "y":
                            if (!fieldValue.isNull()) {
                                builder.y = mNullableIntegerParser.parse(fieldValue);
                            } else {
                                builder.y = null;
                            }
                            break;

                        case "unit":
                            if (!fieldValue.isNull()) {
                                builder.unit = mImageSizeUnitParser.parse(fieldValue);
                            } else {
                                builder.unit = null;
                            }
                            break;

                        // Unknown keys are ignored; the tree already holds their values, so
                        // nothing has to be skipped.
                        default:
                          break;
                    }
                } catch (final JsonContractException e) {
                    // Report the failed field and carry on with the remaining fields.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ImageSize so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Check that non-null fields aren't null
            JsonParsingUtils.checkNotNull(builder.x, this, "x");
            // All three fields are required. Together with the x check above, these checks run
            // after every key has been read, so a missing key and a null value are treated alike.
            JsonParsingUtils.checkNotNull(builder.y, this, "y");
            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");

            return builder.build();
        }

        @Nonnull
        private final ImageSize parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            JsonToken currentJsonToken;
            // The parser must be positioned on START_OBJECT when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while(JsonValidator.isInsideObject(currentJsonToken = jsonParser.nextToken())) {
                if (currentJsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // The parser advances to the value token so that null can be tested and the
                // sub-parser starts on the value itself.
                jsonParser.nextToken();
                currentJsonToken = jsonParser.getCurrentToken();
                try {
                    switch(fieldName){
                        case "x":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.x = mNullableIntegerParser.parse(jsonParser);
                            } else {
                                builder.x = null;
                            }
                            break;

                        case "y":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.y = mNullableIntegerParser.parse(jsonParser);
                            } else {
                                builder.y = null;
                            }
                            break;

                        case "unit":
                            if (currentJsonToken != JsonToken.VALUE_NULL) {
                                builder.unit = mImageSizeUnitParser.parse(jsonParser);
                            } else {
                                builder.unit = null;
                            }
                            break;

                        default:
                          // The value of an unknown key is skipped, including any nested
                          // structure, so the next token read is the following key or the end of
                          // the object.
                          jsonParser.skipChildren();
                          break;
                    }
                } catch (final JsonContractException e) {
                    // skipChildren passes over the rest of a failed container value that is still
                    // open at its start; for a scalar it does nothing.
                    jsonParser.skipChildren();
                    // Report the failed field and carry on with the remaining fields.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ImageSize so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Check that non-null fields aren't null
            JsonParsingUtils.checkNotNull(builder.x, this, "x");
            JsonParsingUtils.checkNotNull(builder.y, this, "y");
            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");

            return builder.build();
        }
    }

    public static class Builder {

        public Integer x;
        public Integer y;
        public ImageSizeUnit unit;

        public Builder() {}

        public ImageSize build() {
            // Reads the current field values; the constructor throws NullPointerException if any
            // of them is null.
            return new ImageSize(this);
        }

    }
}
