/*
 * Maps a JSON object with a single required string, identityContext, to an immutable request.
 * Parser reads either a tree node or a streaming JsonParser inside a ServiceTypesProxy trace span.
 * It copies "identityContext" into a Builder, ignores every other key, and then calls
 * JsonParsingUtils.checkNotNull on the value before building. The constructor checks the same
 * field again with Preconditions, so a Builder used directly without identityContext cannot
 * produce an instance. Unlike the optional fields of a title, this value is never wrapped in
 * Optional.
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

public class EvictAgeVerificationCacheRequest {
    /**
     * Non-null in every constructed instance, because the constructor rejects null.
     */
    public final String identityContext;
    
    private EvictAgeVerificationCacheRequest(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message when the
        // builder's field is null, so build never returns an instance holding null.
        this.identityContext = Preconditions.checkNotNull(builder.identityContext, "Unexpected null field: identityContext");
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof EvictAgeVerificationCacheRequest)) {
            return false;
        }

        final EvictAgeVerificationCacheRequest o = (EvictAgeVerificationCacheRequest) other;
        // identityContext is the only field compared, so two requests with equal strings are
        // equal.
        return Objects.equal(identityContext, o.identityContext)
        ;
    }
    
    @Override
    public int hashCode() {
        // Hashes the one field that equals compares.
        return Objects.hashCode(identityContext);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("identityContext", identityContext)
            .toString();
    }
    
    public static class Builder {
        /**
         * Must be set to a non-null value before build is called, or the constructor throws.
         */
        public String identityContext;
        
        public EvictAgeVerificationCacheRequest build() {
            return new EvictAgeVerificationCacheRequest(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<EvictAgeVerificationCacheRequest> {
        private final SimpleParsers.StringParser midentityContextParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            midentityContextParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Override
        @Nonnull
        public EvictAgeVerificationCacheRequest parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends this span with the same token, even when parsing fails.
            Object token = proxy.beginTrace("EvictAgeVerificationCacheRequest:ParseTree");
            try {
                return parseInternal(objectNode);
            } finally {
                proxy.endTrace(token);
            }
        }
        
        @Override
        @Nonnull
        public EvictAgeVerificationCacheRequest parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object token = proxy.beginTrace("EvictAgeVerificationCacheRequest:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }
        
        @Nonnull
        private EvictAgeVerificationCacheRequest parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            // Rejects any node that is not an object before fields are scanned.
            JsonParsingUtils.throwIfNotObject(objectNode, "EvictAgeVerificationCacheRequest");
            
            final Builder builder = new Builder();
            final Iterator<String> iterator = objectNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = objectNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "identityContext":
                            // A JSON null is kept as null without parsing, which then fails the
                            // required check after the loop.
                            builder.identityContext = fieldValue.isNull() ? null : midentityContextParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing EvictAgeVerificationCacheRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after the whole object is scanned, so a missing, null or unparsable
            // identityContext is checked here. The Parser and field name are passed in for the
            // report, before the constructor's own check is reached.
            JsonParsingUtils.checkNotNull(builder.identityContext, this, "identityContext");
            return builder.build();
        }
        
        @Nonnull
        private EvictAgeVerificationCacheRequest parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on START_OBJECT; reading continues through the matching
            // END_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            
            JsonToken token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Steps over any stray token until a field name comes up.
                if (token != JsonToken.FIELD_NAME) {
                   token = jp.nextToken();
                   continue;
                }
                final String fieldName = jp.getCurrentName();
                // Sub-parsers start on the value token, not on the name.
                jp.nextToken(); // Field name -> field value
                final JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "identityContext":
                            // For VALUE_NULL nothing is consumed, and the null is stepped past by
                            // the nextToken at the end of the loop.
                            builder.identityContext = fieldValue == JsonToken.VALUE_NULL ? null : midentityContextParser.parse(jp);
                            break;
                        default:
                            // skipChildren moves past a nested object or array value, so unknown
                            // keys with compound values do not derail the loop; a scalar is left
                            // for the bottom nextToken.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing EvictAgeVerificationCacheRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
                // Advancing after the value assumes each branch left the parser on that value's
                // last token.
                token = jp.nextToken();
            }
            // Same required check as the tree path, so both paths reject input that lacks
            // identityContext in the same way.
            JsonParsingUtils.checkNotNull(builder.identityContext, this, "identityContext");
            return builder.build();
        }
    }
}
