/*
 * Represents a reply with no fields, plus a Jackson-based Parser that accepts a JSON object and
 * reads none of its contents. Each parse entry point opens a trace, delegates to parseInternal and
 * closes the trace in finally, returning a new empty instance from Builder.build. Since there is
 * no state, any two instances are equal.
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
import javax.annotation.Nullable;

public class UnlinkAccountResponse {
    private UnlinkAccountResponse(final Builder builder) {
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnlinkAccountResponse)) {
            return false;
        }
        // With no fields to compare, any other UnlinkAccountResponse equals this one.
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance of this class returns the same hash, matching equals, which treats all
        // instances as equal.
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UnlinkAccountResponse> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public UnlinkAccountResponse parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parseInternal throws.
            final Object trace = proxy.beginTrace("UnlinkAccountResponse:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public UnlinkAccountResponse parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("UnlinkAccountResponse:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private UnlinkAccountResponse parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Only the root's kind is checked; its fields are ignored.
            JsonParsingUtils.throwIfNotObject(jsonNode, "UnlinkAccountResponse");
            return new Builder().build();
        }

        @Nonnull
        private UnlinkAccountResponse parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            jsonParser.skipChildren();
            // A fresh instance is returned on each call; callers get nothing from the body beyond
            // its successful parse.
            return new Builder().build();
        }
    }

    /**
     * Builder has nothing to set; build only creates a new empty instance.
     */
    public static class Builder {
        public UnlinkAccountResponse build() {
            return new UnlinkAccountResponse(this);
        }
    }
}
