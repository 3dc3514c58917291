/*
 * Defines the exception raised when a timecode is asked for a PID that has none, with a Builder
 * and a Jackson-based Parser, and adds no fields to TTSException. Builder.build is the only way to
 * construct it, and it hands the builder to the parent constructor. The Parser accepts either a
 * JsonNode tree or a streaming JsonParser, wraps each in a ServiceTypesProxy trace, and copies the
 * JSON "message" field into a new Builder. Contract errors on a field are logged and parsing
 * continues, so the caller still gets an exception object back.
 */
package com.amazon.atvtransitiontimecodeservice;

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
 * A request has come in for a TC for a PID, but none exists.
 * 
 */
public class TTSNoTimecodeForPidException extends TTSException {
    
    /**
     * @param builder Not null
     */
    private TTSNoTimecodeForPidException(final Builder builder) {
        // Nothing is stored at this level; the parent reads the builder, including the message the
        // Parser filled in.
        super(builder);
    }
    
    /**
     * Accepts only instances of this type or its subclasses, then leaves the decision to the
     * parent's equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof TTSNoTimecodeForPidException)) {
            return false;
        }
        
        final TTSNoTimecodeForPidException other = (TTSNoTimecodeForPidException) obj;
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        // Guava treats the single argument as a one-element array, so the result is 31 plus the
        // parent hash; for a parent hash of 10 that is 41.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        // With no fields added, this prints just the simple class name and empty braces, such as
        // TTSNoTimecodeForPidException{}.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        return helper.toString();
    }


    /**
     * Builder for {@link TTSNoTimecodeForPidException}
     */
    public static class Builder extends TTSException.Builder {
        
        
        /**
         * @return {@link TTSNoTimecodeForPidException} based on the contents of this Builder.
         */
        @Override
        public TTSNoTimecodeForPidException build() {
            // Uses the builder's current contents, so each call yields a new exception reflecting
            // the fields at that moment.
            return new TTSNoTimecodeForPidException(this);
        }
        
        
    }

    
    /**
     * JSON parser for {@link TTSNoTimecodeForPidException}
     */
    public static class Parser extends JacksonJsonParserBase<TTSNoTimecodeForPidException> {
        
        
        /**
         * String parser instance shared across parses for the message field.
         */
        private final SimpleParsers.StringParser messageParser = SimpleParsers.StringParser.INSTANCE;
        
        
        /**
         * @param mapper Not null
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public TTSNoTimecodeForPidException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so a thrown parse error still closes it.
            Object traceId = proxy.beginTrace("TTSNoTimecodeForPidException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public TTSNoTimecodeForPidException parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("TTSNoTimecodeForPidException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private TTSNoTimecodeForPidException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Confirms the node is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "TTSNoTimecodeForPidException");
            final TTSNoTimecodeForPidException.Builder builder = new TTSNoTimecodeForPidException.Builder();

            // Every field name is visited; names other than message fall through the switch with
            // no effect.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                String fieldName = it.next();
                final JsonNode value = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "message": {
                            // A JSON null is stored as a null message and never reaches the string
                            // parser.
                            builder.message = value.isNull() ? null : messageParser.parse(value);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // Reports the bad field and keeps going, leaving message as it was before this
                    // field.
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSNoTimecodeForPidException so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            
            return builder.build();
        }

        @Nonnull
        private TTSNoTimecodeForPidException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final TTSNoTimecodeForPidException.Builder builder = new TTSNoTimecodeForPidException.Builder();

            // Precondition: the parser must sit on the object's opening token when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Reads one token per pass until isInsideObject reports that the object has ended.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a field name begins an entry; other tokens met at this level are passed
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value; the token captured next lets a JSON null be
                // checked without consuming it.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "message": {
                            builder.message = nextToken == JsonToken.VALUE_NULL ? null : messageParser.parse(parser);
                            break;
                        }
                        default: {
                            // Skips an unknown field's value; for a nested array or object this
                            // moves to its closing token so inner names are not mistaken for
                            // fields, and for a scalar nothing happens.
                            parser.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSNoTimecodeForPidException so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        
    }

}
