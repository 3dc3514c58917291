/*
 * Holds a single required message string and reads it from JSON, either from a tree node or from a
 * streaming Jackson parser. Both parse paths fill a mutable Builder, ignore unknown keys, and log
 * instead of rethrowing a failure on the message value. They then check that a message was found
 * before build runs the private constructor, which rejects null. The result is immutable and
 * compares, hashes and prints by its message alone.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * The private constructor makes Builder.build the only way to create one, so every instance
 * carries a non-null message.
 */
public class SonarError {

    public final String message;

    /**
     * Constructor.
     */
    private SonarError(final Builder builder) {
        // Throws NullPointerException when the Builder's message is null; an empty string passes,
        // since only null is checked.
        this.message = Preconditions.checkNotNull(builder.message, "Unexpected null field: message");
    }
    

    /**
     * Two errors are equal exactly when their messages are equal, and hashCode uses the same
     * single field.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
    
        if (!(other instanceof SonarError)) {
            return false;
        }
    
        final SonarError that = (SonarError) other;
        return
          Objects.equal(this.message, that.message);
    }

    
    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("message", this.message)
                          .toString();
    }


    /**
     * A parser for SonarError.
     */
    public static class Parser extends JacksonJsonParserBase<SonarError> {

        private final SimpleParsers.StringParser mstringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * endTrace sits in finally, so the trace is closed whether parsing returns or throws.
         */
        @Override
        @Nonnull
        public SonarError parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("SonarError:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public SonarError parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("SonarError:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        /**
         * Example: an object with message "boom" and an extra code key sets message to boom and
         * ignores code. An object whose message is null leaves the field null, so the check below
         * sees no message.
         */
        @Nonnull
        private SonarError parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "SonarError");
    
            final Builder builder = new Builder();
            for (final Iterator<String> fieldNameIter = jsonNode.fieldNames(); fieldNameIter.hasNext(); ) {
                final String fieldName = fieldNameIter.next();
                final JsonNode childJsonNode = jsonNode.get(fieldName);
    
                try {
                    switch (fieldName) {
    
                        case "message":
                        {
                            final String value = childJsonNode.isNull() ? null
                                                                        : this.mstringParser.parse(childJsonNode);
                            builder.message = value;
                            break;
                        }
    
    
                        default:
                            //ignore unknown field
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A malformed message value is logged together with its key name, and parsing
                    // continues with message left null for the required check.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SonarError so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            JsonParsingUtils.checkNotNull(builder.message, this, "message");
    
            return builder.build();
        }

        /**
         * The parser must sit on START_OBJECT. A VALUE_NULL becomes null without calling the
         * string parser. Unknown or failed values are passed to skipChildren so their nested keys
         * are not taken for keys of this object.
         */
        @Nonnull
        private SonarError parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
    
            String fieldName;
            JsonToken jsonToken;
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    parser.nextToken();
                    jsonToken = parser.getCurrentToken();
    
                    try {
                        switch (fieldName) {
    
                            case "message":
                            {
                                final String value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mstringParser.parse(parser);
                                builder.message = value;
                                break;
                            }
        
        
                            default:
                                //ignore unknown field
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SonarError so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
    
            // Checked only after the whole object is consumed, since a missing, null or
            // unparseable message all leave the Builder field null.
            JsonParsingUtils.checkNotNull(builder.message, this, "message");
    
            return builder.build();
        }

    }
    

    /**
     * A builder for SonarError objects.
     */
    public static class Builder {

        /**
         * Public and unchecked until build, which throws NullPointerException if it is still null.
         */
        public String message;

        /**
         * @return a new {@link SonarError} instance populated with the
         * values provided to this builder.
         */
        public SonarError build() {
            return new SonarError(this);
        }
    }

}
