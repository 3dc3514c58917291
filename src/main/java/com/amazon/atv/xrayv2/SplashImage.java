/*
 * Models an image item with an identifier, a string-to-string image map and an optional
 * description on top of the state inherited from Item, and builds it from JSON. The nested Parser
 * takes a Jackson tree node or a streaming JsonParser. Both routes open a ServiceTypesProxy trace
 * and copy recognised fields into a Builder, including Item's analytics, debugAttributes,
 * metadata, type and version. Any field that fails its contract is logged and skipped. The
 * required fields are then checked before Builder.build runs the constructor. Unknown names are
 * ignored in the tree route and skipped in the streaming route.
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SplashImage extends Item {

    /**
     * identifier and images are required: the constructor throws NullPointerException if either is
     * null on the builder.
     */
    @Nonnull public final String identifier;
    @Nonnull public final ImmutableMap<String, String> images;
    /**
     * Absent rather than null when the input had no description or an explicit null, through
     * Optional.fromNullable in the constructor.
     */
    @Nonnull public final Optional<String> imageDescription;

    /**
     * super(builder) sets the inherited Item state before the three own fields are checked or
     * wrapped.
     */
    private SplashImage(@Nonnull final SplashImage.Builder builder) {
        super(builder);

        identifier = Preconditions.checkNotNull(builder.identifier, "Unexpected null field: identifier");
        images = Preconditions.checkNotNull(builder.images, "Unexpected null field: images");
        imageDescription = Optional.fromNullable(builder.imageDescription);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof SplashImage)) {
            return false;
        }

        final SplashImage rhs = (SplashImage)other;

        // Inherited Item state is compared first, then each own field. An absent imageDescription
        // is not equal to a present one.
        return super.equals(other)
                && Objects.equal(this.identifier, rhs.identifier)
                && Objects.equal(this.images, rhs.images)
                && Objects.equal(this.imageDescription, rhs.imageDescription);
    }

    @Override
    public int hashCode() {
        // Combines the Item hash with the three fields that equals compares, keeping the two
        // consistent.
        return Objects.hashCode(super.hashCode(), identifier, images, imageDescription);
    }

    @Override
    public String toString() {
        // Prints only the three fields declared here; inherited Item state such as type or version
        // is not shown.
        return MoreObjects.toStringHelper(this)
                .add("identifier", identifier)
                .add("images", images)
                .add("imageDescription", imageDescription)
                .toString();
    }

    /**
     * Open, nullable fields filled by the Parser or by hand, with inherited fields from
     * Item.Builder. Nothing is checked until build.
     */
    public static class Builder extends Item.Builder {
        @Nullable public String identifier;
        @Nullable public ImmutableMap<String, String> images;
        @Nullable public String imageDescription;

        @Nonnull
        public SplashImage build() {
            return new SplashImage(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SplashImage> {
        // Cached values for parsing
        @Nonnull private final EnumParser<ItemType> mItemTypeParser;
        /**
         * One map parser, with string keys and string values, serves both images and metadata.
         */
        @Nonnull private final MapParser<String, String> mStringMapParser;
        @Nonnull private final Analytics.Parser mAnalyticsParser;
        /**
         * The same string parser reads identifier, imageDescription and debugAttributes.
         */
        @Nonnull private final SimpleParsers.StringParser mStringParser;

        /**
         * Every element parser is created once per Parser and reused on each call. The Analytics
         * parser gets the same ObjectMapper.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Initialize the cached values or cloned parsers
            mItemTypeParser = EnumParser.newParser(ItemType.class);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public SplashImage parse(@Nonnull final JsonNode src) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace opens before parsing and closes in finally, so it ends even when parsing
            // throws. It is tagged ParseTree here and Parse on the streaming route.
            final Object beginTraceResponse = typesProxy.beginTrace("SplashImage:ParseTree");
            try {
                return parseInternal(src);
            } finally {
                typesProxy.endTrace(beginTraceResponse);
            }
        }

        @Nonnull
        @Override
        public SplashImage parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object beginTraceResponse = typesProxy.beginTrace("SplashImage:Parse");
            try {
                return parseInternal(jp);
            } finally {
                typesProxy.endTrace(beginTraceResponse);
            }
        }

        @Nonnull
        private SplashImage parseInternal(@Nonnull final JsonNode src) throws IOException, JsonContractException {
            // Fails at once when the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(src, "SplashImage");

            final SplashImage.Builder builder = new SplashImage.Builder();

            // Only the eight names in the switch are read. Any other name has no case and its
            // value is ignored.
            final Iterator<String> fieldNames = src.fieldNames();
            while (fieldNames.hasNext()) {
                final String currentFieldName = fieldNames.next();
                final JsonNode value = src.get(currentFieldName);

                try {
                    switch (currentFieldName) {
                        case "identifier":
                            builder.identifier = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "images":
                            // images must be a JSON object whose values parse as strings. An
                            // explicit null leaves the field null and fails the check after the
                            // loop.
                            builder.images = value.isNull() ? null : mStringMapParser.parse(value);
                            break;
                        case "imageDescription":
                            builder.imageDescription = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "analytics":
                            builder.analytics = value.isNull() ? null : mAnalyticsParser.parse(value);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        case "metadata":
                            builder.metadata = value.isNull() ? null : mStringMapParser.parse(value);
                            break;
                        case "type":
                            builder.type = value.isNull() ? null : mItemTypeParser.parse(value);
                            break;
                        case "version":
                            // A null version raises a contract error that the catch below reports.
                            // version then stays as the builder had it, and the check after the
                            // loop decides the outcome.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                builder.version = SimpleParsers.parsePrimitiveInt(value);
                            }
                            break;
                    }
                } catch (JsonContractException e) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing SplashImage so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Four fields are required: identifier, images, type and version. imageDescription,
            // analytics, debugAttributes and metadata may be missing. For example, an object with
            // identifier "x", images {"k":"v"}, a valid type and version 2, but no
            // imageDescription, builds an item whose imageDescription is absent.
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");
            JsonParsingUtils.checkNotNull(builder.images, this, "images");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private SplashImage parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // Requires the parser to be on START_OBJECT, checked below. Tokens are then consumed
            // until JsonValidator reports the object has ended.
            final SplashImage.Builder builder = new SplashImage.Builder();

            String currentFieldName;
            JsonToken currentToken;
            // Check the first token is START_OBJECT
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Tokens that are not field names, if any appear, are passed over so only name-value
            // pairs are handled.
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    // go to next token since current token is not a field name
                    continue;
                }

                // Found the field name
                currentFieldName = jp.getCurrentName();

                // Move onto the value
                jp.nextToken();
                // The parser now sits on the value, and each case reads it from jp.
                currentToken = jp.getCurrentToken();

                try {
                    switch (currentFieldName) {
                        case "identifier":
                            builder.identifier = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "images":
                            // An explicit null is only judged after the loop. A later duplicate
                            // images field can still fill it, since each case overwrites the
                            // builder field.
                            builder.images = currentToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
                            break;
                        case "imageDescription":
                            builder.imageDescription = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "analytics":
                            builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                            break;
                        case "debugAttributes":
                            builder.debugAttributes = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "metadata":
                            builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
                            break;
                        case "type":
                            builder.type = currentToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jp);
                            break;
                        case "version":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            }
                            break;
                        default:
                            // Skips a whole unknown value, nested object or array included, so its
                            // inner keys are not read as SplashImage fields.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance()
                            .exception(e, currentFieldName + " failed to parse when parsing SplashImage so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The two routes share the same field cases and required checks, so a new field must
            // be added to both to keep them in step.
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");
            JsonParsingUtils.checkNotNull(builder.images, this, "images");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }
    }
}
