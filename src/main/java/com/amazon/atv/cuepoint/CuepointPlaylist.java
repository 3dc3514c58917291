/*
 * Immutable value type for one cuepoint playlist: an encoded manifest string, its format, required
 * extra metadata, and an optional fulfillment metadata object and pause behavior string. A Parser
 * fills a mutable Builder from JSON, either from a parsed JsonNode tree or from a streaming
 * JsonParser. Build turns the builder into this object. Both parse paths handle the same five
 * field names. Each logs a field that fails with JsonContractException and keeps going. Both then
 * check the three required fields before building. Optional fields become Guava Optional values,
 * so readers never see null for them.
 */
package com.amazon.atv.cuepoint;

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
import javax.annotation.Nullable;

/**
 * Cuepoint playlist holding an encoded manifest and its metadata.
 */
public class CuepointPlaylist {

    /**
     * Absent when the JSON field is missing, is an explicit null, or failed to parse with a
     * JsonContractException that the parser logged and skipped.
     */
    @Nonnull
    public final Optional<CuepointFulfillmentMetadata> cuepointFulfillmentMetadata;

    @Nonnull
    public final CuepointPlaylistMetadata additionalMetadata;

    /**
     * Kept as the raw JSON string with no mapping to fixed values; absent on a missing, null or
     * unparseable field.
     */
    @Nonnull
    public final Optional<String> pauseBehavior;

    /**
     * Required: the constructor throws NullPointerException if the builder left it null.
     */
    @Nonnull
    public final String encodedManifest;

    /**
     * Required, like encodedManifest; produced by the Parser's EnumParser for ManifestFormat.
     */
    @Nonnull
    public final ManifestFormat format;
    /**
     * The builder's field references are read once here. Setting builder fields later has no
     * effect on this instance. Null optional fields become Optional.absent(). A null required
     * field makes Preconditions.checkNotNull throw NullPointerException with the given message.
     */
    private CuepointPlaylist(@Nonnull final Builder builder)
    {
        cuepointFulfillmentMetadata = Optional.fromNullable(builder.cuepointFulfillmentMetadata);
        additionalMetadata = Preconditions.checkNotNull(builder.additionalMetadata, "Unexpected null field: additionalMetadata");
        pauseBehavior = Optional.fromNullable(builder.pauseBehavior);
        encodedManifest = Preconditions.checkNotNull(builder.encodedManifest, "Unexpected null field: encodedManifest");
        format = Preconditions.checkNotNull(builder.format, "Unexpected null field: format");
    }


    /**
     * All five fields take part. Two absent Optionals compare equal, so objects that both lack
     * pauseBehavior still match. The instanceof test also accepts subclasses.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof CuepointPlaylist)) return false;
        final CuepointPlaylist other = (CuepointPlaylist) obj;
        // Compare the fields using a null-safe comparison operation
        return Objects.equal(cuepointFulfillmentMetadata, other.cuepointFulfillmentMetadata)
            
            && Objects.equal(additionalMetadata, other.additionalMetadata)
            
            && Objects.equal(pauseBehavior, other.pauseBehavior)
            
            && Objects.equal(encodedManifest, other.encodedManifest)
            
            && Objects.equal(format, other.format);
    }

    /**
     * Hashes the same five fields that equals compares, so equal objects give equal hash codes.
     */
    @Override
    public int hashCode() {
        // Use all the fields to calculate the hash code
        return Objects.hashCode(cuepointFulfillmentMetadata, additionalMetadata, pauseBehavior, encodedManifest, format);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("cuepointFulfillmentMetadata", cuepointFulfillmentMetadata)
            .add("additionalMetadata", additionalMetadata)
            .add("pauseBehavior", pauseBehavior)
            .add("encodedManifest", encodedManifest)
            .add("format", format)
            .toString();
    }


    /**
     * Mutable holder with public fields and no checks until build(). It can be filled field by
     * field and built again. Each build() creates a new CuepointPlaylist from whatever the fields
     * hold at that moment.
     */
    public static class Builder
    {

