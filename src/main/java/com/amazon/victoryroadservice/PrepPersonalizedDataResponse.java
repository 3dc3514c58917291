/*
 * Represents a response with no fields, so its JSON only has to be an object and its contents are
 * ignored. Both parse routes return a fresh empty instance built through Builder: the tree route
 * rejects a node that is not an object, and the streaming route skips the value without reading
 * any field.
 */
package com.amazon.victoryroadservice;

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

public class PrepPersonalizedDataResponse {

    /**
     * The builder holds no state, so nothing is read from it.
     */
    private PrepPersonalizedDataResponse(@Nonnull final Builder builder) {
    }

    @Override
    public boolean equals(final Object instance) {
        if (instance == this) {
            return true;
        }
        if (!(instance instanceof PrepPersonalizedDataResponse)) {
            return false;
        }

        // With no fields to compare, any two instances are equal.
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance shares the class's hash code, which matches equals treating all instances
        // as equal.
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .toString();
    }

    /**
     * Stateless builder; each build call returns a new, empty instance.
     */
    public static class Builder {

        public PrepPersonalizedDataResponse build() {
            return new PrepPersonalizedDataResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PrepPersonalizedDataResponse> {

        public Parser(@Nonnull final ObjectMapper pMapper) {
            super(pMapper);
        }

        @Nonnull
        @Override
        public PrepPersonalizedDataResponse parse(@Nonnull final JsonNode pNode)
                throws IOException, JsonContractException {
            // The trace is ended in finally so it is closed even when parseInternal throws.
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object context = tracer.beginTrace("PrepPersonalizedDataResponse:ParseTree");
            try {
                return this.parseInternal(pNode);
            } finally {
                tracer.endTrace(context);
            }
        }
        @Nonnull
        @Override
        public PrepPersonalizedDataResponse parse(@Nonnull final JsonParser pParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object context = tracer.beginTrace("PrepPersonalizedDataResponse:Parse");
            try {
                return this.parseInternal(pParser);
            } finally {
                tracer.endTrace(context);
            }
        }

        @Nonnull
        private PrepPersonalizedDataResponse parseInternal(@Nonnull final JsonNode pNode)
                throws IOException, JsonContractException {
            // Only the node's type is checked; its fields are never read, so {} and {"x": 1} give
            // equal results.
            JsonParsingUtils.throwIfNotObject(pNode, "PrepPersonalizedDataResponse");
            return new Builder().build();
        }

        @Nonnull
        private PrepPersonalizedDataResponse parseInternal(@Nonnull final JsonParser pParser)
                throws IOException, JsonParseException, JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            pParser.skipChildren();
            // No field values are kept, so a fresh empty instance is returned whatever the object
            // held.
            return new Builder().build();
        }

    }

}
