/*
 * Parses a JSON object whose "policies" field is an array of strings into an immutable value
 * holding Optional<ImmutableList<String>>. Parser works on either a JsonNode tree or a streaming
 * JsonParser, and both routes trace the call through ServiceTypesProxy before reaching a private
 * parseInternal. Each parseInternal assigns the list into a Builder and calls build() once the
 * object is finished. A missing or null "policies" gives an absent list, unknown keys are ignored,
 * and a JsonContractException from the list parser is reported without stopping the parse.
 */
package com.amazon.atvplaybackoptimizationservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ListPoliciesResponse
{
    public static class Parser extends JacksonJsonParserBase<ListPoliciesResponse> 
    {
        /**
         * Built once in the constructor by wrapping the shared string parser in ListParser, and
         * reused for every call in both parse paths.
         */
        private final ListParser<String> mStringListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        }

        @Override
        @Nonnull
        public ListPoliciesResponse parse(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Tree-path trace; the finally block closes it whether parseInternal returns or
            // throws.
            final Object traceWrapper = serviceTypes.beginTrace(
                "ListPoliciesResponse:ParseTree");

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
        public ListPoliciesResponse parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // Streaming-path trace under its own label, closed in finally like the tree path.
            final Object traceWrapper = serviceTypes.beginTrace(
                "ListPoliciesResponse:Parse");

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
        private ListPoliciesResponse parseInternal(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            // Checked before any field is read, so a top-level array such as ["p1"] is handled
            // here rather than being read as a list of policies.
            JsonParsingUtils.throwIfNotObject(objectNode, "ListPoliciesResponse");

            final Builder builderInstance = new Builder();
            
            // Only keys actually present are iterated, so policies stays null in the builder
            // unless a "policies" key appears.
            Iterator<String> iter = objectNode.fieldNames();

            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode node = objectNode.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "policies":
                            // An explicit null skips the list parser and leaves policies null,
                            // giving the same absent Optional as a missing key.
                            builderInstance.policies = node.isNull() ? null : mStringListParser.parse(node);
                            break;
                        default:
                            /** 
                             * Will ignore and continue parsing other nodes
                             */
                    }
                }
                catch (final JsonContractException jsonExcept)
                {
                    // If the list parser throws, the whole policies field stays unset rather than
                    // keeping part of the list; the warning is reported and the loop continues.
                    ServiceTypesProxy.getInstance()
                        .exception(jsonExcept, fieldName 
                            + " failed to parse when parsing ListPoliciesResponse so we may drop this from the response (if field " 
                            + "was required). Will try to continue parsing.");
                }
            }
            
            return builderInstance.build();
        }

        @Nonnull
        private ListPoliciesResponse parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builderInstance = new Builder();

            // The streaming parser must already be positioned on START_OBJECT; the check compares
            // the current token without advancing it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) 
            {
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String fieldName = jsonParser.getCurrentName();
                    // Advances from the field name to its value so the list parser starts on the
                    // array's first token.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    
                    try
                    {
                        switch (fieldName)
                        {
                            case "policies":
                                // A second "policies" key in the stream replaces the first list,
                                // since the builder field is simply assigned again.
                                builderInstance.policies = currentToken == JsonToken.VALUE_NULL ? null : mStringListParser.parse(jsonParser);
                                break;
                            default:
                                // Skips a nested object or array under an unknown key as a whole,
                                // so the loop resumes on this object's next field name.
                                jsonParser.skipChildren();
                        }
                    }
                    catch (final JsonContractException jsonExcept)
                    {
                        ServiceTypesProxy.getInstance()
                            .exception(jsonExcept, fieldName 
                                + " failed to parse when parsing ListPoliciesResponse so we may drop this from the response (if field " 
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
         * Holds the parsed list until build(); it stays null when "policies" was missing, null or
         * rejected.
         */
        public ImmutableList<String> policies;

        public ListPoliciesResponse build() 
        {
            return new ListPoliciesResponse(this);
        }
    }

    private ListPoliciesResponse(Builder builder) 
    {
        // If the list parser returns an empty list, the result is a present Optional holding an
        // empty list, which differs from absent.
        policies = Optional.fromNullable(builder.policies);
    }

    public final Optional<ImmutableList<String>> policies;

    @Override
    public boolean equals(Object object) 
    {
        if (object == this) return true;
        if (!(object instanceof ListPoliciesResponse)) 
        {
            return false;
        }

        ListPoliciesResponse other = (ListPoliciesResponse) object;
        // Relies on Optional and ImmutableList equality, which is order-sensitive: a response with
        // ["a","b"] does not equal one with ["b","a"].
        return Objects.equal(policies, other.policies);
    }

    @Override
    public int hashCode() 
    {
        return Objects.hashCode(policies);
    }

    @Override
    public String toString() 
    {
        // The Optional is printed as-is, so the output shows whether the list was absent or
        // present, and if present its contents.
        return MoreObjects.toStringHelper(this)
            .add("policies", policies)
            .toString();
    }
}
