/*
 * An exception of the NonRetryableException kind that carries an optional customer id and can be
 * built from JSON. Its Builder extends the parent builder, adding customerId next to the inherited
 * message field, and build() passes the builder to this class's constructor. The Parser accepts a
 * JsonNode tree or a streaming JsonParser and fills a new Builder from the "customerId" and
 * "message" fields. A field that fails to parse is logged and parsing continues. No field is
 * required, so an empty object yields an instance with an absent customer id. Each public parse
 * call is wrapped in a trace that is closed in a finally block.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;

import javax.annotation.Nonnull;

public class UnknownCustomerException extends NonRetryableException {

    public final Optional<String> customerId;

    private UnknownCustomerException(@Nonnull Builder builder) {
        // The parent constructor receives the same builder first. customerId is then wrapped, so a
        // null id becomes Optional.absent() rather than a null field.
        super(builder);
        this.customerId = Optional.fromNullable(builder.customerId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnknownCustomerException)) {
            return false;
        }
        final UnknownCustomerException other = (UnknownCustomerException) obj;
        // Equal only when the parent's equals accepts the other object and the customer ids match;
        // two absent ids compare equal. hashCode mixes the parent's hash with the id so it agrees
        // with this.
        return super.equals(obj) &&
               Objects.equal(this.customerId, other.customerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.customerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                           .add("customerId", this.customerId)
                           .toString();
    }

    /**
     * Adds customerId to the parent builder. A null id is allowed and becomes absent in the built
     * exception, and overriding build() returns this subtype.
     */
    public static class Builder extends NonRetryableException.Builder {

        public String customerId;

        /**
         * Builds an instance of {@code UnknownCustomerException}.
         */
        @Override
        public UnknownCustomerException build() {
            return new UnknownCustomerException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<UnknownCustomerException> {

        /**
         * Both string fields reuse the single shared StringParser.INSTANCE.
         */
        private final com.amazon.avod.util.json.SimpleParsers.StringParser mlegacyCustomerIdParser = 
                com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;

        private final com.amazon.avod.util.json.SimpleParsers.StringParser merrorMessageParser = 
                com.amazon.avod.util.json.SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public UnknownCustomerException parse(@Nonnull final JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace token goes back to endTrace in the finally block, so the trace closes even
            // if parsing throws.
            final Object endParseTree = serviceTypes.beginTrace("UnknownCustomerException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(endParseTree);
            }
        }

        @Nonnull
        @Override
        public UnknownCustomerException parse(@Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object endParse = serviceTypes.beginTrace("UnknownCustomerException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(endParse);
            }
        }

        @Nonnull
        private UnknownCustomerException parseInternal(@Nonnull final com.fasterxml.jackson.databind.JsonNode node) throws IOException, com.amazon.avod.util.json.JsonContractException {
            // Rejects a non-object node before any fields are read.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "UnknownCustomerException");
            final com.amazon.atv.parentalcontrols.UnknownCustomerException.Builder builder = new com.amazon.atv.parentalcontrols.UnknownCustomerException.Builder();
            final java.util.Iterator<String> fieldNamesIt = node.fieldNames();

            while(fieldNamesIt.hasNext()) {
                final String fieldName = fieldNamesIt.next();
                final com.fasterxml.jackson.databind.JsonNode fieldVal = node.get(fieldName);
                try {
                    // Only customerId and message are read; other names match no case and are
                    // ignored. A JSON null leaves the field null, and for customerId that turns
                    // into an absent Optional.
                    switch(fieldName) {
                        case "customerId":
                            builder.customerId = fieldVal.isNull() ? null : mlegacyCustomerIdParser.parse(fieldVal);
                            break;
                        case "message":
                            builder.message = fieldVal.isNull() ? null : merrorMessageParser.parse(fieldVal);
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing UnknownCustomerException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Don't add parsed data to builders that has failed the parsing
                }
            }
            // There are no required-field checks, so any object, even {}, builds successfully.
            return builder.build();
        }

        @Nonnull
        private UnknownCustomerException parseInternal(@Nonnull final com.fasterxml.jackson.core.JsonParser parser) throws IOException, com.fasterxml.jackson.core.JsonParseException, com.amazon.avod.util.json.JsonContractException {
            final com.amazon.atv.parentalcontrols.UnknownCustomerException.Builder builder = new com.amazon.atv.parentalcontrols.UnknownCustomerException.Builder();

            // Precondition: the parser must sit on the object's START_OBJECT token. The loop below
            // reads tokens until isInsideObject reports that the object has ended.
            com.amazon.avod.util.json.JsonValidator.checkEqual(com.fasterxml.jackson.core.JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (com.fasterxml.jackson.core.JsonToken token = parser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only a FIELD_NAME token begins a field; any other token is passed over.
                if (token != com.fasterxml.jackson.core.JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so both the null test and the string
                // parser see the value token.
                parser.nextToken();
                final com.fasterxml.jackson.core.JsonToken fieldVal = parser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "customerId":
                            // A repeated key overwrites the earlier value, so the last occurrence
                            // wins.
                            builder.customerId = fieldVal == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mlegacyCustomerIdParser.parse(parser);
                            break;
                        case "message":
                            builder.message = fieldVal == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser);
                            break;
                        default:
                            // Consumes an unknown field's whole value, including any nested object
                            // or array. Otherwise its inner field names would be taken as fields
                            // of this object.
                            parser.skipChildren();
                    }
                } catch (com.amazon.avod.util.json.JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing UnknownCustomerException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    // Don't add parsed data to builders that has failed the parsing
                }
            }
            // As on the tree path, nothing is required, so the exception is built from whatever
            // was read.
            return builder.build();
        }
    }
}