        @Nullable
        public CuepointFulfillmentMetadata cuepointFulfillmentMetadata;

        @Nullable
        public CuepointPlaylistMetadata additionalMetadata;

        @Nullable
        public String pauseBehavior;

        @Nullable
        public String encodedManifest;

        @Nullable
        public ManifestFormat format;

        /**
         * Throws NullPointerException when additionalMetadata, encodedManifest or format is still
         * null.
         */
        @Nonnull
        public CuepointPlaylist build() {
            return new CuepointPlaylist(this);
        }

    }


    /**
     * Parser implementation for {@link CuepointPlaylist}
     */
    public static class Parser extends JacksonJsonParserBase<CuepointPlaylist> {

        /**
         * Child parsers are created once in the constructor and reused for every parse call on
         * this Parser.
         */
        private final CuepointPlaylistMetadata.Parser mCuepointPlaylistMetadataParser;
        private final EnumParser<ManifestFormat> mManifestFormatParser;
        private final CuepointFulfillmentMetadata.Parser mCuepointFulfillmentMetadataParser;
        private final SimpleParsers.StringParser mStringParser;

        /**
         * The same ObjectMapper is passed to the base class and to both nested object parsers. The
         * enum and string parsers need none.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mCuepointPlaylistMetadataParser = new CuepointPlaylistMetadata.Parser(objectMapper);
            this.mManifestFormatParser = EnumParser.newParser(ManifestFormat.class);
            this.mCuepointFulfillmentMetadataParser = new CuepointFulfillmentMetadata.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. The trace started here is ended in finally, so it closes even when
         * parseInternal throws.
         */
        @Override
        @Nonnull
        public CuepointPlaylist parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timingHandle = proxy.beginTrace("CuepointPlaylist:ParseTree");
            try {
                return parseInternal(json);
            }
            finally {
                proxy.endTrace(timingHandle);
            }
        }

