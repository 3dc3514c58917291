package com.amazon.atvplaybackresource.widevine;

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
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents the Widevine license response.
 */
public class WidevineLicenseResource {

    /**
     * The metadata about the license response.
     */
    @Nonnull public final WidevineLicenseMetadata metadata;

    /**
     * The license response bytes.
     */
    @Nonnull public final ByteBuffer license;


    /**
     * Used internally by {@link WidevineLicenseResource.Builder} and {@link WidevineLicenseResource.Parser}.
     */
    private WidevineLicenseResource(@Nonnull final Builder builder) {
        this.metadata = Preconditions.checkNotNull(builder.metadata, "Unexpected null field: metadata");
        // Only null is rejected, so a zero-length license buffer is accepted.
        this.license = Preconditions.checkNotNull(builder.license, "Unexpected null field: license");
    }

    /**
     * See {@link Object#equals(Object)}.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WidevineLicenseResource)) {
            return false;
        }
        final WidevineLicenseResource that = (WidevineLicenseResource)obj;
        // ByteBuffer equality compares only the bytes between position and limit. Advancing the
        // license buffer's position therefore changes the result. For example, a buffer read to
        // its end equals any other empty buffer, whatever it held.
        return Objects.equal(this.metadata, that.metadata) && Objects.equal(this.license, that.license);
    }

    /**
     * See {@link Object#hashCode()}.
     */
    @Override
    public int hashCode() {
        // The hash also depends on the buffer's remaining bytes. If the license position moves
        // after the object is placed in a hash-based collection, the object may no longer be found
        // there.
        return Objects.hashCode(this.metadata, this.license);
    }

    /**
     * @return a string representation of this object.
     */
    @Nonnull
    @Override
    public String toString() {
        // ByteBuffer's toString shows position, limit and capacity, not the license bytes.
        return MoreObjects.toStringHelper(this).add("metadata", this.metadata).add("license", this.license).toString();

    }
    /**
     * A Builder is responsible for collecting the data needed to instantiate a {@link WidevineLicenseResource}.
     * Instances of this class are used by the parser to create {@link WidevineLicenseResource}.
     * <p/>
     * The following constraints must be satisfied in order to call {@link #build()}:
     * <ol>
     *  <li>metadata: must not be null.</li>
     *  <li>license: must not be null.</li>
     * </ol>
     */
    public static class Builder {
        /**
         * The metadata about the license response.
         */
        @Nullable public WidevineLicenseMetadata metadata;

        /**
         * The license response bytes.
         */
        @Nullable public ByteBuffer license;

        /**
         * The build function to construct a {@link WidevineLicenseResource} from the data in this builder.
         *
         * @throws NullPointerException
         *   if metadata is {@code null} or license is {@code null}.
         */
        @Nonnull
        public WidevineLicenseResource build() {
            return new WidevineLicenseResource(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<WidevineLicenseResource> {
        /**
         * A parser for the metadata about the license response.
         */
        @Nonnull private final WidevineLicenseMetadata.Parser mWidevineLicenseMetadataParser;

        /**
         * A parser for the license response bytes.
         */
        @Nonnull private final SimpleParsers.BlobParser mWidevineLicenseParser;

        /**
         * Creates a parser.
         *
         * @param objectMapper
         *   The mapper handed to {@link JacksonJsonParserBase} and to the metadata parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mWidevineLicenseMetadataParser = new WidevineLicenseMetadata.Parser(objectMapper);
            // BlobParser.INSTANCE is a shared instance, reused by every call of this parser.
            this.mWidevineLicenseParser = SimpleParsers.BlobParser.INSTANCE;
        }

        /**
         * Parses a {@link WidevineLicenseResource} object from a {@link JsonNode} tree.
         */
        @Nonnull
        @Override
        public WidevineLicenseResource parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws.
            final Object hierarchyTraceToken = serviceTypesProxy.beginTrace("WidevineLicenseResource:ParseTree");

            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(hierarchyTraceToken);
            }
        }

        /**
         * Parses a {@link WidevineLicenseResource} object from a {@link JsonParser}.
         */
        @Nonnull
        @Override
        public WidevineLicenseResource parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object hierarchyTraceToken = serviceTypesProxy.beginTrace("WidevineLicenseResource:Parse");

            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(hierarchyTraceToken);
            }
        }

        /**
         * Parses a {@link JsonNode} to get a {@link WidevineLicenseResource}.
         */
        @Nonnull
        private WidevineLicenseResource parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "WidevineLicenseResource");

            final Builder builder = new Builder();

            for (Iterator<String> fieldNameIterator = tree.fieldNames(); fieldNameIterator.hasNext();) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "metadata":
                            builder.metadata = fieldValue.isNull() ? null : mWidevineLicenseMetadataParser.parse(fieldValue);
                            break;
                        case "license":
                            builder.license = fieldValue.isNull() ? null : mWidevineLicenseParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing WidevineLicenseResource so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."));
                }
            }

            // Both required fields are checked after the whole object is read, regardless of field
            // order.
            JsonParsingUtils.checkNotNull(builder.metadata, this, "metadata");
            JsonParsingUtils.checkNotNull(builder.license, this, "license");

            return builder.build();
        }

        /**
         * Parses a {@link JsonParser} to get a {@link WidevineLicenseResource}.
         */
        @Nonnull
        private WidevineLicenseResource parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on START_OBJECT. The nextToken after each field
            // name then places nested parsers on their own opening token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);



            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                parser.nextToken();

                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "metadata":
                            // The nested metadata parser applies its own required checks for
                            // keyIds and keyMetadata. Its contract failures are caught below and
                            // leave metadata null.
                            builder.metadata = fieldValueToken == JsonToken.VALUE_NULL ? null : mWidevineLicenseMetadataParser.parse(parser);
                            break;
                        case "license":
                            // A JSON null license leaves the field null, and the check after the
                            // loop rejects it. A blob that fails to parse ends the same way.
                            builder.license = fieldValueToken == JsonToken.VALUE_NULL ? null : mWidevineLicenseParser.parse(parser);
                            break;
                        default:
                            // Skips a whole unknown object or array value, so its contents are not
                            // read as fields of this object.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only contract failures are caught. The field keeps its previous builder
                    // value, and parsing moves to the next field.
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing WidevineLicenseResource so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing."));
                }
            }
            JsonParsingUtils.checkNotNull(builder.metadata, this, "metadata");
            JsonParsingUtils.checkNotNull(builder.license, this, "license");

            return builder.build();
        }

    }

}
