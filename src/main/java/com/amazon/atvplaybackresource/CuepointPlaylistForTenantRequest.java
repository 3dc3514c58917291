/*
 * Holds an optional adParameters string for a cuepoint playlist request and builds it from JSON,
 * either from a parsed tree or from a streaming parser. Both public parse methods wrap their work
 * in a trace begun and ended through ServiceTypesProxy. Each parse fills a mutable Builder field
 * by field and calls build once at the end, which wraps the nullable string in an Optional. A
 * field that fails its contract is reported and left unset rather than aborting the parse, and
 * fields with other names are ignored.
 */
package com.amazon.atvplaybackresource;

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
import javax.annotation.Nullable;

public class CuepointPlaylistForTenantRequest {
    /**
     * Absent when the JSON lacked the field, held an explicit null, or its value failed to parse
     * as a string; the field itself is never null because the constructor uses fromNullable.
     */
    public final Optional<String> adParameters;

    private CuepointPlaylistForTenantRequest(@Nonnull Builder builder) {
        this.adParameters = Optional.fromNullable(builder.adParameters);
    }

    /**
     * Equality and hashing depend only on the Optional, so any two requests whose parameters are
     * absent compare equal.
     */
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CuepointPlaylistForTenantRequest)) {
            return false;
        }
        CuepointPlaylistForTenantRequest cuepointPlaylistForTenantRequest = (CuepointPlaylistForTenantRequest) obj;
        return Objects.equal(this.adParameters, cuepointPlaylistForTenantRequest.adParameters);
    }

    public int hashCode() {
        return Objects.hashCode(this.adParameters);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("adParameters", this.adParameters).toString();
    }

    /**
     * Converts JSON into requests, holding only the string parser instance fetched once at
     * construction.
     */
    public static class Parser extends JacksonJsonParserBase<CuepointPlaylistForTenantRequest> {
        private final SimpleParsers.StringParser mstringTargetParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public CuepointPlaylistForTenantRequest parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The handle returned here must go back to endTrace, and the finally block ends the
            // trace even when parseInternal throws.
            Object beginTrace = serviceTypesProxy.beginTrace("CuepointPlaylistForTenantRequest:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public CuepointPlaylistForTenantRequest parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace = serviceTypesProxy.beginTrace("CuepointPlaylistForTenantRequest:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private CuepointPlaylistForTenantRequest parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a non-object node up front, so the loop below only ever walks object fields.
            JsonParsingUtils.throwIfNotObject(jsonNode, "CuepointPlaylistForTenantRequest");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String next = fieldNames.next();
                JsonNode jsonNode2 = jsonNode.get(next);
                try {
                    // The integer comparison is a cheap pre-check and equals confirms the name. A
                    // JSON null stores null, which the constructor turns into an absent Optional.
                    // Any other field name is ignored.
                    if (next.hashCode() == -1513153939 && next.equals("adParameters")) {
                        builder.adParameters = jsonNode2.isNull() ? null : this.mstringTargetParser.parse(jsonNode2);
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, next + " failed to parse when parsing CuepointPlaylistForTenantRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private CuepointPlaylistForTenantRequest parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The stream must already sit on START_OBJECT, so callers advance the parser before
            // calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                // Each pass reads one token, and the builder is built once isInsideObject rejects
                // it. For {"adParameters":"x","other":[1]} the loop reads the adParameters name
                // and parses "x", then reads the other name and skips its array, then stops at
                // END_OBJECT.
                JsonToken nextToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(nextToken)) {
                    return builder.build();
                }
                if (nextToken == JsonToken.FIELD_NAME) {
                    String currentName = jsonParser.getCurrentName();
                    // Moves from the field name onto its value, so that the string parser or
                    // skipChildren starts at the value token.
                    jsonParser.nextToken();
                    JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        if ((currentName.hashCode() == -1513153939 && currentName.equals("adParameters")) ? false : true) {
                            // skipChildren jumps past a nested object or array and leaves a scalar
                            // where it is, so the next nextToken call reaches the following field
                            // or the end of the object.
                            jsonParser.skipChildren();
                        } else {
                            builder.adParameters = currentToken == JsonToken.VALUE_NULL ? null : this.mstringTargetParser.parse(jsonParser);
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing CuepointPlaylistForTenantRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
        }
    }

    /**
     * Mutable holder with no validation: build works with adParameters unset and then gives an
     * absent value.
     */
    public static class Builder {
        @Nullable
        public String adParameters;

        public CuepointPlaylistForTenantRequest build() {
            return new CuepointPlaylistForTenantRequest(this);
        }
    }
}
