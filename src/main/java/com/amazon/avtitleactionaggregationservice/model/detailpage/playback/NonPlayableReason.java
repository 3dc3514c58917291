/*
 * Holds why a title cannot be played, as an optional enum reason plus an optional downstream
 * reason string, and reads it from JSON. The nested Parser fills a Builder from either a JsonNode
 * tree or a streaming JsonParser, and Builder.build wraps each possibly null field in an Optional.
 * Both public parse methods open a ServiceTypesProxy trace, delegate to the matching
 * parseInternal, and close the trace in finally. A field whose value throws JsonContractException
 * is reported through ServiceTypesProxy and left absent, while the rest of the object is still
 * parsed.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class NonPlayableReason {
    /**
     * Absent when the key was missing, held JSON null or failed to parse; the parsers do not tell
     * these cases apart.
     */
    public final Optional<String> downstreamReason;
    
    public final Optional<NonPlayableReasonEnum> reason;
    
    /**
     * Turns the builder's nulls into Optional.absent, so a built instance never holds a null
     * field.
     */
    private NonPlayableReason(final Builder builder) {
        this.downstreamReason = Optional.fromNullable(builder.downstreamReason);
        this.reason = Optional.fromNullable(builder.reason);
    }
    
    /**
     * Compares the Optional wrappers, so two instances with both fields absent are equal; hashCode
     * combines the same two fields to stay consistent with this.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof NonPlayableReason)) {
            return false;
        }
        final NonPlayableReason otherNonPlayableReason = (NonPlayableReason)other;
        return Objects.equal(downstreamReason, otherNonPlayableReason.downstreamReason)
            && Objects.equal(reason, otherNonPlayableReason.reason);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(downstreamReason,
                                reason);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("downstreamReason", downstreamReason)
            .add("reason", reason)
            .toString();
    }
    
    /**
     * The fields are public and mutable, and each build call reads their current values, so one
     * builder can produce several instances.
     */
    public static class Builder {
        public String downstreamReason;
        
        public NonPlayableReasonEnum reason;
        
        public NonPlayableReason build() {
            return new NonPlayableReason(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<NonPlayableReason> {
        /**
         * Created once per Parser and shared by both parseInternal paths for the reason field.
         */
        private final EnumParser<NonPlayableReasonEnum> mNonPlayableReasonEnumParser =
            EnumParser.newParser(NonPlayableReasonEnum.class);
        
        private final SimpleParsers.StringParser mStringParser =
            SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        /**
         * The trace is ended in finally, so it closes even when parseInternal throws IOException
         * or JsonContractException.
         */
        @Override
        @Nonnull
        public NonPlayableReason parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTrace = stProxy.beginTrace("NonPlayableReason:ParseTree");
            
            try {
                return parseInternal(rootNode);
            } finally {
                stProxy.endTrace(parseTreeTrace);
            }
        }
        
        @Override
        @Nonnull
        public NonPlayableReason parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = stProxy.beginTrace("NonPlayableReason:Parse");
            
            try {
                return parseInternal(jsonParser);
            } finally {
                stProxy.endTrace(parseTrace);
            }
        }
        
        @Nonnull
        private NonPlayableReason parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not an object throws here, before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "NonPlayableReason");
            
            final NonPlayableReason.Builder nonPlayableReasonBuilder = new NonPlayableReason.Builder();
            
            final Iterator<String> nodeIterator = node.fieldNames();
            
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                // Each field has its own catch. If parsing reason throws JsonContractException,
                // the result still carries downstreamReason and reason stays absent. An
                // IOException is not caught and aborts the whole parse.
                try {
                    // There is no default case, so unknown keys are ignored, as skipChildren does
                    // on the streaming path.
                    switch (fieldName) {
                        case "downstreamReason": {
                            nonPlayableReasonBuilder.downstreamReason =
                                fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        }
                        
                        case "reason": {
                            nonPlayableReasonBuilder.reason =
                                fieldValue.isNull() ? null : mNonPlayableReasonEnumParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing NonPlayableReason so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            return nonPlayableReasonBuilder.build();
        }
        
        @Nonnull
        private NonPlayableReason parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final NonPlayableReason.Builder nonPlayableReasonBuilder = new NonPlayableReason.Builder();
            
            // The caller must leave the parser on this object's START_OBJECT; checkEqual validates
            // that before any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            
            JsonToken token = jsonParser.nextToken();
            
            while (JsonValidator.isInsideObject(token)) {
                // Tokens that are not keys are stepped over, so each pass starts on a field name.
                if (token != JsonToken.FIELD_NAME) {
                    token = jsonParser.nextToken();
                    continue;
                }
                
                final String fieldName = jsonParser.getCurrentName();
                
                // Moves from the key onto its value, so the VALUE_NULL test and the value parsers
                // see the value's first token.
                jsonParser.nextToken();
                token = jsonParser.getCurrentToken();
                
                try {
                    // With a repeated key, the later value overwrites the earlier one. If the
                    // later value fails to parse, the assignment never runs and the earlier value
                    // is kept.
                    switch (fieldName) {
                        case "downstreamReason": {
                            nonPlayableReasonBuilder.downstreamReason =
                                (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                            break;
                        }
                        
                        case "reason": {
                            nonPlayableReasonBuilder.reason =
                                (token == JsonToken.VALUE_NULL) ? null : mNonPlayableReasonEnumParser.parse(jsonParser);
                            break;
                        }
                        default: {
                            // For an object or array value, skipChildren moves to its matching end
                            // token. For a scalar it leaves the parser in place, so the nextToken
                            // below lands after the whole value.
                            jsonParser.skipChildren();
                        }
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing NonPlayableReason so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
                
                // Steps past the value's last token to the next key or the end of the object.
                token = jsonParser.nextToken();
            }
            
            return nonPlayableReasonBuilder.build();
        }
    }
}
