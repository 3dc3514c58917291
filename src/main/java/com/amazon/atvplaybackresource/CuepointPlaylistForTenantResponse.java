/*
 * Models a cuepoint playlist response that may carry a CuepointPlaylist, a PRSException error,
 * both or neither, and parses it from JSON trees or from streaming tokens. The Parser owns one
 * nested parser per field type and hands each recognized field's value to it. The results are
 * collected in a Builder, and a single build call wraps them as Optionals. Each public parse
 * method brackets its work with a ServiceTypesProxy trace. Nothing here requires that only one of
 * cuepoints and error is set.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class CuepointPlaylistForTenantResponse {
    /**
     * Absent when the field is missing, null in the JSON, or rejected by the nested playlist
     * parser.
     */
    public final Optional<CuepointPlaylist> cuepoints;
    /**
     * Absent under the same three conditions, using the nested PRSException parser.
     */
    public final Optional<PRSException> error;

    private CuepointPlaylistForTenantResponse(@Nonnull Builder builder) {
        this.cuepoints = Optional.fromNullable(builder.cuepoints);
        this.error = Optional.fromNullable(builder.error);
    }

    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CuepointPlaylistForTenantResponse)) {
            return false;
        }
        CuepointPlaylistForTenantResponse cuepointPlaylistForTenantResponse = (CuepointPlaylistForTenantResponse) obj;
        // Both fields must match, and hashCode uses the same two fields, so equal responses hash
        // equally.
        return Objects.equal(this.cuepoints, cuepointPlaylistForTenantResponse.cuepoints) && Objects.equal(this.error, cuepointPlaylistForTenantResponse.error);
    }

    public int hashCode() {
        return Objects.hashCode(this.cuepoints, this.error);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("cuepoints", this.cuepoints).add("error", this.error).toString();
    }

    /**
     * The nested parsers are created once from the same ObjectMapper and reused for every parse
     * call.
     */
    public static class Parser extends JacksonJsonParserBase<CuepointPlaylistForTenantResponse> {
        private final CuepointPlaylist.Parser mCuepointPlaylistParser;
        private final PRSException.Parser mPRSExceptionParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mCuepointPlaylistParser = new CuepointPlaylist.Parser(objectMapper);
            this.mPRSExceptionParser = new PRSException.Parser(objectMapper);
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public CuepointPlaylistForTenantResponse parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block always ends this trace, whether parseInternal returns or throws.
            Object beginTrace = serviceTypesProxy.beginTrace("CuepointPlaylistForTenantResponse:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Override // com.amazon.avod.util.json.JacksonJsonParserBase
        @Nonnull
        public CuepointPlaylistForTenantResponse parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object beginTrace = serviceTypesProxy.beginTrace("CuepointPlaylistForTenantResponse:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(beginTrace);
            }
        }

        @Nonnull
        private CuepointPlaylistForTenantResponse parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node fails here before any builder work is done.
            JsonParsingUtils.throwIfNotObject(jsonNode, "CuepointPlaylistForTenantResponse");
            Builder builder = new Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                String next = fieldNames.next();
                JsonNode jsonNode2 = jsonNode.get(next);
                try {
                    // The hash selects a branch and equals confirms it, because distinct names can
                    // share a hash. Names that match neither branch are dropped.
                    int hashCode = next.hashCode();
                    if (hashCode == 96784904) {
                        if (next.equals("error")) {
                            // A JSON null stores null, leaving error absent; any other value goes
                            // as a subtree to the PRSException parser.
                            builder.error = jsonNode2.isNull() ? null : this.mPRSExceptionParser.parse(jsonNode2);
                        }
                    } else if (hashCode == 1956785366 && next.equals("cuepoints")) {
                        builder.cuepoints = jsonNode2.isNull() ? null : this.mCuepointPlaylistParser.parse(jsonNode2);
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, next + " failed to parse when parsing CuepointPlaylistForTenantResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private CuepointPlaylistForTenantResponse parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The stream must already be positioned on START_OBJECT, or the validator rejects it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken nextToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(nextToken)) {
                    return builder.build();
                }
                if (nextToken == JsonToken.FIELD_NAME) {
                    String currentName = jsonParser.getCurrentName();
                    // Steps from the field name onto its value token, which is where the null
                    // check and the nested parsers begin.
                    jsonParser.nextToken();
                    JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        int hashCode = currentName.hashCode();
                        if (hashCode == 96784904 && currentName.equals("error")) {
                            // The nested parser receives the stream at the value token, and the
                            // loop's next nextToken call continues from wherever that parser
                            // stops.
                            builder.error = currentToken == JsonToken.VALUE_NULL ? null : this.mPRSExceptionParser.parse(jsonParser);
                        } else if (hashCode == 1956785366 && currentName.equals("cuepoints")) {
                            builder.cuepoints = currentToken == JsonToken.VALUE_NULL ? null : this.mCuepointPlaylistParser.parse(jsonParser);
                        } else {
                            // Unknown fields are skipped whole, including any nested object or
                            // array, so their tokens are never mistaken for fields of this object.
                            jsonParser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing CuepointPlaylistForTenantResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
        }
    }

    /**
     * Mutable collector filled by the parsers; build turns each null field into an absent
     * Optional.
     */
    public static class Builder {
        @Nullable
        public CuepointPlaylist cuepoints;
        @Nullable
        public PRSException error;

        public CuepointPlaylistForTenantResponse build() {
            return new CuepointPlaylistForTenantResponse(this);
        }
    }
}
