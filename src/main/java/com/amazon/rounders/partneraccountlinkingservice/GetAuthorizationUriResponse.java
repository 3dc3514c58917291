/*
 * Carries one required authorization URI string as an immutable value and reads it from JSON. Code
 * that builds one sets Builder's public field and calls build, where the constructor refuses null.
 * Parser reads the same field from a JsonNode tree or a streaming JsonParser, opening a
 * ServiceTypesProxy trace around each. Either path logs a value that fails to parse and carries
 * on, checks the URI once the object is fully read, and then builds.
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
public class GetAuthorizationUriResponse {
    
    /**
     * Partner Authorization URI
     */
    @Nonnull
    public final String authorizationUri;
    
    /**
     * checkNotNull hands back its argument, so a null builder field throws NullPointerException
     * here, and a built object never has a null URI.
     */
    private GetAuthorizationUriResponse(@Nonnull final Builder builder) {
        authorizationUri = Preconditions.checkNotNull(builder.authorizationUri, "Unexpected null field: authorizationUri");
    }
    
    /**
     * Value equality on the URI alone; the instanceof test returns false for null and for other
     * types.
     */
    @Override
    public boolean equals(final Object o) { 
        if (o == this) return true;
        if (!(o instanceof GetAuthorizationUriResponse)) return false;
         final GetAuthorizationUriResponse other = (GetAuthorizationUriResponse) o;
        return Objects.equal(authorizationUri, other.authorizationUri);
    }

    /**
     * Hashes the one field that equals compares, so equal instances hash the same.
     */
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
         * Builds a fresh immutable object on each call from the field's current value.
         */
        public GetAuthorizationUriResponse build() {
            return new GetAuthorizationUriResponse(this);
        }
    }
    
    /**
     * Response class parser
     */
    public static class Parser extends JacksonJsonParserBase<GetAuthorizationUriResponse> {
        /**
         * String parser singleton reused by both parse paths for the URI value.
         */
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;

        }
        
        @Override
        @Nonnull
        public GetAuthorizationUriResponse parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
           final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
           final Object traceObject = proxy.beginTrace("GetAuthorizationUriResponse:ParseTree");
           try {
               return parseInternal(rootNode);
           } finally {
               proxy.endTrace(traceObject);    
           }
        }
        
        /**
         * The streaming trace is ended in finally, so a throw from parseInternal still closes it.
         */
        @Override
        @Nonnull
        public GetAuthorizationUriResponse parse(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObject = proxy.beginTrace("GetAuthorizationUriResponse:Parse");
            try {
                return parseInternal(jacksonParser);
            } finally {
                proxy.endTrace(traceObject);
            }
        }
        
        /**
         * A root that is not an object is rejected before any key is read. Only authorizationUri
         * is read; other keys match no case and are dropped. A JSON null leaves the field null for
         * the check below.
         */
        @Nonnull
        private GetAuthorizationUriResponse parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "GetAuthorizationUriResponse");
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
                    // The failure is reported and the loop continues, so one bad value does not
                    // stop the remaining keys from being read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAuthorizationUriResponse"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Runs once after the loop, so the URI may appear anywhere among the keys.
            JsonParsingUtils.checkNotNull(builder.authorizationUri, this, "authorizationUri");
            
            return builder.build();
        }
        
        /**
         * Example: for {"authorizationUri":null}, nextToken moves from the name to VALUE_NULL.
         * Null is stored without calling the string parser, and the check after the loop finds the
         * field null.
         */
        @Nonnull
        private GetAuthorizationUriResponse parseInternal(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
        
            
           final Builder builder = new Builder();
        
           // Requires the parser to be on START_OBJECT already, because the loop immediately asks
           // for the next token.
           JsonValidator.checkEqual(JsonToken.START_OBJECT, jacksonParser.getCurrentToken(), jacksonParser);
        
            while (JsonValidator.isInsideObject(jacksonParser.nextToken())) {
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
                                  
                        
                    case "authorizationUri": builder.authorizationUri = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jacksonParser);
                            break;
                    // skipChildren moves past an unknown key's object or array value so its inner
                    // keys are not treated as top-level ones; on a scalar it leaves the parser
                    // where it is.
                    default: jacksonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of a failed nested value so the next loop step starts at a
                    // key of this object.
                    jacksonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAuthorizationUriResponse"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }     
            
            JsonParsingUtils.checkNotNull(builder.authorizationUri, this, "authorizationUri");
            
            return builder.build();
        }
    }
}
