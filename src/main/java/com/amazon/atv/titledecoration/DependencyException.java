/*
 * Represents an error object whose only field is an optional "message" string, built immutably
 * from JSON. A public Builder holds the raw string, and build wraps it with Optional.fromNullable.
 * The nested Parser accepts either a parsed JsonNode or a streaming JsonParser. Each public parse
 * call opens a ServiceTypesProxy trace, hands off to a private parseInternal that reads "message"
 * and ignores other keys, then closes the trace. A contract failure on a field is reported through
 * ServiceTypesProxy and parsing goes on.
 */
package com.amazon.atv.titledecoration;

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
 * Example:
 * <pre><code>
 * {
 *   message : (String) [optional]
 * }
 * </code></pre>
 */
public class DependencyException {

    /**
     * Description of the error
     */
    public final Optional<String> message;

    /**
     * Private, so instances come only from Builder.build; the result never holds a null field,
     * only an absent Optional.
     */
    private DependencyException(final Builder builder)
    {
        this.message = Optional.fromNullable(builder.message);
    }

    /**
     * Builder class to construct DependencyException
     */
    public static class Builder
    {
        /**
         * Null unless parsing or the caller assigns a string; null becomes absent on build.
         */
        public String message;


        public Builder()
        {

        }

        public DependencyException build()
        {
            return new DependencyException(this);
        }
    }

    /**
     * @return True if other is equivalent to this
     */
    @Override
    public boolean equals(final Object other)
    {
        if ( other == this )
        {
            return true;
        }

        if (!(other instanceof DependencyException))
        {
            return false;
        }

        final DependencyException that = (DependencyException)other;
        // Compares the wrapped messages, so two instances with absent messages are equal.
        boolean isEqual = Objects.equal(this.message, that.message);
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals, since it hashes the same single field.
        return Objects.hashCode(message);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                   .add("message", this.message)
                   .toString();
    }

    /**
     * Parsing support
     */
    public static class Parser extends JacksonJsonParserBase<DependencyException>
    {
        //Dependencies
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Constructor.
         *
         * @param mapper Jackson ObjectMapper
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The tree path uses a different trace name from the streaming path, so the two can be
            // told apart; endTrace runs in finally either way.
            final Object tracer = serviceTypesProxy.beginTrace("DependencyException:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally {
                  serviceTypesProxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("DependencyException:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally {
                  serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // Non-object input is refused up front, so the loop only runs on object nodes.
            JsonParsingUtils.throwIfNotObject(node, "DependencyException");

            final Builder builder = new Builder();

            for (Iterator<String> iterator = node.fieldNames(); iterator.hasNext(); ) {
                final String fieldName = iterator.next();
                final JsonNode currentNode = node.get(fieldName);

                try {
                    switch (fieldName)
	                {
                        case "message":
                        {
                            // JSON null short-circuits to null, so {"message": null} and a missing
                            // key give the same absent message.
                            builder.message = currentNode.isNull() ? null : merrorMessageParser.parse(currentNode);
                            break;
                        }

                        default:
	                        // do nothing for unknown properties.
                    }
                }
                catch ( final JsonContractException jce ) {
                    // On a JsonContractException for this key, the message keeps its prior value,
                    // normally null, and later keys are still read.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // Requires the current token to be START_OBJECT; the caller must advance the parser
            // there before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                    // Tokens other than field names are passed over, so only a key starts a value
                    // read.
                    if (token != JsonToken.FIELD_NAME) {
                          continue;
                    }

                    final String fieldName = parser.getCurrentName();
                    // Advances to the value, which both the null test and the string parser read
                    // from.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();

                    try {
                        switch (fieldName)
	                    {
                            case "message":
                            {
                                // Repeated "message" keys overwrite one another, so the last one
                                // read wins.
                                builder.message = (nextToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser));
                                break;
                            }

                            // Unknown values, scalar or nested, are consumed by skipChildren, so
                            // the next loop step lands after them.
                            default:
                                // skip unknown properties.
                                parser.skipChildren();
                        }
                    }
                    catch ( final JsonContractException jce ) {
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
          }

          // Returned once isInsideObject reports the object finished; {} gives an absent message.
          return builder.build();
        }
    }
}
