/*
 * Represents a PRSException subtype for dependency failures and parses it from JSON. The nested
 * Parser takes either a JsonNode tree or a streaming JsonParser and sets the string fields type,
 * message, downstreamReason and errorCode on a Builder. The parser then calls build to get the
 * instance. Each public parse overload is wrapped in a ServiceTypesProxy trace. The class declares
 * no state of its own, so equality and hashing come from PRSException.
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

public class PRSDependencyException extends com.amazon.atvplaybackresource.PRSException {

    /**
     * The builder for the class
     *
     */
    public static class Builder extends com.amazon.atvplaybackresource.PRSException.Builder {
        /**
         * Overrides build with the concrete return type so parsing yields a PRSDependencyException
         * directly.
         */
        @Override
        @Nonnull
        public PRSDependencyException build()
        {
            return new PRSDependencyException(this);
        }
    }

    /**
     * Constructor
     *
     * @param builder
     */
    protected PRSDependencyException(@Nonnull final Builder builder)
    {
        // All values are taken from the inherited builder fields by the superclass. Unlike a
        // private constructor, this one is protected, so subclasses can also construct through it.
        super(builder);
        //no extra processing
    }

    /**
     * Parser. Takes a JsonNode or Parser and parses the object
     *
     */
    public static class Parser extends JacksonJsonParserBase<PRSDependencyException>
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
        public PRSDependencyException parse(@Nonnull final JsonNode node) throws java.io.IOException, com.amazon.avod.util.json.JsonContractException
        {
            // The trace is ended in finally, which keeps start and end paired even when
            // parseInternal throws.
            final ServiceTypesProxy ServiceTypesProxy = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object timedEvent = ServiceTypesProxy.beginTrace("PRSDependencyException:ParseTree");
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
        public PRSDependencyException parse(@Nonnull final JsonParser parser) throws java.io.IOException, JsonParseException, com.amazon.avod.util.json.JsonContractException
        {
            final ServiceTypesProxy ServiceTypesProxy = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            // The streaming overload uses its own trace label so it can be distinguished from the
            // tree overload.
            final Object timedEvent = ServiceTypesProxy.beginTrace("PRSDependencyException:Parse");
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
        private PRSDependencyException parseInternal(@Nonnull final JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException
        {
            // Ensures the node is a JSON object before its fields are walked.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "PRSDependencyException");
            final PRSDependencyException.Builder parserBuilder = new PRSDependencyException.Builder();
            // Walks the node's field names in order. Names not matched by the switch are dropped
            // without effect, and absent fields leave the builder untouched.
            for (final Iterator<String> fieldNameIterator = node.fieldNames(); fieldNameIterator.hasNext();)
            {
                final String fieldName = fieldNameIterator.next();
                final JsonNode element = node.get(fieldName);

                try
                {
                    switch(fieldName)
                    {
                        // A JSON null assigns null directly and skips the string parser. For
                        // example, {"downstreamReason":null,"type":"T"} leaves downstreamReason
                        // null and type as "T".
                        case "type": parserBuilder.type = element.isNull() ? null : stringTargetParser.parse(element); break;
                        case "message": parserBuilder.message = element.isNull() ? null : errorMessageParser.parse(element); break;
                        case "downstreamReason": parserBuilder.downstreamReason = element.isNull() ? null : stringTargetParser.parse(element); break;
                        case "errorCode": parserBuilder.errorCode = element.isNull() ? null : stringTargetParser.parse(element); break;
                    }
                }
                catch(final com.amazon.avod.util.json.JsonContractException exception)
                {
                    // A per-field contract failure is reported and swallowed, so the remaining
                    // fields are still read and the failing field keeps its prior builder value.
                    // Other IOExceptions propagate.
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing PRSDependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return parserBuilder.build();
        }

        @Nonnull
        private PRSDependencyException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, com.amazon.avod.util.json.JsonContractException
        {
            final PRSDependencyException.Builder parserBuilder = new PRSDependencyException.Builder();
            // Precondition: the current token must be this object's START_OBJECT when the method
            // is called.
            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Reads one token per iteration and ends when JsonValidator.isInsideObject no longer
            // accepts the token.
            for (JsonToken jToken = parser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(jToken); jToken = parser.nextToken())
            {
                if (jToken == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Steps past the field name to its value so that the value parsers start on
                    // the correct token.
                    parser.nextToken();
                    final JsonToken childToken = parser.getCurrentToken();

                    try
                    {
                        // A duplicated field name overwrites the earlier value, so the last
                        // occurrence is the one kept.
                        switch(fieldName)
                        {
                            case "type": parserBuilder.type = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            case "message": parserBuilder.message = (childToken == JsonToken.VALUE_NULL) ? null : errorMessageParser.parse(parser); break;
                            case "downstreamReason": parserBuilder.downstreamReason = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            case "errorCode": parserBuilder.errorCode = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            // Unknown fields are skipped with skipChildren so a nested object or
                            // array is consumed in full and none of its inner names are read as
                            // this object's fields. A scalar value needs no skipping.
                            default: parser.skipChildren();
                        }
                    }
                    catch(final com.amazon.avod.util.json.JsonContractException exception)
                    {
                        com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing PRSDependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return parserBuilder.build();
        }

        /**
         * Both parsers share one StringParser instance, giving message the same handling as the
         * other string fields.
         */
        private final com.amazon.avod.util.json.SimpleParsers.StringParser stringTargetParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
        private final com.amazon.avod.util.json.SimpleParsers.StringParser errorMessageParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PRSDependencyException)) {
            return false;
        }
        PRSDependencyException castOther = (PRSDependencyException) other;
        // Once other is known to be a PRSDependencyException, equality is whatever
        // PRSException.equals returns. Objects of any other type were already rejected above.
        return super.equals(other);
    }

    @Override
    public int hashCode()
    {
        // Hashes the super hash as a one-element array, so the result is 31 plus it. A super hash
        // of 0, for example, gives 31.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString()
    {

        // Guava's helper with nothing appended prints PRSDependencyException{}, leaving out every
        // field held by PRSException.
        return MoreObjects.toStringHelper(this)
        .toString();
    }
}
