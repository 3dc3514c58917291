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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Exception thrown when an invalid orderId is given to the service.
 * 
 */
public class OrderNotFoundException {
    /**
     * Indicates the error reason.
     */
    public final Optional<String> message;

    /**
     * Instances are built only through Builder. A null builder message becomes an absent Optional,
     * so the message field itself is never null.
     */
    private OrderNotFoundException(Builder builder) {
        this.message = Optional.fromNullable(builder.message);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @param other 
     *            the reference object with which to compare.
     * @return <tt>true</tt> if this object is the same as the other
     *         argument; <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof OrderNotFoundException)) {
            return false;
        }
        
        OrderNotFoundException castOther = (OrderNotFoundException) other;
        // Optional compares by contents. Two instances with absent messages are equal, and two
        // with messages are equal only when the strings match.
        return Objects.equal(this.message, castOther.message);
    }

    /**
     * Returns the hash code for this instance.
     * 
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal instances always hash alike.
        return Objects.hashCode(message);
    }
    
    /**
     * Returns a string representation of this instance.
     * 
     * @return a string representation of this instance.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", message)
                .toString();
    }

    /**
     * Jackson-based parser class for the OrderNotFoundException value type.
     */
    public static class Parser extends JacksonJsonParserBase<OrderNotFoundException> {
        private final SimpleParsers.StringParser messageParser;

        /**
         * Creates a new parser for OrderNotFoundException types.
         * 
         * @param objectMapper
         *            The object mapper to use when parsing objects.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.messageParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a OrderNotFoundException object from a pre-mapped JSON tree.
         *
         * @param jsonNode JSON encoded OrderNotFoundException.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull OrderNotFoundException parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends even when parsing throws.
            final Object trace = proxy.beginTrace("OrderNotFoundException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parses a OrderNotFoundException object stream from a JSON parser.
         *
         * @param jsonParser JSON parser over the bytes of the response.
         * @throws JsonParseException If unexpected JSON schema encountered.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull OrderNotFoundException parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("OrderNotFoundException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        private @Nonnull OrderNotFoundException parseInternal(final @Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object input, such as an array or a scalar, throws here instead of producing an
            // empty instance.
            JsonParsingUtils.throwIfNotObject(jsonNode, "OrderNotFoundException");

            final OrderNotFoundException.Builder builder = new OrderNotFoundException.Builder();
            // Field names not listed in the switch are ignored. The tree is already fully read, so
            // nothing has to be skipped.
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = jsonNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "message":
                            // A JSON null and a missing field both leave message null, which
                            // build() turns into an absent Optional.
                            builder.message = (node.isNull() ? null : messageParser.parse(node));
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing OrderNotFoundException so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }

            return builder.build();
        }

        private @Nonnull OrderNotFoundException parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final OrderNotFoundException.Builder builder = new OrderNotFoundException.Builder();

            // The caller must leave the parser on the object's opening token. The loop's first
            // nextToken then reads the first field name.
            com.amazon.avod.util.json.JsonValidator.checkEqual(com.fasterxml.jackson.core.JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            for(com.fasterxml.jackson.core.JsonToken jsonToken = jsonParser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(jsonToken);
                    jsonToken = jsonParser.nextToken()) {
                if (jsonToken == com.fasterxml.jackson.core.JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the field name to its value, so both the null check and the value
                    // parser see the value token.
                    jsonParser.nextToken();
                    final com.fasterxml.jackson.core.JsonToken nextToken = jsonParser.getCurrentToken();
                    
                    try {
                        switch (fieldName) {
                            case "message":
                                // If the field appears twice, the later value wins, because each
                                // assignment overwrites the previous one.
                                builder.message = (nextToken == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : messageParser.parse(jsonParser));
                                break;
                            default:
                                // Skips the entire value of an unknown field, including nested
                                // objects or arrays. This makes the next nextToken land on the
                                // following field name rather than inside the skipped value.
                                jsonParser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName + " failed to parse when parsing OrderNotFoundException so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Builder class for a OrderNotFoundException value type.
     */
    public static class Builder {
        /**
         * Indicates the error reason.
         */
        public String message;

        /**
         * Returns a new instance of the OrderNotFoundException class governed by the builder.
         * 
         * @return A new OrderNotFoundException instance.
         */
        public OrderNotFoundException build() {
            return new OrderNotFoundException(this);
        }
    }
}
