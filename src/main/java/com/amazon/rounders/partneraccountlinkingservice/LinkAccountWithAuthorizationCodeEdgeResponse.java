/*
 * Models a response with no fields and builds it from JSON. Both Parser paths return a newly built
 * empty instance. The tree path only confirms that the node is a JSON object and ignores its
 * contents, and the streaming path builds without reading from the parser. Every instance equals
 * every other, so equality comes down to a type check.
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

public class LinkAccountWithAuthorizationCodeEdgeResponse {
    private LinkAccountWithAuthorizationCodeEdgeResponse(Builder builder) {
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkAccountWithAuthorizationCodeEdgeResponse)) {
            return false;
        }
        // With no fields to compare, any instance of this type equals any other.
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the class's hash, so all instances share one hash code, which matches equals
        // treating every instance as equal.
        return this.getClass().hashCode();
    }

    @Override
    public String toString() {
        // Produces only the class's simple name followed by empty braces.
        return MoreObjects.toStringHelper(this).toString();
    }

    /**
     * A builder to construct the response object.
     */
    public static class Builder {

        public LinkAccountWithAuthorizationCodeEdgeResponse build() {
            return new LinkAccountWithAuthorizationCodeEdgeResponse(this);
        }
    }

    /**
     * Parser for the response body.
     */
    public static class Parser extends JacksonJsonParserBase<LinkAccountWithAuthorizationCodeEdgeResponse> {
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        public @Nonnull
        LinkAccountWithAuthorizationCodeEdgeResponse parse(final @Nonnull JsonNode jLeaf) throws IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parsing throws.
            final Object trace = serviceTypes.beginTrace("LinkAccountWithAuthorizationCodeEdgeResponse:ParseTree");
            try {
                return parseInternal(jLeaf);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        @Override
        public @Nonnull
        LinkAccountWithAuthorizationCodeEdgeResponse parse(final @Nonnull JsonParser jParser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypes.beginTrace("LinkAccountWithAuthorizationCodeEdgeResponse:Parse");
            try {
                return parseInternal(jParser);
            } finally {
                serviceTypes.endTrace(trace);
            }
        }

        private @Nonnull
        LinkAccountWithAuthorizationCodeEdgeResponse parseInternal(final @Nonnull JsonNode jLeaf) throws IOException,
                JsonContractException {
            // Rejects a node that is not an object; any fields the object has are ignored.
            JsonParsingUtils.throwIfNotObject(jLeaf, "LinkAccountWithAuthorizationCodeEdgeResponse");
            final Builder builder = new Builder();
            return builder.build();
        }

        private @Nonnull
        LinkAccountWithAuthorizationCodeEdgeResponse parseInternal(final @Nonnull JsonParser jParser)
                throws IOException, JsonParseException, JsonContractException {
            // Builds the empty response without reading any tokens from the parser.
            final Builder builder = new Builder();

            return builder.build();
        }
    }
}
