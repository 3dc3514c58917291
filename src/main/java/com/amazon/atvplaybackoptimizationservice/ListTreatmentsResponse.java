/*
 * Reads a JSON object with a "treatments" array of strings into an immutable value exposing
 * Optional<ImmutableList<String>>. Parser has two public parse methods, for a JsonNode tree and
 * for a streaming JsonParser, each bracketing a private parseInternal with a ServiceTypesProxy
 * trace. The internal methods walk the object's fields, store the list in a Builder, and call
 * build() after the last field. An absent or null "treatments" becomes Optional.absent(), other
 * keys are ignored, and a value the list parser rejects is reported while the rest of the object
 * is still read.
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

public class ListTreatmentsResponse
{
    public static class Parser extends JacksonJsonParserBase<ListTreatmentsResponse> 
    {
        /**
         * Combines ListParser with the shared string parser once at construction; both parse paths
         * reuse this one instance.
         */
        private final ListParser<String> mStringListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        }

        @Override
        @Nonnull
        public ListTreatmentsResponse parse(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The finally block guarantees endTrace runs for this trace even if parseInternal
            // throws.
            final Object traceWrapper = serviceTypes.beginTrace(
                "ListTreatmentsResponse:ParseTree");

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
        public ListTreatmentsResponse parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The streaming path gets its own trace label so it can be told apart from the tree
            // path.
            final Object traceWrapper = serviceTypes.beginTrace(
                "ListTreatmentsResponse:Parse");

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
        private ListTreatmentsResponse parseInternal(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException
        {
            // Validates the node type first, so a non-object input never reaches the field loop.
            JsonParsingUtils.throwIfNotObject(objectNode, "ListTreatmentsResponse");

            final Builder builderInstance = new Builder();
            
            Iterator<String> iter = objectNode.fieldNames();

            while (iter.hasNext()) {
                final String fieldName = iter.next();
                // The value node is looked up by the key just returned from the iterator.
                final JsonNode node = objectNode.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "treatments":
                            // A JSON null bypasses the list parser, leaving treatments null; e.g.
                            // {"treatments":null} and {} both produce an absent list.
                            builderInstance.treatments = node.isNull() ? null : mStringListParser.parse(node);
                            break;
                        // Any other key is left alone; since the tree is fully built, ignoring it
                        // needs no extra work.
                        default:
                            /** 
                             * Will ignore and continue parsing other nodes
                             */
                    }
                }
                catch (final JsonContractException jsonExcept)
                {
                    // Reporting instead of rethrowing keeps the parse going, and treatments stays
                    // at its earlier value, null on first sight.
                    ServiceTypesProxy.getInstance()
                        .exception(jsonExcept, fieldName 
                            + " failed to parse when parsing ListTreatmentsResponse so we may drop this from the response (if field " 
                            + "was required). Will try to continue parsing.");
                }
            }
            
            return builderInstance.build();
        }

        @Nonnull
        private ListTreatmentsResponse parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builderInstance = new Builder();

            // Callers must hand over a parser already on START_OBJECT; the check reads the current
            // token and leaves the parser where it is.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) 
            {
                // Only FIELD_NAME tokens start a field; values and skipped subtrees are consumed
                // inside this block before the next iteration.
                if (jsonParser.getCurrentToken() == JsonToken.FIELD_NAME)
                {
                    final String fieldName = jsonParser.getCurrentName();
                    jsonParser.nextToken();
                    // Captured after the move onto the value, so a VALUE_NULL can be told apart
                    // from the START_ARRAY the list parser expects.
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    
                    try
                    {
                        switch (fieldName)
                        {
                            case "treatments":
                                // A repeated "treatments" key in the stream ends with the last
                                // list parsed, because each occurrence assigns the field anew.
                                builderInstance.treatments = currentToken == JsonToken.VALUE_NULL ? null : mStringListParser.parse(jsonParser);
                                break;
                            default:
                                // Needed so an unknown object or array value is passed over whole;
                                // otherwise its inner tokens would be read as this object's
                                // fields.
                                jsonParser.skipChildren();
                        }
                    }
                    catch (final JsonContractException jsonExcept)
                    {
                        ServiceTypesProxy.getInstance()
                            .exception(jsonExcept, fieldName 
                                + " failed to parse when parsing ListTreatmentsResponse so we may drop this from the response (if field " 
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
         * Set only by the "treatments" case; build() reads whatever value it holds at that moment.
         */
        public ImmutableList<String> treatments;

        public ListTreatmentsResponse build() 
        {
            return new ListTreatmentsResponse(this);
        }
    }

    private ListTreatmentsResponse(Builder builder) 
    {
        // Optional.fromNullable keeps a non-null list as present, even an empty one, and turns
        // null into absent.
        treatments = Optional.fromNullable(builder.treatments);
    }

    public final Optional<ImmutableList<String>> treatments;

    @Override
    public boolean equals(Object object) 
    {
        if (object == this) return true;
        if (!(object instanceof ListTreatmentsResponse)) 
        {
            return false;
        }

        ListTreatmentsResponse other = (ListTreatmentsResponse) object;
        // Two responses are equal only if both are absent or both hold lists with the same strings
        // in the same order.
        return Objects.equal(treatments, other.treatments);
    }

    @Override
    public int hashCode() 
    {
        // Based on the same single field as equals, so equal instances give equal hash codes.
        return Objects.hashCode(treatments);
    }

    @Override
    public String toString() 
    {
        return MoreObjects.toStringHelper(this)
            .add("treatments", treatments)
            .toString();
    }
}
