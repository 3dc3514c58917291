/*
 * Models a JSON object with one optional string "message" and turns it into an immutable value,
 * from either a Jackson tree node or a streaming parser. Callers fill the public Builder field and
 * call build, which wraps a null message as an absent Optional. The nested Parser offers both
 * parse entry points, and each wraps a private parseInternal in a trace that ServiceTypesProxy
 * starts and ends. Both parse paths walk the object's fields, keep "message" and ignore everything
 * else. A badly typed field is reported rather than failing the whole object.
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
public class DecorationException {

    /**
     * Details about the error
     */
    public final Optional<String> message;

    /**
     * Protected rather than private, so code in the package or a subclass can create instances
     * from a filled Builder; a null builder.message becomes Optional.absent(), so the field itself
     * is never null.
     */
    protected DecorationException(final Builder builder)
    {
        this.message = Optional.fromNullable(builder.message);
    }

    /**
     * Builder class to construct DecorationException
     */
    public static class Builder
    {
        /**
         * Stays null when the key is missing, is JSON null, or fails to parse; any of these gives
         * an absent message after build.
         */
        public String message;


        public Builder()
        {

        }

        /**
         * Each call makes a new instance from the field's current value, so one Builder can be
         * changed and built again without touching earlier results.
         */
        public DecorationException build()
        {
            return new DecorationException(this);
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

        if (!(other instanceof DecorationException))
        {
            return false;
        }

        final DecorationException that = (DecorationException)other;
        // Guava Optional compares contents, so two absent messages are equal, and Optional.of("a")
        // equals Optional.of("a").
        boolean isEqual = Objects.equal(this.message, that.message);
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same Optional that equals compares, so equal instances give the same hash.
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
    public static class Parser extends JacksonJsonParserBase<DecorationException>
    {
        //Dependencies
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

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
        public DecorationException parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // The trace is ended in finally, so endTrace runs even when parseInternal throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("DecorationException:ParseTree");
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
        public DecorationException parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("DecorationException:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally {
                  serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private DecorationException parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // Rejects arrays, scalars and other non-object nodes before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "DecorationException");

            final Builder builder = new Builder();

            // Keys are visited in the node's own order; only "message" is acted on, so fields may
            // come in any order.
            for (Iterator<String> iterator = node.fieldNames(); iterator.hasNext(); ) {
                final String fieldName = iterator.next();
                final JsonNode currentNode = node.get(fieldName);

                try {
                    switch (fieldName)
	                {
                        case "message":
                        {
                            // A JSON null is stored as null without calling the string parser;
                            // e.g. {"message": null} yields an absent message, while {"message":
                            // "oops"} yields Optional.of("oops").
                            builder.message = currentNode.isNull() ? null : mStringParser.parse(currentNode);
                            break;
                        }

                        default:
	                        // do nothing for unknown properties.
                    }
                }
                catch ( final JsonContractException jce ) {
                    // Only JsonContractException is caught per field: the bad field stays null and
                    // the loop moves on, while IOException still escapes to the caller.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DecorationException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DecorationException parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // The caller must have put the parser on the object's opening token; the loop below
            // then starts from the first token inside it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                    // Only field names start a value read; any other token is stepped over.
                    if (token != JsonToken.FIELD_NAME) {
                          continue;
                    }

                    final String fieldName = parser.getCurrentName();
                    // Moves from the field name onto its value, so the null test, the string
                    // parser and skipChildren all start at the value token.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();

                    try {
                        switch (fieldName)
	                    {
                            case "message":
                            {
                                // If "message" appears twice, the later value overwrites the
                                // earlier one, and a later null clears it.
                                builder.message = (nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser));
                                break;
                            }

                            // skipChildren consumes the whole nested object or array of an unknown
                            // key, so its inner field names are not mistaken for this object's
                            // fields; on a scalar value it does nothing and the loop reads on.
                            default:
                                // skip unknown properties.
                                parser.skipChildren();
                        }
                    }
                    catch ( final JsonContractException jce ) {
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DecorationException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
          }

          // An object with no known fields, such as {}, still gives an instance, with an absent
          // message.
          return builder.build();
        }
    }
}
