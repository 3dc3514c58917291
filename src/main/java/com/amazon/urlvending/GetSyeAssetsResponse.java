/*
 * Turns a GetSyeAssets JSON response into an immutable value with three optional parts: a map of
 * DebStep lists, vended Sye metadata, and Sye URLs. Parser has two entry points, one over a
 * Jackson tree node and one over a streaming JsonParser. Each opens a trace session and hands off
 * to a matching parseInternal, which fills a Builder field by field. The private constructor reads
 * the builder's public fields once and wraps each in Optional.fromNullable, so a missing field and
 * an explicit JSON null give the same absent result. A field whose sub-parser raises
 * JsonContractException is logged and left unset, and parsing continues with the next field.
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

/**
 * Java object representation of the Json response for GetSyeAssets Service
 */
public class GetSyeAssetsResponse {
    /**
     * Absent when debInfo is missing, null or failed to parse; otherwise maps each string key to
     * its list of DebStep entries.
     */
    @Nonnull
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;

    @Nonnull
    public final Optional<VendedSyeMetadata> vendedAssetMetadata;

    @Nonnull
    public final Optional<SyeUrls> syeUrls;

    /**
     * Copies the builder's references at construction time, so reassigning a builder field
     * afterwards does not change this instance; build() can be called again to make another.
     */
    private GetSyeAssetsResponse(Builder builder) {
        this.debInfo = Optional.fromNullable(builder.debInfo);
        this.vendedAssetMetadata = Optional.fromNullable(builder.vendedAssetMetadata);
        this.syeUrls = Optional.fromNullable(builder.syeUrls);
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }
        if (!(another instanceof GetSyeAssetsResponse)) {
            return false;
        }
        GetSyeAssetsResponse that = (GetSyeAssetsResponse)another;
        // Compares the Optional wrappers, so two responses are equal only when each part is absent
        // in both, or present in both with equal contents.
        return Objects.equal(debInfo, that.debInfo) &&
                Objects.equal(vendedAssetMetadata, that.vendedAssetMetadata) &&
                Objects.equal(syeUrls, that.syeUrls);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps hashCode consistent with
        // equals.
        return Objects.hashCode(debInfo, vendedAssetMetadata, syeUrls);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("debInfo", debInfo)
                .add("vendedAssetMetadata", vendedAssetMetadata)
                .add("syeUrls", syeUrls)
                .toString();
    }

    /**
     * Builder class used to safely create a {@link GetSyeAssetsResponse}
     */
    public static class Builder {
        /**
         * Stays null until a parser assigns it; build() turns null into Optional.absent().
         */
        public ImmutableMap<String, ImmutableList<DebStep>> debInfo;
        public VendedSyeMetadata vendedAssetMetadata;
        public SyeUrls syeUrls;

        public GetSyeAssetsResponse build() {
            return new GetSyeAssetsResponse(this);
        }
    }

    /**
     * Parser class used to deserialize the json {@link String} into a {@link GetSyeAssetsResponse}
     */
    public static class Parser extends JacksonJsonParserBase<GetSyeAssetsResponse>{
        @Nonnull private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        @Nonnull private final VendedSyeMetadata.Parser mVendedSyeMetadataParser;
        @Nonnull private final SyeUrls.Parser mSyeUrlsParser;
       
        public Parser(@Nonnull final ObjectMapper objectMapper){
            super(objectMapper);
            // Builds the debInfo parser from two pieces: keys go through the shared string parser,
            // and each value goes through a list parser of DebStep.Parser using the same
            // ObjectMapper. For {"debInfo": {"k": [ ... ]}} the result maps "k" to the parsed
            // DebStep list.
            this.mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
            this.mVendedSyeMetadataParser = new VendedSyeMetadata.Parser(objectMapper);
            this.mSyeUrlsParser = new SyeUrls.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public GetSyeAssetsResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException{
            // The trace session opened here is closed in the finally block, so it ends even when
            // parseInternal throws.
            ServiceTypesProxy serviceTypesCounter = ServiceTypesProxy.getInstance();
            Object session = serviceTypesCounter.beginTrace("GetSyeAssetsResponse:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesCounter.endTrace(session);
            }
         }

        @Override
        @Nonnull
        public GetSyeAssetsResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            // Same trace wrapping as the tree entry point, under a separate trace name so the
            // streaming and tree paths can be told apart.
            ServiceTypesProxy serviceTypesCounter = ServiceTypesProxy.getInstance();
            Object session = serviceTypesCounter.beginTrace("GetSyeAssetsResponse:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesCounter.endTrace(session);
            }
        }

        /**
         * Walks the node's fields in order. Unknown names fall to the default case and are
         * ignored; no skipping is needed because the tree is already fully built.
         */
        @Nonnull
        private GetSyeAssetsResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Checks that the node is an object before the builder is created and before any field
            // is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetSyeAssetsResponse");
            final Builder mBuilder = new Builder();

            for (Iterator<String> fieldNames = jsonNode.fieldNames(); fieldNames.hasNext();) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonValue = jsonNode.get(fieldName);

                try{
                    switch (fieldName) {
                        case "debInfo":
                            // A JSON null stores null, so {"debInfo": null} gives the same absent
                            // Optional as leaving the field out.
                            mBuilder.debInfo = jsonValue.isNull() ? null : mDebInfoMapParser.parse(jsonValue);
                            break;
                        case "vendedAssetMetadata":
                            mBuilder.vendedAssetMetadata = jsonValue.isNull() ? null : mVendedSyeMetadataParser.parse(jsonValue);
                            break;
                        case "syeUrls":
                            mBuilder.syeUrls = jsonValue.isNull() ? null : mSyeUrlsParser.parse(jsonValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, one field at a time, so a malformed
                    // part leaves that builder field as it was and the loop goes on. An
                    // IOException still reaches the caller.
                    final String errorMessage = fieldName + " failed to parse when parsing GetSyeAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMessage);
                }
            }

            // Returns a response even when no known field was present or every field failed; in
            // that case all three Optionals are absent.
            return mBuilder.build();
        }

        @Nonnull
        private GetSyeAssetsResponse parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException{
            final Builder mBuilder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token. The loop below
            // only moves forward from there, consuming tokens up to the matching END_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            loop: while(true) {
                final JsonToken jsonToken = jsonParser.nextToken();
                // Ends the loop when JsonValidator.isInsideObject rejects the token; this is a
                // second exit beside the END_OBJECT case.
                if (!JsonValidator.isInsideObject(jsonToken)) {
                    break;
                }

                switch (jsonToken) {
                    case FIELD_NAME:
                        final String fieldName = jsonParser.getCurrentName();
                        // Moves from the field name onto its value, so the null check and each
                        // sub-parser start at the value's first token.
                        jsonParser.nextToken();
                        final JsonToken jsonValueToken = jsonParser.getCurrentToken();
                        try{
                            switch (fieldName) {
                                case "debInfo":
                                    // If debInfo appears twice in the stream, the later occurrence
                                    // overwrites the earlier one.
                                    mBuilder.debInfo = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mDebInfoMapParser.parse(jsonParser);
                                    break;
                                case "vendedAssetMetadata":
                                    mBuilder.vendedAssetMetadata = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mVendedSyeMetadataParser.parse(jsonParser);
                                    break;
                                case "syeUrls":
                                    mBuilder.syeUrls = (jsonValueToken == JsonToken.VALUE_NULL) ? null : mSyeUrlsParser.parse(jsonParser);
                                    break;
                                default: {
                                    // Unknown fields must be skipped explicitly. skipChildren
                                    // jumps past a nested object or array to its closing token and
                                    // does nothing for a scalar, so the next nextToken lands on
                                    // the following field name or the closing brace.
                                    jsonParser.skipChildren();
                                    break;
                                }
                            }
                        } catch (JsonContractException e) {
                            // Recovers the same way as the tree path: the failed field keeps its
                            // earlier value and the loop reads the next token.
                            final String errorMessage = fieldName + " failed to parse when parsing GetSyeAssetsResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                            ServiceTypesProxy.getInstance().exception(e, errorMessage);
                        }
                        break;
                    case END_OBJECT:
                        break loop;
                    // Any other token at this level is passed over without effect.
                    default:
                        break;
                }
            }

            return mBuilder.build();
        }
    }
}
