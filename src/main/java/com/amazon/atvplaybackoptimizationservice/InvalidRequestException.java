/*
 * Reads a JSON object carrying an optional "message" string into an immutable value with one
 * Optional member; it does not extend Throwable and is never thrown here. Parser's two public
 * parse methods, one for a JsonNode tree and one for a streaming JsonParser, each wrap a private
 * parseInternal in a ServiceTypesProxy trace. The internal methods collect the field into a
 * Builder and call build() only after the whole object has been read. Keys other than "message"
 * are ignored, and a failing "message" value is reported while parsing goes on.
 */
package com.amazon.atvplaybackoptimizationservice;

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

public class InvalidRequestException
{
    public static class Parser extends JacksonJsonParserBase<InvalidRequestException> 
    {
        /**
         * The single value parser used for "message" in both paths, taken from the shared
         * StringParser INSTANCE in the constructor.
         */
        private final SimpleParsers.StringParser merrorMessageParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public InvalidRequestException parse(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Ending the trace in finally keeps begin and end paired on every exit path, including
            // a thrown JsonContractException.
            final Object traceWrapper = serviceTypes.beginTrace(
                "InvalidRequestException:ParseTree");

            try
            {
                return parseInternal(objectNode);
            }
            
            finally
            {
                serviceTypes.endTrace(traceWrapper);
            }
        }

        @Override
        @Nonnull
        public InvalidRequestException parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Uses its own trace label, distinct from the tree path's, so the two entry points can
            // be told apart in tracing.
            final Object traceWrapper = serviceTypes.beginTrace(
                "InvalidRequestException:Parse");

            try
            {
                return parseInternal(jsonParser);
            }
            
            finally
            {
                serviceTypes.endTrace(traceWrapper);
            }
        }

           @Nonnull
        private InvalidRequestException parseInternal(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            // The object check runs first; an array, string or other non-object node is handled
            // there before any field lookup.
            JsonParsingUtils.throwIfNotObject(objectNode, "InvalidRequestException");

            final Builder builderInstance = new Builder();
            
            Iterator<String> iter = objectNode.fieldNames();

            while (iter.hasNext()) {
                final String fieldName = iter.next();
                // get(fieldName) returns the node for a key taken from the iterator, so node is
                // the value stored under that key.
                final JsonNode node = objectNode.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "message":
                            // For {"message": null} the string parser is never called and message
                            // ends up absent, just as when the key is missing.
                            builderInstance.message = node.isNull() ? null : merrorMessageParser.parse(node);
                            break;
                        // Every other key falls through with no action, e.g. {"message":"bad
                        // id","code":400} yields message "bad id" and drops "code".
                        default:
                            /** 
                             * Will ignore and continue parsing other nodes
                             */
                    }
                }
                catch (final JsonContractException jsonExcept)
                {
                    // The exception is passed to ServiceTypesProxy with the field name instead of
                    // being rethrown, so the result is still built with message left unset.
                    ServiceTypesProxy.getInstance()
                        .exception(jsonExcept, fieldName 
                            + " failed to parse when parsing InvalidRequestException so we may drop this from the response (if field " 
                            + "was required). Will try to continue parsing.");
                }
            }
            
            return builderInstance.build();
        }

        @Nonnull
        private InvalidRequestException parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builderInstance = new Builder();

            // The streaming path requires the parser to sit on START_OBJECT already; this compares
            // the current token and does not move the parser.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) 
            {
                // Tokens that are not field names are passed over here; each field's value is
                // consumed in the body before the loop fetches the next token.
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String fieldName = jsonParser.getCurrentName();
                    // After this call the parser is on the value, which the null test and
                    // merrorMessageParser both need.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    
                    try
                    {
                        switch (fieldName)
                        {
                            case "message":
                                builderInstance.message = currentToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                                break;
                            default:
                                // Without skipChildren() an object or array value under an unknown
                                // key would be walked token by token, and its inner keys could be
                                // taken for "message".
                                jsonParser.skipChildren();
                        }
                    }
                    catch (final JsonContractException jsonExcept)
                    {
                        ServiceTypesProxy.getInstance()
                            .exception(jsonExcept, fieldName 
                                + " failed to parse when parsing InvalidRequestException so we may drop this from the response (if field " 
                                + "was required). Will try to continue parsing.");
                    }
                }
            }

            return builderInstance.build();
        }
    }

    public static class Builder 
    {
        /**
         * Left null when the input has no usable "message"; build() turns that null into an absent
         * Optional.
         */
        public String message;

        public InvalidRequestException build() 
        {
            return new InvalidRequestException(this);
        }
    }

    private InvalidRequestException(Builder builder) 
    {
        // Optional.fromNullable means an empty string from the parser stays present as "", while
        // only null becomes absent.
        message = Optional.fromNullable(builder.message);
    }

    public final Optional<String> message;

    @Override
    public boolean equals(Object object) 
    {
        if (object == this) return true;
        if (!(object instanceof InvalidRequestException)) 
        {
            return false;
        }

        InvalidRequestException other = (InvalidRequestException) object;
        // Objects.equal tolerates nulls, but message is never null after construction because
        // fromNullable always returns an Optional.
        return Objects.equal(message, other.message);
    }

    @Override
    public int hashCode() 
    {
        // Hashes the same single field that equals compares, which keeps equal instances in the
        // same hash bucket.
        return Objects.hashCode(message);
    }

    @Override
    public String toString() 
    {
        return MoreObjects.toStringHelper(this)
            .add("message", message)
            .toString();
    }
}
