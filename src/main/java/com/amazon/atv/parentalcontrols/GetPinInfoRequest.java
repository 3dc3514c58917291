/*
 * Holds the GetPinInfo request parameters and builds it from JSON through a nested Parser that
 * fills a Builder and then calls build. The Parser reads either a ready JsonNode tree or a
 * streaming JsonParser. Both paths map the keys identityContext, customerId and marketplaceId onto
 * inherited builder fields, report and skip a field whose value breaks the JSON contract, and
 * check only marketplaceId before building. All request state lives in CustomerRequest, so
 * equality, hashing and the builder defer to it.
 */
package com.amazon.atv.parentalcontrols;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This request represents the parameters needed for the GetPinInfo API call.
 * GetPinInfo gets information about the customer's PIN.
 */
@SuppressWarnings("all")
public class GetPinInfoRequest extends CustomerRequest {
    
    /**
     * Adds no fields or checks of its own; every value the builder carries is handed to the
     * CustomerRequest constructor.
     */
    private GetPinInfoRequest(final GetPinInfoRequest.Builder builder) {
        super(builder);
    }
    
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetPinInfoRequest)) {
            return false;
        }
        final GetPinInfoRequest other = (GetPinInfoRequest) object;
        // With no fields of its own, equality is decided by CustomerRequest; the instanceof test
        // above keeps any object that is not a GetPinInfoRequest from matching here.
        return super.equals(object);
    }
    
    @Override
    public int hashCode() {
        // Wrapping the parent hash in Objects.hashCode gives 31 plus that hash, so 7 becomes 38,
        // and equal requests still hash alike.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        // No fields are added, so the text names only the class, as in GetPinInfoRequest{}, and
        // shows none of the inherited values.
        return toStringHelper.toString();
    }
    
    @SuppressWarnings("all")
    public static class Parser extends JacksonJsonParserBase<GetPinInfoRequest> {
        
        /**
         * Each of the three parser fields refers to the shared StringParser.INSTANCE, so this
         * Parser keeps no per-call state for strings.
         */
        private final SimpleParsers.StringParser midentityContextParser = SimpleParsers.StringParser.INSTANCE;
        
        private final SimpleParsers.StringParser mlegacyCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
        
        private final SimpleParsers.StringParser mmarketplaceIdParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        @Override
        @Nonnull
        public GetPinInfoRequest parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The handle from beginTrace is closed in finally, so the trace ends even when parsing
            // throws.
            final Object handle = stp.beginTrace("GetPinInfoRequest:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stp.endTrace(handle);
            }
        }
        
        @Override
        @Nonnull
        public GetPinInfoRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object handle = stp.beginTrace("GetPinInfoRequest:Parse");
            try {
                return parseInternal(jp);
            } finally {
                stp.endTrace(handle);
            }
        }
        
        @Nonnull
        private GetPinInfoRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object root is rejected before any builder work, so the loop below only walks
            // an object's own keys.
            JsonParsingUtils.throwIfNotObject(node, "GetPinInfoRequest");
            final GetPinInfoRequest.Builder retObject = new GetPinInfoRequest.Builder();
            // Keys not named in the switch have no default case and are ignored; a JSON null is
            // stored as null rather than parsed.
            for(final Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String field = it.next();
                final JsonNode current = node.get(field);
                try {
                    switch(field)
                    {
                        case "identityContext":
                            retObject.identityContext = (current.isNull() ? null : midentityContextParser.parse(current));
                            break;
                        case "customerId":
                            retObject.customerId = (current.isNull() ? null : mlegacyCustomerIdParser.parse(current));
                            break;
                        case "marketplaceId":
                            retObject.marketplaceId = (current.isNull() ? null : mmarketplaceIdParser.parse(current));
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A contract failure in one field is reported and swallowed so the loop goes
                    // on with the next key; that builder field keeps what it held, which is null
                    // unless it was set earlier.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing GetPinInfoRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Only marketplaceId is checked, and only after the whole object is read, so its
            // position among the keys does not matter; identityContext and customerId may stay
            // null.
            JsonParsingUtils.checkNotNull(retObject.marketplaceId, this, "marketplaceId");
            return retObject.build();
        }
        
        @Nonnull
        private GetPinInfoRequest parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final GetPinInfoRequest.Builder retObject = new GetPinInfoRequest.Builder();
            // Precondition: the caller must have the parser positioned on the object's
            // START_OBJECT token, because this method does not advance onto it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken current;
            while(JsonValidator.isInsideObject(current = jp.nextToken())) {
                if (current == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Steps from the key onto its value so the null test and the sub-parsers see
                    // the value token.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try {
                        switch(fieldName)
                        {
                            case "identityContext":
                                retObject.identityContext = (currentToken == JsonToken.VALUE_NULL ? null : midentityContextParser.parse(jp));
                                break;
                            case "customerId":
                                retObject.customerId = (currentToken == JsonToken.VALUE_NULL ? null : mlegacyCustomerIdParser.parse(jp));
                                break;
                            case "marketplaceId":
                                // If a key repeats in the stream, the later value overwrites the
                                // earlier one, since each case simply assigns the builder field.
                                retObject.marketplaceId = (currentToken == JsonToken.VALUE_NULL ? null : mmarketplaceIdParser.parse(jp));
                                break;
                            default:
                                // Unknown keys are skipped whole: skipChildren passes over a
                                // nested object or array and does nothing for a scalar.
                                jp.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // Skipping before reporting passes over a failed value whose opening
                        // bracket is still the current token, so the loop resumes at the next key
                        // instead of reading inside that value.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetPinInfoRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(retObject.marketplaceId, this, "marketplaceId");
            return retObject.build();
        }
    }
    
    @SuppressWarnings("all")
    public static class Builder extends CustomerRequest.Builder {
        
        public Builder() {
            
        }
        
        public GetPinInfoRequest build() {
            // Only the Parser checks marketplaceId before this call; build itself adds no check
            // beyond what the CustomerRequest constructor does.
            return new GetPinInfoRequest(this);
        }
    }
}
