/*
 * Models a response that holds a single boolean, value, and reads it from JSON. Parser accepts
 * either a JsonNode tree or a streaming JsonParser, fills a Builder, and then calls build. No
 * field is required, so an empty object or a missing value gives value false, the primitive
 * default.
 */
package com.amazon.atv.featureconfig;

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

public class SetCustomerPreferenceResponse {
    public final boolean value;

    private SetCustomerPreferenceResponse (Builder builder) {
        // Copies the primitive, so the response cannot change once built; no null check is needed
        // because a boolean cannot be null.
        value = builder.value;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SetCustomerPreferenceResponse)) {
            return false;
        }
        final SetCustomerPreferenceResponse other = (SetCustomerPreferenceResponse)obj;
        // Objects.equal boxes both booleans, so this is a plain true/false comparison.
        return Objects.equal(this.value, other.value);
    }
    
    @Override
    public int hashCode() {
        // Objects.hashCode wraps value in a one-element array, so true and false hash differently
        // but consistently with equals.
        return Objects.hashCode(this.value);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("value", this.value).toString();
    }
    
    public static class Parser extends JacksonJsonParserBase<SetCustomerPreferenceResponse> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }
        
        @Nonnull
        @Override
        public SetCustomerPreferenceResponse parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even if parsing throws.
            final Object stHandle = stProxy.beginTrace("SetCustomerPreferenceResponse:ParseTree");
            try {
                return this.parseInternal(root);
            }
            finally {
                stProxy.endTrace(stHandle);
            }
        }
        
        @Nonnull
        @Override
        public SetCustomerPreferenceResponse parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object stHandle = stProxy.beginTrace("SetCustomerPreferenceResponse:Parse");
            try {
                return this.parseInternal(jp);
            }
            finally {
                stProxy.endTrace(stHandle);
            }
        }
        
        @Nonnull
        private SetCustomerPreferenceResponse parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not an object before reading any field.
            JsonParsingUtils.throwIfNotObject(root, "SetCustomerPreferenceResponse");
            final Builder builder = new Builder();
            final Iterator<String> fieldNameIter = root.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode currentNode = root.get(fieldName);
                try {
                    // Only "value" is read; any other field name matches no case and is ignored.
                    switch (fieldName) {
                        case "value":
                            // A JSON null cannot go into a primitive, so it becomes a
                            // JsonContractException, which the catch below reports; value then
                            // stays false.
                            if (currentNode.isNull()) {
                                throw new JsonContractException("primitive field value can't be null");
                            }
                            builder.value = SimpleParsers.parsePrimitiveBoolean(currentNode);
                            continue;
                    }
                }
                catch (JsonContractException ex) {
                    final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
                    stProxy.exception(ex, fieldName + " failed to parse when parsing SetCustomerPreferenceResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field check follows, because the boolean always has a value. For
            // example, {} builds a response with value false.
            final SetCustomerPreferenceResponse obj = builder.build();
            return obj;
        }
        
        @Nonnull
        private SetCustomerPreferenceResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Must start on START_OBJECT; the loop runs until the object closes.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                jp.nextToken();
                final JsonToken startToken = jp.getCurrentToken();
                try {
                    // After a successful read, continue skips skipChildren because the value has
                    // been consumed. Unknown fields fall through to skipChildren, which steps over
                    // nested objects or arrays.
                    switch (fieldName) {
                        case "value":
                            // Nulls are refused for the same reason as in the tree path. For
                            // {"value":null} the exception is reported and the result has value
                            // false, unless an earlier "value" field in the same object already
                            // set it.
                            if (startToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field value can't be null");
                            }
                            builder.value = SimpleParsers.parsePrimitiveBoolean(jp);
                            continue;
                    }
                    jp.skipChildren();
                }
                catch (JsonContractException ex) {
                    final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
                    stProxy.exception(ex, fieldName + " failed to parse when parsing SetCustomerPreferenceResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            final SetCustomerPreferenceResponse obj = builder.build();
            return obj;
        }
    }
    
    public static class Builder
    {
        /**
         * Stays false when no value is parsed successfully, which is what a response without a
         * usable value field reports.
         */
        public boolean value;
        
        public SetCustomerPreferenceResponse build() {
            return new SetCustomerPreferenceResponse(this);
        }
    }
}
