/*
 * An empty request type with no fields, plus a Parser that produces it from either a JsonNode tree
 * or a streaming JsonParser. The public parse methods wrap a matching parseInternal in a
 * ServiceTypesProxy trace that is closed in a finally block. With no state, every instance equals
 * every other and all share one hash code.
 */
package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

public class GetPartnerStatusesWithMetadataEdgeRequest {

    private GetPartnerStatusesWithMetadataEdgeRequest(Builder builder) {
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetPartnerStatusesWithMetadataEdgeRequest)) {
            return false;
        }
        // There are no fields to compare, so any instance of this type is equal to this one.
        return true;
    }

    @Override
    public int hashCode() {
        // Returning the class hash keeps hashCode consistent with equals, because all equal
        // instances give the same value.
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Builder  {


        public GetPartnerStatusesWithMetadataEdgeRequest build() {
            return new GetPartnerStatusesWithMetadataEdgeRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetPartnerStatusesWithMetadataEdgeRequest> {

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GetPartnerStatusesWithMetadataEdgeRequest parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace names differ between the tree path ("ParseTree") and the streaming path
            // ("Parse"), so the two can be told apart.
            final Object traceToken = serviceTypesProxy.beginTrace("GetPartnerStatusesWithMetadataEdgeRequest:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public GetPartnerStatusesWithMetadataEdgeRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("GetPartnerStatusesWithMetadataEdgeRequest:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.
                        endTrace(traceToken);
            }
        }

        @Nonnull
        private GetPartnerStatusesWithMetadataEdgeRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Check jsonNode is an Object.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(jsonNode, "GetPartnerStatusesWithMetadataEdgeRequest");
            // Any keys in the object are ignored, because the builder has nothing to set.
            Builder builder = new Builder();

            return builder.build();

        }

        @Nonnull
        private GetPartnerStatusesWithMetadataEdgeRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            jsonParser.skipChildren();
            // No START_OBJECT check is made here before the skip, and the request built is the
            // same whatever the object held.
            GetPartnerStatusesWithMetadataEdgeRequest.Builder builder = new GetPartnerStatusesWithMetadataEdgeRequest.Builder();

            return builder.build();
        }

    }
}
