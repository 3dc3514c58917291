/*
 * An immutable response holding a required list of PartnerMetadata entries, plus a Parser that
 * builds it from a JsonNode tree or a streaming JsonParser. The Parser's constructor wraps a
 * PartnerMetadata.Parser, made from the same ObjectMapper, in a ListParser, so each list element
 * is read by that element parser. Both public parse methods open a ServiceTypesProxy trace,
 * delegate to a parseInternal that fills a Builder, and close the trace in a finally block. A
 * value that fails to parse is logged and skipped. The list must then be non-null before build()
 * runs the constructor's own null check.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetPartnerStatusesWithMetadataEdgeResponse {


    /**
     * Required field; as an ImmutableList its entries stay fixed once built.
     */
    public final ImmutableList<PartnerMetadata> partnerMetadata;

    private GetPartnerStatusesWithMetadataEdgeResponse(Builder builder) {
        // Throws NullPointerException naming the field when the builder's list is unset, which
        // also covers callers that use the Builder directly without the parser's checks.
        partnerMetadata = Preconditions.checkNotNull(builder.partnerMetadata, "Unexpected null field: partnerMetadata");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetPartnerStatusesWithMetadataEdgeResponse)) {
            return false;
        }
        final GetPartnerStatusesWithMetadataEdgeResponse other = (GetPartnerStatusesWithMetadataEdgeResponse) o;
        // ImmutableList equality is ordered and element-wise, so two responses are equal only when
        // they hold equal entries in the same order.
        return Objects.equal(partnerMetadata, other.partnerMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(partnerMetadata);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("partnerMetadata", partnerMetadata)
                .toString();
    }

    public static class Builder {
        /**
         * Public and mutable so the Parser can assign it directly; it must be set before build()
         * is called.
         */
        public ImmutableList<PartnerMetadata> partnerMetadata;

        public GetPartnerStatusesWithMetadataEdgeResponse build() {
            return new GetPartnerStatusesWithMetadataEdgeResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetPartnerStatusesWithMetadataEdgeResponse> {
        private final ListParser<PartnerMetadata> mPartnerMetadataListParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // Built once per Parser from the same ObjectMapper, so every parse call on this Parser
            // reuses one list parser.
            this.mPartnerMetadataListParser = ListParser.newParser(new PartnerMetadata.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public GetPartnerStatusesWithMetadataEdgeResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("GetPartnerStatusesWithMetadataEdgeResponse:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public GetPartnerStatusesWithMetadataEdgeResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("GetPartnerStatusesWithMetadataEdgeResponse:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Nonnull
        private GetPartnerStatusesWithMetadataEdgeResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Check jsonNode is an Object.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(jsonNode, "GetPartnerStatusesWithMetadataEdgeResponse");
            Builder builder = new Builder();

            JsonNode child;
            // Keys other than partnerMetadata are ignored, so a payload with extra keys still
            // parses.
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                child = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                        case "partnerMetadata":
                            // A JSON null leaves the list null, which triggers the required-field
                            // check below; otherwise the whole array node goes to the list parser.
                            builder.partnerMetadata = child.isNull() ? null  : mPartnerMetadataListParser.parse(child);
                            break;
                        default :
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPartnerStatusesWithMetadataEdgeResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // A missing key, an explicit null and a failed parse all arrive here as null.
            JsonParsingUtils.checkNotNull(builder.partnerMetadata, this, "partnerMetadata");

            return builder.build();

        }

        @Nonnull
        private GetPartnerStatusesWithMetadataEdgeResponse parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            GetPartnerStatusesWithMetadataEdgeResponse.Builder builder = new GetPartnerStatusesWithMetadataEdgeResponse.Builder();
            // The caller must already have positioned the parser on this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken jsonToken;
            while (JsonValidator.isInsideObject(jsonToken = jsonParser.nextToken())) {
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Advances from the field name to its value before dispatching on the name.
                jsonParser.nextToken();
                jsonToken = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "partnerMetadata":
                            // A repeated partnerMetadata key replaces the list read earlier.
                            builder.partnerMetadata = (jsonToken == JsonToken.VALUE_NULL) ? null  : mPartnerMetadataListParser.parse(jsonParser);
                            break;
                        default :
                            // Unknown fields, including nested objects or arrays, are skipped
                            // whole so that the loop stays aligned on field names.
                            jsonParser.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPartnerStatusesWithMetadataEdgeResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checked once after the whole object has been read, so the key may appear at any
            // position within it.
            JsonParsingUtils.checkNotNull(builder.partnerMetadata, this, "partnerMetadata");

            return builder.build();
        }

    }
}
