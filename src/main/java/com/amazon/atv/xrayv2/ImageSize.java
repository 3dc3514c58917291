/*
 * Holds an image size as a unit plus two integers, x and y, all three required, and reads it from
 * JSON. The nested Parser fills a mutable Builder from either a JsonNode tree or a streaming
 * JsonParser, wrapping each entry point in a trace begin/end pair. A field that fails its contract
 * is reported and parsing continues. After the loop each required field is checked, so a missing,
 * null or unparseable unit, x or y still fails the whole object. The constructor checks the same
 * three fields again for builders used directly.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

/** Defines image's size related detail. */
public class ImageSize {
    public final ImageSizeUnit unit;

    /**
     * Boxed so the builder can hold null until a value arrives; equals compares the integer
     * values, not identity.
     */
    public final Integer x;

    public final Integer y;

    /**
     * Preconditions throws NullPointerException on any null, so a Builder used directly without
     * all three fields set cannot produce an instance. The parsers run their own required-field
     * checks first, so a parsed object does not reach these checks with a null.
     */
    private ImageSize(@Nonnull final Builder builder) {
        unit = Preconditions.checkNotNull(builder.unit, "Unexpected null field: unit");
        x = Preconditions.checkNotNull(builder.x, "Unexpected null field: x");
        y = Preconditions.checkNotNull(builder.y, "Unexpected null field: y");
    }

    @Override
    public boolean equals(@Nullable final Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageSize)) {
            return false;
        }
        final ImageSize that = (ImageSize) obj;
        return Objects.equal(this.unit, that.unit) &&
            Objects.equal(this.x, that.x) &&
            Objects.equal(this.y, that.y);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.unit, this.x, this.y);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("unit", this.unit)
                .add("x", this.x)
                .add("y", this.y)
                .toString();
    }

    /**
     * Fields start null; build() succeeds only after unit, x and y have all been assigned.
     */
    public static class Builder {
        public ImageSizeUnit unit;

        public Integer x;

        public Integer y;

        @Nonnull public ImageSize build() {
            return new ImageSize(this);
        }
    }

    /** Parser for {@link ImageSize}. */
    public static class Parser extends JacksonJsonParserBase<ImageSize> {
        private final EnumParser<ImageSizeUnit> mImageSizeUnitParser = EnumParser.newParser(ImageSizeUnit.class);
        /**
         * Reads x and y; the parsers turn a JSON null into a null Integer themselves before they
         * would call it.
         */
        private final SimpleParsers.IntegerParser mNullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }
        
        @Override
        @Nonnull
        public ImageSize parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it also closes when the required-field checks
            // throw.
            final Object token = serviceTypesProxy.beginTrace("ImageSize:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(token);
                
            }
        }

        @Override
        @Nonnull
        public ImageSize parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("ImageSize:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
                
            }
        }
        
        @Nonnull
        private ImageSize parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node throws before any field is read, outside the per-field catch.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ImageSize");
            final ImageSize.Builder builder = new ImageSize.Builder();
            final Iterator<String> fields = jsonNode.fieldNames();

            while(fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "unit":
                            // Null is stored as null here and is rejected only later, by the
                            // required-field checks.
                            builder.unit = (fieldNode.isNull()) ? null : mImageSizeUnitParser.parse(fieldNode);
                            break;
                        case "x":
                            builder.x = fieldNode.isNull() ? null : mNullableIntegerParser.parse(fieldNode);
                            break;
                        case "y":
                            builder.y = fieldNode.isNull() ? null : mNullableIntegerParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing ImageSize so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // this will throw JsonContractException for REQUIRED fields that have not been parsed
            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");
            // The checks run in the order unit, x, y, so when several fields are missing, the
            // first one in that order is the one reported.
            JsonParsingUtils.checkNotNull(builder.x, this, "x");
            JsonParsingUtils.checkNotNull(builder.y, this, "y");

            return builder.build();
        }

        @Nonnull
        private ImageSize parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ImageSize.Builder builder = new ImageSize.Builder();
            // The parser must be positioned on START_OBJECT when this is called.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advances from the field name to its value token before the null test.
                parser.nextToken();

                final JsonToken fieldValue = parser.getCurrentToken();
                
                try {
                    switch(fieldName) {
                        case "unit":
                            builder.unit = (fieldValue == VALUE_NULL) ? null : mImageSizeUnitParser.parse(parser);
                            break;
                        case "x":
                            builder.x = (fieldValue == VALUE_NULL) ? null : mNullableIntegerParser.parse(parser);
                            break;
                        case "y":
                            builder.y = (fieldValue == VALUE_NULL) ? null : mNullableIntegerParser.parse(parser);
                            break;
                        default:
                            // Skips an unknown field's whole value, including nested objects or
                            // arrays, so names inside it are not mistaken for unit, x or y.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing ImageSize so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // this will throw JsonContractException for REQUIRED fields that have not been parsed
            JsonParsingUtils.checkNotNull(builder.unit, this, "unit");
            JsonParsingUtils.checkNotNull(builder.x, this, "x");
            JsonParsingUtils.checkNotNull(builder.y, this, "y");

            return builder.build();
        }
        
    }
}