        /**
         * Streaming entry point. The parser must already point at the object's START_OBJECT token,
         * which parseInternal checks. The trace is closed in finally.
         */
        @Override
        @Nonnull
        public CuepointPlaylist parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timingHandle = proxy.beginTrace("CuepointPlaylist:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(timingHandle);
            }
        }

        /**
         * Builds from an already parsed tree. The object's fields are visited in the node's own
         * iteration order.
         */
        @Nonnull
        private CuepointPlaylist parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // A non-object node, such as an array or string, is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "CuepointPlaylist");

            final CuepointPlaylist.Builder builder = new CuepointPlaylist.Builder();
            final Iterator<String> fieldNames = json.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonFieldNode = json.get(fieldName);
                try {
                    switch (fieldName) {
                        case "cuepointFulfillmentMetadata": {
                            // An explicit JSON null leaves the builder field null without calling
                            // the nested parser, so the result gets Optional.absent().
                            builder.cuepointFulfillmentMetadata = jsonFieldNode.isNull() ? null : mCuepointFulfillmentMetadataParser.parse(jsonFieldNode);
                            break;
                        }

                        case "additionalMetadata": {
                            // A null here passes the loop but then fails the required check after
                            // the loop.
                            builder.additionalMetadata = jsonFieldNode.isNull() ? null : mCuepointPlaylistMetadataParser.parse(jsonFieldNode);
                            break;
                        }

                        case "pauseBehavior": {
                            // Strings go through the shared StringParser instance. A JSON null
                            // skips it and yields an absent pauseBehavior.
                            builder.pauseBehavior = jsonFieldNode.isNull() ? null : mStringParser.parse(jsonFieldNode);
                            break;
                        }

                        case "encodedManifest": {
                            builder.encodedManifest = jsonFieldNode.isNull() ? null : mStringParser.parse(jsonFieldNode);
                            break;
                        }

                        case "format": {
                            // The enum value is parsed by EnumParser. A JsonContractException from
                            // it is caught below and leaves format null, which then fails the
                            // required check.
                            builder.format = jsonFieldNode.isNull() ? null : mManifestFormatParser.parse(jsonFieldNode);
                            break;
                        }

                        default: {
                            // Ignore unknown properties
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // Catch parsing exceptions so we can continue to parse the rest of the json.
                    // We may drop a required field but that's OK, the field will be tested to be non-null later
                    // on in this method.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "CuepointPlaylist so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // The three required fields are checked here, after all fields have had a chance to
            // parse. A field that was missing, null or failed above is reported by
            // JsonParsingUtils.checkNotNull before build(), whose constructor would otherwise
            // throw NullPointerException for it.
            JsonParsingUtils.checkNotNull(builder.additionalMetadata, this, "additionalMetadata");
            JsonParsingUtils.checkNotNull(builder.encodedManifest, this, "encodedManifest");
            JsonParsingUtils.checkNotNull(builder.format, this, "format");
            return builder.build();
        }

        /**
         * Streaming version of the tree path, with the same field rules. It reads tokens forward
         * until JsonValidator.isInsideObject rejects the next token, so it consumes this object's
         * tokens as it goes.
         */
        @Nonnull
        private CuepointPlaylist parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final CuepointPlaylist.Builder builder = new CuepointPlaylist.Builder();
            // The parser must currently point at the "{" that starts the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token. Field values are consumed inside the switch, so the
            // next call normally lands on the next FIELD_NAME or on the object's end.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                final JsonToken currentToken = parser.getCurrentToken();
                if (currentToken != JsonToken.FIELD_NAME) {
                    // Only field names are handled here
                    continue;
                }
                // The name is read before moving on, because after nextToken the current token is
                // the value, not the name.
                final String fieldName = parser.getCurrentName();
                // Advance the stream, so the parser will point to the value token of that field (or a "{" token if it's an object)
                parser.nextToken();
                // The value token of the field
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "cuepointFulfillmentMetadata": {
                            // A VALUE_NULL token is a single token, so nothing needs skipping.
                            // Otherwise the nested parser starts on the value token as its
                            // START_OBJECT.
                            builder.cuepointFulfillmentMetadata = fieldValueToken == JsonToken.VALUE_NULL ? null : mCuepointFulfillmentMetadataParser.parse(parser);
                            break;
                        }

                        case "additionalMetadata": {
                            builder.additionalMetadata = fieldValueToken == JsonToken.VALUE_NULL ? null : mCuepointPlaylistMetadataParser.parse(parser);
                            break;
                        }

                        case "pauseBehavior": {
                            builder.pauseBehavior = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }

                        case "encodedManifest": {
                            // If a field name repeats in the stream, the later value overwrites
                            // the earlier one in the builder.
                            builder.encodedManifest = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }

                        case "format": {
                            builder.format = fieldValueToken == JsonToken.VALUE_NULL ? null : mManifestFormatParser.parse(parser);
                            break;
                        }

                        // For a scalar value skipChildren does nothing. For a { or [ it jumps to
                        // the matching close token, so unknown nested content is not read as
                        // fields of this object.
                        default: {
                            // Ignore unknown properties, skipping over their nested content
                            parser.skipChildren();
                            break;
                        }
                    }
                }
                catch (JsonContractException e) {
                    // Catch parsing exceptions so we can continue to parse the rest of the json.
                    // We may drop a required field but that's OK, the field will be tested to be non-null later
                    // on in this method.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                            "CuepointPlaylist so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path. For example, an object with only
            // encodedManifest and format fails the additionalMetadata check.
            JsonParsingUtils.checkNotNull(builder.additionalMetadata, this, "additionalMetadata");
            JsonParsingUtils.checkNotNull(builder.encodedManifest, this, "encodedManifest");
            JsonParsingUtils.checkNotNull(builder.format, this, "format");
            return builder.build();
        }
    }

}
