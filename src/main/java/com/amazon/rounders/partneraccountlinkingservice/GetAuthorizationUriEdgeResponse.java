/*
 * Holds one required authorization URI string as an immutable value and builds it from JSON.
 * Callers set Builder's public field and call build, whose constructor rejects a null value.
 * Parser reaches the same result from either a parsed JsonNode tree or a streaming JsonParser,
 * with each entry point wrapped in a trace begun and ended through ServiceTypesProxy. Both parse
 * paths fill a fresh Builder, report and step past any value that fails to parse, check the
 * required field after the loop, and only then call build.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The AuthorizationUri for Partner Account Linking
 */
public class GetAuthorizationUriEdgeResponse {
    
    /**
     * Partner Authorization URI
     */
    @Nonnull
    public final String authorizationUri;
    

    /**
     * Preconditions.checkNotNull returns its argument, so checking and assigning happen in one
     * step. A Builder whose authorizationUri is still null makes the constructor throw
     * NullPointerException with this message, so no instance holds a null URI.
     */
    private GetAuthorizationUriEdgeResponse(@Nonnull final Builder builder) {
        authorizationUri = Preconditions.checkNotNull(builder.authorizationUri, "Unexpected null field: authorizationUri");
        
    }
    /**
     * Equality rests only on the URI string; null or any object that is not this type gives false.
     */
    @Override
    public boolean equals(final Object o) { 
        if (o == this) return true;
        if (!(o instanceof GetAuthorizationUriEdgeResponse)) return false;
         final GetAuthorizationUriEdgeResponse other = (GetAuthorizationUriEdgeResponse) o;
        return Objects.equal(authorizationUri, other.authorizationUri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(authorizationUri);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("authorizationUri", authorizationUri)
            .toString();
    }

    
    /**
     * Response object builder  
     */
    public static class Builder {
        
        /**
         * Partner Authorization URI
         */
        public String authorizationUri;
        
        /**
         * Each call creates a new instance from the builder's current field, so one builder can be
         * changed and built again. An unset field throws as the constructor shows.
         */
        public GetAuthorizationUriEdgeResponse build() {
            return new GetAuthorizationUriEdgeResponse(this);
        }
    }
    
    /**
     * Response class parser
     */
    public static class Parser extends JacksonJsonParserBase<GetAuthorizationUriEdgeResponse> {
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;

        }
        
        /**
         * The finally block ends the trace even when parsing throws, so each beginTrace is paired
         * with an endTrace.
         */
        @Override
        @Nonnull
        public GetAuthorizationUriEdgeResponse parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
           final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
           final Object traceObject = proxy.beginTrace("GetAuthorizationUriEdgeResponse:ParseTree");
           try {
               return parseInternal(rootNode);
           } finally {
               proxy.endTrace(traceObject);    
           }
        }
        
        @Override
        @Nonnull
        public GetAuthorizationUriEdgeResponse parse(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObject = proxy.beginTrace("GetAuthorizationUriEdgeResponse:Parse");
            try {
                return parseInternal(jacksonParser);
            } finally {
                proxy.endTrace(traceObject);
            }
        }
        
        /**
         * Keys other than authorizationUri fall through the switch, which has no default, and are
         * ignored. A JSON null stores null. A value the string parser rejects is reported, and the
         * loop goes on to the next key, leaving the field unchanged.
         */
        @Nonnull
        private GetAuthorizationUriEdgeResponse parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "GetAuthorizationUriEdgeResponse");
            final Builder builder = new Builder();
            
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while(fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                                         
                    case "authorizationUri": builder.authorizationUri = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAuthorizationUriEdgeResponse"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // This runs only after all keys are read, so a missing, null or unparseable URI is
            // found here, before build applies its own null check.
            JsonParsingUtils.checkNotNull(builder.authorizationUri, this, "authorizationUri");
            
            return builder.build();
        }
        
        /**
         * Example: for {"x":[1,2],"authorizationUri":"u"}, key x reaches default and skipChildren
         * moves to the closing bracket. The next token is the authorizationUri name, its value u
         * is stored, and the outer closing brace comes next.
         */
        @Nonnull
        private GetAuthorizationUriEdgeResponse parseInternal(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
        
            
           final Builder builder = new Builder();
        
           // The caller must already have moved the parser onto the object's START_OBJECT token;
           // the loop then reads forward from it.
           JsonValidator.checkEqual(JsonToken.START_OBJECT, jacksonParser.getCurrentToken(), jacksonParser);
        
            while (JsonValidator.isInsideObject(jacksonParser.nextToken())) {
                // Only field-name tokens begin a field step; any other token reached here is
                // passed over.
                if (jacksonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                // Save the field name for error messages and parsing
                final String fieldName = jacksonParser.getCurrentName();
                // Skip forward from the field name to its value
                jacksonParser.nextToken();
                // Get the current token, so we can check if it's VALUE_NULL
                final JsonToken currentToken = jacksonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                                  
                        
                    // A repeated key overwrites the earlier value, so the last one wins.
                    case "authorizationUri": builder.authorizationUri = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jacksonParser);
                            break;
                    default: jacksonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skipping any nested object or array of the failed value keeps its inner
                    // tokens from being read as keys of this object.
                    jacksonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAuthorizationUriEdgeResponse"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }     
            
            JsonParsingUtils.checkNotNull(builder.authorizationUri, this, "authorizationUri");
            
            return builder.build();
        }
    }
}
