/*
 * Holds one observation result, an optional error code, and reads it from JSON either as a parsed
 * tree or from a token stream. Both parse paths fill a Builder and pass it to the private
 * constructor, which turns a missing or null errorCode into Optional.absent(). No field is
 * required, so any JSON object, including {}, produces an Observation. Input that is not an object
 * fails the starting check, and an errorCode that fails to parse is reported through
 * ServiceTypesProxy and left absent.
 */
package com.amazon.pvsonaractionservice;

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

/**
 * Type used to capture an observation result.
 */
public class Observation {
    
    /**
     * The errorCode, if present.
     */
    public final Optional<String> errorCode;
    
    /**
     * Needs no null checks because the only field is optional; equals, hashCode and toString all
     * use just errorCode.
     */
    private Observation(@Nonnull final Builder builder) {
        errorCode = Optional.fromNullable(builder.errorCode);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other_) {
        if (other_ == this) {
            return true;
        }
        if (!(other_ instanceof Observation)) {
            return false;
        }
        Observation other = (Observation) other_;
        return Objects.equal(errorCode, other.errorCode)
                ;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(errorCode);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("errorCode", errorCode)
                .toString();
    }
    
    /** A parser of Observation. */
    public static class Parser extends JacksonJsonParserBase<Observation> {
        
        /** One common parser of the type of errorCode field. */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;
        
        /** Constructs an instance of a parser of Observation. */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        @Nonnull
        @Override
        public Observation parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so beginTrace and
            // endTrace always pair up.
            Object traceOnly = proxy.beginTrace("Observation:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceOnly);
            }
        }
        
        @Nonnull
        @Override
        public Observation parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceOnly = proxy.beginTrace("Observation:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceOnly);
            }
        }
        
        /** Handles the case where we're given a JsonNode. */
        @Nonnull
        private Observation parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects input that is not an object, such as an array, before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "Observation");
            Builder builder = new Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                final JsonNode jsonNode = node.get(fieldName);
                
                //If a field fails to parse, we report it and continue with the rest.
                try {
                    switch (fieldName) {
                    case "errorCode":
                        {
                            // {"errorCode": null} and an object with no errorCode both give an
                            // absent value, so the two inputs build equal Observations.
                            final String value = jsonNode.isNull() ? null : stringParser.parse(jsonNode);
                            builder.errorCode = value;
                            break;
                        }
                    default:
                        break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is swallowed; IOException propagates. errorCode
                    // keeps its earlier value, usually null, so the result is still built.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing Observation so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field checks follow the loop, and the constructor has none, so this
            // build cannot fail.
            return builder.build();
        }
        
        /** Handles the case where we're given a JsonParser. */
        @Nonnull
        private Observation parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the parser is already on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so the VALUE_NULL test and stringParser
                // see the value token.
                token = parser.nextToken();
                
                //If a field fails to parse, we report it and continue with the rest.
                try {
                    switch (fieldName) {
                    case "errorCode":
                        {
                            final String value = ((token == JsonToken.VALUE_NULL)) ? null : stringParser.parse(parser);
                            builder.errorCode = value;
                            break;
                        }
                    default:
                        // Skips a nested object or array under an unknown name, so the loop
                        // resumes at this object's next field and not inside the skipped value.
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing Observation so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
    
    /** Builder for Observation. */
    public static class Builder {
        /**
         * Null means absent; build() may be called repeatedly, and each call makes a new
         * Observation.
         */
        public String errorCode;
        
        /** Builds a new instance of Observation. */
        public Observation build() {
            return new Observation(this);
        }
    }
    
}
