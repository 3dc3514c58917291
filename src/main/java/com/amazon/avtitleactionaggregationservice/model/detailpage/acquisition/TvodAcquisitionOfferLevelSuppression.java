/*
 * Holds an optional offer-level suppression reason and reads it from JSON, either from a Jackson
 * tree or from a streaming parser. Both Parser entry points wrap their private parseInternal in a
 * trace, fill a Builder field by field, and call build, which turns a null reason into an absent
 * Optional. A JsonContractException on a field is logged and parsing goes on, so a bad reason
 * yields an object with an absent reason instead of a failure. Unknown fields are ignored by the
 * tree path and skipped by the streaming path.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 * A TVOD Offer suppression
 */
public class TvodAcquisitionOfferLevelSuppression {
    
    // Optional fields
    public final Optional<TvodAcquisitionOfferLevelSuppressionReason> reason;
    
    /**
     * The builder is read once here, so changing its field after build does not affect this
     * object; a null reason becomes Optional.absent().
     */
    private TvodAcquisitionOfferLevelSuppression(final Builder builder) {

        reason = Optional.fromNullable(builder.reason);
    }
    
    /**
     * Equality covers only the wrapped reason: two absent values are equal, and two present values
     * are equal when the Optionals hold the same enum constant.
     */
    @Override
    public boolean equals(final Object thatObj) {
        if (thatObj == this) {
            return true;
        } else if (!(thatObj instanceof TvodAcquisitionOfferLevelSuppression)) {
            return false;
        } else {
            final TvodAcquisitionOfferLevelSuppression that = (TvodAcquisitionOfferLevelSuppression) thatObj;
            return Objects.equal(this.reason, that.reason);
        }
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(reason);
    }
    
    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("reason", reason)
                .toString();
    }
    
    /**
     * The public field is not validated; build may be called repeatedly, and each call returns a
     * new instance holding the field's current value.
     */
    public static class Builder {
        
        public TvodAcquisitionOfferLevelSuppressionReason reason;
        
        public TvodAcquisitionOfferLevelSuppression build() {
            return new TvodAcquisitionOfferLevelSuppression(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<TvodAcquisitionOfferLevelSuppression> {
        
        /**
         * Built once per Parser and reused for every reason value either parse path reads.
         */
        private final EnumParser<TvodAcquisitionOfferLevelSuppressionReason> mTvodAcquisitionOfferLevelSuppressionReasonParser =
                EnumParser.newParser(TvodAcquisitionOfferLevelSuppressionReason.class);
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        /**
         * The finally block ends the trace whether parseInternal returns or throws.
         */
        @Nonnull
        @Override
        public TvodAcquisitionOfferLevelSuppression parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisitionOfferLevelSuppression:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
            
        }
        
        @Nonnull
        @Override
        public TvodAcquisitionOfferLevelSuppression parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisitionOfferLevelSuppression:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
            
        }
        
        @Nonnull
        private TvodAcquisitionOfferLevelSuppression parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            
            JsonParsingUtils.throwIfNotObject(jsonNode, "TvodAcquisitionOfferLevelSuppression");
            
            final TvodAcquisitionOfferLevelSuppression.Builder builder = new TvodAcquisitionOfferLevelSuppression.Builder();
            
            final Iterator<String> jsonFields = jsonNode.fieldNames();
            while (jsonFields.hasNext()) {
                final String jsonField = jsonFields.next();
                final JsonNode jsonNodeChild = jsonNode.get(jsonField);
                try {
                    // With no default case, unknown fields are ignored; a JSON null, a missing key
                    // or a failed reason all leave builder.reason null, so
                    // {"reason":null,"extra":1} gives an absent reason.
                    switch(jsonField) {
                        case "reason":
                            builder.reason = jsonNodeChild.isNull() ? null : mTvodAcquisitionOfferLevelSuppressionReasonParser.parse(jsonNodeChild);
                            
                            break;
                    }
                    
                } catch (final JsonContractException ex) {
                    // Log the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(ex, jsonField + " failed to parse when parsing TvodAcquisitionOfferLevelSuppression so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        @Nonnull
        private TvodAcquisitionOfferLevelSuppression parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            
            final TvodAcquisitionOfferLevelSuppression.Builder builder = new TvodAcquisitionOfferLevelSuppression.Builder();
            
            // The caller must leave the parser on the START_OBJECT token of this object; the loop
            // below starts reading from the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken currentToken = jsonParser.getCurrentToken();
                if (JsonToken.FIELD_NAME != currentToken) {
                    continue;
                }
                final String jsonField = jsonParser.getCurrentName();
                // Moves from the field name to its value, so the null check and the enum parser
                // both see the value token; the loop then calls nextToken, so the enum parser has
                // to stop on the value's last token.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    switch(jsonField) {
                        case "reason":
                            // A repeated "reason" key overwrites the earlier value, because fields
                            // are assigned in stream order.
                            builder.reason = valueToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionOfferLevelSuppressionReasonParser.parse(jsonParser);
                            
                            break;
                        
                        default:
                            // Skips a nested object or array under an unknown key so its inner
                            // fields are not read as fields of this object; a scalar value is left
                            // as is and the next nextToken moves past it.
                            jsonParser.skipChildren();
                    }
                    
                } catch (final JsonContractException ex) {
                    // After a failed reason, the parser position is whatever the enum parser left;
                    // skipChildren only moves it if it stands on a structure start, so a nested
                    // value is passed over before the next field is read.
                    jsonParser.skipChildren();
                    // Log the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(ex, jsonField + " failed to parse when parsing TvodAcquisitionOfferLevelSuppression so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
