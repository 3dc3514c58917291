/*
 * Represents an expired-consent PRSRightsAndPoliciesException and constructs it from JSON. The
 * nested Parser reads either a JsonNode tree or a streaming JsonParser and fills a Builder with
 * the string fields type, message, downstreamReason and errorCode. The parser then calls build,
 * which returns this concrete type. Both public parse entry points are timed with
 * ServiceTypesProxy traces. No fields are added here, so equals and hashCode rely on the
 * superclass.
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

public class PRSConsentExpiredException extends com.amazon.atvplaybackresource.PRSRightsAndPoliciesException {

    /**
     * The builder for the class
     *
     */
    public static class Builder extends com.amazon.atvplaybackresource.PRSRightsAndPoliciesException.Builder {
        /**
         * Returning the concrete subtype lets the parser hand back a PRSConsentExpiredException
         * without a cast.
         */
        @Override
        @Nonnull
        public PRSConsentExpiredException build()
        {
            return new PRSConsentExpiredException(this);
        }
    }

    /**
     * Constructor
     *
     * @param builder
     */
    private PRSConsentExpiredException(@Nonnull final Builder builder)
    {
        // The superclass copies every value from the inherited builder fields. The private
        // constructor means instances come only from Builder.build.
        super(builder);
        //no extra processing
    }

    /**
     * Parser. Takes a JsonNode or Parser and parses the object
     *
     */
    public static class Parser extends JacksonJsonParserBase<PRSConsentExpiredException>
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
        public PRSConsentExpiredException parse(@Nonnull final JsonNode node) throws java.io.IOException, com.amazon.avod.util.json.JsonContractException
        {
            // beginTrace is paired with endTrace in finally, so the trace is closed whether
            // parseInternal returns or throws.
            final ServiceTypesProxy ServiceTypesProxy = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            final Object timedEvent = ServiceTypesProxy.beginTrace("PRSConsentExpiredException:ParseTree");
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
        public PRSConsentExpiredException parse(@Nonnull final JsonParser parser) throws java.io.IOException, JsonParseException, com.amazon.avod.util.json.JsonContractException
        {
            final ServiceTypesProxy ServiceTypesProxy = com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance();
            // The streaming path is traced under its own label, distinct from the tree path's
            // label.
            final Object timedEvent = ServiceTypesProxy.beginTrace("PRSConsentExpiredException:Parse");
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
        private PRSConsentExpiredException parseInternal(@Nonnull final JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException
        {
            // Confirms the node is a JSON object before any field names are read from it.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "PRSConsentExpiredException");
            final PRSConsentExpiredException.Builder parserBuilder = new PRSConsentExpiredException.Builder();
            // Iterates the node's field names in order. A name matching none of the cases is
            // silently ignored, and a field missing from the JSON leaves the builder's value as it
            // was.
            for (final Iterator<String> fieldNameIterator = node.fieldNames(); fieldNameIterator.hasNext();)
            {
                final String fieldName = fieldNameIterator.next();
                final JsonNode element = node.get(fieldName);

                try
                {
                    switch(fieldName)
                    {
                        // An explicit JSON null stores null without calling the string parser. For
                        // example, {"message":null} sets message to null while the other three
                        // fields stay unset.
                        case "type": parserBuilder.type = element.isNull() ? null : stringTargetParser.parse(element); break;
                        case "message": parserBuilder.message = element.isNull() ? null : errorMessageParser.parse(element); break;
                        case "downstreamReason": parserBuilder.downstreamReason = element.isNull() ? null : stringTargetParser.parse(element); break;
                        case "errorCode": parserBuilder.errorCode = element.isNull() ? null : stringTargetParser.parse(element); break;
                    }
                }
                catch(final com.amazon.avod.util.json.JsonContractException exception)
                {
                    // A JsonContractException on one field is logged through the proxy and
                    // swallowed, leaving that builder field unchanged while parsing continues.
                    // Other IOExceptions are not caught and reach the caller.
                    com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing PRSConsentExpiredException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return parserBuilder.build();
        }

        @Nonnull
        private PRSConsentExpiredException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, com.amazon.avod.util.json.JsonContractException
        {
            final PRSConsentExpiredException.Builder parserBuilder = new PRSConsentExpiredException.Builder();
            // Requires the parser to be sitting on this object's START_OBJECT token when
            // parseInternal is entered.
            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token per pass and stops as soon as JsonValidator.isInsideObject
            // rejects a token.
            for (JsonToken jToken = parser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(jToken); jToken = parser.nextToken())
            {
                if (jToken == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value that follows the field name, so both the null check and
                    // the value parser see the value's first token.
                    parser.nextToken();
                    final JsonToken childToken = parser.getCurrentToken();

                    try
                    {
                        // Repeated field names overwrite the builder field each time, so the final
                        // occurrence is kept.
                        switch(fieldName)
                        {
                            case "type": parserBuilder.type = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            case "message": parserBuilder.message = (childToken == JsonToken.VALUE_NULL) ? null : errorMessageParser.parse(parser); break;
                            case "downstreamReason": parserBuilder.downstreamReason = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            case "errorCode": parserBuilder.errorCode = (childToken == JsonToken.VALUE_NULL) ? null : stringTargetParser.parse(parser); break;
                            // skipChildren consumes an unknown object or array value to its end,
                            // which keeps the loop from treating nested names as this object's
                            // fields. For scalars it leaves the parser where it is.
                            default: parser.skipChildren();
                        }
                    }
                    catch(final com.amazon.avod.util.json.JsonContractException exception)
                    {
                        com.amazon.avod.servicetypes.ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing PRSConsentExpiredException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return parserBuilder.build();
        }

        /**
         * stringTargetParser and errorMessageParser are the same shared StringParser instance, so
         * message is read exactly like the other strings.
         */
        private final com.amazon.avod.util.json.SimpleParsers.StringParser stringTargetParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
        private final com.amazon.avod.util.json.SimpleParsers.StringParser errorMessageParser = com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PRSConsentExpiredException)) {
            return false;
        }
        PRSConsentExpiredException castOther = (PRSConsentExpiredException) other;
        // After the subtype check, the result comes only from the superclass comparison. A
        // non-PRSConsentExpiredException, including a sibling exception, is rejected before this
        // line.
        return super.equals(other);
    }

    @Override
    public int hashCode()
    {
        // Passing the super hash as a single element yields 31 plus that value. A super hash of
        // 10, for instance, gives 41, which keeps equal objects hashing equally.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString()
    {

        // With no values added, Guava prints just PRSConsentExpiredException{}, so fields held by
        // the superclass are not shown.
        return MoreObjects.toStringHelper(this)
        .toString();
    }
}
