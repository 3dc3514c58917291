/*
 * Maps a JSON object with a single required string, customerId, to an immutable request. Parser
 * accepts either a tree node or a streaming JsonParser and runs each read inside a
 * ServiceTypesProxy trace span. It reads "customerId" into a Builder, ignores other keys, and
 * requires the value through JsonParsingUtils.checkNotNull before building. The constructor
 * repeats the null check with Preconditions, so direct Builder use is held to the same rule as
 * parsing.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class EvictPinMetadataCacheRequest {
    /**
     * Non-null in every instance, because the constructor rejects null.
     */
    public final String customerId;
    
    private EvictPinMetadataCacheRequest(final Builder builder) {
        // Throws NullPointerException with this message when the builder's customerId is null, so
        // a Builder without customerId cannot produce an instance.
        this.customerId = Preconditions.checkNotNull(builder.customerId, "Unexpected null field: customerId");
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof EvictPinMetadataCacheRequest)) {
            return false;
        }

        final EvictPinMetadataCacheRequest o = (EvictPinMetadataCacheRequest) other;
        // Equality rests only on customerId.
        return Objects.equal(customerId, o.customerId)
        ;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares.
        return Objects.hashCode(customerId);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("customerId", customerId)
            .toString();
    }
    
    public static class Builder {
        /**
         * Must be non-null when build is called.
         */
        public String customerId;
        
        public EvictPinMetadataCacheRequest build() {
            return new EvictPinMetadataCacheRequest(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<EvictPinMetadataCacheRequest> {
        private final SimpleParsers.StringParser mcustomerIdParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mcustomerIdParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Override
        @Nonnull
        public EvictPinMetadataCacheRequest parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token must reach endTrace; the finally block ends the span on success and on any
            // exception.
            Object token = proxy.beginTrace("EvictPinMetadataCacheRequest:ParseTree");
            try {
                return parseInternal(objectNode);
            } finally {
                proxy.endTrace(token);
            }
        }
        
        @Override
        @Nonnull
        public EvictPinMetadataCacheRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object token = proxy.beginTrace("EvictPinMetadataCacheRequest:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }
        
        @Nonnull
        private EvictPinMetadataCacheRequest parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            // Rejects any node that is not an object before its keys are read.
            JsonParsingUtils.throwIfNotObject(objectNode, "EvictPinMetadataCacheRequest");
            
            final Builder builder = new Builder();
            final Iterator<String> iterator = objectNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = objectNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "customerId":
                            // A JSON null is stored as null rather than parsed, so the required
                            // check below rejects it.
                            builder.customerId = fieldValue.isNull() ? null : mcustomerIdParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // customerId is the only field read, so a contract error leaves it null, and
                    // the check after the loop still rejects the object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing EvictPinMetadataCacheRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Placed after the scan so that an absent, null or unparsable customerId is all
            // checked at one point, with the Parser and field name given for reporting.
            JsonParsingUtils.checkNotNull(builder.customerId, this, "customerId");
            return builder.build();
        }
        
        @Nonnull
        private EvictPinMetadataCacheRequest parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the caller to have positioned the parser on START_OBJECT; the loop then
            // consumes through the matching END_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            
            JsonToken token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Skips tokens until a field name, so each pass handles one key and its value.
                if (token != JsonToken.FIELD_NAME) {
                   token = jp.nextToken();
                   continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves from the name onto the value token that the string parser starts from.
                jp.nextToken(); // Field name -> field value
                final JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "customerId":
                            // On VALUE_NULL nothing is consumed; the nextToken at the loop's end
                            // moves past the null.
                            builder.customerId = fieldValue == JsonToken.VALUE_NULL ? null : mcustomerIdParser.parse(jp);
                            break;
                        default:
                            // Jumps over a nested object or array under an unknown key, so its
                            // inner field names are never mistaken for top-level ones.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing EvictPinMetadataCacheRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
                // Assumes each branch left the parser on the last token of the value it handled.
                token = jp.nextToken();
            }
            // The streaming path applies the same required check as the tree path, so both reject
            // a missing customerId.
            JsonParsingUtils.checkNotNull(builder.customerId, this, "customerId");
            return builder.build();
        }
    }
}
