/*
 * Defines the exception for a timecode request whose PVID has no timecode, with a Builder and a
 * Jackson-based Parser, and adds no state to TTSException. Instances come only from Builder.build,
 * which passes the builder up to the parent constructor. Both Parser entry points, one taking a
 * JsonNode tree and one a streaming JsonParser, run inside a ServiceTypesProxy trace and fill a
 * fresh Builder from the JSON "message" field. Bad field values are logged and skipped, never
 * thrown, so a result is still built.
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
 * A request for a Transition Timecode has come in, but none exists for the PVID.
 * 
 */
public class TTSNoTimecodeForPvidException extends TTSException {
    
    /**
     * @param builder Not null
     */
    private TTSNoTimecodeForPvidException(final Builder builder) {
        // This class adds no fields, so the parent does all reading of the builder, including the
        // message copied in by the Parser.
        super(builder);
    }
    
    /**
     * Checks only that the other object is this type or a subclass, then returns the parent's
     * verdict.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof TTSNoTimecodeForPvidException)) {
            return false;
        }
        
        final TTSNoTimecodeForPvidException other = (TTSNoTimecodeForPvidException) obj;
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        // Wrapping the parent hash in a one-element Guava hash gives 31 plus that value; a parent
        // hash of 0 becomes 31.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        // The helper holds no fields, so the output is the simple class name and empty braces, as
        // in TTSNoTimecodeForPvidException{}.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        return helper.toString();
    }


    /**
     * Builder for {@link TTSNoTimecodeForPvidException}
     */
    public static class Builder extends TTSException.Builder {
        
        
        /**
         * @return {@link TTSNoTimecodeForPvidException} based on the contents of this Builder.
         */
        @Override
        public TTSNoTimecodeForPvidException build() {
            // Builds from whatever the builder holds now; a later change and rebuild produces a
            // separate instance.
            return new TTSNoTimecodeForPvidException(this);
        }
        
        
    }

    
    /**
     * JSON parser for {@link TTSNoTimecodeForPvidException}
     */
    public static class Parser extends JacksonJsonParserBase<TTSNoTimecodeForPvidException> {
        
        
        /**
         * A single shared string parser used for the message field.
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
        public TTSNoTimecodeForPvidException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Because endTrace sits in finally, the trace closes on both normal return and
            // exception.
            Object traceId = proxy.beginTrace("TTSNoTimecodeForPvidException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public TTSNoTimecodeForPvidException parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("TTSNoTimecodeForPvidException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private TTSNoTimecodeForPvidException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Makes sure the input is a JSON object before iterating its fields.
            JsonParsingUtils.throwIfNotObject(node, "TTSNoTimecodeForPvidException");
            final TTSNoTimecodeForPvidException.Builder builder = new TTSNoTimecodeForPvidException.Builder();

            // Each field name is checked once against the switch; unmatched names are silently
            // ignored.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                String fieldName = it.next();
                final JsonNode value = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "message": {
                            // Null in the JSON becomes a null message without calling the string
                            // parser.
                            builder.message = value.isNull() ? null : messageParser.parse(value);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // The error is sent to the proxy and the loop continues, so message keeps its
                    // earlier value.
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSNoTimecodeForPvidException so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            
            return builder.build();
        }

        @Nonnull
        private TTSNoTimecodeForPvidException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final TTSNoTimecodeForPvidException.Builder builder = new TTSNoTimecodeForPvidException.Builder();

            // Precondition: the parser must be positioned on the object's opening token before
            // this call.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token at a time until isInsideObject says the object is finished.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Tokens that are not field names start no entry and are skipped.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Advances from the name to its value and captures that token so a null can be
                // spotted first.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "message": {
                            builder.message = nextToken == JsonToken.VALUE_NULL ? null : messageParser.parse(parser);
                            break;
                        }
                        default: {
                            // For an unknown field, skipChildren moves past a nested array or
                            // object so its contents are not read as this object's fields; a
                            // scalar value needs no skipping.
                            parser.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSNoTimecodeForPvidException so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        
    }

}
