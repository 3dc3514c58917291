/*
 * Wraps a single required partner ID string in an immutable value and parses it from JSON. Builder
 * takes the ID in a public field, and build hands it to a constructor that rejects null. Parser
 * produces the same object from either a JsonNode tree or a streaming JsonParser, with each entry
 * point traced through ServiceTypesProxy. In both paths a value that fails to parse is reported
 * and skipped, the ID is checked once the whole object is read, and build is called last.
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
 * Request for the device authorization status with a partner
 */
public class GetDeviceAuthorizationStatusRequest {
    
    /**
     * Partner Id 
     */
    @Nonnull
    public final String partnerId;
    

    /**
     * A null partnerId in the builder throws NullPointerException with this message; checkNotNull
     * returns the value, so the field is set in the same step.
     */
    private GetDeviceAuthorizationStatusRequest(@Nonnull final Builder builder) {

        partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: partnerId");
    }
    /**
     * Equal when the partner IDs are equal; null and other types return false.
     */
    @Override
    public boolean equals(final Object o) { 
        if (o == this) return true;
        if (!(o instanceof GetDeviceAuthorizationStatusRequest)) return false;
         final GetDeviceAuthorizationStatusRequest other = (GetDeviceAuthorizationStatusRequest) o;
        return Objects.equal(partnerId, other.partnerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(partnerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("partnerId", partnerId)
            .toString();
    }

    
    /**
     * Request object builder
     */
    public static class Builder {
        
        /**
         * Partner Id
         */
        public String partnerId;
        
        /**
         * Returns a new instance on each call, taken from the builder's current partnerId.
         */
        public GetDeviceAuthorizationStatusRequest build() {
            return new GetDeviceAuthorizationStatusRequest(this);
        }
    }
    
    /**
     * Request class parser
     */
    public static class Parser extends JacksonJsonParserBase<GetDeviceAuthorizationStatusRequest> {
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;

        }
        
        /**
         * The trace wraps the tree parse and is closed in finally whatever the outcome.
         */
        @Override
        @Nonnull
        public GetDeviceAuthorizationStatusRequest parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
           final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
           final Object traceObject = proxy.beginTrace("GetDeviceAuthorizationStatusRequest:ParseTree");
           try {
               return parseInternal(rootNode);
           } finally {
               proxy.endTrace(traceObject);    
           }
        }
        
        @Override
        @Nonnull
        public GetDeviceAuthorizationStatusRequest parse(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObject = proxy.beginTrace("GetDeviceAuthorizationStatusRequest:Parse");
            try {
                return parseInternal(jacksonParser);
            } finally {
                proxy.endTrace(traceObject);
            }
        }
        
        /**
         * The root must be an object. Iteration covers every key, but only partnerId has a case,
         * so others are ignored. Example: {"partnerId":"a","other":5} stores a and passes over
         * other.
         */
        @Nonnull
        private GetDeviceAuthorizationStatusRequest parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "GetDeviceAuthorizationStatusRequest");
            final Builder builder = new Builder();
            
            final Iterator<String> fieldNames = rootNode.fieldNames();
            while(fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                                         
                    case "partnerId": builder.partnerId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logging rather than rethrowing lets the loop finish. partnerId keeps its
                    // earlier value, or null if it had none, and the check below sees that.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetDeviceAuthorizationStatusRequest"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // The single required field is checked only after all keys are read.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            
            return builder.build();
        }
        
        /**
         * The parser must already be on START_OBJECT. For each name token it reads the name, moves
         * to the value with nextToken, and treats VALUE_NULL as null without calling the string
         * parser.
         */
        @Nonnull
        private GetDeviceAuthorizationStatusRequest parseInternal(@Nonnull final JsonParser jacksonParser) throws IOException, JsonParseException, JsonContractException {
        
            
           final Builder builder = new Builder();
        
           JsonValidator.checkEqual(JsonToken.START_OBJECT, jacksonParser.getCurrentToken(), jacksonParser);
        
            while (JsonValidator.isInsideObject(jacksonParser.nextToken())) {
                // Any token that is not a field name starts no field step and is passed over.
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
                                  
                        
                    // If partnerId appears twice, the later value overwrites the earlier one.
                    case "partnerId": builder.partnerId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jacksonParser);
                            break;
                    // Unknown keys are skipped. For an object or array value, skipChildren moves
                    // to its matching close, so a nested partnerId is not taken as the top-level
                    // one.
                    default: jacksonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skipping the rest of a failed value keeps the loop on this object's own
                    // keys.
                    jacksonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetDeviceAuthorizationStatusRequest"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }     
            
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            
            return builder.build();
        }
    }
}
