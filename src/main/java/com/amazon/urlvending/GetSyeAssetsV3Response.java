/*
 * Holds a GetSyeAssetsV3 response made of three optional parts, vendedAssetMetadata, debInfo and
 * syeUrls, and reads it from JSON. Its Parser has a tree path and a streaming path. Each path runs
 * inside a named trace, fills a Builder one field at a time through that part's own sub-parser,
 * and then calls build, which wraps null fields as Optional.absent(). Unknown keys are skipped,
 * and a field that breaks its contract is logged and left absent, so the rest of the response is
 * still read.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetSyeAssetsV3Response {
    public final Optional<VendedSyeAssetMetadata> vendedAssetMetadata;

    /**
     * Maps each string key to an immutable list of DebStep values. It is absent when the JSON has
     * no debInfo key or holds null for it.
     */
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;

    public final Optional<SyeUrls> syeUrls;

    /**
     * Only Builder.build calls this; Optional.fromNullable turns each null Builder field into
     * Optional.absent().
     */
    private GetSyeAssetsV3Response(GetSyeAssetsV3Response.Builder builder) {
        vendedAssetMetadata = Optional.fromNullable(builder.vendedAssetMetadata);
        debInfo = Optional.fromNullable(builder.debInfo);
        syeUrls = Optional.fromNullable(builder.syeUrls);
    }

    /**
     * Two responses are equal when all three fields match, and two absent Optionals count as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetSyeAssetsV3Response)) {
            return false;
        }

        final GetSyeAssetsV3Response that = (GetSyeAssetsV3Response)obj;
        return Objects.equal(this.syeUrls, that.syeUrls) &&
            Objects.equal(this.vendedAssetMetadata, that.vendedAssetMetadata) &&
            Objects.equal(this.debInfo, that.debInfo);
    }

    /**
     * Hashes the same three fields that equals compares, so the two methods must change together.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(syeUrls, vendedAssetMetadata, debInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("syeUrls", syeUrls)
            .add("vendedAssetMetadata", vendedAssetMetadata)
            .add("debInfo", debInfo)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetSyeAssetsV3Response> {
        /**
         * Reads nested JSON shaped as an object of arrays. For example, {"k": [a, b]} becomes an
         * ImmutableMap from "k" to an ImmutableList of two parsed DebStep values.
         */
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        private final VendedSyeAssetMetadata.Parser mVendedSyeAssetMetadataParser;
        private final SyeUrls.Parser mSyeUrlsParser;

        /**
         * The sub-parsers are built once with the shared ObjectMapper and reused on every parse
         * call.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            mVendedSyeAssetMetadataParser = new VendedSyeAssetMetadata.Parser(objectMapper);
            mSyeUrlsParser = new SyeUrls.Parser(objectMapper);
        }

        /**
         *
         * Parses a JsonNode in to a javabean
         *
         * @param jsonNode to parse
         * @return the bean constructed out of the json
         * @throws IOException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public GetSyeAssetsV3Response parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace opened here is closed in finally, so it ends even when parsing throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetSyeAssetsV3Response:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         *
         * Parses a JsonParser in to a javabean
         *
         * @param jsonParser to parse
         * @return the bean constructed out of the json
         * @throws IOException
         * @throws JsonParseException
         * @throws JsonContractException
         */
        @Override
        @Nonnull
        public GetSyeAssetsV3Response parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree path, but under the ":Parse" name.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("GetSyeAssetsV3Response:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetSyeAssetsV3Response parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A root that is not an object fails here, outside the per-field try, so the error
            // reaches the caller.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetSyeAssetsV3Response");


            final GetSyeAssetsV3Response.Builder builder = new GetSyeAssetsV3Response.Builder();

            // Visits each key in turn; keys other than the three handled below are ignored.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonNodeValue = jsonNode.get(fieldName);
                // Each key is parsed inside its own try, so one failing part does not stop the
                // others from being read.
                try {
                    switch (fieldName) {
                        case "vendedAssetMetadata":
                            if (jsonNodeValue.isNull()) {
                                builder.vendedAssetMetadata = null;
                            }
                            else {
                                builder.vendedAssetMetadata =  mVendedSyeAssetMetadataParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        // A JSON null leaves debInfo absent, the same result as a missing key.
                        case "debInfo":
                            if (jsonNodeValue.isNull()) {
                                builder.debInfo = null;
                            }
                            else {
                                builder.debInfo =  mDebInfoMapParser.parse(jsonNodeValue);
                            }
                            break;
                        
                        case "syeUrls":
                            if (jsonNodeValue.isNull()) {
                                builder.syeUrls = null;
                            }
                            else {
                                builder.syeUrls =  mSyeUrlsParser.parse(jsonNodeValue);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing GetSyeAssetsV3Response so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private GetSyeAssetsV3Response parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

            final GetSyeAssetsV3Response.Builder builder = new GetSyeAssetsV3Response.Builder();

            // The parser must already be on the response object's START_OBJECT token when this is
            // called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                final JsonToken jsonToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }

                // Only a field-name token starts a field; any other token is stepped over.
                if (jsonToken != JsonToken.FIELD_NAME) {
                	continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value so that the sub-parser or the null check sees its first
                // token.
                jsonParser.nextToken();
                final JsonToken jsonTokenValue = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "vendedAssetMetadata":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.vendedAssetMetadata = null;
                            }
                            else {
                                builder.vendedAssetMetadata = mVendedSyeAssetMetadataParser.parse(jsonParser);
                            }
                            break;
                        case "debInfo":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.debInfo = null;
                            }
                            else {
                                builder.debInfo = mDebInfoMapParser.parse(jsonParser);
                            }
                            break;
                        case "syeUrls":
                            if (jsonTokenValue == JsonToken.VALUE_NULL) {
                                builder.syeUrls = null;
                            }
                            else {
                                builder.syeUrls = mSyeUrlsParser.parse(jsonParser);
                            }
                            break;
                        default:
                            // skipChildren jumps past an unknown object or array value and does
                            // nothing for a scalar, so the next pass starts at the following field
                            // name.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Logs the failure and continues. A repeated key is assigned again, so its
                    // last value that parses successfully is kept.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(e, fieldName + " failed to parse when parsing GetSyeAssetsV3Response so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     *
     * Construct a new GetSyeAssetsV3Response
     *
     */
    public static class Builder {
        /**
         * The fields are public and default to null; any field left null becomes Optional.absent()
         * in the built response.
         */
        public VendedSyeAssetMetadata vendedAssetMetadata;

        public ImmutableMap<String, ImmutableList<DebStep>> debInfo;

        public SyeUrls syeUrls;

        public Builder() {

        }

        /**
         * Makes a new response from the current field values, and the Builder stays usable for
         * further builds.
         */
        public GetSyeAssetsV3Response build() {
            return new GetSyeAssetsV3Response(this);
        }
    }
}
