/*
 * Carries the result of a GetPinInfo call, a CustomerPinInfo and a PinInfo, both required, and
 * reads it from JSON. The nested Parser hands each value to a CustomerPinInfo.Parser or a
 * PinInfo.Parser built on the same ObjectMapper and collects the results in a Builder. The tree
 * and streaming paths both report and skip a field that breaks the JSON contract, then check that
 * both values are present before build. The constructor checks them again with Preconditions.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents the response from the GetPinInfo API call.
 */
@SuppressWarnings("all")
public class GetPinInfoResponse {
    
    @Nonnull
    public final CustomerPinInfo customerPinInfo;
    
    @Nonnull
    public final PinInfo pinInfo;
    
    private GetPinInfoResponse(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with the given message, so no
        // instance ever holds a null field, however the builder was filled.
        customerPinInfo = Preconditions.checkNotNull(builder.customerPinInfo, "Unexpected null field: customerPinInfo");
        pinInfo = Preconditions.checkNotNull(builder.pinInfo, "Unexpected null field: pinInfo");
    }
    
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GetPinInfoResponse)) {
            return false;
        }
        final GetPinInfoResponse other = (GetPinInfoResponse) object;
        // Objects.equal compares the nested values through their own equals methods; it is
        // null-safe, although the constructor already rules nulls out.
        return Objects.equal(customerPinInfo, other.customerPinInfo) && Objects.equal(pinInfo, other.pinInfo);
    }
    
    @Override
    public int hashCode() {
        // Over two values Objects.hashCode gives 31 * (31 + h1) + h2; with hashes 2 and 3 that is
        // 31 * 33 + 3 = 1026, so the argument order affects the result.
        return Objects.hashCode(customerPinInfo, pinInfo);
    }
    
    @Override
    public String toString() {
        // Prints as GetPinInfoResponse{customerPinInfo=..., pinInfo=...}, with each value shown by
        // its own toString.
        return MoreObjects.toStringHelper(this)
        .add("customerPinInfo", customerPinInfo).add("pinInfo", pinInfo)
        .toString();
    }
    
    @SuppressWarnings("all")
    public static class Parser extends JacksonJsonParserBase<GetPinInfoResponse> {
        
        private final PinInfo.Parser mPinInfoParser;
        
        private final CustomerPinInfo.Parser mCustomerPinInfoParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Both nested parsers are created once here on this Parser's ObjectMapper and are
            // reused by every parse call.
            mPinInfoParser = new PinInfo.Parser(objectMapper);
            mCustomerPinInfoParser = new CustomerPinInfo.Parser(objectMapper);
        }
        
        @Override
        @Nonnull
        public GetPinInfoResponse parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when parsing throws; the label tells
            // the tree path from the streaming one.
            final Object handle = stp.beginTrace("GetPinInfoResponse:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stp.endTrace(handle);
            }
        }
        
        @Override
        @Nonnull
        public GetPinInfoResponse parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object handle = stp.beginTrace("GetPinInfoResponse:Parse");
            try {
                return parseInternal(jp);
            } finally {
                stp.endTrace(handle);
            }
        }
        
        @Nonnull
        private GetPinInfoResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object root is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "GetPinInfoResponse");
            final Builder retObject = new Builder();
            for(final Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String field = it.next();
                final JsonNode current = node.get(field);
                try {
                    // A JSON null is kept as null rather than passed to a nested parser, so the
                    // required checks after the loop see it as missing.
                    switch(field)
                    {
                        case "customerPinInfo":
                            retObject.customerPinInfo = (current.isNull() ? null : mCustomerPinInfoParser.parse(current));
                            break;
                        case "pinInfo":
                            retObject.pinInfo = (current.isNull() ? null : mPinInfoParser.parse(current));
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A JsonContractException from a nested parser is reported and the loop
                    // continues, so that field stays null for the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing GetPinInfoResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Both fields are checked only after every key is read, so key order does not matter;
            // a null that got past here would still be rejected by the constructor with
            // NullPointerException.
            JsonParsingUtils.checkNotNull(retObject.customerPinInfo, this, "customerPinInfo");
            JsonParsingUtils.checkNotNull(retObject.pinInfo, this, "pinInfo");
            return retObject.build();
        }
        
        @Nonnull
        private GetPinInfoResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder retObject = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken current;
            while(JsonValidator.isInsideObject(current = jp.nextToken())) {
                if (current == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the key to its value, so the null test and the nested parsers
                    // start on the value token.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();
                    try {
                        switch(fieldName)
                        {
                            case "customerPinInfo":
                                retObject.customerPinInfo = (currentToken == JsonToken.VALUE_NULL ? null : mCustomerPinInfoParser.parse(jp));
                                break;
                            case "pinInfo":
                                retObject.pinInfo = (currentToken == JsonToken.VALUE_NULL ? null : mPinInfoParser.parse(jp));
                                break;
                            default:
                                // Unknown keys are passed over with skipChildren, which jumps a
                                // whole nested object or array and leaves a scalar as it is.
                                jp.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // Skipping before reporting steps over a failed nested value whose opening
                        // token is still current, so its inner keys are not read as keys of this
                        // response.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetPinInfoResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(retObject.customerPinInfo, this, "customerPinInfo");
            JsonParsingUtils.checkNotNull(retObject.pinInfo, this, "pinInfo");
            return retObject.build();
        }
    }
    
    @SuppressWarnings("all")
    public static class Builder {
        
        /**
         * Both builder fields start null, and build throws NullPointerException through the
         * constructor while either is still unset.
         */
        @Nonnull
        public CustomerPinInfo customerPinInfo;
        
        @Nonnull
        public PinInfo pinInfo;
        
        public Builder() {
            
        }
        
        public GetPinInfoResponse build() {
            return new GetPinInfoResponse(this);
        }
    }
}
