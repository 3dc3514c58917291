/*
 * Carries a PIN-validation request and builds it from JSON through the nested Parser. The request
 * adds a required pin string to the customer fields it inherits from CustomerRequest. A caller
 * fills the public fields of Builder and calls build, which rejects a null pin. Parser has two
 * entry points, one over an already-parsed JsonNode tree and one over a streaming JsonParser. Each
 * entry point wraps its work in a ServiceTypesProxy trace and hands off to a matching
 * parseInternal. Both parseInternal methods read the same four fields, log and skip a value that
 * fails to parse, then check marketplaceId and pin before building.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ValidatePinRequest extends CustomerRequest
{

    /**
     * Cannot be null on a constructed request, because the constructor checks it.
     */
    public final String pin;

    private ValidatePinRequest(Builder builder) 
    {
        super(builder);
        // The superclass constructor runs first and takes the inherited fields from the builder.
        // Guava's checkNotNull then throws NullPointerException with this message if the builder's
        // pin is null.
        this.pin = Preconditions.checkNotNull(builder.pin, "Unexpected null field: pin");
    }

    @Override
    public boolean equals(Object that)
    {
        if (that == this) return true;
        if (!(that instanceof ValidatePinRequest)) return false;
        ValidatePinRequest t = (ValidatePinRequest)that;
        // Two requests are equal only when super.equals accepts them and their pins match.
        // hashCode mixes the same two parts, so equal requests hash alike.
        return (super.equals(that) &&
            Objects.equal(this.pin, t.pin));
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            super.hashCode(),
            this.pin);
    }

    @Override
    public String toString()
    {
        // Lists only the pin; this method adds none of the inherited fields.
        return MoreObjects.toStringHelper(this)
          .add("pin", this.pin)
          .toString();
    }

    /**
     * Its fields can be set in any order, and build can be called more than once. Each call makes
     * a new request from the values the builder holds at that moment.
     */
    public static class Builder extends CustomerRequest.Builder
    {
        public String pin;

        public ValidatePinRequest build() 
        {
            return new ValidatePinRequest(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<ValidatePinRequest> 
    {
        /**
         * All four fields use the same shared StringParser.INSTANCE, assigned in the constructor
         * below.
         */
        private final SimpleParsers.StringParser pinValueParser;
        private final SimpleParsers.StringParser identityContextParser;
        private final SimpleParsers.StringParser legacyCustomerIdParser;
        private final SimpleParsers.StringParser marketplaceIdParser;

        public Parser(@Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.pinValueParser = SimpleParsers.StringParser.INSTANCE;
            this.identityContextParser = SimpleParsers.StringParser.INSTANCE;
            this.legacyCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
            this.marketplaceIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public ValidatePinRequest parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy sTypes = ServiceTypesProxy.getInstance();
            // The finally block ends this trace whether parseInternal returns or throws. The
            // streaming overload below follows the same pattern.
            final Object traceHandle = sTypes.beginTrace("ValidatePinRequest:ParseTree");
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
        public ValidatePinRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy sTypes = ServiceTypesProxy.getInstance();
            final Object traceHandle = sTypes.beginTrace("ValidatePinRequest:Parse");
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
        private ValidatePinRequest parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException 
        {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(rootNode, "ValidatePinRequest");

            ValidatePinRequest.Builder result = new ValidatePinRequest.Builder();
            // Fields are visited in the tree's order. A name that matches no case in the switch is
            // simply ignored.
            Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) 
            {
                String currentFieldName = fieldNames.next();
                JsonNode currentFieldValue = rootNode.get(currentFieldName);
                try 
                {
                    switch (currentFieldName) 
                    {
                        case "pin":
                            // A JSON null is stored as null without calling the parser. Any other
                            // value goes through the string parser, and a JsonContractException it
                            // throws is caught below.
                            final String pinVal = currentFieldValue.isNull() ? null : this.pinValueParser.parse(currentFieldValue);
                            result.pin = pinVal;
                            break;
                        case "identityContext":
                            final String identityContextVal = currentFieldValue.isNull() ? null : this.identityContextParser.parse(currentFieldValue);
                            result.identityContext = identityContextVal;
                            break;
                        case "customerId":
                            final String customerIdVal = currentFieldValue.isNull() ? null : this.legacyCustomerIdParser.parse(currentFieldValue);
                            result.customerId = customerIdVal;
                            break;
                        case "marketplaceId":
                            final String marketplaceIdVal = currentFieldValue.isNull() ? null : this.marketplaceIdParser.parse(currentFieldValue);
                            result.marketplaceId = marketplaceIdVal;
                            break;
                    }
                } 
                catch (JsonContractException parseException) 
                {
                    // Logging and continuing keeps one bad field from aborting the whole request.
                    // That field keeps whatever the builder already held, so pin stays null if no
                    // earlier occurrence set it. The required-field checks after the loop then
                    // decide the outcome.
                    ServiceTypesProxy.getInstance().exception(parseException, currentFieldName + " failed to parse when parsing ValidatePinRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Only marketplaceId and pin are checked here; identityContext and customerId are not.
            // For example, {"pin":"1234"} reaches this line with marketplaceId still null.
            JsonParsingUtils.checkNotNull(result.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(result.pin, this, "pin");
            return result.build();
        }

        @Nonnull
        private ValidatePinRequest parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException 
        {
            Builder result = new Builder();
            // Precondition: the caller must already have moved the parser onto the object's
            // opening token. This method checks the current token without calling nextToken first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each step lands on the next field name or on the object's closing token, and the
            // closing token ends the loop.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) 
            {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME) 
                {
                    final String currentFieldName = jsonParser.getCurrentName();
                    // Advances from the field name to its value, so the value parsers and the null
                    // test see the value token.
                    jsonParser.nextToken();
                    final JsonToken currentFieldToken = jsonParser.getCurrentToken();
                    try 
                    {
                        switch (currentFieldName) 
                        {
                            case "pin":
                                {
                                    // If a field name repeats in the stream, each occurrence
                                    // overwrites the builder, so the last one wins.
                                    final String pinVal = currentFieldToken == JsonToken.VALUE_NULL ? null : this.pinValueParser.parse(jsonParser);
                                    result.pin = pinVal;
                                    break;
                                }
                            case "identityContext":
                                {
                                    final String identityContextVal = currentFieldToken == JsonToken.VALUE_NULL ? null : this.identityContextParser.parse(jsonParser);
                                    result.identityContext = identityContextVal;
                                    break;
                                }
                            case "customerId":
                                {
                                    final String customerIdVal = currentFieldToken == JsonToken.VALUE_NULL ? null : this.legacyCustomerIdParser.parse(jsonParser);
                                    result.customerId = customerIdVal;
                                    break;
                                }
                            case "marketplaceId":
                                {
                                    final String marketplaceIdVal = currentFieldToken == JsonToken.VALUE_NULL ? null : this.marketplaceIdParser.parse(jsonParser);
                                    result.marketplaceId = marketplaceIdVal;
                                    break;
                                }
                            default:
                                // Skips an unknown field whole. For an object or array value,
                                // skipChildren moves to its matching close token, so the next
                                // nextToken reaches the following field and not something nested
                                // inside.
                                jsonParser.skipChildren();
                        }
                    } 
                    catch (JsonContractException parseException) 
                    {
                        // As in the tree path, the failure is logged and parsing moves on to the
                        // next field.
                        ServiceTypesProxy.getInstance().exception(parseException, currentFieldName + " failed to parse when parsing ValidatePinRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required-field checks as the tree path. For example, a stream that ends without
            // any "pin" field reaches this line with pin null.
            JsonParsingUtils.checkNotNull(result.marketplaceId, this, "marketplaceId");
            JsonParsingUtils.checkNotNull(result.pin, this, "pin");
            return result.build();
        }

    }

}
