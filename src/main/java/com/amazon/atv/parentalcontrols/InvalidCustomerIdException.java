/*
 * Represents an error about a customer id and reads it from JSON. Besides the state it passes up
 * to NonRetryableException, it holds an optional customerId. Its Builder extends the superclass
 * Builder, so one object carries both the inherited message and the id. Parser matches the keys
 * message and customerId in tree or streaming form, fills the builder as keys appear and builds
 * once; each entry point runs inside a ServiceTypesProxy trace closed in finally. A null or
 * unparseable value leaves its field unset instead of failing the whole object.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class InvalidCustomerIdException extends NonRetryableException {

    // Fields

    /**
     * Passed in customer id that was invalid.
     */
    public final Optional<String> customerId;


    // Constructor and related classes

    private InvalidCustomerIdException(Builder builder) {
        super(builder);
        // Optional.fromNullable turns a customerId that is missing, null or failed to parse into
        // Optional.absent().
        customerId = Optional.fromNullable(builder.customerId);
    }

    public static class Builder extends NonRetryableException.Builder {
        public String customerId;

        public InvalidCustomerIdException build() {
            return new InvalidCustomerIdException(this);
        }
    }


    // Object implementations

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof InvalidCustomerIdException)) return false;
        final InvalidCustomerIdException obj = (InvalidCustomerIdException)o;
         // Both the superclass state and customerId must match. Optional equality compares the
         // wrapped strings, and two absent values are equal.
         return super.equals(o) && Objects.equal(customerId, obj.customerId);
    }

    @Override
    public int hashCode() {
        // Hashes the array [super.hashCode(), customerId], giving (31 + superHash) * 31 +
        // customerId.hashCode(). An absent customerId contributes the hash of the absent Optional.
        return Objects.hashCode(super.hashCode(), customerId);
    }

    @Override
    public String toString() {
         // Only customerId is listed, so the inherited message is not part of this text.
         return MoreObjects.toStringHelper(this)
                            .add("customerId", customerId)
                            .toString();
    }


    // Parsers

    /**
     * Parses InvalidCustomerIdException fields, skipping unknown fields.
     */
    public static class Parser extends JacksonJsonParserBase<InvalidCustomerIdException> {
        /**
         * Both field parsers refer to the same StringParser singleton.
         */
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;


        private final SimpleParsers.StringParser mlegacyCustomerIdParser = SimpleParsers.StringParser.INSTANCE;



        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public InvalidCustomerIdException parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block closes the trace whether parseInternal returns or throws.
            final Object refMarker = proxy.beginTrace(InvalidCustomerIdException.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        @Nonnull
        @Override
        public InvalidCustomerIdException parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object refMarker = proxy.beginTrace(InvalidCustomerIdException.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        // Tree-based parse implementation
        @Nonnull
        private InvalidCustomerIdException parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {

            // fieldNames() is empty on a non-object Jackson node, so without this check such input
            // would quietly build an exception with both fields unset.
            JsonParsingUtils.throwIfNotObject(node, InvalidCustomerIdException.class.getSimpleName());

            final Builder builder = new Builder();
            final Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldNode = node.get(fieldName);

                switch (fieldName) {

                    case "message":
                        try {
                            // A JSON null becomes a null message without calling the parser. A
                            // JsonContractException is reported below and also leaves message
                            // null.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                        } catch (final JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + InvalidCustomerIdException.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    case "customerId":
                        try {
                            // A JSON null keeps customerId null, which the constructor turns into
                            // Optional.absent(). If the string parser throws
                            // JsonContractException, the failure is reported and customerId
                            // likewise stays null.
                            builder.customerId = fieldNode.isNull() ? null : mlegacyCustomerIdParser.parse(fieldNode);
                        } catch (final JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + InvalidCustomerIdException.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    default:
                        // Unknown keys are ignored; the tree is already fully read, so nothing
                        // needs skipping.
                        break;
                    }
            }

            return builder.build();
        }

        // Stream-based parse implementation
        @Nonnull
        private InvalidCustomerIdException parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must leave jp on this object's START_OBJECT token; the loop begins by
            // stepping past it.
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

                    // Moves from the FIELD_NAME token to its value, which both the null check and
                    // the string parser read as the current token.
                    jp.nextToken();
                    final JsonToken value = jp.getCurrentToken();
                    switch (fieldName) {
                        case "message":
                            try {
                                // A VALUE_NULL token gives a null message without calling the
                                // string parser.
                                builder.message = value == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jp);
                            } catch (final JsonContractException e) {
                                jp.skipChildren();
                                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + InvalidCustomerIdException.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                            }
                            break;

                        case "customerId":
                            try {
                                // A repeated customerId key is parsed again, and the later value
                                // overwrites the earlier one.
                                builder.customerId = value == JsonToken.VALUE_NULL ? null : mlegacyCustomerIdParser.parse(jp);
                            } catch (final JsonContractException e) {
                                // On a scalar value skipChildren does nothing. If the bad value
                                // was an object or array, it moves to the matching end so parsing
                                // resumes at the next key.
                                jp.skipChildren();
                                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + InvalidCustomerIdException.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                            }
                            break;

                        default:
                            // Skipping the whole value of an unknown key keeps nested keys out of
                            // this object. For example,
                            // {"extra":{"customerId":"a"},"customerId":"b"} yields customerId "b",
                            // and the inner "a" is never read.
                            jp.skipChildren();
                    }

                }
            } while (true);

            // The loop stops at the first token that JsonValidator.isInsideObject rejects; fields
            // not seen by then stay null, and customerId becomes absent.
            return builder.build();
        }
    }

}
