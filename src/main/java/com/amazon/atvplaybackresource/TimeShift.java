/*
 * Holds three optional TimeShiftChild values, backward, forward and pause, read from a JSON
 * object. Builder fields are set by the Parser or by callers, and build wraps each one in a Guava
 * Optional, so a missing or JSON null entry is absent. The Parser owns one TimeShiftChild.Parser
 * and hands it each of the three values, so a nested object's trace opens inside this one's. Both
 * parse paths read the same keys, log and skip a key that fails with JsonContractException, and
 * build from whatever was read.
 */
package com.amazon.atvplaybackresource;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TimeShift {

    @Nonnull
    public final Optional<TimeShiftChild> backward;

    @Nonnull
    public final Optional<TimeShiftChild> forward;

    @Nonnull
    public final Optional<TimeShiftChild> pause;

    
    /**
     * Each value is wrapped independently. For example, a builder with only forward set gives
     * forward present and backward and pause absent.
     */
    private TimeShift(@Nonnull final TimeShift.Builder builder) {
        this.backward = Optional.fromNullable(builder.backward);
        this.forward = Optional.fromNullable(builder.forward);
        this.pause = Optional.fromNullable(builder.pause);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TimeShift)) {
            return false;
        }
        
        final TimeShift other = (TimeShift) obj;
        // All three Optionals must match. Present values are compared through
        // TimeShiftChild.equals, which looks only at enabled.
        return Objects.equal(this.backward, other.backward) && Objects.equal(this.forward, other.forward) && Objects.equal(this.pause, other.pause);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(this.backward, this.forward, this.pause);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("backward", this.backward)
                .add("forward", this.forward)
                .add("pause", this.pause)
                .toString();
    }
    
    public static class Builder {
        public TimeShiftChild backward;
        public TimeShiftChild forward;
        public TimeShiftChild pause;

        public Builder() {
        }

        /**
         * 
         * @return an immutable {@link TimeShift} object.
         */
        @Nonnull
        public TimeShift build() {
            return new TimeShift(this);
        }

        
    }
    
    public static class Parser extends JacksonJsonParserBase<TimeShift> {
        /**
         * Created once from the same mapper given to this parser, and reused for all three keys in
         * both parse paths.
         */
        private final TimeShiftChild.Parser timeShiftChildParser;

        public Parser( @Nonnull ObjectMapper mapper) {
            super(mapper);
            this.timeShiftChildParser = new TimeShiftChild.Parser(mapper);
        }


        @Nonnull
        @Override
        public TimeShift parse(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TimeShift:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Runs in finally, so the trace ends even if a nested parse throws.
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        @Override
        public TimeShift parse(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TimeShift:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }
        
        @Nonnull
        private TimeShift parseInternal(
                @Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Sits outside the per-key try, so a non-object node fails the whole parse rather than
            // being logged.
            JsonParsingUtils.throwIfNotObject(node, "TimeShift");
            final Builder builder = new TimeShift.Builder();
            
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                    // For {"backward":{"enabled":true},"pause":null}, backward is set from the
                    // child parser, pause stays null and forward is never touched. build then
                    // gives backward present, and forward and pause absent.
                    case "backward":
                        builder.backward = childNode.isNull() ? null
                                : this.timeShiftChildParser.parse(childNode);
                        break;
                    case "forward":
                        builder.forward = childNode.isNull() ? null
                                : this.timeShiftChildParser.parse(childNode);
                        break;
                    case "pause":
                        builder.pause = childNode.isNull() ? null : this.timeShiftChildParser.parse(childNode);
                        break;
                        
                     default:
                        // do nothing
                     }
                 } catch(JsonContractException e) {
                     // When the child parser throws JsonContractException for one key, it is
                     // reported and swallowed, and the remaining keys are still read. For example,
                     // a bad forward value leaves backward and pause as parsed.
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TimeShift so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        @Nonnull
        private TimeShift parseInternal(
                @Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new TimeShift.Builder();
            // Precondition: the parser's current token must already be this object's START_OBJECT,
            // not the token before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            
            
            while (true) {
                final JsonToken token = parser.nextToken();
                // The loop ends at the first token for which isInsideObject returns false.
                // Non-field-name tokens that pass are skipped just below.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Steps from the key onto its value. For an object value, the child parser
                // therefore starts on its START_OBJECT, which its own checkEqual requires.
                parser.nextToken();
                
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "backward":
                        builder.backward = valueToken == JsonToken.VALUE_NULL ? null : this.timeShiftChildParser.parse(parser);
                        break;
                    case "forward":
                        builder.forward = valueToken == JsonToken.VALUE_NULL ? null : this.timeShiftChildParser.parse(parser);
                        break;
                    case "pause":
                        // valueToken is checked before the child parser moves the stream, so a
                        // JSON null never reaches it. A repeated key is parsed again, and the
                        // later value wins.
                        builder.pause = valueToken == JsonToken.VALUE_NULL ? null : this.timeShiftChildParser.parse(parser);
                        break;
                    default:
                        // Consumes a nested object or array under an unknown key, so none of its
                        // inner keys are mistaken for backward, forward or pause. On a scalar
                        // value it does nothing.
                        parser.skipChildren();
                     }
                 } catch(JsonContractException e) {
                     ServiceTypesProxy.getInstance().exception(e, "" + fieldName + " failed to parse when parsing TimeShift so we may drop this from the response (if field was required). Will try to continue parsing.");
                 }
            }
            
            return builder.build();
        }
        
        
        
        
        
    }
    
    
}
