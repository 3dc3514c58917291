/*
 * Holds one optional enabled flag, the value type of TimeShift's backward, forward and pause
 * entries. The mutable Builder is filled by the Parser or by callers, and build wraps the flag in
 * a Guava Optional, so a missing or JSON null flag is absent. The Parser reads either a Jackson
 * tree node or a streaming JsonParser, tracing each call through ServiceTypesProxy. A flag that
 * fails with JsonContractException is logged and left unset.
 */
package com.amazon.atvplaybackresource;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TimeShiftChild {
    @Nonnull
    public final Optional<Boolean> enabled;

    
    private TimeShiftChild(@Nonnull final TimeShiftChild.Builder builder) {
        // The only place the builder is read. The Boolean is wrapped here, and later builder
        // changes do not reach this instance.
        this.enabled = Optional.fromNullable(builder.enabled);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeShiftChild)) {
            return false;
        }
        
        final TimeShiftChild other = (TimeShiftChild) obj;
        // Absent equals absent. A present flag equals only the same Boolean value.
        return Objects.equal(this.enabled, other.enabled);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects hash alike.
        return Objects.hashCode(this.enabled);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("enabled", this.enabled)
                .toString();
    }
    
    public static class Builder {
        public Boolean enabled;

        public Builder() {
        }

        /**
         * 
         * @return an immutable {@link TimeShiftChild} object.
         */
        @Nonnull
        public TimeShiftChild build() {
            return new TimeShiftChild(this);
        }

        
    }
    
    public static class Parser extends JacksonJsonParserBase<TimeShiftChild> {
        /**
         * Reads enabled in both paths. It is set to the shared BooleanParser.INSTANCE rather than
         * built per parser.
         */
        private final SimpleParsers.BooleanParser booleanParser;

        public Parser( @Nonnull ObjectMapper mapper) {
            super(mapper);
            booleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }


        @Nonnull
        @Override
        public TimeShiftChild parse(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TimeShiftChild:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // In finally, so the trace closes when parseInternal throws.
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        @Override
        public TimeShiftChild parse(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TimeShiftChild:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private TimeShiftChild parseInternal(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Outside the try, so whatever it throws for a non-object node propagates to the
            // caller, such as TimeShift's parser.
            JsonParsingUtils.throwIfNotObject(node, "TimeShiftChild");
            final Builder builder = new TimeShiftChild.Builder();
            
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                    // {"enabled":false} gives Optional.of(false), while {"enabled":null} and {}
                    // both give absent. Any other key is ignored.
                    case "enabled":
                        builder.enabled = childNode.isNull() ? null
                                : this.booleanParser.parse(childNode);
                        break;
                        
                     default:
                        // do nothing
                     }
                 } catch(JsonContractException e) {
                     // Swallowing here means a bad enabled value yields an object with enabled
                     // absent, not an exception. IOException still propagates.
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TimeShiftChild so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        @Nonnull
        private TimeShiftChild parseInternal(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new TimeShiftChild.Builder();
            // Precondition: the current token must be this object's START_OBJECT. TimeShift's
            // streaming parser meets this by calling only after moving onto the value.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            
            
            while (true) {
                final JsonToken token = parser.nextToken();
                // Ends at the first token isInsideObject rejects. Tokens other than field names
                // are skipped below.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the key to its value, so valueToken and booleanParser both see the
                // value.
                parser.nextToken();
                
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "enabled":
                        builder.enabled = valueToken == JsonToken.VALUE_NULL ? null : this.booleanParser.parse(parser);
                        break;
                    default:
                        // Skips an unknown key's nested object or array whole, so its inner keys
                        // are not read here. A scalar needs no skipping.
                        parser.skipChildren();
                     }
                 } catch(JsonContractException e) {
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TimeShiftChild so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        
        
        
        
    }
    
    
}
