/*
 * Holds an optional immutable list of CuepointAsset values and reads it from a JSON object given
 * either as a parsed tree or as a streaming parser. Both Parser paths act only on the key assets,
 * hand its value to a ListParser built around CuepointAsset.Parser, and store the result in a
 * Builder whose build wraps it with Optional.fromNullable. A missing or null assets key, or one
 * whose value fails its contract, leaves the list absent, and contract failures are reported
 * through ServiceTypesProxy instead of thrown. Equality, hashing and the string form depend on the
 * list alone.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

// Json representation of a list ("assets") of cuepoint assets.
public class VendedCuepointsAssetMetadata {

    // list of cuepoint assets
    public final Optional<ImmutableList<CuepointAsset>> assets;

    /**
     * Reads the builder once, so setting builder.assets afterwards does not change this instance;
     * the list itself is shared, not copied.
     */
    private VendedCuepointsAssetMetadata(@Nonnull final Builder builder) {
        this.assets = Optional.fromNullable(builder.assets);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VendedCuepointsAssetMetadata)) {
            return false;
        }
        final VendedCuepointsAssetMetadata o2 = (VendedCuepointsAssetMetadata) o;
        // Two instances are equal when both lists are absent, or when both are present and the two
        // lists are equal.
        return Objects.equal(assets, o2.assets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(assets);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("assets", assets)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<VendedCuepointsAssetMetadata> {

        /**
         * Wraps one CuepointAsset.Parser, created with this parser's ObjectMapper, to read the
         * elements of the assets value.
         */
        private final ListParser<CuepointAsset> mVendedCuepointAssetsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mVendedCuepointAssetsParser = ListParser.newParser(new CuepointAsset.Parser(objectMapper));
        }
        @Nonnull
        @Override
        public VendedCuepointsAssetMetadata parse(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException {
            // Traces the tree parse as VendedCuepointsAssetMetadata:ParseTree; the finally block
            // ends the trace even when parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("VendedCuepointsAssetMetadata:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public VendedCuepointsAssetMetadata parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Traces the streaming parse as VendedCuepointsAssetMetadata:Parse. The parser must
            // sit on the object's START_OBJECT token when this is called.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("VendedCuepointsAssetMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private VendedCuepointsAssetMetadata parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // Runs before the try, so a node that is not an object is rejected and the exception
            // reaches the caller.
            JsonParsingUtils.throwIfNotObject(tree, "VendedCuepointsAssetMetadata");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = tree.get(fieldName);
                try {
                    // Only the assets key is acted on, confirmed by equals after the hash match;
                    // every other key falls through the switch and is ignored.
                    switch (fieldName.hashCode()) {
                        case -1408207997:
                            if (fieldName.equals("assets")) {
                                builder.assets = fieldValue.isNull() ? null : mVendedCuepointAssetsParser.parse(fieldValue);
                            }
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only contract failures are caught here; builder.assets stays as it was, so a
                    // failed list on its first appearance ends up absent after build.
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing VendedCuepointsAssetMetadata so we may drop this from the response (if field was required)" +
                                    ". Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private VendedCuepointsAssetMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken nextToken = parser.nextToken();
                // The loop stops once isInsideObject rejects the next token, leaving the parser on
                // that token.
                if (!JsonValidator.isInsideObject(nextToken)) {
                    break;
                }
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value so the VALUE_NULL check and the list parser both start from
                // the value's first token.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName.hashCode()) {
                        case -1408207997:
                            if (fieldName.equals("assets")) {
                                builder.assets = (fieldToken == JsonToken.VALUE_NULL) ? null : mVendedCuepointAssetsParser.parse(parser);
                                // continue bypasses the skipChildren call, which is only for
                                // values no case read; a repeated assets key overwrites the
                                // earlier list.
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (final JsonContractException ex) {
                    // Tries to move past the failed value before reporting; skipChildren only
                    // advances from a token that opens an object or array.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing VendedCuepointsAssetMetadata so we may drop this from the response (if field was required)" +
                                    ". Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    public static class Builder {

        /**
         * Null here means the built object has an absent list.
         */
        public ImmutableList<CuepointAsset> assets;

        /**
         * Returns a new instance each time, built from the builder's current value.
         */
        public VendedCuepointsAssetMetadata build() {
            return new VendedCuepointsAssetMetadata(this);
        }
    }

}
