/*
 * Wraps the outcome of an asset request as either a UrlVendingException or a GetAssetsResponse,
 * each optional, and parses that wrapper from JSON. It follows the same Builder and Parser pattern
 * as GetAssetsResponse. The Parser reads a JsonNode tree or a streaming JsonParser and delegates
 * the two known fields to their own parsers, which trace their own work inside this parser's
 * trace. Nothing in the code forces exactly one of the two to be present: both or neither may be
 * set.
 */
package com.amazon.urlvending;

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

/**
 * Immutable result holder; the only way to create one is through Builder.build().
 */
public class GetAssetsResponseOrException
{
    
    
    /**
     * Present when the JSON carried a non-null error that parsed without a contract exception.
     */
    public final Optional<UrlVendingException> error;
    
    
    /**
     * Parsed by the full GetAssetsResponse parser, so its own per-field failures are already
     * absorbed there.
     */
    public final Optional<GetAssetsResponse> getAssetsResponse;
    
    /**
     * fromNullable maps unset builder slots to absent, so callers test isPresent() and never check
     * for null.
     */
    private GetAssetsResponseOrException(Builder builder) {
        this.error = Optional.fromNullable(builder.error);
        this.getAssetsResponse = Optional.fromNullable(builder.getAssetsResponse);
    }
    
    /**
     * Equal only when both the error and the response Optionals match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof GetAssetsResponseOrException)) {
            return false;
        }
        
        GetAssetsResponseOrException other = (GetAssetsResponseOrException) obj;
        
        return (Objects.equal(this.error, other.error) &&
                Objects.equal(this.getAssetsResponse, other.getAssetsResponse));
    }
    
    /**
     * Uses the same two fields as equals, keeping hash codes consistent with equality.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.error, this.getAssetsResponse);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("error", this.error)
                          .add("getAssetsResponse", this.getAssetsResponse)
                          .toString();
    }
    
    /**
     * Mutable holder; either field may stay null, and each build() call yields a fresh instance.
     */
    public static class Builder {
        public UrlVendingException error;
        
        public GetAssetsResponse getAssetsResponse;
        
        public GetAssetsResponseOrException build() {
            return new GetAssetsResponseOrException(this);
        }
    }
    
    /** JSON parser for GetAssetsResponseOrException */
    public static class Parser extends JacksonJsonParserBase<GetAssetsResponseOrException> {
        
        private final GetAssetsResponse.Parser mGetAssetsResponseParser;
        private final UrlVendingException.Parser mUrlVendingExceptionParser;
        
        /**
         * Construct a new parser.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            
            // Built with the same ObjectMapper, so nested parsing shares one configuration.
            mGetAssetsResponseParser = new GetAssetsResponse.Parser(objectMapper);
            mUrlVendingExceptionParser = new UrlVendingException.Parser(objectMapper);
        }
        
        @Nonnull
        @Override
        public GetAssetsResponseOrException parse(@Nonnull JsonNode jsonObjectNode) throws IOException, JsonContractException {
            // The timer is always closed by finally, even if the nested response parse throws.
            final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            final Object timer = instance.beginTrace("GetAssetsResponseOrException:ParseTree");
            try {
                return parseInternal(jsonObjectNode);
            } finally {
                instance.endTrace(timer);
            }
        }
        
        @Nonnull
        @Override
        public GetAssetsResponseOrException parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            final Object timer = instance.beginTrace("GetAssetsResponseOrException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                instance.endTrace(timer);
            }
        }
        
        /**
         * Rejects non-object nodes before any field is read.
         */
        @Nonnull
        private GetAssetsResponseOrException parseInternal(@Nonnull JsonNode jsonObjectNode) throws IOException, JsonContractException {
            // Approximate node type checking
            JsonParsingUtils.throwIfNotObject(jsonObjectNode, "GetAssetsResponseOrException");
            
            // Populate fields from jsonObjectNode
            final Builder builder = new Builder();
            
            final Iterator<String> fieldNames = jsonObjectNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                
                final JsonNode jsonNode = jsonObjectNode.get(fieldName);
                
                try {
                    // Keys other than the two cases are ignored without action.
                    switch (fieldName) {
                        
                        case "error": {
                            // A JSON null leaves error absent instead of invoking the exception
                            // parser.
                            builder.error = !jsonNode.isNull() ? mUrlVendingExceptionParser.parse(jsonNode) : null;
                            break;
                        }
                        
                        case "getAssetsResponse": {
                            builder.getAssetsResponse = !jsonNode.isNull() ? mGetAssetsResponseParser.parse(jsonNode) : null;
                            break;
                        }
                        
                    }
                } catch (JsonContractException ex) {
                    // A contract failure in one field is reported and skipped. For example, a
                    // malformed error object still lets getAssetsResponse be parsed.
                    ServiceTypesProxy.getInstance().exception(
                            ex,
                            fieldName + " failed to parse when parsing GetAssetsResponseOrException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Build new instance
            return builder.build();
        }
        
        @Nonnull
        private GetAssetsResponseOrException parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Populate fields from jsonParser
            final Builder builder = new Builder();
            
            // The caller must leave the parser positioned on START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Advances onto the value so the null check and the nested parsers see its
                    // first token.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    
                    try {
                        switch (fieldName) {
                            
                            case "error": {
                                builder.error = currentToken != JsonToken.VALUE_NULL ? mUrlVendingExceptionParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            case "getAssetsResponse": {
                                builder.getAssetsResponse = currentToken != JsonToken.VALUE_NULL ? mGetAssetsResponseParser.parse(jsonParser) : null;
                                break;
                            }
                            
                            // Unknown values, including nested objects or arrays, are skipped
                            // whole so the token stream stays aligned on field names.
                            default:
                                // Unknown field: skip its value
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException ex) {
                        // IOException is not caught here and still ends the parse; only contract
                        // failures are absorbed per field.
                        ServiceTypesProxy.getInstance().exception(
                            ex,
                            fieldName + " failed to parse when parsing GetAssetsResponseOrException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // Build new instance
            return builder.build();
        }
    }
}
