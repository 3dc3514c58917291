/*
 * Represents an invalid-client error and reads it from JSON. The type adds no fields of its own:
 * its constructor and Builder pass everything to NonRetryableException, and equals and hashCode
 * defer to the superclass. Parser reads only the message key and stores it on the inherited
 * Builder field, using either a tree walker or a streaming walker. Each walker is wrapped in a
 * ServiceTypesProxy trace that a finally block closes. Other keys are ignored, and a message value
 * that fails to parse is reported and left null rather than failing the parse.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class InvalidClientException extends NonRetryableException {

    // Constructor and related classes

    private InvalidClientException(Builder builder) {
        // All state lives in the superclass and is filled from the inherited Builder fields.
        super(builder);
    }

    public static class Builder extends NonRetryableException.Builder {

        public InvalidClientException build() {
            return new InvalidClientException(this);
        }
    }


    // Object implementations

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof InvalidClientException)) return false;
        final InvalidClientException obj = (InvalidClientException)o;
         // With no fields of its own, equality is the instanceof test above plus the superclass
         // comparison.
         return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode wraps the single value in an array, giving 31 + super.hashCode(). For
        // example, a superclass hash of 10 yields 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
         // No fields are added to the helper, so the text is the simple class name with empty
         // braces: InvalidClientException{}.
         return MoreObjects.toStringHelper(this)
                            .toString();
    }


    // Parsers

    /**
     * Parses InvalidClientException fields, skipping unknown fields.
     */
    public static class Parser extends JacksonJsonParserBase<InvalidClientException> {
        /**
         * Refers to the shared StringParser singleton rather than a per-Parser instance.
         */
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;


        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public InvalidClientException parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block closes the trace whether parseInternal returns or throws.
            final Object refMarker = proxy.beginTrace(InvalidClientException.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        @Nonnull
        @Override
        public InvalidClientException parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object refMarker = proxy.beginTrace(InvalidClientException.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        // Tree-based parse implementation
        @Nonnull
        private InvalidClientException parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {

            // fieldNames() yields nothing on a non-object Jackson node, so without this check such
            // input would build an exception with no message and no error.
            JsonParsingUtils.throwIfNotObject(node, InvalidClientException.class.getSimpleName());

            final Builder builder = new Builder();
            final Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldNode = node.get(fieldName);

                switch (fieldName) {

                    case "message":
                        try {
                            // A JSON null becomes a null message without calling the string
                            // parser. A JsonContractException from the parser is reported below
                            // and also leaves message null.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                        } catch (final JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + InvalidClientException.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    default:
                        // Keys other than message are ignored; the tree is already fully read, so
                        // nothing needs skipping.
                        break;
                    }
            }

            return builder.build();
        }

        // Stream-based parse implementation
        @Nonnull
        private InvalidClientException parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must leave jp on the object's START_OBJECT token; the loop's first
            // nextToken steps past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                    jp.getCurrentToken(),
                    jp);

            do {
                final JsonToken token = jp.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();

                    // Moves from the key to its value so the string parser reads the value token.
                    jp.nextToken();
                    final JsonToken value = jp.getCurrentToken();
                    switch (fieldName) {
                        case "message":
                            try {
                                builder.message = value == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jp);
                            } catch (final JsonContractException e) {
                                // If the value opened an object or array, skipChildren moves to
                                // its matching end before the next key is read; on a scalar it
                                // does nothing.
                                jp.skipChildren();
                                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + InvalidClientException.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                            }
                            break;

                        default:
                            // Skipping the whole value of an unknown key keeps a nested "message"
                            // key, as in {"x":{"message":"a"}}, from being read as this object's
                            // message.
                            jp.skipChildren();
                    }

                }
            } while (true);

            // The loop ends at the first token that JsonValidator.isInsideObject rejects; if
            // message was never seen, it stays null.
            return builder.build();
        }
    }

}
