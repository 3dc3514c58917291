/*
 * Holds the boolean result of a PIN validation and builds it from JSON through the nested Parser.
 * Builder exposes a public valid flag, and build copies it into the immutable response. Parser
 * offers two traced entry points, one over a JsonNode tree and one over a streaming JsonParser.
 * Each delegates to a parseInternal that reads only the valid field, logs and skips a value that
 * fails, and then builds the result.
 */
package com.amazon.atv.parentalcontrols;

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

public class ValidatePinResponse 
{
    /**
     * A primitive, so it is false whenever parsing never assigns it.
     */
    public final boolean valid;

    private ValidatePinResponse(Builder builder) 
    {
        this.valid = builder.valid;
    }

    @Override
    public boolean equals(Object that)
    {
        if (that == this) return true;
        if (!(that instanceof ValidatePinResponse)) return false;
        ValidatePinResponse t = (ValidatePinResponse)that;
        // Objects.equal boxes both booleans, so this amounts to comparing the two valid flags.
        return (Objects.equal(this.valid, t.valid));
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            this.valid);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
          .add("valid", this.valid)
          .toString();
    }

    public static class Builder
    {
        /**
         * Starts false, and build copies whatever value it holds when called.
         */
        public boolean valid;

        public ValidatePinResponse build() 
        {
            return new ValidatePinResponse(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<ValidatePinResponse> 
    {
        public Parser(@Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public ValidatePinResponse parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy sTypes = ServiceTypesProxy.getInstance();
            // The finally block ends this trace whether parsing returns or throws. The streaming
            // overload does the same.
            final Object traceHandle = sTypes.beginTrace("ValidatePinResponse:ParseTree");
            try 
            {
                return parseInternal(rootNode);
            } 
            finally 
            {
                sTypes.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public ValidatePinResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy sTypes = ServiceTypesProxy.getInstance();
            final Object traceHandle = sTypes.beginTrace("ValidatePinResponse:Parse");
            try 
            {
                return parseInternal(jsonParser);
            } 
            finally 
            {
                sTypes.endTrace(traceHandle);
            }
        }

        @Nonnull
        private ValidatePinResponse parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException 
        {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "ValidatePinResponse");

            ValidatePinResponse.Builder result = new ValidatePinResponse.Builder();
            Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) 
            {
                String currentFieldName = fieldNames.next();
                JsonNode currentFieldValue = rootNode.get(currentFieldName);
                try 
                {
                    // The switch has only the one case, so every other field name in the tree is
                    // ignored.
                    switch (currentFieldName) 
                    {
                        case "valid":
                            // A null cannot be stored in a primitive, so it is reported as a
                            // contract failure instead. For example, {"valid": null} throws here,
                            // the catch below logs it, and the response is built with valid false.
                            if (!currentFieldValue.isNull()) {
                                final boolean validVal = SimpleParsers.parsePrimitiveBoolean(currentFieldValue);
                                result.valid = validVal;
                            } else {
                                throw new JsonContractException("primitive field valid can't be null");
                            }
                            break;
                    }
                } 
                catch (JsonContractException parseException) 
                {
                    // The failure is logged and the loop continues, leaving valid at its earlier
                    // value.
                    ServiceTypesProxy.getInstance().exception(parseException, currentFieldName + " failed to parse when parsing ValidatePinResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(result.valid, this, "valid");
            return result.build();
        }

        @Nonnull
        private ValidatePinResponse parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException 
        {
            Builder result = new Builder();
            // Precondition: the parser must already sit on the object's opening token, because no
            // nextToken call precedes this check.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each step reaches a field name or the closing token, and the closing token ends the
            // loop.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) 
            {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) 
                {
                    final String currentFieldName = jsonParser.getCurrentName();
                    // Moves from the field name onto its value before the null test and the
                    // boolean parse.
                    jsonParser.nextToken();
                    final JsonToken currentFieldToken = jsonParser.getCurrentToken();
                    try 
                    {
                        switch (currentFieldName) 
                        {
                            case "valid":
                                    // Same null rule as the tree path. If "valid" appears more
                                    // than once, each accepted value overwrites the previous one,
                                    // so the last one wins.
                                    if (currentFieldToken != JsonToken.VALUE_NULL) {
                                        final boolean validVal = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                                        result.valid = validVal;
                                    } else {
                                        throw new JsonContractException("primitive field valid can't be null");
                                    }
                                    break;
                            default:
                                // Skips an unknown field's whole value, including any nested
                                // object or array, so the loop resumes at the next field.
                                jsonParser.skipChildren();
                        }
                    } 
                    catch (JsonContractException parseException) 
                    {
                        // Logged and skipped, so the loop goes on to the next field.
                        ServiceTypesProxy.getInstance().exception(parseException, currentFieldName + " failed to parse when parsing ValidatePinResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            JsonParsingUtils.checkNotNull(result.valid, this, "valid");
            // If no usable valid field was seen, for example with input {}, the builder still
            // holds false, and the response is built with that value.
            return result.build();
        }

    }

}
