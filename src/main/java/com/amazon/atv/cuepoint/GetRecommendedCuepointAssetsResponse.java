/*
 * Holds the result of the recommended cuepoint assets call as two optional values, a list of asset
 * metadata and an ad system string, and builds it from JSON. The nested Parser reads either a
 * whole JsonNode tree or a streaming JsonParser. Both paths fill a mutable Builder key by key, and
 * Builder.build passes it to the private constructor, which wraps each null field as an absent
 * Optional. A field that fails with JsonContractException is logged and left unset while parsing
 * goes on, so a bad field gives an absent value rather than a failed response.
 */
package com.amazon.atv.cuepoint;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

/* Contract for the GetRecommendedCuepointAssetsResponse type (response data structure/object for the GetRecommendedCuepointAssets operation). */
public class GetRecommendedCuepointAssetsResponse {
    /**
     * Absent when the key was missing, held JSON null, or failed to parse; otherwise holds the
     * list built by the AssetMetadata list parser.
     */
    public final Optional<ImmutableList<AssetMetadata>> assetMetadataList;
    
    /**
     * Absent in the same three cases as assetMetadataList; otherwise the parsed string.
     */
    public final Optional<String> adSystem;

    
    /* Private constructor. */
    private GetRecommendedCuepointAssetsResponse(@Nonnull final Builder builder) {
        // fromNullable maps a null builder field to Optional.absent(), so the fields of a built
        // object are never null themselves.
        this.assetMetadataList = Optional.fromNullable(builder.assetMetadataList);
        this.adSystem = Optional.fromNullable(builder.adSystem);
    }

    
    /* Checks for deep equality between this object and the object passed in. */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof GetRecommendedCuepointAssetsResponse)) {
            return false;
        }

        final GetRecommendedCuepointAssetsResponse o = (GetRecommendedCuepointAssetsResponse)other;
        // Compares the Optionals, so two absent fields are equal and two present ones compare
        // their contents, with the lists compared element by element in order.
        return Objects.equal(this.assetMetadataList, o.assetMetadataList) && 
            Objects.equal(this.adSystem, o.adSystem);
    }

    /* Generates a hash for this object. */
    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal objects get equal hashes.
        return Objects.hashCode(this.assetMetadataList, this.adSystem);
    }

    /* Convenience string representation of this object useful for debugging. */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("assetMetadataList", this.assetMetadataList)
                .add("adSystem", this.adSystem)
                .toString();
    }

    
    /**
     * A Parser can be reused across calls, because its only state is the two sub-parsers set in
     * the constructor and each parse starts a fresh Builder.
     */
    public static class Parser extends JacksonJsonParserBase<GetRecommendedCuepointAssetsResponse> {
        private final ListParser<AssetMetadata> mAssetMetadataListParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The list parser wraps an element parser for AssetMetadata built from the same
            // ObjectMapper.
            mAssetMetadataListParser = ListParser.newParser(new AssetMetadata.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        
        @Override
        @Nonnull
        public GetRecommendedCuepointAssetsResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parseInternal returns or throws.
            final Object traceEvent = proxy.beginTrace("GetRecommendedCuepointAssetsResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(traceEvent);
            }
        }

        @Override
        @Nonnull
        public GetRecommendedCuepointAssetsResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceEvent = proxy.beginTrace("GetRecommendedCuepointAssetsResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceEvent);
            }
        }

        
        @Nonnull
        private GetRecommendedCuepointAssetsResponse parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // A non-object node is rejected up front, and because this check sits outside the
            // per-field catch its JsonContractException reaches the caller.
            JsonParsingUtils.throwIfNotObject(tree, "GetRecommendedCuepointAssetsResponse");
            final Builder builder = new Builder();
            final Iterator<String> keyIterator = tree.fieldNames();
            while (keyIterator.hasNext()) {
                final String key = keyIterator.next();
                final JsonNode childNode = tree.get(key);
                try {
                    // Keys other than the two cases match nothing and are ignored; the tree is
                    // already fully read, so nothing has to be skipped.
                    switch(key) {
                        /* If a field fails to parse, we catch the exception here, log it as an exception,
                         * and continue parsing. */
                        
                        case "assetMetadataList":
                            // A JSON null is stored as null instead of being handed to the list
                            // parser, so {"assetMetadataList": null} ends as an absent Optional.
                            builder.assetMetadataList = childNode.isNull() ? null :
                                mAssetMetadataListParser.parse(childNode);
                            break;
                    
                        case "adSystem":
                            builder.adSystem = childNode.isNull() ? null :
                                mStringParser.parse(childNode);
                            break;
                        
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught here; an IOException from a child
                    // parser still ends the whole parse.
                    final String msg = key + " failed to parse when parsing GetRecommendedCuepointAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, msg);
                }
            }
            return builder.build();
        }

        @Nonnull
        private GetRecommendedCuepointAssetsResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already sit on this object's START_OBJECT token, not
            // on a token before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken jsonToken = parser.nextToken();
                // The loop stops at the first token JsonValidator does not count as inside the
                // object; each pass handles one key and its value.
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }
                if (JsonToken.FIELD_NAME == jsonToken) {
                    final String key = parser.getCurrentName();
                    // Moves from the field name onto the value, so the null check, the sub-parser
                    // or skipChildren all start on the value's first token.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();
                    try {
                        switch(key) {
                            /* If a field fails to parse, we catch the exception here, log it as an exception,
                             * and continue parsing. */
                            
                            case "assetMetadataList":
                                // If a key appears twice, each occurrence overwrites the builder
                                // field, so the last value wins.
                                builder.assetMetadataList = nextToken == JsonToken.VALUE_NULL ? null :
                                    mAssetMetadataListParser.parse(parser);
                                break;
                            
                            case "adSystem":
                                builder.adSystem = nextToken == JsonToken.VALUE_NULL ? null :
                                    mStringParser.parse(parser);
                                break;
                            
                            // skipChildren passes over a whole array or object, and a scalar is a
                            // single token that the next nextToken moves past; for
                            // {"x":[1,2],"adSystem":"a"} the array is skipped and adSystem becomes
                            // "a".
                            default: {
                                // skip unknown sub tree of potentially any type (array, object, value)
                                parser.skipChildren();
                            }
                        }
                    } catch (JsonContractException e) {
                        final String msg = key + " failed to parse when parsing GetRecommendedCuepointAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                        ServiceTypesProxy.getInstance().exception(e, msg);
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Public mutable fields let the parsers assign values directly; calling build with nothing set
     * gives a response whose two fields are both absent.
     */
    public static class Builder {
        public ImmutableList<AssetMetadata> assetMetadataList;
        public String adSystem;
        

        /* Builds the object. */
        @Nonnull
        public GetRecommendedCuepointAssetsResponse build() {
            return new GetRecommendedCuepointAssetsResponse(this);
        }
    }
}
