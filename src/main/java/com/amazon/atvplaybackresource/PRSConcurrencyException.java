/*
 * Represents a concurrency-related PRSRightsAndPoliciesException and builds it from JSON. The
 * nested Parser accepts either a prebuilt JsonNode tree or a streaming JsonParser. It copies the
 * string fields type, message, downstreamReason and errorCode into a Builder, then calls build to
 * produce the instance. Each public parse overload runs inside a ServiceTypesProxy trace. The
 * class adds no fields of its own, so equality and hashing defer to the superclass.
 */
package com.amazon.atvplaybackresource;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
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

public class PRSConcurrencyException extends com.amazon.atvplaybackresource.PRSRightsAndPoliciesException {

    /**
     * The builder for the class
     *
     */
    public static class Builder extends com.amazon.atvplaybackresource.PRSRightsAndPoliciesException.Builder {
        /**
         * Overrides the return type so that a parser using this builder gets a
         * PRSConcurrencyException back rather than the parent exception type.
         */
        @Override
        @Nonnull
        public PRSConcurrencyException build()
        {
            return new PRSConcurrencyException(this);
        }
    }

    /**
     * Constructor
     *
     * @param builder
     */
    private PRSConcurrencyException(@Nonnull final Builder builder)
    {
        // All state comes from the inherited builder fields via the superclass. Because this
        // constructor is private, Builder.build is the only way to create an instance.
        super(builder);
        //no extra processing
    }

    /**
     * Parser. Takes a JsonNode or Parser and parses the object
     *
     */
    public static class Parser extends JacksonJsonParserBase<PRSConcurrencyException>
    {
        /**
         * Constructor
         *
         * @param objectMapper
         */
        public Parser (@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PRSConcurrencyException parse(@Nonnull final JsonNode node) throws java.io.IOException, com.amazon.avod.util.json.JsonContractException
        {
            // The trace starts before parsing and ends in the finally block, so the timed event is
            // closed even when parseInternal throws.
            final ServiceTypesProxy ServiceTypesProxy = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object timedEvent = ServiceTypesProxy.beginTrace("PRSConcurrencyException:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                ServiceTypesProxy.endTrace(timedEvent);
            }
        }

        @Override
        @Nonnull
        public PRSConcurrencyException parse(@Nonnull final JsonParser parser) throws java.io.IOException, JsonParseException, com.amazon.avod.util.json.JsonContractException
        {
            final ServiceTypesProxy ServiceTypesProxy = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            // Uses the same tracing pattern as the tree overload, but under a separate label so
            // the tree and streaming paths can be told apart.
            final Object timedEvent = ServiceTypesProxy.beginTrace("PRSConcurrencyException:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                ServiceTypesProxy.endTrace(timedEvent);
            }
        }

        @Nonnull
        private PRSConcurrencyException parseInternal(@Nonnull final JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException
        {
            // Checks that the node is a JSON object before its field names are iterated.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "PRSConcurrencyException");
            final PRSConcurrencyException.Builder parserBuilder = new PRSConcurrencyException.Builder();
            // Fields are visited in the node's order. Names outside the four cases fall through
            // the switch and are ignored, and fields absent from the JSON leave the builder's
            // value untouched.
            for (final Iterator<String> fieldNameIterator = node.fieldNames(); fieldNameIterator.hasNext();)
            {
                final String fieldName = fieldNameIterator.next();
                final JsonNode element = node.get(fieldName);

                try
                {
                    switch(fieldName)
                    {
                        // A JSON null sets the builder field to null directly instead of going to
                        // the string parser. For example, {"type":null,"errorCode":"E1"} leaves
                        // type null and errorCode as "E1".
                        case "type": parserBuilder.type = element.isNull() ? null : stringTargetParser.parse(element); break;
                        case "message": parserBuilder.message = element.isNull() ? null : errorMessageParser.parse(element); break;
                        case "downstreamReason": parserBuilder.downstreamReason = element.isNull() ? null : stringTargetParser.parse(element); break;
                        case "errorCode": parserBuilder.errorCode = element.isNull() ? null : stringTargetParser.parse(element); break;
                    }
                }
                catch(final com.amazon.avod.util.json.JsonContractException exception)
                {
                    // A contract failure on one field is reported and swallowed, so parsing
                    // continues with the next field and the failed field keeps its previous
                    // builder value. Other IOExceptions still propagate to the caller.
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing PRSConcurrencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return parserBuilder.build();
        }

        @Nonnull
        private PRSConcurrencyException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, com.amazon.avod.util.json.JsonContractException
        {
            final PRSConcurrencyException.Builder parserBuilder = new PRSConcurrencyException.Builder();
            // Precondition: the parser must already be positioned on the START_OBJECT token of
            // this object, not before it.
            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass advances one token, and the loop runs only while
            // JsonValidator.isInsideObject accepts the current token.
            for (JsonToken jToken = parser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(jToken); jToken = parser.nextToken())
            {
                if (jToken == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the field name onto its value, so childToken is the value's first
                    // token and the value parser reads from that position.
                    parser.nextToken();
                    final JsonToken childToken = parser.getCurrentToken();

                    try
                    {
                        // If a field name appears twice, each occurrence overwrites the builder
                        // field, so the last value wins.
                        switch(fieldName)
                        {
                            case "type": parserBuilder.type = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            case "message": parserBuilder.message = (childToken == JsonToken.VALUE_NULL) ? null : errorMessageParser.parse(parser); break;
                            case "downstreamReason": parserBuilder.downstreamReason = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            case "errorCode": parserBuilder.errorCode = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            // Unknown fields are passed over with skipChildren so that a nested
                            // object or array is consumed whole and its inner tokens are not read
                            // as fields of this object. For a scalar value it leaves the parser in
                            // place.
                            default: parser.skipChildren();
                        }
                    }
                    catch(final com.amazon.avod.util.json.JsonContractException exception)
                    {
                        com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing PRSConcurrencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return parserBuilder.build();
        }

        /**
         * Both field parsers refer to the same StringParser instance, so message gets the same
         * string handling as the other three fields.
         */
        private final com.amazon.avod.util.json.SimpleParsers.StringParser stringTargetParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
        private final com.amazon.avod.util.json.SimpleParsers.StringParser errorMessageParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PRSConcurrencyException)) {
            return false;
        }
        PRSConcurrencyException castOther = (PRSConcurrencyException) other;
        // Once the other object is known to be this subtype, equality is decided entirely by the
        // superclass comparison. Any object that is not a PRSConcurrencyException, including a
        // sibling exception type, returns false above.
        return super.equals(other);
    }

    @Override
    public int hashCode()
    {
        // Hashes the superclass hash as a one-element array, which gives 31 plus that value. For
        // example, a super hash of 5 yields 36, so equal objects still hash alike.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString()
    {

        // Guava's helper with no added values prints only the simple class name and empty braces,
        // such as PRSConcurrencyException{}, so no inherited field appears.
        return MoreObjects.toStringHelper(this)
        .toString();
    }
}
