/*
 * Defines the exception for a request whose VCID was wrong, with a Builder and a Jackson-based
 * Parser, and adds no state to TTSInvalidRequestException. Only Builder.build creates instances,
 * and it passes the builder to the parent constructor. The Parser has two entry points, one for a
 * JsonNode tree and one for a streaming JsonParser. Each opens a ServiceTypesProxy trace and fills
 * a fresh Builder from the JSON "message" field before building. A field that fails to parse is
 * reported and skipped instead of thrown, so parsing still returns an exception object.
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
 * A request to get a Transition Timecode with a VCID, but the Vcid was incorrect.
 * 
 */
public class TTSInvalidVcidException extends TTSInvalidRequestException {
    
    /**
     * @param builder Not null
     */
    private TTSInvalidVcidException(final Builder builder) {
        // This type has no fields of its own, so the builder goes to the parent unchanged and the
        // parent reads whatever it carries, including the message the Parser sets.
        super(builder);
    }
    
    /**
     * The other object must be this type or a subclass; after that the parent's comparison decides
     * the result entirely.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof TTSInvalidVcidException)) {
            return false;
        }
        
        final TTSInvalidVcidException other = (TTSInvalidVcidException) obj;
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        // Guava hashes a one-element array here, which gives 31 plus the parent hash; a parent
        // hash of 5 becomes 36.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        // No fields are added to the helper, so the text is only the simple class name with empty
        // braces, as in TTSInvalidVcidException{}.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        return helper.toString();
    }


    /**
     * Builder for {@link TTSInvalidVcidException}
     */
    public static class Builder extends TTSInvalidRequestException.Builder {
        
        
        /**
         * @return {@link TTSInvalidVcidException} based on the contents of this Builder.
         */
        @Override
        public TTSInvalidVcidException build() {
            // Reads the builder as it stands at call time, so setting message again and rebuilding
            // gives a separate exception.
            return new TTSInvalidVcidException(this);
        }
        
        
    }

    
    /**
     * JSON parser for {@link TTSInvalidVcidException}
     */
    public static class Parser extends JacksonJsonParserBase<TTSInvalidVcidException> {
        
        
        /**
         * Shared string parser instance for the one field this type reads.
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
        public TTSInvalidVcidException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends whether parseInternal returns
            // or throws.
            Object traceId = proxy.beginTrace("TTSInvalidVcidException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public TTSInvalidVcidException parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("TTSInvalidVcidException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private TTSInvalidVcidException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before its field names are walked.
            JsonParsingUtils.throwIfNotObject(node, "TTSInvalidVcidException");
            final TTSInvalidVcidException.Builder builder = new TTSInvalidVcidException.Builder();

            // Visits each field name once; any name other than message matches no case and is
            // ignored.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                String fieldName = it.next();
                final JsonNode value = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "message": {
                            // A JSON null sets message to null directly instead of going to the
                            // string parser.
                            builder.message = value.isNull() ? null : messageParser.parse(value);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // Logs the failure through the proxy and keeps looping, so message keeps the
                    // value the builder already had.
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSInvalidVcidException so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }
            
            return builder.build();
        }

        @Nonnull
        private TTSInvalidVcidException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException {
            final TTSInvalidVcidException.Builder builder = new TTSInvalidVcidException.Builder();

            // Precondition: the caller leaves the parser on the object's opening token, and the
            // loop advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass reads one token, and isInsideObject decides when this object has ended.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the field name onto its value; nextToken then records that value
                // token so null can be told apart.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "message": {
                            builder.message = nextToken == JsonToken.VALUE_NULL ? null : messageParser.parse(parser);
                            break;
                        }
                        default: {
                            // Unknown fields are skipped whole: for an array or object value,
                            // skipChildren jumps to its closing token so nested names are not read
                            // as fields here, and for a scalar it does nothing.
                            parser.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName + " failed to parse when parsing "
                                    + "TTSInvalidVcidException so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
        
    }

}
