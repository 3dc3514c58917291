/*
 * Holds two required strings, a profile ID and a partner ID, as an immutable value and builds it
 * from JSON. Builder collects the values in public fields, and build passes them to a constructor
 * that rejects either being null. Parser fills a fresh Builder from a JsonNode tree or a streaming
 * JsonParser, with each path traced through ServiceTypesProxy. Both parse paths report a field
 * that fails to parse and keep going, then check both fields after reading the whole object and
 * only then call build.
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
 * The request object to get AuthorizationUri for Partner Account Linking
 */
public class GetAuthorizationUriRequest {
    
    /**
     * Profile ID
     */
    @Nonnull
    public final String profileId;
    
    /**
     * Partner Id
     */
    @Nonnull
    public final String partnerId;
    

    /**
     * profileId is checked before partnerId, so when both are missing the NullPointerException
     * message names profileId.
     */
    private GetAuthorizationUriRequest(@Nonnull final Builder builder) {

        profileId = Preconditions.checkNotNull(builder.profileId, "Unexpected null field: profileId");
        partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: partnerId");
    }
    /**
     * Both fields must match for equality; Objects.equal compares them null-safely, though the
     * constructor already rules out nulls.
     */
    @Override
    public boolean equals(final Object o) { 
        if (o == this) return true;
        if (!(o instanceof GetAuthorizationUriRequest)) return false;
         final GetAuthorizationUriRequest other = (GetAuthorizationUriRequest) o;
        return Objects.equal(profileId, other.profileId)
            && Objects.equal(partnerId, other.partnerId);
    }

    /**
     * Combines both fields in the same order, matching what equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(profileId
            , partnerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("profileId", profileId)
            .add("partnerId", partnerId)
            .toString();
    }

    
    /**
     * Request object builder 
     */
    public static class Builder {

        /**
         * Profile ID; it stays null until set, and build throws if it is still null.
         */
        public String profileId;
        /**
         * Partner Id
         */
        public String partnerId;
        
        /**
         * Each call makes a new instance from the current fields, so the builder can be reused
         * after changing one of them.
         */
        public GetAuthorizationUriRequest build() {
            return new GetAuthorizationUriRequest(this);
        }
    }
    
    /**
     * Request class parser
     */
    public static class Parser extends JacksonJsonParserBase<GetAuthorizationUriRequest> {
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;

        }
        
        /**
         * Ending the trace in finally keeps it paired with beginTrace even when the tree parse
         * throws.
         */
        @Override
        @Nonnull
        public GetAuthorizationUriRequest parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
           final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
           final Object traceObject = proxy.beginTrace("GetAuthorizationUriRequest:ParseTree");
           try {
               return parseInternal(rootNode);
           } finally {
               proxy.endTrace(traceObject);    
           }
        }
        
        @Override
        @Nonnull
        public GetAuthorizationUriRequest parse(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObject = proxy.beginTrace("GetAuthorizationUriRequest:Parse");
            try {
                return parseInternal(jacksonParser);
            } finally {
                proxy.endTrace(traceObject);
            }
        }
        
        /**
         * Example: {"profileId":"p","partnerId":null,"x":1} sets profileId to p and stores null
         * for partnerId. It ignores x because the switch has no default, and leaves partnerId null
         * for the check after the loop.
         */
        @Nonnull
        private GetAuthorizationUriRequest parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "GetAuthorizationUriRequest");
            final Builder builder = new Builder();
            
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while(fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "profileId": builder.profileId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                         
                        case "partnerId": builder.partnerId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Reporting the failure instead of rethrowing lets the other field still be
                    // read; the failed field keeps whatever it held before.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAuthorizationUriRequest"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // These run after the loop, so a key's position in the object does not matter;
            // profileId is checked first.
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            
            return builder.build();
        }
        
        /**
         * The parser must already be on START_OBJECT. Each key is read as a name token, then
         * nextToken moves to its value. A value of VALUE_NULL stores null without calling the
         * string parser.
         */
        @Nonnull
        private GetAuthorizationUriRequest parseInternal(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
        
            
           final Builder builder = new Builder();
        
           JsonValidator.checkEqual(JsonToken.START_OBJECT, jacksonParser.getCurrentToken(), jacksonParser);
        
            while (JsonValidator.isInsideObject(jacksonParser.nextToken())) {
                if (jacksonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    // Tokens that are not field names start no field step and are passed over.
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
                        // A repeated key overwrites its earlier value, so the last one wins.
                        case "profileId": builder.profileId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jacksonParser);
                            break;        
                        
                        case "partnerId": builder.partnerId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jacksonParser);
                            break;

                        // For an unknown key with an object or array value, skipChildren jumps to
                        // the matching close, so nested keys are not mistaken for profileId or
                        // partnerId. A scalar value is already fully read.
                        default: jacksonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skipping a nested value that failed keeps its inner tokens out of the loop
                    // before parsing resumes at the next key.
                    jacksonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetAuthorizationUriRequest"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }     
            
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            
            return builder.build();
        }
    }
}
