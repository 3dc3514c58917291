/*
 * Reads a JSON object with two optional string members, "properties" and "filter", into an
 * immutable value. Parser accepts either a Jackson tree node or a streaming JsonParser. Both forms
 * wrap the work in a trace, fill a mutable Builder member by member, and finish with
 * Builder.build, which turns each null into an absent Optional. Unknown members are passed over. A
 * member whose value throws a JsonContractException is reported through ServiceTypesProxy and left
 * unset, so one bad member does not fail the whole object.
 */
package com.amazon.urlvending;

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
 * Instances cannot be changed after construction: the only constructor is private and is reached
 * through Builder.build.
 */
public class FirstFilterWithEmptyResult
{
    /**
     * Absent both when the JSON member is missing and when it is an explicit null, so a caller
     * cannot tell those two cases apart.
     */
    public final Optional<String> properties;
    public final Optional<String> filter;

    private FirstFilterWithEmptyResult(@Nonnull final Builder builder)
    {
        // Optional.fromNullable maps a null builder field to Optional.absent(). The values are
        // read once here, so later assignments to the builder do not reach this object.
        properties = Optional.fromNullable(builder.properties);
        filter = Optional.fromNullable(builder.filter);
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof FirstFilterWithEmptyResult))
        {
            return false;
        }
        final FirstFilterWithEmptyResult casted = (FirstFilterWithEmptyResult) object;
        // Compares the Optional wrappers, so two absent members are equal while Optional.of("a")
        // and absent are not. hashCode below uses the same two members, which keeps equals and
        // hashCode consistent.
        return Objects.equal(properties, casted.properties)
            && Objects.equal(filter, casted.filter);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(properties, filter);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("properties", properties)
                .add("filter", filter)
                .toString();
    }

    /**
     * Holds no per-document state, only the shared string parser, so one instance can parse many
     * documents.
     */
    public static class Parser extends JacksonJsonParserBase<FirstFilterWithEmptyResult>
    {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
        }

        @Override
        @Nonnull
        public FirstFilterWithEmptyResult parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            // endTrace runs in the finally block, so the trace closes even when parsing throws.
            // The label "ParseTree" separates this path from the streaming "Parse" path.
            final Object trace = proxy.beginTrace("FirstFilterWithEmptyResult:ParseTree");
            try
            {
                return parseInternal(objectNode);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public FirstFilterWithEmptyResult parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object trace = proxy.beginTrace("FirstFilterWithEmptyResult:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * Tree form: iterates the member names of an already built object node, so unknown members
         * need no skipping. Example: {"properties":"a","filter":null,"x":[1]} gives properties
         * Optional.of("a"), filter absent, and x ignored.
         */
        @Nonnull
        private FirstFilterWithEmptyResult parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            // A node that is not an object is rejected here, before the loop. This check is
            // outside the per-member catch, so its exception reaches the caller.
            JsonParsingUtils.throwIfNotObject(objectNode, "FirstFilterWithEmptyResult");

            final Builder builder = new Builder();

            for (final Iterator<String> i = objectNode.fieldNames(); i.hasNext(); )
            {
                final String field = i.next();
                final JsonNode node = objectNode.get(field);

                // The try sits inside the loop so a JsonContractException costs only the current
                // member. The builder field keeps its earlier value, which is null here because an
                // object node holds each name once.
                try
                {
                    switch (field)
                    {
                        case "properties":
                            // The explicit null is checked first, so the string parser never
                            // receives a null node.
                            builder.properties = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        case "filter":
                            builder.filter = (node.isNull()) ? null : mStringParser.parse(node);
                            break;
                        default:
                            // Ignore unknown field
                            break;
                    }
                }
                catch(JsonContractException jce)
                {
                    // Absorb the exception, carry on parsing.
                    ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse when parsing FirstFilterWithEmptyResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Members that never appeared are still null in the builder and come out absent.
            return builder.build();
        }

        /**
         * Streaming form: the caller must leave the parser's current token on this object's
         * START_OBJECT, as checked below. The loop then reads token by token until
         * JsonValidator.isInsideObject rejects the next token.
         */
        @Nonnull
        private FirstFilterWithEmptyResult parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken()))
            {
                // Only a field name starts a member. Any other token is stepped over here.
                if (nextToken != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the name onto its value, so the null test and the value parsers see
                // the value token and not the name.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try
                {
                    switch (fieldName)
                    {
                        case "properties":
                            // For a null value no parser is called and the parser stays on
                            // VALUE_NULL, which the next loop iteration steps past. A repeated
                            // name overwrites the earlier value.
                            builder.properties = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        case "filter":
                            builder.filter = (valueToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                        // skipChildren consumes the nested object or array of an unknown member.
                        // Without it, inner field names would be read as members of this object.
                        // For a scalar value it does nothing.
                        default:
                            // Ignore unknown field
                            parser.skipChildren();
                            break;
                    }
                }
                catch(JsonContractException jce)
                {
                    // Absorb the exception, carry on parsing.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing FirstFilterWithEmptyResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }

    /**
     * Mutable collector whose public fields Parser sets directly. A null field means the member
     * was not set.
     */
    public static class Builder {
        public String properties;
        public String filter;

        /**
         * Each call builds a new, independent instance from the fields' current values, so one
         * builder can produce several objects.
         */
        @Nonnull
        public FirstFilterWithEmptyResult build()
        {
            return new FirstFilterWithEmptyResult(this);
        }
    }
}
