/*
 * Turns a JSON object with optional "payload" and "name" string fields into an immutable value
 * whose members are Guava Optionals. Parser accepts either a Jackson JsonNode tree or a streaming
 * JsonParser. Each public parse opens a ServiceTypesProxy trace and hands off to the matching
 * parseInternal, which fills a mutable Builder one field at a time and calls build() once at the
 * end. Unknown keys are ignored, a JSON null is treated like a missing key, and a field that
 * throws JsonContractException is reported and left unset while parsing carries on.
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

public class GetTreatmentResponse
{
    public static class Parser extends JacksonJsonParserBase<GetTreatmentResponse> 
    {
        /**
         * Used for both "payload" and "name" in both parse paths; it is assigned once from the
         * shared INSTANCE, so this class adds no per-call state.
         */
        private final SimpleParsers.StringParser mstringTargetParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetTreatmentResponse parse(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            // The trace is opened before parsing and closed in the finally block, so it ends even
            // when parseInternal throws IOException or JsonContractException.
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object traceWrapper = serviceTypes.beginTrace(
                "GetTreatmentResponse:ParseTree");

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
        public GetTreatmentResponse parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Same trace pattern as the tree overload, under a separate label so streaming parses
            // can be told apart from tree parses.
            final Object traceWrapper = serviceTypes.beginTrace(
                "GetTreatmentResponse:Parse");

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
        private GetTreatmentResponse parseInternal(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            // Runs before the builder exists, so a non-object input fails here before any field is
            // visited.
            JsonParsingUtils.throwIfNotObject(objectNode, "GetTreatmentResponse");

            final Builder builderInstance = new Builder();
            
            // Only keys present in the node are visited; a missing field stays null in the builder
            // and becomes Optional.absent() in build().
            Iterator<String> iter = objectNode.fieldNames();

            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode node = objectNode.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "payload":
                            // A JSON null is mapped straight to null without calling the string
                            // parser, so {"payload": null} and an object with no "payload" give
                            // the same absent result.
                            builderInstance.payload = node.isNull() ? null : mstringTargetParser.parse(node);
                            break;
                        case "name":
                            builderInstance.name = node.isNull() ? null : mstringTargetParser.parse(node);
                            break;
                        // Nothing needs skipping here because the whole tree is already in memory;
                        // e.g. {"name":"a","extra":[1]} yields name "a" and an absent payload.
                        default:
                            /** 
                             * Will ignore and continue parsing other nodes
                             */
                    }
                }
                catch (final JsonContractException jsonExcept)
                {
                    // Catching per field means one rejected value leaves only that builder field
                    // at its earlier value (null unless set before), and the loop moves on to the
                    // next key.
                    ServiceTypesProxy.getInstance()
                        .exception(jsonExcept, fieldName 
                            + " failed to parse when parsing GetTreatmentResponse so we may drop this from the response (if field " 
                            + "was required). Will try to continue parsing.");
                }
            }
            
            return builderInstance.build();
        }

        @Nonnull
        private GetTreatmentResponse parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builderInstance = new Builder();

            // Precondition: the caller must already have the parser on this object's START_OBJECT
            // token; the check reads the current token without advancing it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) 
            {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String fieldName = jsonParser.getCurrentName();
                    // Steps from the FIELD_NAME onto its value, so both the null test and the
                    // string parser look at the value token.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    
                    try
                    {
                        switch (fieldName)
                        {
                            case "payload":
                                // If a key repeats in the stream, the later value overwrites the
                                // earlier one, because each occurrence assigns the builder field
                                // again.
                                builderInstance.payload = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(jsonParser);
                                break;
                            case "name":
                                builderInstance.name = currentToken == JsonToken.VALUE_NULL ? null : mstringTargetParser.parse(jsonParser);
                                break;
                            default:
                                // skipChildren() jumps past a whole object or array, so nested
                                // keys of an unknown field are not read as this object's own
                                // fields; on a scalar it does nothing, and the next nextToken()
                                // moves past it.
                                jsonParser.skipChildren();
                        }
                    }
                    catch (final JsonContractException jsonExcept)
                    {
                        ServiceTypesProxy.getInstance()
                            .exception(jsonExcept, fieldName 
                                + " failed to parse when parsing GetTreatmentResponse so we may drop this from the response (if field " 
                                + "was required). Will try to continue parsing.");
                    }
                }
            }

            return builderInstance.build();
        }
    }

    /**
     * Public mutable fields let the parser set values one at a time; each build() call copies the
     * current field values into a new instance.
     */
    public static class Builder 
    {
        public String payload;
        public String name;

        public GetTreatmentResponse build() 
        {
            return new GetTreatmentResponse(this);
        }
    }

    private GetTreatmentResponse(Builder builder) 
    {
        // Null builder fields become Optional.absent(), so callers test isPresent() instead of
        // checking for null.
        payload = Optional.fromNullable(builder.payload);
        name = Optional.fromNullable(builder.name);
    }

    public final Optional<String> payload;
    public final Optional<String> name;

    @Override
    public boolean equals(Object object) 
    {
        if (object == this) return true;
        if (!(object instanceof GetTreatmentResponse)) 
        {
            return false;
        }

        GetTreatmentResponse other = (GetTreatmentResponse) object;
        // Compares exactly the two Optionals that hashCode uses, so responses parsed from
        // {"name":"a"} and {"name":"a","payload":null} are equal and hash the same.
        return Objects.equal(payload, other.payload)
        && Objects.equal(name, other.name);
    }

    @Override
    public int hashCode() 
    {
        return Objects.hashCode(payload, name);
    }

    @Override
    public String toString() 
    {
        // Prints the Optionals themselves, so an absent field shows as Optional.absent() rather
        // than being left out.
        return MoreObjects.toStringHelper(this)
            .add("payload", payload)
            .add("name", name)
            .toString();
    }
}
