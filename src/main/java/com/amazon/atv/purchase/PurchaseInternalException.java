package com.amazon.atv.purchase;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Exception thrown when an unrecoverable internal error occurs.
 * 
 */
public class PurchaseInternalException extends PurchaseServiceException {
    /**
     * All field handling is left to PurchaseServiceException. This subtype adds no state of its
     * own.
     */
    private PurchaseInternalException(final Builder builder) {
        super(builder);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @param other
     *            the reference object with which to compare.
     * @return <tt>true</tt> if this object is the same as the other argument; <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        // Because of this check, a plain PurchaseServiceException is never equal to this type when
        // compared from this side.
        if (!(other instanceof PurchaseInternalException)) {
            return false;
        }

        final PurchaseInternalException castOther = (PurchaseInternalException)other;

        // Field comparison is delegated entirely to the superclass.
        return super.equals(other);
    }

    /**
     * Returns the hash code for this instance.
     * 
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode wraps the single value in an array, so the result differs from
        // super.hashCode(). For example, a super hash of 5 gives 31 + 5 = 36. Equal instances
        // still hash alike because the mapping is fixed.
        return Objects.hashCode(super.hashCode());
    }

    /**
     * Returns a string representation of this instance.
     * 
     * @return a string representation of this instance.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Jackson-based parser class for the PurchaseInternalException value type.
     */
    public static class Parser extends JacksonJsonParserBase<PurchaseInternalException> {
        /**
         * Parses the nested errorAction object. The message field uses the shared string parser
         * below.
         */
        private final ErrorAction.Parser mErrorActionParser;
        private final SimpleParsers.StringParser messageParser;

        /**
         * Creates a new parser for PurchaseInternalException types.
         * 
         * @param objectMapper
         *            The object mapper to use when parsing objects.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            mErrorActionParser = new ErrorAction.Parser(objectMapper);
            this.messageParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a PurchaseInternalException object from a pre-mapped JSON tree.
         *
         * @param jsonNode JSON encoded PurchaseInternalException.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull PurchaseInternalException parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even if parsing throws.
            final Object trace = proxy.beginTrace("PurchaseInternalException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parses a PurchaseInternalException object stream from a JSON parser.
         *
         * @param jsonParser JSON parser over the bytes of the response.
         * @throws JsonParseException If unexpected JSON schema encountered.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull PurchaseInternalException parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PurchaseInternalException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        private @Nonnull PurchaseInternalException parseInternal(final @Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object input throws here before any builder field is touched.
            JsonParsingUtils.throwIfNotObject(jsonNode, "PurchaseInternalException");

            final PurchaseInternalException.Builder builder = new PurchaseInternalException.Builder();
            // Keys other than errorAction and message are ignored. The tree is already fully read,
            // so nothing needs skipping.
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = jsonNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "errorAction":
                            // errorAction and message are builder fields inherited from
                            // PurchaseServiceException.Builder. A JSON null leaves them null.
                            builder.errorAction = (node.isNull() ? null : mErrorActionParser.parse(node));
                            break;
                        case "message":
                            builder.message = (node.isNull() ? null : messageParser.parse(node));
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PurchaseInternalException so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }

            // errorAction is the only field checked once all fields are read. A missing key, a
            // JSON null and a failed parse all arrive here the same way, while message may stay
            // null.
            JsonParsingUtils.checkNotNull(builder.errorAction, this, "errorAction");

            return builder.build();
        }

        private @Nonnull PurchaseInternalException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final PurchaseInternalException.Builder builder = new PurchaseInternalException.Builder();

            // The parser must sit on the object's opening token before any field is read.
            com.amazon.avod.util.json.JsonValidator.checkEqual(com.fasterxml.jackson.core.JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            for(com.fasterxml.jackson.core.JsonToken jsonToken = jsonParser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(jsonToken);
                    jsonToken = jsonParser.nextToken()) {
                if (jsonToken == com.fasterxml.jackson.core.JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Move from the field name to its value, so the null test and the nested
                    // parsers see the value token.
                    jsonParser.nextToken();
                    final com.fasterxml.jackson.core.JsonToken nextToken = jsonParser.getCurrentToken();
                    
                    try {
                        switch (fieldName) {
                            case "errorAction":
                                // The nested ErrorAction parser consumes the value starting at the
                                // current token. A repeated key overwrites the earlier value.
                                builder.errorAction = (nextToken == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mErrorActionParser.parse(jsonParser));
                                break;
                            case "message":
                                builder.message = (nextToken == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : messageParser.parse(jsonParser));
                                break;
                            default:
                                // Skips the entire value of an unknown field, including nested
                                // structures, so the loop stays at this object's level.
                                jsonParser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName + " failed to parse when parsing PurchaseInternalException so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }

            // The same required-field check as in the tree path, so both parse paths accept and
            // reject the same inputs for errorAction.
            JsonParsingUtils.checkNotNull(builder.errorAction, this, "errorAction");

            return builder.build();
        }
    }

    /**
     * Builder class for a PurchaseInternalException value type.
     */
    public static class Builder extends PurchaseServiceException.Builder {
        /**
         * @see com.amazon.atv.purchase.PurchaseServiceException.Builder#build()
         */
        @Override
        public PurchaseInternalException build() {
            // Overridden so that build() returns this subtype rather than the base
            // PurchaseServiceException.
            return new PurchaseInternalException(this);
        }
    }
}
