/*
 * Reads a JSON object into an immutable CuepointPlaylist that holds three optional values: a
 * nested fulfillment-metadata object, an encoded manifest string and a nested
 * CuepointPlaylistMetadata. The Parser accepts either a parsed JsonNode tree or a streaming
 * JsonParser. Each public parse wraps its private parseInternal in a begin/end trace, and each
 * parseInternal fills a Builder key by key, passing nested objects to sub-parsers made from the
 * same ObjectMapper. A field that breaks its contract is reported and left unset rather than
 * failing the whole object, and build() then turns every unset or JSON-null field into an absent
 * Optional.
 */
package com.amazon.urlvending;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class CuepointPlaylist {

    /**
     * Absent when the key was missing, was JSON null, or failed its nested parse; once built,
     * these three cases cannot be told apart.
     */
    public final Optional<CuepointFulfillmentMetadata> cuepointFulfillmentMetadata;
    public final Optional<String> encodedManifest;
    public final Optional<CuepointPlaylistMetadata> additionalMetadata;

    /**
     * Private, so instances come only from Builder.build(); reassigning a builder field afterwards
     * does not change an instance already built.
     */
    private CuepointPlaylist(@Nonnull final CuepointPlaylist.Builder builder) {
        cuepointFulfillmentMetadata = Optional.fromNullable(builder.cuepointFulfillmentMetadata);
        encodedManifest = Optional.fromNullable(builder.encodedManifest);
        additionalMetadata = Optional.fromNullable(builder.additionalMetadata);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof CuepointPlaylist)) {
            return false;
        }

        final CuepointPlaylist that = (CuepointPlaylist)other;
        // Compares the Optionals, so a playlist parsed from a missing key equals one parsed from
        // an explicit null for the same key.
        return Objects.equal(this.cuepointFulfillmentMetadata, that.cuepointFulfillmentMetadata)
               && Objects.equal(this.encodedManifest, that.encodedManifest)
               && Objects.equal(this.additionalMetadata, that.additionalMetadata);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances always hash alike.
        return Objects.hashCode(cuepointFulfillmentMetadata, encodedManifest, additionalMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("cuepointFulfillmentMetadata", cuepointFulfillmentMetadata)
                          .add("encodedManifest", encodedManifest)
                          .add("additionalMetadata", additionalMetadata)
                          .toString();
    }

    /**
     * Builds instances of the type (enclosing class) of this builder.
     */
    public static class Builder {
        /**
         * Public mutable fields where null means "not set"; the parsers assign them directly
         * before calling build().
         */
        public CuepointFulfillmentMetadata cuepointFulfillmentMetadata;
        public String encodedManifest;
        public CuepointPlaylistMetadata additionalMetadata;

        /**
         * Can be called more than once; each call makes a new instance from the builder's current
         * field values.
         */
        public CuepointPlaylist build() {

            return new CuepointPlaylist(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CuepointPlaylist> {
        /**
         * Sub-parsers are created once per Parser from the same mapper and reused for every field
         * and every call.
         */
        private final CuepointPlaylistMetadata.Parser mCuepointPlaylistMetadataParser;
        private final CuepointFulfillmentMetadata.Parser mCuepointFulfillmentMetadataParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mCuepointPlaylistMetadataParser = new CuepointPlaylistMetadata.Parser(mapper);
            mCuepointFulfillmentMetadataParser = new CuepointFulfillmentMetadata.Parser(mapper);
            // A shared singleton instance, not created or owned by this parser.
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point; the "ParseTree" label tells it apart from the streaming trace, and
         * finally ends the trace even when parseInternal throws.
         */
        @Override
        @Nonnull
        public CuepointPlaylist parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("CuepointPlaylist:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        /**
         * Streaming entry point; the caller must leave the parser on the object's START_OBJECT
         * token, which parseInternal checks.
         */
        @Override
        @Nonnull
        public CuepointPlaylist parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceId = proxy.beginTrace("CuepointPlaylist:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private CuepointPlaylist parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Sits outside the per-field try, so a non-object node fails the whole call instead of
            // producing an empty playlist.
            JsonParsingUtils.throwIfNotObject(node, "CuepointPlaylist");
            final CuepointPlaylist.Builder builder = new CuepointPlaylist.Builder();

            // Walks keys in the node's order; any key other than the three known names matches no
            // case and is ignored.
            Iterator<String> fieldNamesIterator = node.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                String fieldName = fieldNamesIterator.next();
                JsonNode fieldValue = node.get(fieldName);
                // Only JsonContractException is caught per field; an IOException still propagates
                // and aborts the parse.
                try {
                    switch (fieldName) {
                        case "cuepointFulfillmentMetadata":
                            // JSON null is checked before delegating, so the nested parser never
                            // receives a null node; the null stored here becomes absent at
                            // build().
                            builder.cuepointFulfillmentMetadata = fieldValue.isNull() ? null
                                                                                      : mCuepointFulfillmentMetadataParser.parse(fieldValue);
                            break;
                        case "encodedManifest":
                            builder.encodedManifest = fieldValue.isNull() ? null
                                                                          : mStringParser.parse(fieldValue);
                            break;
                        case "additionalMetadata":
                            builder.additionalMetadata = fieldValue.isNull() ? null
                                                                             : mCuepointPlaylistMetadataParser.parse(fieldValue);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointPlaylist"
                                                                 + " so we may drop this from the response (if field was required)."
                                                                 + " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private CuepointPlaylist parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final CuepointPlaylist.Builder builder = new CuepointPlaylist.Builder();
            // Precondition checked before the loop, so a parser not positioned on START_OBJECT
            // fails before any token is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token, and the loop stops once isInsideObject rejects the
            // token just read.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Acts only on FIELD_NAME tokens; each value is consumed inside the case by a
                // sub-parser or by skipChildren, so the next nextToken moves past that value.
                switch (parser.getCurrentToken()) {
                    case FIELD_NAME:
                        String fieldName = parser.getCurrentName();
                        // Steps from the key onto its value, so the null check and the sub-parser
                        // both start on the value token.
                        parser.nextToken();
                        JsonToken fieldValue = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "cuepointFulfillmentMetadata":
                                    // If a key repeats, each occurrence is processed and the last
                                    // successful assignment wins; a failing later occurrence keeps
                                    // the earlier value because the assignment never runs.
                                    builder.cuepointFulfillmentMetadata = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                                             : mCuepointFulfillmentMetadataParser.parse(parser);
                                    break;
                                case "encodedManifest":
                                    builder.encodedManifest = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                                 : mStringParser.parse(parser);
                                    break;
                                case "additionalMetadata":
                                    builder.additionalMetadata = fieldValue == JsonToken.VALUE_NULL ? null
                                                                                                    : mCuepointPlaylistMetadataParser.parse(parser);
                                    break;
                                default:
                                    // For an unknown key, skipChildren jumps over a nested object
                                    // or array to its closing token; for a scalar it does nothing,
                                    // and the loop's next nextToken steps past it.
                                    parser.skipChildren();
                            }
                        } catch (JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointPlaylist"
                                                                 + " so we may drop this from the response (if field was required)."
                                                                 + " Will try to continue parsing.");
                        }
                        // Leaves the outer token switch; tokens other than FIELD_NAME have no case
                        // and are passed over.
                        break;
                }
            }
            return builder.build();
        }
    }
}
